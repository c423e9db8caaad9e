/*
 * Shows the scorers ranking. Each cursor row gives a player name, a goal count and a team code,
 * and bindView writes the name and goals, then loads the team crest. Rows at cursor index 0 to 2
 * get the green background, and every other row is set back to transparent so a reused row does
 * not keep an earlier highlight. newView inflates the row layout and binds it immediately.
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

public class ArtilhariaAdapter extends CursorAdapter {
   
	public ArtilhariaAdapter(Context context, Cursor c) {
		super(context, c);
	}

	@Override
	public void bindView(View view, Context context, Cursor cursor) {
		ImageView  imgEscudo = (ImageView) view.findViewById(R.id.row_time_escudo);
		
		TextView nomeJogador = null;
		TextView gols = null;
				
		nomeJogador = (TextView) view.findViewById(R.id.row_jogador);
		gols = (TextView) view.findViewById(R.id.row_gols);
				
		long qtdeGol = cursor.getLong(cursor.getColumnIndex("gols"));
		String nome = cursor.getString(cursor.getColumnIndex("nome"));
		String teamCode = cursor.getString(cursor.getColumnIndex("time"));

		nomeJogador.setText(nome);
		gols.setText(String.valueOf(qtdeGol));
		
		// The "time" column holds the team code used to find the crest, and the highlight below
		// follows the query's sort order.
		ShieldHelper.loadShield(context, imgEscudo, teamCode);
			
		/**
		 * Incluindo cor de fundo nas três primeiras posições 
		 */
		if (cursor.getPosition() < 3) 
			view.setBackgroundColor(context.getResources().getColor(R.color.verde_fundo_tabela));
		else 
			view.setBackgroundColor(context.getResources().getColor(android.R.color.transparent));		
	}

	@Override
	public View newView(Context context, Cursor cursor, ViewGroup parent) {
		View view = LayoutInflater.from(context).inflate(R.layout.adapter_artilharia, null);
		
		this.bindView(view, context, cursor);
		
		return view;		
	}
}
