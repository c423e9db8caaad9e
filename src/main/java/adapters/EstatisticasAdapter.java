/*
 * Lists match statistics as rows of description, home value and away value read from a cursor.
 * bindView writes the raw numbers, then rewrites both sides of the "Posse de Bola" row as integer
 * percentages of their sum. newView inflates the row layout and binds it immediately.
 */
package adapters;

import android.content.Context;
import android.database.Cursor;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CursorAdapter;
import android.widget.TextView;

import br.com.belvatra.tabelabrasileiro.R;

public class EstatisticasAdapter extends CursorAdapter {
   
	public EstatisticasAdapter(Context context, Cursor c) {
		super(context, c);
	}

	@Override
	public void bindView(View view, Context context, Cursor cursor) {
		TextView txtJogosCasa = null;
		TextView txtDescricao = null;
		TextView txtJogosVisitante = null;
		
		txtJogosCasa = (TextView) view.findViewById(R.id.row_valor_casa);
		txtDescricao = (TextView) view.findViewById(R.id.row_descricao);
		txtJogosVisitante = (TextView) view.findViewById(R.id.row_valor_visitante);		
		
		String descricao = cursor.getString(cursor.getColumnIndex("descricao"));
		long valorCasa = cursor.getLong(cursor.getColumnIndex("valorcasa"));
		long valorVisitante = cursor.getLong(cursor.getColumnIndex("valorvisitante"));
	
		txtDescricao.setText(descricao);
		txtJogosCasa.setText(String.valueOf(valorCasa));
		txtJogosVisitante.setText(String.valueOf(valorVisitante));
		
		// The match is on the exact description text. Integer division truncates: 60 and 40 give
		// 60% and 40%, but 1 and 2 give 33% and 66%, so the pair can total less than 100. If
		// either side is zero or below, both show 0%.
		if (descricao.equals("Posse de Bola")) {
			if (valorCasa > 0 && valorVisitante > 0 ) {
				long percent = valorCasa + valorVisitante;
				txtJogosCasa.setText(String.valueOf((valorCasa * 100) / percent) + "%");
				txtJogosVisitante.setText(String.valueOf((valorVisitante * 100) / percent) + "%");
			}	
			else {
				txtJogosCasa.setText("0%");
				txtJogosVisitante.setText("0%");
			}
		}		
	}

	@Override
	public View newView(Context context, Cursor cursor, ViewGroup parent) {
		View view = LayoutInflater.from(context).inflate(R.layout.adapter_estatisticas, null);
		
		this.bindView(view, context, cursor);
		
		return view;		
	}
}
