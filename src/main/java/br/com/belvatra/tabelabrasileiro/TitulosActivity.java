package br.com.belvatra.tabelabrasileiro;

import adapters.TituloAdapter;

import android.app.ListActivity;
import android.database.Cursor;
import android.os.Bundle;
import android.view.View;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import app.database.TeamDao;
import app.database.TitleDao;

import app.shield.AdsHelper;
import app.shield.MenuConfig;
import app.shield.ShieldHelper;

import model.Team;

/**
 * Tela dos título
 */
public class TitulosActivity extends ListActivity {
	
	/** Banco de dados */
	private TitleDao mDbHelper;
    
    /** Cursor de tudo */
    private Cursor mCursor = null;
    
	/** Clique da lista */
	@Override
	protected void onListItemClick(ListView list, View v, int position, long id) {
	    super.onListItemClick(list, v, position, id);

	    // Pega o anos
	    TextView textView = (TextView)v.findViewById(R.id.row_titulo_anos);
	    // Toggles the years line of the tapped row. GONE also frees its space, collapsing the row.
	    if (textView.getVisibility() == View.VISIBLE) {
	    	textView.setVisibility(View.GONE);
	    } else {
	    	textView.setVisibility(View.VISIBLE);
	    }
	}
	
    /** Monta lista de títulos */
	public void loadTitles(String sCodTime) {
		// Verifica se já tem lista
        if (mCursor != null) { 
        	stopManagingCursor(mCursor);
        	mCursor.close();
        } 
        
        // Busca os títulos do time
        String[] parameters = new String[]{ sCodTime };
		// The code is bound as a parameter rather than concatenated. Titles come ordered by type.
		mCursor = mDbHelper.query("codtime = ?", parameters, "tipo ASC");
										
		startManagingCursor(mCursor);
		
		// Cria o adapter da lista
		TituloAdapter adapter = new TituloAdapter(this, mCursor);
        
    	// Set the list adapter for the ListView
        setListAdapter(adapter);
    }
	
	@Override
	public void finish() {
		// Same flag as on the other screens, letting TabelaActivity show its pending interstitial.
		MenuConfig.interstitialDue = true;    	
		super.finish();
	}
	
    /** Renderiza a lista novamente */
    @Override
    protected void onResume() { 
    	// onCreate always sets the adapter before onResume, so there is no null check.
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
		setContentView(R.layout.activity_titulos);
		
		// Banners
    	LinearLayout bannerTop = (LinearLayout)findViewById(R.id.bannerTop);
    	LinearLayout bannerBottom = (LinearLayout)findViewById(R.id.bannerBottom);
    	AdsHelper.showBanner(bannerTop, bannerBottom, R.string.id_editor_trofeus);
    	
		// Abre o banco
		mDbHelper = new TitleDao(this);
		mDbHelper.ensureOpen();
		
		// Time do título
		String sCodTime = getIntent().getExtras().getString("COD_TIME");
    	long nCodTime = TeamDao.getInstance(this).findIdByName(sCodTime);
    	// The team must exist, since time is dereferenced below without a null check.
    	Team time = TeamDao.getInstance(this).findById(nCodTime);
		
		// Carrega o escudo do time
		TextView nomeTime = (TextView)findViewById(R.id.head_time);
		ImageView escudoTime = (ImageView)findViewById(R.id.head_time_escudo);
		nomeTime.setText(time.getName());
		// Shield resources are looked up by the lowercase team code.
		ShieldHelper.loadShield(this, escudoTime, time.getCode().toLowerCase());
		
		// Atualiza lista
		loadTitles(sCodTime);
	}
}
