/*
 * Shows the splash layout and opens TabelaActivity 200 ms later from a Timer task. It also clears
 * MenuConfig.interstitialShown and sets interstitialDue from a launch counter kept in the default
 * SharedPreferences.
 */
package br.com.belvatra.tabelabrasileiro;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.widget.LinearLayout;

import app.shield.MenuConfig;

import java.util.Timer;
import java.util.TimerTask;

public class SplashInicialActivity extends Activity {

    /**
     * Runs on the Timer thread and starts TabelaActivity only while the splash layout is still
     * shown, then finishes the splash so back does not return to it.
     */
    public void openMainActivity(){

        boolean splashStarted = ((LinearLayout) findViewById(R.id.linear_splash)).isShown();
        if(splashStarted){
            Intent intent = new Intent(this, TabelaActivity.class);
            startActivity(intent);
            finish();
        }
    }

    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_splash_inicial);

        MenuConfig.interstitialShown = false;

        SharedPreferences config = PreferenceManager.getDefaultSharedPreferences(this);
        // Counts launches. Counts 0, 1 and 2 set interstitialDue false and increment the count.
        // From count 3 on, interstitialDue is true and the count stops growing.
        int abriuApp = config.getInt("VEZES_ABRIU_APP", 0);

        if(abriuApp >= 3){
            MenuConfig.interstitialDue = true;
        }
        else {
            MenuConfig.interstitialDue = false;
            config.edit().putInt("VEZES_ABRIU_APP", abriuApp+1).commit();
        }

        // One-shot task: it cancels itself and then opens the main screen once the 200 ms delay
        // has passed.
        TimerTask task = new TimerTask() {
            public void run() {
                this.cancel();
                SplashInicialActivity.this.openMainActivity();
            }
        };
        Timer timer = new Timer();
        timer.schedule(task, 200);
    }
}
