/*
 * Presents a news menu in which each button opens ListRSSItemsActivity, passing a feed address and
 * a channel label as extras under MenuConfig.urlKey and MenuConfig.idKey. Every click handler
 * first asks ShieldHelper whether the network is up; if it is not, the handler shows a long
 * no-connection toast and does not navigate. onCreate loads the stored favourite team code,
 * resolves it through TeamDao and keeps the result in the team field. The two team-specific
 * handlers build their feed addresses from that field. Closing the screen through finish() raises
 * a static flag in MenuConfig.
 */
package noticias;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import br.com.belvatra.tabelabrasileiro.R;

import model.Team;

import app.database.TeamDao;

import app.shield.AdsHelper;
import app.shield.MenuConfig;
import app.shield.ShieldHelper;

public class AberturaNoticiasActivity extends Activity {
	
	/**
	 * Favourite team resolved in onCreate, or null when no code is stored or the code has no
	 * match; read later by the team-specific click handlers.
	 */
	private Team team;
	/**
	 * Every close that goes through finish(), including the default back-key path, sets the shared
	 * MenuConfig.interstitialDue flag before the activity ends.
	 */
	@Override
	public void finish() {
		MenuConfig.interstitialDue = true;	
		super.finish();
	}
	
	/**
	 * Fixed-feed handler; the other fixed-feed handlers below follow the same pattern and change
	 * only the address and the label resource.
	 */
	public void onClickFutnet(View v){
		if(ShieldHelper.isNetworkAvailable(AberturaNoticiasActivity.this)){
			Intent in = new Intent(getApplicationContext(), ListRSSItemsActivity.class);  
			in.putExtra(MenuConfig.urlKey,"http://www.futnet.com.br/rss/");
			in.putExtra(MenuConfig.idKey,getString(R.string.lbl_futnet));
			startActivity(in);
		}else{
			Toast.makeText(AberturaNoticiasActivity.this, R.string.lbl_semconexao, Toast.LENGTH_LONG).show();
		}
	}
	
	public void onClickGazetaEsportiva(View v){
		if(ShieldHelper.isNetworkAvailable(AberturaNoticiasActivity.this)){
			Intent in = new Intent(getApplicationContext(), ListRSSItemsActivity.class);  
			in.putExtra(MenuConfig.urlKey,"http://www.gazetaesportiva.net/rss/1.xml");
			in.putExtra(MenuConfig.idKey,getString(R.string.lbl_gazeta_esportiva));
			startActivity(in);
		}else{
			Toast.makeText(AberturaNoticiasActivity.this, R.string.lbl_semconexao, Toast.LENGTH_LONG).show();
		}
	}
	
	public void onClickGoal(View v){
		if(ShieldHelper.isNetworkAvailable(AberturaNoticiasActivity.this)){
			Intent in = new Intent(getApplicationContext(), ListRSSItemsActivity.class);  
			in.putExtra(MenuConfig.urlKey,"http://www.goal.com/br/feeds/news?fmt=rss&ICID=TA");
			in.putExtra(MenuConfig.idKey,getString(R.string.lbl_goal));
			startActivity(in);
		}else{
			Toast.makeText(AberturaNoticiasActivity.this, R.string.lbl_semconexao, Toast.LENGTH_LONG).show();
		}
	}
	
	/**
	 * Reads the team's slug, so it depends on onCreate having found a team; when none is found,
	 * onCreate hides the favourite-team section.
	 */
	public void onClickSeuTimeGoogle(View v){
		if(ShieldHelper.isNetworkAvailable(AberturaNoticiasActivity.this)){
		
			Intent in = new Intent(getApplicationContext(), ListRSSItemsActivity.class);  
			// The team slug becomes the search query, and the output parameter asks for the
			// results as RSS.
			in.putExtra(MenuConfig.urlKey,"http://news.google.com.br/news?q="+team.getSlug()+"&um=1&hl=pt-BR&bav=on.2,or.r_gc.r_pw.r_cp.,cf.osb&biw=1680&bih=925&ie=UTF-8&output=rss");
			in.putExtra(MenuConfig.idKey,getString(R.string.lbl_google));
			startActivity(in);
		}else{
			Toast.makeText(AberturaNoticiasActivity.this, R.string.lbl_semconexao, Toast.LENGTH_LONG).show();
		}
	}
	
	public void onClickSeuTimeUol(View v){
		if(ShieldHelper.isNetworkAvailable(AberturaNoticiasActivity.this)){
			Intent in = new Intent(getApplicationContext(), ListRSSItemsActivity.class);  
			in.putExtra(MenuConfig.urlKey,"http://rss.esporte.uol.com.br/futebol/clubes/"+team.getSlug()+".xml");
			in.putExtra(MenuConfig.idKey,getString(R.string.lbl_uol));
			startActivity(in);
		}else{
			Toast.makeText(AberturaNoticiasActivity.this, R.string.lbl_semconexao, Toast.LENGTH_LONG).show();
		}
	}
	
	public void onClickUOL(View v){
		if(ShieldHelper.isNetworkAvailable(AberturaNoticiasActivity.this)){
			Intent in = new Intent(getApplicationContext(), ListRSSItemsActivity.class);  
			in.putExtra(MenuConfig.urlKey,"http://esporte.uol.com.br/ultimas/index.xml");
			in.putExtra(MenuConfig.idKey,getString(R.string.lbl_uol));
			startActivity(in);
		}else{
			Toast.makeText(AberturaNoticiasActivity.this, R.string.lbl_semconexao, Toast.LENGTH_LONG).show();
		}
	}
	
		
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_abertura_noticias);
		
		//Ads configuration
		 AdsHelper.showBanner(
				(LinearLayout)findViewById(R.id.bannerTop),
		 		(LinearLayout)findViewById(R.id.bannerBottom),
		 		R.string.id_editor_noticias);
		
		//customize screen
		 LinearLayout btn = ((LinearLayout)findViewById(R.id.linear_seu_time));
		 
		 TextView lbl = ((TextView)findViewById(R.id.lblSeuTime));
	 	 
		// The stored favourite code is resolved to a Team, and a null result turns off the
		// favourite-team section below.
		String favTeamId = ShieldHelper.loadFavoriteTeam(this);
		
		team  =TeamDao.getInstance(this).findByCode(favTeamId);
		
		// A single visibility value drives both the container and its label, so the two always
		// show or hide together.
		int visi = (team == null ? View.GONE : View.VISIBLE);
		
		btn.setVisibility(visi);
		lbl.setVisibility(visi);
		
			}
	
	/**
	 * Requests garbage collection twice after teardown; both calls are only hints to the runtime.
	 */
	@Override
	protected void onDestroy() {
		super.onDestroy();
		 System.gc();
		 Runtime.getRuntime().gc();
	}
	
	@Override
	protected void onResume() {
		 super.onResume();
	}
	
}
