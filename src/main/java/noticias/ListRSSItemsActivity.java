/*
 * Fetches an RSS feed in the background, lists its items and opens a tapped item in
 * ExibeNoticiaActivity. onCreate reads the feed address and channel label from the MenuConfig
 * extras, starts RssLoadTask and installs the click handler. The task parses the feed through
 * RssFeedParser and turns each FeedItem into a map of display strings in the shared items list. It
 * then sets a SimpleAdapter on the UI thread. A non-cancelable loading dialog appears before the
 * load and is dismissed when the load finishes, or by its cancel button, which also closes the
 * screen.
 */
package noticias;

import android.app.Dialog;
import android.app.ListActivity;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Html;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.SimpleAdapter;
import android.widget.TextView;

import br.com.belvatra.tabelabrasileiro.R;

import model.FeedItem;

import app.shield.AdsHelper;
import app.shield.MenuConfig;
import app.shield.RssFeedParser;

import java.io.UnsupportedEncodingException;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;

public class ListRSSItemsActivity extends ListActivity {

	/**
	 * Map keys shared by loadItems, which fills each row map, and by the adapter's from array.
	 */
	private static String titleKey = "title";
	private static String linkKey = "link";	
	private static String descriptionKey = "description";
	private static String descriptionFullKey = "description_full";
	private static String pubDateKey = "pubDate";
	private static String guidKey = "guid";
	
	
    /**
     * Row maps that the background task fills and hands to SimpleAdapter, one map per feed entry.
     */
    ArrayList<HashMap<String, String>> items = new ArrayList<HashMap<String, String>>();
	
    RssFeedParser parser = new RssFeedParser();
	 List<FeedItem> entries = new ArrayList<FeedItem>();
	
	@Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_rss_item_list);
		
	 //Ads configuration
		 AdsHelper.showBanner(
				(LinearLayout)findViewById(R.id.bannerTop),
				(LinearLayout)findViewById(R.id.bannerBottom),
		 		R.string.id_editor_noticias);

		Intent it = getIntent();
 	    String url = it.getStringExtra(MenuConfig.urlKey);
		final String canal = it.getStringExtra(MenuConfig.idKey);
	
		TextView lblTituloListRss = (TextView)findViewById(R.id.lblTituloListRss);
	
		lblTituloListRss.setText(getString(R.string.lbl_titulo_noticias)+" - "+canal);
		
        RssLoadTask loadRssTask = new RssLoadTask();
        loadRssTask.execute(new String[]{url});
        
        
        ListView lv = getListView();
        
        // Values are read back from the tapped row's views rather than from items, so the
        // adapter's from/to arrays must keep the link, date, full description and title in these
        // view ids.
        lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				Intent it = new Intent(getApplicationContext(), ExibeNoticiaActivity.class);
								
				String urlNoticia = ((TextView)view.findViewById(R.id.page_url)).getText().toString();
				String data = ((TextView)view.findViewById(R.id.pub_date)).getText().toString();
				String descricao = ((TextView)view.findViewById(R.id.lbl_description_full)).getText().toString();
				String titulo = ((TextView)view.findViewById(R.id.title)).getText().toString();
				
				it.putExtra("page_url",urlNoticia);
				it.putExtra("canal",canal);
				it.putExtra("titulo",titulo);
				it.putExtra("descricao",descricao);
				it.putExtra("data",data);				
				
				startActivity(it);
			}
        });
      
        
    }
	
	/**
	 * Task that loads and parses the RSS feed.
	 */
	class RssLoadTask extends AsyncTask {

		/**
		 * Built with the activity as its context when the task is constructed in onCreate; shown
		 * in onPreExecute and dismissed on completion or by the cancel button.
		 */
		final Dialog loadingDialog = new Dialog(ListRSSItemsActivity.this,android.R.style.Theme_Panel);
		/**
		 * Strips HTML markup; for the three listed hosts it also turns the text back into
		 * ISO-8859-1 bytes and decodes them as UTF-8, which turns UTF-8 text read as Latin-1 back
		 * into the intended characters, e.g. the bytes C3 A9 shown as two characters become one é.
		 * If the charset is unsupported, the plain-text result is returned.
		 */
		public String decodeText(String str,String url){
			String ret = "";
			try {
				ret = Html.fromHtml(str).toString();
				if(url.contains("www.lancenet.com.br") || url.contains("http://news.google.com.br") || url.contains("http://www.goal.com") ){
					return new String(ret.getBytes("ISO-8859-1"),"UTF-8");
				}
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			}
			
			return ret;
		}
		protected String loadItems(String... item) {
			
			String url = item[0];
			entries = parser.parseItems(url);
			
			// Checked after parsing and before each entry, so a cancel from the dialog stops row
			// building early; returning null skips the adapter update.
			if (isCancelled()) return null;
			for (FeedItem entry: entries) {
				if (isCancelled()) return null;
				HashMap<String, String> map = new HashMap<String, String>();
				map.put(titleKey, decodeText(entry.getTitle(),url));
				map.put(linkKey, entry.getLink());
				SimpleDateFormat sdf ;
				SimpleDateFormat sdfnew;
				Date dt;
				try {
					// The feed date is parsed with English day and month names and reformatted
					// with Brazilian Portuguese day names as day/month/year hours:minutes; on a
					// parse failure the row simply gets no pubDate value.
					sdf = 		new SimpleDateFormat("EEE, dd MMM yyyy HH:mm:ss Z", Locale.US);
					sdfnew = 	new SimpleDateFormat("EEE, dd/MM/yyyy HH:mm", new Locale("pt","BR"));
					dt = sdf.parse(entry.getPubDate());
					
					map.put(pubDateKey, sdfnew.format(dt));
				} catch (ParseException e) {
					e.printStackTrace();
				}
				String descr = entry.getDescription();
				map.put(descriptionFullKey,  decodeText(descr,url));
				// Truncation works on the raw text before decoding: a 150-character description
				// keeps its first 97 characters plus two dots, 99 in all, while the full version
				// is already stored for the detail screen.
				if(descr.length()>100)
					descr = descr.substring(0, 97)+"..";
				
				map.put(descriptionKey,  decodeText(descr,url));
				
				items.add(map);
			}
			
			// The adapter is set on the UI thread because views can only be changed there; the
			// cancel check covers a cancel that arrives after the loop.
			runOnUiThread(new Runnable() {
				@Override
				public void run() {
					
					if (isCancelled()) return;
					SimpleAdapter adapter =
						new SimpleAdapter(
								ListRSSItemsActivity.this,
	                            items,
	                            R.layout.adapter_rss_item_list,
	                            new String[]{ linkKey, titleKey, pubDateKey,descriptionKey, descriptionFullKey },
	                            new int[] {R.id.page_url, R.id.title, R.id.pub_date, R.id.link, R.id.lbl_description_full});
	                setListAdapter(adapter);
				}
			});
			
			return null;
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();

			
			// Back does not dismiss the dialog, so loading ends only by completion or by the
			// button below, which cancels the task, dismisses the dialog and finishes the
			// activity.
			loadingDialog.setCancelable(false);
			loadingDialog.setContentView(R.layout.dialog_carregando);	
			Button btnCancelar =(Button)loadingDialog.findViewById(R.id.btnCancelar);
			btnCancelar.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					cancel(true);
					loadingDialog.dismiss();
					finish();
				}
			});
			loadingDialog.show();
			
		}
		
		protected void dismissDialog(String result) {
			loadingDialog.dismiss();
		}
		
		/**
		 * Left empty because after cancel(true) the platform calls this instead of onPostExecute,
		 * and the cancel button has already dismissed the dialog.
		 */
		@Override
		protected void onCancelled() {
		}
		
		@Override
		protected void onPostExecute(Object output) {
			dismissDialog((String)output);
		}

		/**
		 * execute was given a String array, which Java passes as the varargs array itself, so the
		 * cast back to String[] holds and loadItems runs off the UI thread.
		 */
		@Override
		protected Object doInBackground(Object... params) {
			return loadItems((String[])params);
		}
	}
	
	
}
