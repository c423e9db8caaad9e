/*
 * Shows one news item whose date, title, full description and channel name arrive as string extras
 * from ListRSSItemsActivity, and keeps the item's link so the visit button can open it in
 * WebViewActivity.
 */
package noticias;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import br.com.belvatra.tabelabrasileiro.R;

import app.shield.AdsHelper;

public class ExibeNoticiaActivity extends Activity {
	/**
	 * Link of the shown item, replaced in onCreate by the page_url extra; onClickVisitarSite
	 * forwards it unchanged, and WebViewActivity loads it only if it is an http or https address.
	 */
	String pageUrl = "";
	
	public void onClickVisitarSite(View v){
		Intent i = new Intent(getApplicationContext(), WebViewActivity.class);
		i.putExtra("page_url", pageUrl);
		startActivity(i);
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_exibe_noticia);
	
		//Ads configuration
		 AdsHelper.showBanner(
				(LinearLayout)findViewById(R.id.bannerTop),
				(LinearLayout)findViewById(R.id.bannerBottom),
		 		R.string.id_editor_noticias);
		// These extra keys must match the ones the list screen's item click handler puts into its
		// intent.
		Intent it = getIntent();
		
		pageUrl = it.getStringExtra("page_url");
		String canal = it.getStringExtra("canal");
		String data = it.getStringExtra("data");
		String titulo = it.getStringExtra("titulo");
		String descricao = it.getStringExtra("descricao");
		
		TextView lblData = ((TextView)findViewById(R.id.lblData));
		TextView lblDescricao = ((TextView)findViewById(R.id.lblDescricao));
		TextView lblTitulo = ((TextView)findViewById(R.id.lblTitulo));
		TextView lblTituloExibeNoticia = ((TextView)findViewById(R.id.lblTituloExibeNoticia));
		
		lblData.setText(data);
		lblDescricao.setText(descricao);
		lblTitulo.setText(titulo);
		lblTituloExibeNoticia.setText(canal);
		
		
	}
}
