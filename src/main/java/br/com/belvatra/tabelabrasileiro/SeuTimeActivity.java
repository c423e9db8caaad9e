/*
 * Shows the favourite team saved through ShieldHelper, with its shield and name, and links to that
 * team's other screens and news feeds. loadTeam resolves the saved code into mTime, and each
 * button passes mTime's code, id or slug on to the screen it opens. The feed buttons check the
 * network first and show a toast when offline. When no saved code matches a team, onCreate opens
 * the team chooser instead.
 */
package br.com.belvatra.tabelabrasileiro;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import model.Team;

import app.database.TeamDao;

import app.shield.AdsHelper;
import app.shield.MenuConfig;
import app.shield.ShieldHelper;

import noticias.ListRSSItemsActivity;

/**
 * Screen for the saved favourite team. The team buttons read mTime, which loadTeam sets only when
 * the saved code matches a team; until then they do nothing.
 */
public class SeuTimeActivity extends Activity {

    private Team mTime;

    /**
     * mTime is overwritten even with null, and the shield and name views keep their old contents
     * when no team matches.
     */
    public void loadTeam(){
        ImageView viewEscudo = (ImageView) findViewById(R.id.viewEscudoSeuTime);
        TextView viewTeamName = (TextView) findViewById(R.id.lblSeuTime);

        String codTime = ShieldHelper.loadFavoriteTeam(this);
        mTime = TeamDao.getInstance(this).findByCode(codTime);

        if(mTime != null){
            ShieldHelper.loadShield(this, viewEscudo, mTime.getCode());
            viewTeamName.setText(mTime.getName());
        }
    }

    public void finish() {
        MenuConfig.interstitialDue = true;
        super.finish();
    }

    public void onClickArtilheiros(View view){
        if(mTime == null) return;
        Intent intent = new Intent(this, ArtilhariaActivity.class);
        Bundle data = new Bundle();
        data.putString("COD_TIME", mTime.getCode());
        intent.putExtras(data);
        this.startActivity(intent);
    }

    public void onClickJogos(View view){
        if(mTime == null) return;
        // Passing ID_TIME makes JogosActivity open in team mode for this team.
        Intent intent = new Intent(this, JogosActivity.class);
        Bundle data = new Bundle();
        data.putLong("ID_TIME", mTime.getId());
        intent.putExtras(data);
        this.startActivity(intent);
    }

    /**
     * Reloads the screen after the chooser runs its callback, so a new choice replaces the shown
     * team.
     */
    public void onClickMudarTime(View view){

        ShieldHelper.showTeamChooser(this, new Runnable() {
            @Override
            public void run() {

                loadTeam();
            }
        });
    }

    public void onClickSeuTimeGoogle(View view){
        if(mTime == null) return;

        if(ShieldHelper.isNetworkAvailable(this)) {
            Intent intent = new Intent(getApplicationContext(), ListRSSItemsActivity.class);
            // The team slug is placed into the news-search query of an RSS URL, and the Google
            // label is passed under idKey.
            intent.putExtra(MenuConfig.urlKey, "http://news.google.com.br/news?q="
                    + mTime.getSlug()
                    + "&um=1&hl=pt-BR&bav=on.2,or.r_gc.r_pw.r_cp.,cf.osb&biw=1680&bih=925&ie=UTF-8&output=rss");
            intent.putExtra(MenuConfig.idKey, getString(R.string.lbl_google));
            this.startActivity(intent);
        }
        else{
            Toast t = Toast.makeText(this, R.string.lbl_semconexao, Toast.LENGTH_LONG);
            t.show();
        }
    }

    public void onClickSeuTimeUol(View view){
        if(mTime == null) return;
        if(ShieldHelper.isNetworkAvailable(this)) {
            Intent intent = new Intent(getApplicationContext(), ListRSSItemsActivity.class);
            // The feed path is the slug followed by ".xml".
            intent.putExtra(MenuConfig.urlKey, "http://rss.esporte.uol.com.br/futebol/clubes/" + mTime.getSlug() + ".xml");
            intent.putExtra(MenuConfig.idKey, getString(R.string.lbl_uol));
            this.startActivity(intent);
        }
        else{
            Toast t = Toast.makeText(this, R.string.lbl_semconexao, Toast.LENGTH_LONG);
            t.show();
        }
    }

    public void onClickTitulos(View view){
        if(mTime == null) return;
        Intent intent = new Intent(this, TitulosActivity.class);
        Bundle data = new Bundle();
        data.putString("COD_TIME", mTime.getCode());
        intent.putExtras(data);
        this.startActivity(intent);
    }

    public void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_seu_time);

        AdsHelper.showBanner(
                (LinearLayout) findViewById(R.id.bannerTop),
                (LinearLayout) findViewById(R.id.bannerBottom),
                R.string.id_editor_seutime);

        String savedTeam = ShieldHelper.loadFavoriteTeam(this);
        Team team = TeamDao.getInstance(this).findByCode(savedTeam);

        // The expression is "" when the code matches no team and the saved code otherwise, so
        // loadTeam runs only for a non-empty code found in the team table; an unknown code opens
        // the chooser.
        if(!(team == null ? "" : savedTeam).equals("")) {
            this.loadTeam();
        }
        else{
            ShieldHelper.showTeamChooser(this, new Runnable() {
                @Override
                public void run() {
                    // The screen is loaded only if the chooser left a non-empty saved code.
                    if(!ShieldHelper.loadFavoriteTeam(SeuTimeActivity.this).equals("")) {
                        loadTeam();
                    }
                }
            });
        }
    }

    protected void onDestroy() {
        super.onDestroy();

        System.gc();
        Runtime.getRuntime().gc();
    }

    protected void onResume() {
        super.onResume();
    }
}
