package br.com.belvatra.tabelabrasileiro;

import adapters.TimeTituloAdapter;

import android.app.ListActivity;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.view.View;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;

import app.database.TeamDao;

import app.shield.AdsHelper;
import app.shield.MenuConfig;

/**
 * Tela dos título por times
 */
public class TimesTitulosActivity extends ListActivity {
	
	/** Banco de dados */
	private TeamDao mDbHelper;
    
    /** Cursor de tudo */
    private Cursor mCursor = null;
    
	/** Clique da lista */
	@Override
	protected void onListItemClick(ListView list, View v, int position, long id) {
	    super.onListItemClick(list, v, position, id);

	    // Pega o time
    	ListView listView = (ListView)findViewById(android.R.id.list);
    	// The team code comes from the "codigo" column of the adapter's cursor and is passed on as
    	// COD_TIME.
    	TimeTituloAdapter adapter = (TimeTituloAdapter)listView.getAdapter();
    	Cursor cursor = (Cursor)adapter.getItem(position);
		String sTime = cursor.getString(cursor.getColumnIndex("codigo"));
	    
        Intent it = new Intent(this, TitulosActivity.class);
        it.putExtra("COD_TIME", sTime);
        startActivity(it);
	}
	
    /** Monta lista de títulos */
	public void loadTrophies() {
		// Verifica se já tem lista
        if (mCursor != null) { 
        	// Unmanaged before closing so the activity never requeries a closed cursor.
        	stopManagingCursor(mCursor);
        	mCursor.close();
        } 
        
        // Busca os times
		mCursor = mDbHelper.query("", new String[]{}, "torcedores DESC");
										
		startManagingCursor(mCursor);
		
		// Cria o adapter da lista
        TimeTituloAdapter adapter = new TimeTituloAdapter(this, mCursor);
        
    	// Set the list adapter for the ListView
        setListAdapter(adapter);
    }
	
	@Override
	public void finish() {
		// Setting interstitialDue tells TabelaActivity's onResume that its interstitial may be shown.
		MenuConfig.interstitialDue = true;    	
		super.finish();
	}
	
    /** Renderiza a lista novamente */
    @Override
    protected void onResume() { 
    	// No null check is needed: onCreate always sets the adapter through loadTrophies before
    	// onResume.
    	BaseAdapter adapter = (BaseAdapter) this.getListAdapter();
    	adapter.notifyDataSetChanged();
    	
    	super.onResume();
    }
    
	/** Libera recursos */
    @Override  
    protected void onDestroy() {  
        super.onDestroy();  
        
        // Libera a query
        if (mCursor != null) { 
        	stopManagingCursor(mCursor);
        	mCursor.close();
        } 
        
		// Fecha o banco
		if (mDbHelper != null) {
			mDbHelper.close();
		}
        
        // Libera a memória
        System.gc();
		Runtime.getRuntime().gc();
    }   
    
	/** Tela inicial */
	@Override
	public void onCreate(Bundle savedInstanceState) {
	    super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_times_titulos);
		
		// Banners
    	LinearLayout bannerTop = (LinearLayout)findViewById(R.id.bannerTop);
    	LinearLayout bannerBottom = (LinearLayout)findViewById(R.id.bannerBottom);
    	AdsHelper.showBanner(bannerTop, bannerBottom, R.string.id_editor_trofeus);
    	
		// Abre o banco
		mDbHelper = new TeamDao(this);
		// Must be open before loadTrophies queries it.
		mDbHelper.ensureOpen();
		
		// Atualiza lista
		loadTrophies();
	}
}
