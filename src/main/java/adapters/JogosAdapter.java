/*
 * Fills the match list, where each cursor row holds the home and away team ids, the venue, the
 * kick-off time and optional scores. bindView looks up each team through TeamDao to get the name
 * and code that bindTeam writes and uses for the crest. It formats the time through DateUtils and
 * shows a score only when the result column is not null. newView inflates the row layout and binds
 * it immediately.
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

import java.util.Date;

import app.database.TeamDao;
import model.Team;
import app.shield.DateUtils;
import app.shield.ShieldHelper;

import br.com.belvatra.tabelabrasileiro.R;

public class JogosAdapter extends CursorAdapter {
   
	public JogosAdapter(Context context, Cursor c) {
		super(context, c);
	}
	
	//setar bandeira e nome do time
	private void bindTeam (ImageView imbandeira, TextView txtNome, String NomeTime, String codTime, Context context) {
		txtNome.setText(NomeTime);
		
		ShieldHelper.loadShield(context, imbandeira, codTime);
	}

	@Override
	public void bindView(View view, Context context, Cursor cursor) {
		// A negative _id skips all binding, so such a row keeps whatever the inflated or reused
		// view already shows.
		long id = cursor.getLong(cursor.getColumnIndex("_id"));
		
		if (id > -1L)
		{
			ImageView imbandeiraCasa = (ImageView) view.findViewById(R.id.row_jogo_bandeira_casa);
			TextView txtNomeCasa = (TextView) view.findViewById(R.id.row_jogo_nome_casa);
			TextView txtResultadoVisitante = (TextView) view.findViewById(R.id.txtResultadoVisitante);
			
			ImageView imbandeiraVisitante = (ImageView) view.findViewById(R.id.row_jogo_bandeira_visitante);
			TextView txtNomeVisitante = (TextView) view.findViewById(R.id.row_jogo_nome_visitante);
			TextView txtResultadoCasa = (TextView) view.findViewById(R.id.txtResultadoCasa);
			
			TextView txtLocal = (TextView) view.findViewById(R.id.row_jogo_local);
			TextView txtHorario = (TextView) view.findViewById(R.id.row_jogo_horario);
			
			Team time = null;
			
			//recebe time da casa do CURSOR
			long cod = cursor.getLong(cursor.getColumnIndex("idCasa"));
			// One database lookup per team on every bind; when findById returns null the name and
			// crest are not set, so a reused row can keep another match's team.
			time = TeamDao.getInstance(context).findById(cod);
			
			//seta bandeira e nome
			if (time != null)
				bindTeam(imbandeiraCasa, txtNomeCasa, time.getName(), time.getCode(), context);
			
			//recebe time visitante do CURSOR
			cod = cursor.getLong(cursor.getColumnIndex("idVisitante"));
			time = TeamDao.getInstance(context).findById(cod);
			
			//seta bandeira e nome
			if (time != null)
				bindTeam(imbandeiraVisitante, txtNomeVisitante, time.getName(), time.getCode(), context);
			
			String local = cursor.getString(cursor.getColumnIndex("local"));
			txtLocal.setText(local);
			
			//seta horario
			String horario = cursor.getString(cursor.getColumnIndex("horario"));
			
			// Null or empty kick-off text is replaced with a zero timestamp in the same layout, so
			// DateUtils.parse always receives a value of the expected shape.
			if (horario == null || horario.equals(""))
				horario = "0000-00-00 00:00:00";
			
			Date dt = DateUtils.parse(horario);
			// The pattern asks for the day name, then day/month/two-digit year and 24-hour time.
			horario = DateUtils.format(dt, "cccc, dd/MM/yy HH:mm");
			
			txtHorario.setText(horario);

			//seta placar
			txtResultadoCasa.setText("");
			// getString returns null for a SQL NULL, which marks a match without a score; reading
			// getInt alone would not tell a missing score from 0. The text is cleared first so a
			// reused row doesn't keep an old score.
			if (cursor.getString(cursor.getColumnIndex("resultado_casa")) != null)
				txtResultadoCasa.setText(String.valueOf(cursor.getInt(cursor.getColumnIndex("resultado_casa"))));
			
			txtResultadoVisitante.setText("");
			if (cursor.getString(cursor.getColumnIndex("resultado_visitante")) != null)
				txtResultadoVisitante.setText(String.valueOf(cursor.getInt(cursor.getColumnIndex("resultado_visitante"))));			
		}		
	}

	@Override
	public View newView(Context context, Cursor cursor, ViewGroup parent) {
		View view = LayoutInflater.from(context).inflate(R.layout.adapter_listagem_jogos, null);
		
		this.bindView(view, context, cursor);
		
		return view;		
	}
}
