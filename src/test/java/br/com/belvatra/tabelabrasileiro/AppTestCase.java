package br.com.belvatra.tabelabrasileiro;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import java.io.File;
import java.lang.reflect.Field;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.Queue;
import java.util.concurrent.ConcurrentLinkedQueue;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import app.database.GameDao;
import app.database.LineupDatabase;
import app.database.PlayerDao;
import app.database.StatisticsDao;
import app.database.TeamDao;
import app.shield.MenuConfig;
import app.shield.ShieldUpdater;
import app.shield.TableUpdater;
import data.remote.ApiClient;
import standin.StandInServer;

/**
 * Runs the app as it joins itself, against the stand-in server of stubs/ and its data folder.
 * Each test gets a fresh install: the app's singletons, which keep the first Context they are
 * given, are cleared. AsyncTasks' background work is queued and run by settle().
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestCase {

	private static final Queue<Runnable> BACKGROUND = new ConcurrentLinkedQueue<Runnable>();

	@Before
	public void freshInstall() throws Exception {
		StandInServer.start();
		for (Class<?> singleton : new Class<?>[] { TeamDao.class, GameDao.class, PlayerDao.class, StatisticsDao.class,
				LineupDatabase.class, ApiClient.class, TableUpdater.class }) {
			setStatic(singleton, "instance", null);
		}
		MenuConfig.lastUpdate = 0;
		MenuConfig.interstitialDue = false;
		MenuConfig.interstitialShown = false;
		ShieldUpdater.shieldsChecked = false;
		BACKGROUND.clear();
		ShadowPausedAsyncTask.overrideExecutor(BACKGROUND::add);
	}

	static void setStatic(Class<?> type, String name, Object value) throws Exception {
		Field field = type.getDeclaredField(name);
		field.setAccessible(true);
		field.set(null, value);
	}

	/**
	 * Runs the AsyncTasks' background work, queued by the executor set in freshInstall, and what
	 * they post to the main looper, until nothing is left: one step at a time, so that no task of
	 * one test runs on into the next.
	 */
	static void settle() {
		shadowOf(Looper.getMainLooper()).idle();
		for (Runnable work = BACKGROUND.poll(); work != null; work = BACKGROUND.poll()) {
			work.run();
			shadowOf(Looper.getMainLooper()).idle();
		}
	}

	/** Starts the activity the app's intent names, as the system would, and lets its downloads finish. */
	static <T extends Activity> T start(Intent intent) throws Exception {
		@SuppressWarnings("unchecked")
		Class<T> type = (Class<T>) Class.forName(intent.getComponent().getClassName());
		T activity = Robolectric.buildActivity(type, intent).setup().get();
		settle();
		return activity;
	}

	/**
	 * Starts the app as the launcher does. The splash opens the standings only while it is shown
	 * when its 200 ms timer fires, so the framework's classes are loaded first (a plain activity),
	 * as on a device, where the splash shows well within that time.
	 */
	static SplashInicialActivity launch() throws Exception {
		Robolectric.buildActivity(Activity.class).setup();
		Intent launch = context().getPackageManager().getLaunchIntentForPackage(context().getPackageName());
		SplashInicialActivity splash = start(launch);
		Thread.sleep(400);
		settle();
		return splash;
	}

	/** Starts the activity that the given one asked for last. */
	static <T extends Activity> T next(Activity from) throws Exception {
		Intent intent = shadowOf(from).getNextStartedActivity();
		return start(intent);
	}

	/** Every row of a list, bound as the list shows it (not only those that fit the screen). */
	static List<View> rows(ListView list) {
		ListAdapter adapter = list.getAdapter();
		List<View> views = new ArrayList<View>();
		for (int i = 0; i < adapter.getCount(); i++) {
			views.add(adapter.getView(i, null, list));
		}
		return views;
	}

	static android.content.Context context() {
		return RuntimeEnvironment.getApplication();
	}

	/** The first view under root that shows this text (a button, a label). */
	static View find(View root, CharSequence text) {
		if (root instanceof TextView && text.toString().equals(((TextView) root).getText().toString())) {
			return root;
		}
		if (root instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
				View found = find(((ViewGroup) root).getChildAt(i), text);
				if (found != null) {
					return found;
				}
			}
		}
		return null;
	}

	/**
	 * Selects a row of a list as the keyboard does: the row's id is kept at selection, the list
	 * then binds all its rows (the last one last), and the click carries the kept id.
	 */
	static void tapRow(ListView list, int position) throws Exception {
		long id = list.getAdapter().getItemId(position);
		list.performItemClick(rows(list).get(position), position, id);
		settle();
	}

	/** Taps the view of the activity that shows this string, and lets what it starts finish. */
	static void tap(Activity activity, int text) throws Exception {
		find(activity.getWindow().getDecorView(), activity.getString(text)).performClick();
		settle();
	}

	/** Taps a view of the dialog on screen. */
	static void tapDialog(int id) throws Exception {
		ShadowDialog.getLatestDialog().findViewById(id).performClick();
		settle();
	}

	static String text(View root, int id) {
		return ((TextView) root.findViewById(id)).getText().toString();
	}

	/** Points the stand-in at a copy of its data with one file replaced. */
	static void serveWith(String name, String content) throws Exception {
		File copy = Files.createTempDirectory("standin").toFile();
		for (File file : new File(System.getProperty("standin.data", "stubs/data")).listFiles()) {
			Files.copy(file.toPath(), new File(copy, file.getName()).toPath());
		}
		Files.write(new File(copy, name).toPath(), content.getBytes(StandardCharsets.UTF_8));
		StandInServer.start(copy);
	}

	static void offline() {
		shadowOf((ConnectivityManager) context().getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
	}
}
