/*
 * Lists teams by name with their crest: bindView reads the codigo and nome columns, sets the name
 * text and has ShieldHelper load the crest for the code. newView inflates the row layout and binds
 * it immediately, and both columns must be present in the cursor.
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

public class TimeTituloAdapter extends CursorAdapter {
   
	public TimeTituloAdapter(Context context, Cursor c) {
		super(context, c);
	}

	@Override
	public void bindView(View view, Context context, Cursor cursor) {
		ImageView  imgEscudo = (ImageView) view.findViewById(R.id.row_time_escudo);
		
		TextView txtNomeTime = null;
				
		txtNomeTime = (TextView) view.findViewById(R.id.row_time_nome);
				
		String teamCode = cursor.getString(cursor.getColumnIndex("codigo"));
		
		String nomeTime = cursor.getString(cursor.getColumnIndex("nome"));
			
		txtNomeTime.setText(nomeTime);
		
		// Only the code, not the name, decides which crest image appears.
		ShieldHelper.loadShield(context, imgEscudo, teamCode);
	}

	@Override
	public View newView(Context context, Cursor cursor, ViewGroup parent) {
		View view = LayoutInflater.from(context).inflate(R.layout.adapter_time_titulo, null);
		
		this.bindView(view, context, cursor);
		
		return view;		
	}
}
