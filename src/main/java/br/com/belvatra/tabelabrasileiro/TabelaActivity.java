package br.com.belvatra.tabelabrasileiro;

import adapters.TabelaAdapter;
import adapters.MenuAdapter;

import android.app.Dialog;
import android.app.ListActivity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.content.res.Resources;
import android.database.Cursor;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.widget.DrawerLayout;
import android.view.Gravity;
import android.view.View;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.Toast;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;

import app.database.GameDao;
import app.database.TeamDao;

import app.shield.AdsHelper;
import app.shield.MenuConfig;
import app.shield.ShieldHelper;
import app.shield.TableUpdater;

import noticias.AberturaNoticiasActivity;

/**
 * Tabela de classificação
 */
public class TabelaActivity extends ListActivity {
	/** Cursor de tudo */
    private Cursor mCursor = null;
    
	/** Banco de dados */ 
	private TeamDao mDbHelper;
	
	/** Anúncio */
	private InterstitialAd mInterstitialAd;
	
	/** Recursos de navegação de tela */
	private DrawerLayout mDrawerLayout;
	private ListView mDrawerList;
	
	/** Seleciona opção do menu */
	private void selectItem(int position) {
		// Verifica qual item selecionado na lista do menu
        Intent it = new Intent();
        switch (position) {
        	case 0: // Meu time
        		it = new Intent(this, SeuTimeActivity.class);
        		startActivity(it);
        		break;
        	case 1: // Aproveitamento
        		it = new Intent(this, AproveitamentoActivity.class);
        		startActivity(it);
				break;
        	case 2: // Torcidômetro
        		it = new Intent(this, TorcidometroActivity.class);
        		startActivity(it);
				break;
        	case 3: // Títulos
        		it = new Intent(this, TimesTitulosActivity.class);
        		startActivity(it);
				break;
        	case 4: // Avaliar
        		//Chama o aplicativo correspondente para avaliar
    			try {
    				startActivity(new Intent(
    						Intent.ACTION_VIEW, 
    						Uri.parse("market://details?id=" + this.getPackageName())));
    			} catch (ActivityNotFoundException e) {
    				it = new Intent(Intent.ACTION_VIEW,
    						Uri.parse("http://play.google.com/store/apps/details?id="
    								+ this.getPackageName()));
    				startActivity(it);
    			}
        		break;
        	case 5: // Compartilhar
        		// Shares a link to this app's store page. The chooser lets the user pick the
        		// target app each time.
        		Intent shareIntent = new Intent(android.content.Intent.ACTION_SEND);  
        		shareIntent.setType("text/plain");  
        		shareIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_WHEN_TASK_RESET);  
        		shareIntent.putExtra(Intent.EXTRA_SUBJECT, getString(R.string.app_name));
        		shareIntent.putExtra(android.content.Intent.EXTRA_TEXT, "http://play.google.com/store/apps/details?id=" + this.getPackageName());  
        		startActivity(Intent.createChooser(shareIntent, getString(R.string.menu_compartilhar)));  
        		break;
        	case 6: // Sugestões
				Intent email = new Intent(Intent.ACTION_SEND);
				email.setType("message/rfc822");
				email.putExtra(Intent.EXTRA_EMAIL,	new String[] { "contato@developer.example" });
				// Without an email client, starting the chooser throws and a toast is shown
				// instead.
				try {
					startActivity(Intent.createChooser(email, getResources().getString(R.string.enviar_email)));
				} catch (android.content.ActivityNotFoundException ex) {
					Toast.makeText(
							TabelaActivity.this,
							getResources().getString(R.string.cliente_email),
							Toast.LENGTH_SHORT).show();
				}
        		break;
        	case 7: // Facebook
				it = new Intent(Intent.ACTION_VIEW,
						Uri.parse("https://www.facebook.com/exampledeveloper?ref=hl"));
				startActivity(it);
        		break;
        	case 8: // Outros aplicativos
        		// Google Play
            	try {
    				startActivity(new Intent(
    						Intent.ACTION_VIEW, 
    						Uri.parse("https://play.google.com/store/apps/developer?id=ExampleDeveloper")));
            	} catch (android.content.ActivityNotFoundException anfe) {
    				// Browser
            		it = new Intent(Intent.ACTION_VIEW,
            				Uri.parse("https://play.google.com/store/search?q=ExampleDeveloper&c=apps"));
    				startActivity(it);
    			}
        		break;
        	default:
        		break;
        }
        
        // Marca a posição no menu e fecha a gaveta
        mDrawerList.setItemChecked(position, true);
        mDrawerLayout.closeDrawer(mDrawerList);
    }
    
	/** Listener do clique no menu */
	private class ItemClickListener implements AdapterView.OnItemClickListener {
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			selectItem(position);
		}
	}
	
	/** Atualiza dados */
	public void refreshData() {
        // Atualiza a lista de times
    	loadTeams();
    	
    	// Monta a tabela com os resultados
        if (GameDao.getInstance(this).count() == 0L) {
        	// Null because there is no confirmation popup to close here.
        	updateResults(null);
        }
	}
	
	/** Atualiza tabela */
	public void updateResults(final Dialog dialog) {
		// Verifica se está conectado
		if (ShieldHelper.isNetworkAvailable(this)) {
			// Atualiza os resultados e recarrega a lista
			TableUpdater.getInstance().update(this, new Runnable() {
				public void run() {
					loadTeams();
				}
			});
			
        	// Closed as soon as update() returns, without waiting for the reload.
        	if (dialog != null) {
        		// Fecha o popup, se aplicável
        		dialog.dismiss();
        	}
		} else {
			// Fecha o popup
        	if (dialog != null) {
        		dialog.dismiss(); // Fecha o popup, se aplicável
        	}
        	
        	// Aviso de erro
			ShieldHelper.showDialog(R.layout.dialog_sem_conexao_noticias, this);
		}
	}
	 
    /** Monta lista de times */
	public void loadTeams() {
		// Verifica se já tem lista
        if (mCursor != null) { 
        	stopManagingCursor(mCursor);
        	mCursor.close();
        } 
        
        // Busca os times
		mCursor = mDbHelper.getStandings();
		startManagingCursor(mCursor);
		           
		// Cria o adapter da lista
        TabelaAdapter adapter = new TabelaAdapter(this, mCursor);
        
    	// Set the list adapter for the ListView
        setListAdapter(adapter);
    }
    
	// Exibe anúncio do Admobs
    public void showInterstitial() {
    	// Apenas se houver anúncio pendente ainda não exibido
    	if (!MenuConfig.interstitialDue || MenuConfig.interstitialShown) {
    		return;
    	}
    	
    	// Exibe
		if (mInterstitialAd != null && mInterstitialAd.isLoaded()) {
			MenuConfig.interstitialShown = true;
			mInterstitialAd.show();
		}
	}
    
    /** Renderiza a lista novamente */
    @Override
    protected void onResume() { 
    	// Exibe anúncio
    	showInterstitial();
    	
    	//Time do cração
        String sTime = ShieldHelper.loadFavoriteTeam(this);
		// Reloads the shield on every resume so a favorite team picked on another screen appears
		// on return.
		if (!sTime.equals("")) {
			// Carrega o escudo do usuário
			ImageView btnTime = (ImageView)findViewById(R.id.btnTime);
			ShieldHelper.loadShield(this, btnTime, sTime);
		}
    	
    	BaseAdapter adapter = (BaseAdapter) this.getListAdapter();
    	if (adapter != null) {
    		adapter.notifyDataSetChanged();
    	}
    	
    	super.onResume();
    }
    
    /** Evento clique na lista */
    @Override
    protected void onListItemClick(ListView l, View v, int position, long id) { 
        super.onListItemClick(l, v, position, id); 
 
        // Chama a tela dos jogos
        Intent it = new Intent(this, JogosActivity.class);
        Bundle parametros = new Bundle();
        parametros.putLong("ID_TIME", id);
        it.putExtras(parametros);
        startActivity(it);
    }

	/** Libera recursos */
    @Override  
    protected void onDestroy() {  
        // The cursor is unmanaged before closing so the activity does not touch it afterwards. The
        // database is closed last.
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
    
	/** Evento dos botões */
	public void onClickMenu(View view) {
		mDrawerLayout.openDrawer(Gravity.START);
	}
	
	public void onClickNoticias(View view) {
	    Intent it = new Intent(this, AberturaNoticiasActivity.class);
	    startActivity(it);
	}
	
	public void onClickTimeCaracao(View view) {
	    Intent it = new Intent(this, SeuTimeActivity.class);
	    startActivity(it);
	}
	
	public void onClickJogos(View view) {
		// Parâmetros
		Intent it = new Intent(this, JogosActivity.class);
		
        // Carrega com a ultima rodada atualizada
        Bundle parametros = new Bundle();
        long rodada = GameDao.getInstance(this).getLastUpdatedRound();
        parametros.putLong("rodada", rodada);
        it.putExtras(parametros);
        
        // Chama a tela
        startActivity(it);
	}
    
	public void onClickArtilharia(View view) {
	    Intent it = new Intent(this, ArtilhariaActivity.class);
	    startActivity(it);
	}
	
	public void onClickAtualizar(View view) {
		// Verifica se está conectado
		if (!ShieldHelper.isNetworkAvailable(this)) {
			ShieldHelper.showDialog(R.layout.dialog_sem_conexao_noticias, this);
			return;
		}
		
     	// Confirma a atualização
		final Dialog dialog = new Dialog(this, android.R.style.Theme_Panel);	
		// Not cancelable, so it closes only through its two buttons.
		dialog.setCancelable(false);
		dialog.setContentView(R.layout.dialog_atualiza_result_jogo);
		
		Button btnConfirmar = (Button)dialog.findViewById(R.id.btnConfirmar);
		btnConfirmar.setOnClickListener(new View.OnClickListener() {  	
			@Override
		    public void onClick(View v) {	
				updateResults(dialog);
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
		setContentView(R.layout.activity_tabela);
        
        // Requisição do anúncio em tela inteira
        AdRequest adRequest = new AdRequest.Builder()
                .addTestDevice("B3EEABB8EE11C2BE770B684D95219ECB")
                .addTestDevice("FB2F3868A68F8C2150714CDFBA46E6CE")
                .build();
        
        // Banners
    	LinearLayout bannerTop = (LinearLayout)findViewById(R.id.bannerTop);
    	LinearLayout bannerBottom = (LinearLayout)findViewById(R.id.bannerBottom);
    	AdsHelper.showBanner(bannerTop, bannerBottom, R.string.id_editor_tabela);
        
        //Time do cração
        String codTime = ShieldHelper.loadFavoriteTeam(this);
        // A saved code missing from the database is treated as no favorite, so the default shield
        // is shown.
        if (TeamDao.getInstance(this).findByCode(codTime) == null) {
        	codTime = "";
        }

		// Carrega o escudo do usuário
		ImageView btnTime = (ImageView)findViewById(R.id.btnTime);
        if (!codTime.equals("")) {
    		ShieldHelper.loadShield(this, btnTime, codTime);
        } else {
			Resources resources = getResources();
			Drawable shield = resources.getDrawable(ShieldHelper.getResourceId("escudo_iii", this, "drawable"));
			btnTime.setImageDrawable(shield);
        }
        
    	// Anúncio Admobs
    	if (MenuConfig.interstitialDue && !MenuConfig.interstitialShown) {
    		MenuConfig.interstitialDue = false;
	    	mInterstitialAd = new InterstitialAd(this);
	    	mInterstitialAd.setAdUnitId(getString(R.string.id_editor_tela_inteira));
	    	mInterstitialAd.loadAd(adRequest);
    	} 
    	
    	// Navegação tipo gaveta
        mDrawerLayout = (DrawerLayout) findViewById(R.id.drawer_layout);
        mDrawerList = (ListView) findViewById(R.id.left_drawer);
        
        // Set the list's click listener
        mDrawerLayout.setDrawerShadow(R.drawable.drawer_shadow, Gravity.START);
        mDrawerList.setAdapter(new MenuAdapter(this));
        mDrawerList.setOnItemClickListener(new ItemClickListener());
        
		// Abre o banco
		mDbHelper = new TeamDao(this);
		mDbHelper.ensureOpen();
		
		// Atualiza dados
		refreshData();
	}  
}
