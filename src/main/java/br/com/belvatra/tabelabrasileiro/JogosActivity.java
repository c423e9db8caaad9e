/*
 * Shows the fixture list in one of three modes: all matches, one team's home and away matches, or
 * one round's matches, each ordered by horario ascending. onCreate picks the mode from the ID_TIME
 * or rodada extra. The teamId and roundNumber fields remember that mode, so reloadCurrentList, the
 * arrow buttons and the title picker reopen the same kind of list. Each load closes the previous
 * cursor and installs a new JogosAdapter. Tapping a row opens a dialog that saves or clears the
 * score through GameDao, or opens the match-info screen. The refresh button runs TableUpdater and
 * reloads the list from its callback.
 */
package br.com.belvatra.tabelabrasileiro;

import adapters.JogosAdapter;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ListActivity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.os.Build;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupMenu;
import android.widget.TextView;
import android.widget.Toast;

import java.util.Date;

import model.Match;
import model.Team;

import app.database.GameDao;
import app.database.TeamDao;

import app.shield.AdsHelper;
import app.shield.DateUtils;
import app.shield.MenuConfig;
import app.shield.ShieldHelper;
import app.shield.TableUpdater;

public class JogosActivity extends ListActivity {

    /**
     * Own GameDao, created and opened in onCreate and closed in onDestroy; every list query goes
     * through it.
     */
    private GameDao database;
    /**
     * Cursor behind the current adapter; each load stops managing and closes it before replacing
     * it.
     */
    private Cursor c = null;

    /**
     * Mode markers: 0 means "not in this mode". teamId is tested first everywhere, so it wins if
     * both are set.
     */
    private long teamId = 0;
    private long roundNumber = 0;
    /**
     * Wrap bounds for navigation, which treats team ids and round numbers as running from 1 to
     * these counts.
     */
    private int teamCount = 0;
    private int roundCount = 0;

    /**
     * Looks up a string resource whose name is the given text; getIdentifier returns 0 when none
     * exists, and the text is then returned unchanged, so plain team names pass through.
     */
    private String resolveStringResource(String string){

        String packageName = this.getPackageName();
        int resId = this.getResources().getIdentifier(string, "string", packageName);

        if(resId == 0){
            return string;
        }

        return this.getString(resId);
    }

    private void showTeamInfo(ImageView shieldView, TextView nameView, String teamName, String teamCode, Context ctx){

        nameView.setText(teamName);
        ShieldHelper.loadShield(ctx, shieldView, teamCode);
    }

    /**
     * Passes an empty filter with no arguments. The arrow buttons are disabled and blanked because
     * the all-matches list has no previous or next list.
     */
    public void loadAllMatches(){

        if(c != null) {
            this.stopManagingCursor(c);
            c.close();
            System.gc();
        }

        String[] args = new String[]{};
        String filter = "";
        c = this.database.query(filter, args, "horario ASC ");

        this.startManagingCursor(c);

        setListAdapter(new JogosAdapter(JogosActivity.this, c));

        TextView lblJogos = (TextView) findViewById(R.id.lblJogos);
        lblJogos.setText(this.getResources().getString(R.string.lbl_jogos));

        Button btnVoltarJogo = (Button) this.findViewById(R.id.btnVoltarJogo);
        btnVoltarJogo.setEnabled(false);
        btnVoltarJogo.setText("");

        Button btnAvancarJogo = (Button) this.findViewById(R.id.btnAvancarJogo);
        btnAvancarJogo.setEnabled(false);
        btnAvancarJogo.setText("");
    }

    /**
     * Sets teamId before querying; the same id is bound twice, once for the home column and once
     * for the away column.
     */
    public void loadTeamMatches(long idTime){

        teamId = idTime;

        if(c != null) {
            this.stopManagingCursor(c);
            c.close();
        }

        String[] args = new String[]{ String.valueOf(idTime), String.valueOf(idTime)};
        String filter = "idCasa = ? OR idVisitante = ?";
        c = this.database.query(filter, args, "horario ASC ");

        this.startManagingCursor(c);

        setListAdapter(new JogosAdapter(JogosActivity.this, c));

        Team mTime = TeamDao.getInstance(this).findById(idTime);

        TextView lblJogos = (TextView) findViewById(R.id.lblJogos);
        // The header shows the team name, translated when a string resource of that name exists.
        lblJogos.setText(resolveStringResource(mTime.getName()));
    }

    /**
     * The dialog, which may be null, is dismissed as soon as the update is started, not when it
     * ends; the list is refreshed only when TableUpdater runs the callback. Offline, the
     * no-connection dialog is shown instead.
     */
    public void updateFromServer(final Dialog dialog) {

        if (ShieldHelper.isNetworkAvailable(this)) {
            TableUpdater.getInstance().update(this, new Runnable() {
                @Override
                public void run() {

                    JogosActivity.this.reloadCurrentList();
                }
            });

            if(dialog != null){
                dialog.dismiss();
            }
        }
        else {
            if(dialog != null){
                dialog.dismiss();
            }

            ShieldHelper.showDialog(R.layout.dialog_sem_conexao_noticias, this);
        }
    }

    /**
     * Reopens the list in the current mode, using the same precedence as onCreate: team, then
     * round, then all.
     */
    public void reloadCurrentList() {

        if (teamId != 0) {
            this.loadTeamMatches(teamId);
        } else if (roundNumber != 0) {
            this.loadRoundMatches(roundNumber);
        } else {
            this.loadAllMatches();
        }
    }

    public void loadRoundMatches(long roundId){

        roundNumber = roundId;

        if(c != null) {
            this.stopManagingCursor(c);
            c.close();
        }

        // The header becomes the round label plus the number, e.g. the label followed by " 12" for
        // round 12.
        String[] args = new String[]{ String.valueOf(roundId)};
        String filter = "rodada = ?";
        c = this.database.query(filter, args, "horario ASC ");

        this.startManagingCursor(c);

        setListAdapter(new JogosAdapter(JogosActivity.this, c));

        TextView lblJogos = (TextView) findViewById(R.id.lblJogos);
        lblJogos.setText(this.getString(R.string.lbl_rodada) + " " + String.valueOf(roundId));
    }

    /**
     * Every close of this screen sets MenuConfig.interstitialDue to true.
     */
    public void finish() {

        MenuConfig.interstitialDue = true;
        super.finish();
    }

    /**
     * The network is checked before the confirmation dialog appears, and updateFromServer checks
     * it again once the user confirms.
     */
    public void onClickAtualizar(View view){

        if(ShieldHelper.isNetworkAvailable(this)) {
            final Dialog dialog = new Dialog(JogosActivity.this, android.R.style.Theme_Panel);
            dialog.setCancelable(false);
            dialog.setContentView(R.layout.dialog_atualiza_result_jogo);

            Button btnConfirmar = (Button) dialog.findViewById(R.id.btnConfirmar);
            btnConfirmar.setOnClickListener(new View.OnClickListener() {
                public void onClick(View view) {
                    updateFromServer(dialog);
                }
            });

            Button btnCancelar = (Button) dialog.findViewById(R.id.btnCancelar);
            btnCancelar.setOnClickListener(new View.OnClickListener() {
                public void onClick(View view) {
                    dialog.dismiss();
                }
            });

            dialog.show();
        }
        else {
            ShieldHelper.showDialog(R.layout.dialog_sem_conexao_noticias, this);
        }
    }

    /**
     * Next list with wrap-around: with roundCount 38, round 38 goes to 1 and round 5 goes to 6. In
     * all-matches mode nothing happens.
     */
    public void onClickAvancaJogos(View view){

        if(teamId != 0){
            if(teamId == teamCount){
                loadTeamMatches(1);
            }
            else{
                loadTeamMatches(teamId + 1);
            }
        }
        else if (roundNumber != 0){
            if(roundNumber == roundCount){
                loadRoundMatches(1);
            }
            else{
                loadRoundMatches(roundNumber + 1);
            }
        }
    }

    /**
     * Lets the user jump straight to any team or round. Above Honeycomb a PopupMenu anchored to
     * the header is used; otherwise a list AlertDialog is used.
     */
    public void onClickTitulo(View view){

        if(Build.VERSION.SDK_INT > Build.VERSION_CODES.HONEYCOMB) {

            TextView lblView = (TextView) this.findViewById(R.id.lblJogos);
            PopupMenu popup = new PopupMenu(this, lblView);
            popup.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
                @Override
                public boolean onMenuItemClick(final MenuItem item) {

                    // Menu item ids are the team ids or round numbers themselves, so getItemId can
                    // be loaded directly.
                    if(teamId != 0){
                        loadTeamMatches(item.getItemId());
                    }
                    else if (roundNumber != 0){
                        loadRoundMatches(item.getItemId());
                    }

                    return false;
                }
            });

            if(teamId != 0){
                Team mTime;
                // One findById lookup per team id from 1 to teamCount builds the menu, labelled
                // with team names.
                for(int x = 1; x <= teamCount; x++){
                    mTime = TeamDao.getInstance(this).findById(x);
                    popup.getMenu().add(0, x, x, mTime.getName());
                }
            }
            else if (roundNumber != 0){
                for(int x = 1; x <= roundCount; x++){
                    popup.getMenu().add(0, x, x, this.getString(R.string.lbl_rodada) + " " + String.valueOf(x));
                }
            }

            popup.show();
        }
        else {

            AlertDialog.Builder builder;
            // The Holo light theme needs Honeycomb; below that the default builder is used.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
                builder = new AlertDialog.Builder(this, AlertDialog.THEME_HOLO_LIGHT);
            } else {
                builder = new AlertDialog.Builder(this);
            }
            final AlertDialog alerta;
            final String[] items;

            // In all-matches mode items stays null, so the dialog has no entries to pick.
            if(teamId != 0){

                items = new String[teamCount];
                for (int x = 1; x <= teamCount; x++) {
                    items[x - 1] = TeamDao.getInstance(this).findById(x).getName();
                }
            }
            else if (roundNumber != 0){

                items = new String[roundCount];
                for (int x = 1; x <= roundCount; x++) {
                    items[x-1] = this.getString(R.string.lbl_rodada) + " " + String.valueOf(x);
                }
            }
            else{
                items = null;
            }

            builder.setItems(items, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(final DialogInterface dialog, final int item) {

                    if(teamId != 0){
                        // Dialog positions start at 0 while ids start at 1, hence +1: position 0
                        // loads team or round 1.
                        loadTeamMatches(item+1);
                    }
                    else if (roundNumber != 0){
                        loadRoundMatches(item+1);
                    }
                }
            });

            alerta = builder.create();
            alerta.show();
        }
    }

    /**
     * Previous list with wrap-around: 1 goes to teamCount or roundCount, and any other value goes
     * to value - 1.
     */
    public void onClickVoltaJogos(View view){

        if(teamId != 0){
            if(teamId == 1){
                loadTeamMatches(teamCount);
            }
            else{
                loadTeamMatches(teamId - 1);
            }
        }
        else if (roundNumber != 0){
            if(roundNumber == 1){
                loadRoundMatches(roundCount);
            }
            else{
                loadRoundMatches(roundNumber - 1);
            }
        }
    }

    public void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        this.setContentView(R.layout.activity_jogos);

        AdsHelper.showBanner(
                (LinearLayout) findViewById(R.id.bannerTop),
                (LinearLayout) findViewById(R.id.bannerBottom),
                R.string.id_editor_jogos);

        // The counts are read before any load, because the navigation handlers use them as bounds.
        this.teamCount = TeamDao.getInstance(this).count();
        this.roundCount = GameDao.getInstance(this).getMaxRound();

        // Opened before the load calls below, which query through it.
        this.database = new GameDao(this);
        this.database.ensureOpen();

        Bundle extras = getIntent().getExtras();
        // Missing extras read as 0, so with neither key present the all-matches list is shown.
        // This local teamId shadows the field, which loadTeamMatches sets itself.
        long teamId = extras.getLong("ID_TIME");
        long roundId = extras.getLong("rodada");

        if (teamId != 0) {
            loadTeamMatches(teamId);
        } else if (roundId != 0) {
            loadRoundMatches(roundId);
        } else {
            loadAllMatches();
        }
    }

    protected void onDestroy() {
        super.onDestroy();

        // Closes the list cursor before closing the database it came from.
        if(c != null){
            this.stopManagingCursor(c);
            c.close();
        }

        if(this.database != null){
            this.database.close();
        }

        System.gc();
        Runtime.getRuntime().gc();
    }

    protected void onListItemClick(ListView l, View v, int position, long id) {
        super.onListItemClick(l, v, position, id);

        // Get the item that was clicked
        ListView list = (ListView) this.findViewById(android.R.id.list);
        JogosAdapter adapter = (JogosAdapter)list.getAdapter();
        // The adapter returns its cursor moved to the clicked row, so the columns below are read
        // from that match.
        Cursor cursor = (Cursor)adapter.getItem(position);
        // Kept as a final id so the button listeners fetch the match afresh from GameDao rather
        // than relying on the cursor, which a reload closes.
        final long gameId = cursor.getInt(cursor.getColumnIndex("_id"));
        if (gameId > -1) {

            final Dialog dialog = new Dialog(JogosActivity.this, android.R.style.Theme_Panel);
            dialog.setCancelable(false);
            dialog.setContentView(R.layout.dialog_resultado_jogo);

            ImageView bandeiraImageView = (ImageView) dialog.findViewById(R.id.row_jogo_bandeira_casa);
            TextView nomeCasaView = (TextView) dialog.findViewById(R.id.row_jogo_nome_casa);
            Team mTime = TeamDao.getInstance(this).findById(cursor.getLong(cursor.getColumnIndex("idCasa")));
            // A team id with no row leaves that side of the dialog unfilled.
            if(mTime != null){
                showTeamInfo(bandeiraImageView, nomeCasaView, mTime.getName(), mTime.getCode(), this);
            }

            ImageView bandeiraImageViewForaCampo = (ImageView) dialog.findViewById(R.id.row_jogo_bandeira_visitante);
            TextView nomeForaCampoView = (TextView) dialog.findViewById(R.id.row_jogo_nome_visitante);
            mTime = TeamDao.getInstance(this).findById(cursor.getLong(cursor.getColumnIndex("idVisitante")));
            if(mTime != null){
                showTeamInfo(bandeiraImageViewForaCampo, nomeForaCampoView, mTime.getName(), mTime.getCode(), this);
            }

            Date date = DateUtils.parse(cursor.getString(cursor.getColumnIndex("horario")));
            // The text reads as day/month hour:minute, then " - " and the venue, e.g. "05/06 16:00
            // - " followed by the venue name.
            String hora = DateUtils.format(date, "dd/MM HH:mm") + " - " + cursor.getString(cursor.getColumnIndex("local"));

            TextView horaField = (TextView)dialog.findViewById(R.id.row_jogo_local);
            horaField.setText(hora);

            EditText resultadoCasaField = (EditText) dialog.findViewById(R.id.txtResultadoCasa);
            String resultadoCasa = cursor.getString(cursor.getColumnIndex("resultado_casa"));
            // A null score column, meaning the match has no result yet, shows as an empty field.
            resultadoCasaField.setText(resultadoCasa == null ? "" : resultadoCasa);

            EditText resultadoVisitanteField = (EditText) dialog.findViewById(R.id.txtResultadoVisitante);
            String resultadoVisitante = cursor.getString(cursor.getColumnIndex("resultado_visitante"));
            resultadoVisitanteField.setText(resultadoVisitante == null ? "" : resultadoVisitante);

            Button btnConfirmar = (Button)dialog.findViewById(R.id.btnConfirmar);
            btnConfirmar.setOnClickListener(new View.OnClickListener(){
                public void onClick(View view) {
                    TextView placarCasaView = (TextView) dialog.findViewById(R.id.txtResultadoCasa);
                    TextView placarForaView = (TextView) dialog.findViewById(R.id.txtResultadoVisitante);

                    // Both scores must be non-empty; otherwise a toast is shown, the home field
                    // gets focus and nothing is saved.
                    if(placarCasaView.getText().toString().equals("") ||
                            placarForaView.getText().toString().equals("")){
                        Toast toast = Toast.makeText(JogosActivity.this, R.string.msg_placar_vazio, Toast.LENGTH_LONG);
                        placarCasaView.requestFocus();
                        toast.show();
                    }
                    else {

                        Match match = GameDao.getInstance(JogosActivity.this).findById(gameId);
                        match.setHomeScore(Integer.parseInt(placarCasaView.getText().toString()));
                        match.setAwayScore(Integer.parseInt(placarForaView.getText().toString()));
                        GameDao.getInstance(JogosActivity.this).updateGame(match);

                        // Reloads before dismissing so the edited score shows in the current
                        // mode's list. lastUpdate is moved back by 2 × 60000 = 120000 ms, i.e. two
                        // minutes.
                        reloadCurrentList();
                        MenuConfig.lastUpdate -= (2 * 60000);
                        dialog.dismiss();
                    }
                }
            });

            Button btnLimpar = (Button)dialog.findViewById(R.id.btnLimpar);
            btnLimpar.setOnClickListener(new View.OnClickListener(){
                public void onClick(View view) {

                    // Clears the stored score of this match and then follows the same reload and
                    // lastUpdate step as saving.
                    Match match = GameDao.getInstance(JogosActivity.this).findById(gameId);
                    GameDao.getInstance(JogosActivity.this).clearResults(match);

                    reloadCurrentList();
                    MenuConfig.lastUpdate -= (2 * 60000);
                    dialog.dismiss();
                }
            });

            Button btnCancelar = (Button)dialog.findViewById(R.id.btnCancelar);
            btnCancelar.setOnClickListener(new View.OnClickListener(){
                public void onClick(View view) {
                    dialog.dismiss();
                }
            });

            Button btnInfos = (Button)dialog.findViewById(R.id.btnInfos);
            btnInfos.setOnClickListener(new View.OnClickListener(){
                public void onClick(View view) {

                    // Dismisses first, then opens InformacoesJogoActivity with the match id under
                    // ID_JOGO.
                    dialog.dismiss();

                    Intent intent = new Intent(JogosActivity.this, InformacoesJogoActivity.class);
                    Bundle data = new Bundle();
                    data.putLong("ID_JOGO", gameId);
                    intent.putExtras(data);
                    JogosActivity.this.startActivity(intent);
                }
            });

            dialog.show();
        }
    }

    /**
     * Redraws the rows before super.onResume, for example after returning from the match-info
     * screen.
     */
    protected void onResume() {

        ((BaseAdapter) getListAdapter()).notifyDataSetChanged();
        super.onResume();
    }
}
