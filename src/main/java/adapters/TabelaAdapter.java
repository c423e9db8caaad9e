/*
 * Fills the league table. Each cursor row gives a team's name, code, points, games, wins, draws,
 * losses and goals for and against. bindView writes each value into its text view, derives the
 * rank from the cursor position and the goal difference from the two goal columns, and loads the
 * crest. The background is chosen by zero-based cursor index: 0 to 2 green, 3 to 5 light green, 16
 * and above red. All other rows are reset to transparent so reused rows lose an old colour.
 * newView inflates the row layout and binds it immediately.
 */
package adapters;

import android.content.Context;
import android.database.Cursor;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CursorAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import app.shield.ShieldHelper;

import br.com.belvatra.tabelabrasileiro.R;

public class TabelaAdapter extends CursorAdapter {
   
	public TabelaAdapter(Context context, Cursor c) {
		super(context, c);
	}

	@Override
	public void bindView(View view, Context context, Cursor cursor) {
		ImageView  imgBandeira = (ImageView) view.findViewById(R.id.row_grupo_time_bandeira);
		
		//atualiza Nome
		TextView txtNome = (TextView) view.findViewById(R.id.row_grupo_time_nome);

		String nomeTime = cursor.getString(cursor.getColumnIndex("nome"));
		String codTime = cursor.getString(cursor.getColumnIndex("codigo"));
			
		txtNome.setText(nomeTime);
		
		//atualiza bandeira
		ShieldHelper.loadShield(context, imgBandeira, codTime);

		//Exibe a posicao do time
		String posicao = String.valueOf(cursor.getPosition() + 1);
		// The rank shown is the zero-based cursor position plus one, so the cursor must already be
		// sorted in table order; row 0 displays 1 and row 16 displays 17.
		TextView txtPosicao = (TextView) view.findViewById(R.id.row_time_posicao);
		txtPosicao.setText(posicao);
		
		//exibe numero de pontos
		long pontos = cursor.getLong(cursor.getColumnIndex("pontos"));
		TextView txtPontos = (TextView) view.findViewById(R.id.row_time_pontos);
		txtPontos.setText(String.valueOf(pontos));
		
		//Exibe qtde de jogos
		long jogos = cursor.getLong(cursor.getColumnIndex("jogos"));
		TextView txtJogos = (TextView) view.findViewById(R.id.row_time_jogos);
		txtJogos.setText(String.valueOf(jogos));
		
		//Exibe qtde de vitorias
		long vitorias = cursor.getLong(cursor.getColumnIndex("vitorias"));
		TextView txtVitorias = (TextView) view.findViewById(R.id.row_time_vitorias);
		txtVitorias.setText(String.valueOf(vitorias));
		
		//Exibe qtde de empates
		long empates = cursor.getLong(cursor.getColumnIndex("empate"));
		TextView txtEmpates = (TextView) view.findViewById(R.id.row_time_empates);
		txtEmpates.setText(String.valueOf(empates));
		
		//Exibe qtde de derrotas
		long derrotas = cursor.getLong(cursor.getColumnIndex("derrota"));
		TextView txtDerrotas = (TextView) view.findViewById(R.id.row_time_derrotas);
		txtDerrotas.setText(String.valueOf(derrotas));
		
		//Exibe gols_pro
		TextView txtGolsPro = (TextView) view.findViewById(R.id.row_time_gols_pro);
		int golsPro = cursor.getInt(cursor.getColumnIndex("gols_pro"));
		txtGolsPro.setText(String.valueOf(golsPro));
		
		//Exibe gols_contra
		TextView txtGolsContra = (TextView) view.findViewById(R.id.row_time_gols_contra);
		int golsContra = cursor.getInt(cursor.getColumnIndex("gols_contra"));
		txtGolsContra.setText(String.valueOf(golsContra));
		
		TextView txtSaldoGols = (TextView) view.findViewById(R.id.row_time_saldo_gols);
		// Goal difference is computed here rather than read: 30 for and 22 against shows 8, and a
		// negative result keeps its minus sign.
		int saldoGols = (golsPro - golsContra);
		txtSaldoGols.setText(String.valueOf(saldoGols));
				
		/**
		 * Incluindo cor de fundo: verde nas três primeiras posições,
		 * verde fraco até a sexta e vermelho a partir da décima sétima
		 */
		if (cursor.getPosition() < 3) 
			view.setBackgroundColor(context.getResources().getColor(R.color.verde_fundo_tabela));
		else if (cursor.getPosition() < 6)		
			view.setBackgroundColor(context.getResources().getColor(R.color.verde_fraco_fundo_tabela));
		else if (cursor.getPosition() > 15)		
			view.setBackgroundColor(context.getResources().getColor(R.color.vermelho_fundo_tabela));
		else
			view.setBackgroundColor(context.getResources().getColor(android.R.color.transparent));
		
	}

	@Override
	public View newView(Context context, Cursor cursor, ViewGroup parent) {
		View view = LayoutInflater.from(context).inflate(R.layout.adapter_tabela, null);
		
		this.bindView(view, context, cursor);
		
		return view;		
	}
}
