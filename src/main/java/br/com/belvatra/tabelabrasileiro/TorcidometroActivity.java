package br.com.belvatra.tabelabrasileiro;

import adapters.TorcidometroAdapter;

import android.app.Dialog;
import android.app.ListActivity;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import app.database.TeamDao;

import app.shield.AdsHelper;
import app.shield.MenuConfig;
import app.shield.ShieldHelper;

import data.remote.ApiClient;

import org.json.JSONArray;

/**
 * Tela do torcidometro
 */
public class TorcidometroActivity extends ListActivity {
	
	/** Banco de dados */
	private TeamDao mDbHelper;

    /** Cursor de tudo */
    private Cursor mCursor = null;
     
    /** Atualiza os torcedores na task */
    class UpdateTask extends AsyncTask<String, Void, String> {
    	/** Dialog de carregamento */
    	final Dialog mDialog = new Dialog(TorcidometroActivity.this, android.R.style.Theme_Panel);
    	
    	/** Tarefa inicial */
    	protected void onPreExecute() {
    		// Runs on the UI thread before doInBackground, so the dialog can be built and shown
    		// here.
    		super.onPreExecute();
    		
    		// Load the dialog
    		mDialog.setCancelable(false);
    		mDialog.setContentView(R.layout.dialog_carregando);
    		
    		// Listener de cancelar
    		Button btnCancelarAtualizacao = (Button)mDialog.findViewById(R.id.btnCancelar);  
    		btnCancelarAtualizacao.setOnClickListener(new View.OnClickListener() {  	
    			@Override
    		    public void onClick(View v) {	
    				// cancel(true) also interrupts the background thread. onPostExecute is then
    				// skipped, so the popup must be closed here.
    				cancel(true);
    				mDialog.dismiss(); // Fecha o popup
    		    }
    		});
    		
    		mDialog.show();
    	}
    	
    	/**
    	 * Runs on the background thread through doInBackground. It always returns null, and the
    	 * outcome is reported via runOnUiThread instead.
    	 */
    	protected String fetchTorcidas(String... params) {
    		boolean fail = false;
    		
    		// Atualiza os torcedores de cada time
    		try {
    			// Chama a web API
    			JSONArray records = ApiClient.getInstance(TorcidometroActivity.this).getTorcidometro();
    			
    			// Cancellation is checked after the network call and before each record, so a
    			// cancel stops further writes. Rows already written stay.
    			if (isCancelled()) {
    				// Cancelado
    				return null;
    			}

    			// Atualiza banco
    			for (int i = 0; i < records.length(); i++) {
    				
    				if (isCancelled()) {
        				// Cancelado
        				return null;
        			}
    				
    				// Codigo do time
    				String codigo = records.getJSONObject(i).getString("cod_time");
    				// Codes missing from the local database are skipped.
    				if (TeamDao.getInstance(TorcidometroActivity.this).findByCode(codigo) == null) {
    					continue;
    				}

    				// Atualiza banco
    				int total = records.getJSONObject(i).getInt("total");
    		    	// total is an int, so it is concatenated directly. The code is quoted by
    		    	// sqlEscapeString.
    		    	TeamDao.getInstance(TorcidometroActivity.this).execSql("UPDATE time SET torcedores = " + total + " WHERE codigo = " + DatabaseUtils.sqlEscapeString(codigo));
    			}
		    } catch (Exception e) {
		    	// Falha na atualização
		    	fail = true;
		    }
    		// Any exception from the network, the JSON or the database marks failure. finalFail is
    		// a final copy the Runnable can capture.
    		final boolean finalFail = fail;
    		
    		// Mensagem para o usuário
    		runOnUiThread(new Runnable() {
				@Override
				public void run() {
					 // A cancelled task shows only the onCancelled toast.
					 if (isCancelled()) {
	    					return;
	    			}
					
					int msg = R.string.result_atualizado;
	        		// On success the list is reloaded from the database on the UI thread.
	        		if (!finalFail) {
	        			// Carrega lista
	        			loadTorcidas();
	        		} else {
	        			msg = R.string.problema_arquivo;
	        		}

	        		// Avisa result
	        		Toast.makeText(TorcidometroActivity.this, msg, Toast.LENGTH_LONG).show();
				}
			});
    		return null;
    	}
    
      	/** Final da tarefa */
    	protected void onPostExecute(String result) {
    		dismissLoading(result); 
    	}
    
    	/** Encerra dialog */
    	protected void dismissLoading(String result) {
    		mDialog.dismiss();
    	}
    	
    	@Override
        protected void onCancelled() {
    		Toast.makeText(TorcidometroActivity.this, R.string.result_cancelado, Toast.LENGTH_LONG).show();
        }
    	
    	@Override
    	protected String doInBackground(String... args) {
    		return fetchTorcidas(args);
    	}

    }  
    
    /** Monta lista de torcidas */
	public void loadTorcidas() {
		// Verifica se já tem lista
        if (mCursor != null) { 
        	stopManagingCursor(mCursor);
        	mCursor.close();
        } 
        
        // Busca os times
		mCursor = mDbHelper.query("", new String[]{}, "torcedores DESC");
		startManagingCursor(mCursor);
		           
		// Cria o adapter da lista
        TorcidometroAdapter adapter = new TorcidometroAdapter(this, mCursor);

    	// Set the list adapter for the ListView
        setListAdapter(adapter);
    }
	
	/** Atualiza tabela */
	public void updateTorcidas(final Dialog dialog) {
		// Verifica se está conectado
		if (ShieldHelper.isNetworkAvailable(this)) {
			// An AsyncTask runs only once, so each update creates a new task.
			UpdateTask updateLoading = new UpdateTask();
			updateLoading.execute();
			
			// The confirmation popup closes at once, and the task's loading dialog takes over.
			if (dialog != null) {
        		// Fecha o popup, se aplicável
        		dialog.dismiss(); 
        	}
		} else {
			if (dialog != null) {
        		// Fecha o popup, se aplicável
        		dialog.dismiss(); 
        	}
			
			ShieldHelper.showDialog(R.layout.dialog_sem_conexao_noticias, this);
		}
	}
	
	@Override
	public void finish() {
		// Lets TabelaActivity show its pending interstitial on return.
		MenuConfig.interstitialDue = true;    	
		super.finish();
	}
	
    /** Renderiza a lista novamente */
    @Override
    protected void onResume() { 
    	BaseAdapter adapter = (BaseAdapter) this.getListAdapter();
    	// Null when onCreate started a download instead of loading the list, since loadTorcidas
    	// then runs only after a successful update.
    	if (adapter != null) {
    		adapter.notifyDataSetChanged();
    	}
    	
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
	
	public void onClickAtualizar(View view) {
		// Verifica se está conectado
		if (!ShieldHelper.isNetworkAvailable(this)) {
			ShieldHelper.showDialog(R.layout.dialog_sem_conexao_noticias, this);
			return;
		}
		
     	// Confirma a atualização
		final Dialog dialog = new Dialog(this, android.R.style.Theme_Panel);	
		dialog.setCancelable(false);
		dialog.setContentView(R.layout.dialog_atualiza_result_jogo);
		
		((TextView)dialog.findViewById(R.id.lblTextoAtualizacao)).setText(getString(R.string.dlg_atualizacao_torcidometro));
		
		Button btnConfirmar = (Button)dialog.findViewById(R.id.btnConfirmar);
		btnConfirmar.setOnClickListener(new View.OnClickListener() {  	
			@Override
		    public void onClick(View v) {	
				updateTorcidas(dialog);
		    }
		});
		
		Button btnCancelar = (Button)dialog.findViewById(R.id.btnCancelar);  
		btnCancelar.setOnClickListener(new View.OnClickListener() {  	
			@Override
		    public void onClick(View v) {	
		        dialog.dismiss(); // Fecha o popup
		    }
		});

		dialog.show();
	}

	/** Tela inicial */
	@Override
	public void onCreate(Bundle savedInstanceState) {
	    super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_torcidometro);
		
		// Banners
    	LinearLayout bannerTop = (LinearLayout)findViewById(R.id.bannerTop);
    	LinearLayout bannerBottom = (LinearLayout)findViewById(R.id.bannerBottom);
    	AdsHelper.showBanner(bannerTop, bannerBottom, R.string.id_editor_torcidometro);
    	
		// Abre o banco
		mDbHelper = new TeamDao(this);
		mDbHelper.ensureOpen();
		
		// Atualiza lista
		if (TeamDao.getInstance(this).countWithoutFans() > 0) {
			updateTorcidas(null);
		} else {
			loadTorcidas();
		}
	}
}
