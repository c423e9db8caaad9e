/*
 * Fills each row of a home/away performance list from a cursor, one team per row. bindView reads
 * the team code and the home and away counts of games, wins and draws, and turns each side into a
 * percentage of points won. It writes the counts and percentages into the row's text views while
 * ShieldHelper loads the crest. newView inflates the row layout and binds it at once. The cursor
 * must hold every column read by name, since getColumnIndex gives -1 for an absent column and the
 * following get call then fails.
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

public class AproveitamentoAdapter extends CursorAdapter {
   
	public AproveitamentoAdapter(Context context, Cursor c) {
		super(context, c);
	}

	@Override
	public void bindView(View view, Context context, Cursor cursor) {
		ImageView  imgEscudo = (ImageView) view.findViewById(R.id.row_time_escudo);
		
		TextView txtJogosCasa = null;
		TextView txtVitoriasCasa = null;
		TextView txtEmpatesCasa = null;
		TextView txtAproveitamentoCasa = null;
		
		txtJogosCasa = (TextView) view.findViewById(R.id.row_mandate_jogos);
		txtVitoriasCasa = (TextView) view.findViewById(R.id.row_mandate_vitorias);
		txtEmpatesCasa = (TextView) view.findViewById(R.id.row_mandate_empates);
		txtAproveitamentoCasa = (TextView) view.findViewById(R.id.row_mandate_aproveitamento);
		
		TextView txtJogosVisitante = null;
		TextView txtVitoriasVisitante = null;
		TextView txtEmpatesVisitante = null;
		TextView txtAproveitamentoVisitante = null;
		
		txtJogosVisitante = (TextView) view.findViewById(R.id.row_visitante_jogos);
		txtVitoriasVisitante = (TextView) view.findViewById(R.id.row_visitante_vitorias);
		txtEmpatesVisitante = (TextView) view.findViewById(R.id.row_visitante_empates);
		txtAproveitamentoVisitante = (TextView) view.findViewById(R.id.row_visitante_aproveitamento);	
				
		// The team code is passed to ShieldHelper to pick the crest image.
		String teamCode = cursor.getString(cursor.getColumnIndex("codigo"));
		
		double aproveitamentoCasa = 0.0;
		int jogosCasa = cursor.getInt(cursor.getColumnIndex("jogos_mandante"));
		int vitoriasCasa = cursor.getInt(cursor.getColumnIndex("vitorias_mandante"));
		int empatesCasa = cursor.getInt(cursor.getColumnIndex("empates_mandante"));
		
		// Percentage of available points, counting 3 per win and 1 per draw out of 3 per game: 5
		// games, 3 wins and 1 draw give (9 + 1) * 100 / 15 = 66.67. The guard keeps a team with no
		// home games at 0.0 instead of dividing by zero.
		if (jogosCasa > 0)
			aproveitamentoCasa = (double)(((vitoriasCasa * 3) +  empatesCasa) * 100) / (jogosCasa * 3);
		
		double aproveitamentoVisitante = 0.0;
		int jogosVisitante = cursor.getInt(cursor.getColumnIndex("jogos_visitante"));
		int vitoriasVisitante = cursor.getInt(cursor.getColumnIndex("vitorias_visitante"));
		int empatesVisitante = cursor.getInt(cursor.getColumnIndex("empates_visitante"));
		
		// Same formula for away games; the cast to double comes before the division, so the
		// fraction is kept.
		if (jogosVisitante > 0)
			aproveitamentoVisitante = (double)(((vitoriasVisitante * 3) +  empatesVisitante) * 100) / (jogosVisitante * 3);
		
		ShieldHelper.loadShield(context, imgEscudo, teamCode);
		
		txtJogosCasa.setText(String.valueOf(jogosCasa));
		txtVitoriasCasa.setText(String.valueOf(vitoriasCasa));
		txtEmpatesCasa.setText(String.valueOf(empatesCasa));
		// One decimal place, so 66.67 shows as 66.7; the decimal separator follows the device's
		// default locale.
		txtAproveitamentoCasa.setText(String.format("%.1f", aproveitamentoCasa));
		
		txtJogosVisitante.setText(String.valueOf(jogosVisitante));
		txtVitoriasVisitante.setText(String.valueOf(vitoriasVisitante));
		txtEmpatesVisitante.setText(String.valueOf(empatesVisitante));
		txtAproveitamentoVisitante.setText(String.format("%.1f", aproveitamentoVisitante));
	}

	@Override
	public View newView(Context context, Cursor cursor, ViewGroup parent) {
		// With a null parent, the layout parameters declared on the layout's root element are not
		// applied.
		View view = LayoutInflater.from(context).inflate(R.layout.adapter_aproveitamento, null);
		
		this.bindView(view, context, cursor);
		
		return view;		
	}
}
