/*
 * Lists titles per team. Each row shows the team name, the years text as stored, and a title count
 * derived from that text followed by the localized "vezes" label. The trophy image is chosen by
 * the tipo column. newView inflates the row layout and binds it immediately.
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

public class TituloAdapter extends CursorAdapter {
   
	public TituloAdapter(Context context, Cursor c) {
		super(context, c);
	}

	@Override
	public void bindView(View view, Context context, Cursor cursor) {
		ImageView  imgTrofeu = (ImageView) view.findViewById(R.id.row_titulo_tipo);
		
		TextView txtNomeTime = null;
		TextView txtAnosTitulo = null;
		TextView txtQtdeTitulo = null;
				
		txtNomeTime = (TextView) view.findViewById(R.id.row_titulo_nome);
		txtAnosTitulo = (TextView) view.findViewById(R.id.row_titulo_anos);
		txtQtdeTitulo = (TextView) view.findViewById(R.id.row_qtde);
				
		String anosTitulo = cursor.getString(cursor.getColumnIndex("anos"));
		String nomeTime = cursor.getString(cursor.getColumnIndex("nome"));
		// The count is the number of comma-separated pieces: "1990,1995,2003" gives 3. An empty
		// string still gives 1, and a null anos value throws here.
		int qtdeTitulo = anosTitulo.split(",").length;
		
		long tipoTitulo = cursor.getLong(cursor.getColumnIndex("tipo"));
			
		txtNomeTime.setText(nomeTime);
		txtAnosTitulo.setText(anosTitulo);
		txtQtdeTitulo.setText(String.valueOf(qtdeTitulo) + " " + context.getString(R.string.lbl_vezes));
		
		// The trophy drawable is looked up by name, so tipo 2 asks for "trofeu_2" and a drawable
		// must exist for every tipo value.
		imgTrofeu.setImageResource(ShieldHelper.getResourceId("trofeu_" + String.valueOf(tipoTitulo), context, "drawable"));		
	}

	@Override
	public View newView(Context context, Cursor cursor, ViewGroup parent) {
		View view = LayoutInflater.from(context).inflate(R.layout.adapter_titulo, null);
		
		this.bindView(view, context, cursor);
		
		return view;		
	}
}
