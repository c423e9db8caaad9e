/*
 * Shows each team's supporter count: bindView reads the codigo, nome and torcedores columns,
 * writes the name and the count and loads the crest through ShieldHelper. newView inflates the row
 * layout and binds it immediately.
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

public class TorcidometroAdapter extends CursorAdapter {
   
	public TorcidometroAdapter(Context context, Cursor c) {
		super(context, c);
	}

	@Override
	public void bindView(View view, Context context, Cursor cursor) {
		ImageView  imgEscudo = (ImageView) view.findViewById(R.id.row_time_escudo);
		
		TextView txtNomeTime = null;
		TextView txtTorcedores = null;
				
		txtNomeTime = (TextView) view.findViewById(R.id.row_time_nome);
		txtTorcedores = (TextView) view.findViewById(R.id.row_torcedores);		
		
		String teamCode = cursor.getString(cursor.getColumnIndex("codigo"));
		
		String nomeTime = cursor.getString(cursor.getColumnIndex("nome"));
		long torcedores = cursor.getLong(cursor.getColumnIndex("torcedores"));
		
		txtNomeTime.setText(nomeTime);
		// String.valueOf prints the long with no digit grouping, so 1500000 appears as "1500000".
		txtTorcedores.setText(String.valueOf(torcedores));
		
		// The crest is picked by the team code, not by the name.
		ShieldHelper.loadShield(context, imgEscudo, teamCode);
	}

	@Override
	public View newView(Context context, Cursor cursor, ViewGroup parent) {
		View view = LayoutInflater.from(context).inflate(R.layout.adapter_torcidometro, null);
		
		this.bindView(view, context, cursor);
		
		return view;		
	}
}
