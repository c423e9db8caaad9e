/*
 * Keeps team shields (under lowercase file names) and the favourite team as serialized objects in
 * app-private files, and puts the shields into ImageViews. loadShield starts a ShieldUpdater
 * download when a team has no stored shield and the network is up, then loadTeamShield picks the
 * stored, provisional or bundled image. showTeamChooser builds a grid of captioned shield buttons
 * whose taps go through selectTeam, which saves the favourite and reports a change to the API on a
 * new thread. saveObject and readObject are the storage under all of this; a failed read gives
 * null, which counts as missing.
 */
package app.shield;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.DialogInterface.OnKeyListener;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.ConnectivityManager;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup.LayoutParams;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;

import br.com.belvatra.tabelabrasileiro.R;

import model.Team;

import app.database.TeamDao;

import data.remote.ApiClient;

import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.StreamCorruptedException;

public class ShieldHelper {
	
	/**
	 * Decodes a byte array stored by saveBytes; null when the file is absent or unreadable.
	 */
	public static Bitmap loadBitmap(Context mContext, String fileName) {
		// Names are lowercased, matching the keys that isShieldMissing and
		// isProvisionalShieldMissing check.
		byte[] blob = (byte[]) readObject(mContext, fileName.toLowerCase());
		if (blob != null)
			return BitmapFactory.decodeByteArray(blob, 0, blob.length);
		else
			return null;
	}
	
	/**
	 * The layout must contain a view with id btnOk, or setting its listener throws.
	 * setCancelable(false) also blocks back, so the key listener dismisses on back itself.
	 */
	public static void showDialog(int layout, Context context) {
		final Dialog dialog = new Dialog(context, android.R.style.Theme_Panel);
		dialog.setCancelable(false);
		dialog.setOnKeyListener(new OnKeyListener() {
			public boolean onKey(DialogInterface dialog, int keyCode,
					KeyEvent event) {
				if (keyCode == KeyEvent.KEYCODE_BACK) {
					dialog.dismiss();
					return true;
				}
				return false;
			}
		});
		dialog.setContentView(layout);
		
		Button btn = (Button) dialog.findViewById(R.id.btnOk);
		btn.setOnClickListener(new OnClickListener() {
			public void onClick(View view) {
				if (dialog != null) {dialog.dismiss();}
			}
		});
		
		dialog.show();
	}
	
	public static void loadShield(final Context context, final ImageView view, final String teamCode) {
		final String time = teamCode.toLowerCase();
		
		// Clearing and tagging happen before any download, so the later callback can tell whether
		// the view still belongs to this team.
		view.setImageResource(0);
		view.setTag(teamCode.toLowerCase());
		
		// "III" is compared case-sensitively and always uses the bundled drawable, never a stored
		// file.
		if (teamCode.equals("III")) {
			
			String uri = "escudo_" + teamCode.toLowerCase();
			view.setImageDrawable(context.getResources().getDrawable(getResourceId(uri, context, "drawable")));
			
		} else {
			
			if((isShieldMissing(context, teamCode) && (isNetworkAvailable(context)))) {
				ShieldUpdater s = new ShieldUpdater();
				// The callback redraws only if the view's tag still equals this team's code; if
				// the view was tagged for another team meanwhile, the result is dropped.
				s.updateShield(context, teamCode, new Runnable() { public void run() { if (view.getTag().equals(time)) {loadTeamShield(context, view, teamCode); } } });
			} else {
				// Reached also when the network is down, so the provisional or bundled image shows
				// at once.
				loadTeamShield(context, view, teamCode);
			}
		}
	}
	
	public static void saveFavoriteTeam(Context mContext, Object time) {
		saveObject(mContext, "TIME_CORACAO", time);
	}
	
	public static boolean isNetworkAvailable(Context mContext) {
		ConnectivityManager cm = (ConnectivityManager) mContext.getSystemService(Context.CONNECTIVITY_SERVICE);
		// Counts as available only when an active network exists and reports both available and
		// connected.
		return cm.getActiveNetworkInfo() != null && cm.getActiveNetworkInfo().isAvailable() && cm.getActiveNetworkInfo().isConnected();
	}
	
	/**
	 * Lays out one shield button per team from TeamDao, captioned with its name; a tap saves that
	 * team via selectTeam, closes the dialog and runs callback if given.
	 */
	public static void showTeamChooser(final Context context, final Runnable callback) {
		final Dialog dialog = new Dialog(context, android.R.style.Theme_Panel);
		dialog.setCancelable(false);
		
		OnClickListener btnOk = new OnClickListener() {
			public void onClick(View v) {
				selectTeam(v);
				dialog.dismiss();
				if (callback != null) { callback.run(); }
			}
		};

        LayoutInflater inflater = LayoutInflater.from(context);
        LinearLayout dialogLayout = (LinearLayout) inflater.inflate(R.layout.dialog_escolhe_time, null);
        
		int totButonsPerLine = 4;
		int b = 0;
		
		LinearLayout.LayoutParams llParams = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		LinearLayout ll = new LinearLayout(context);
		ll.setLayoutParams(llParams);
		
		
		
		Team[] times = TeamDao.getInstance(context).getAll();
		
		
		for (b = 0; b < times.length; b++) {
			
			// A row is attached only when full, just before a fifth button would go in, and the
			// last partial row after the loop: 10 teams give rows of 4, 4 and 2.
			if (ll.getChildCount() >= totButonsPerLine) {
				dialogLayout.addView(ll);
				ll = new LinearLayout(context);
				ll.setLayoutParams(llParams);
			}
			
			// With attachToRoot true, inflate returns the row itself, so l is ll.
			LinearLayout l = (LinearLayout) inflater.inflate(R.layout.dialog_escolhe_time_button, ll, true);
    		ImageView newDynamicBtn = (ImageView) l.findViewById(R.id.btnPadrao);
    		// Renaming the id lets the next findViewById on this row reach the next inflated
    		// button instead of this one, which would still carry btnPadrao.
    		newDynamicBtn.setId(View.generateViewId());
    		
    		// selectTeam reads this lowercase tag back and stores it uppercased.
    		newDynamicBtn.setTag(times[b].getCode().toLowerCase());
    		
            loadTeamShield(context, newDynamicBtn, times[b].getCode());
            
            // drawCaption reads the drawable just set by loadTeamShield, so it must run after that
            // call.
            newDynamicBtn.setImageBitmap(drawCaption(context, newDynamicBtn.getDrawable(), times[b].getName()));
         
            newDynamicBtn.setOnClickListener(btnOk);
		}
		
		if (ll.getChildCount() > 0) {
			dialogLayout.addView(ll);
		}
    	
    	dialog.setContentView(dialogLayout);
    	
    	// Read once when the dialog is built; back closes it only if a favourite already existed
    	// then, so a first pick can't be skipped, and the key is always consumed.
    	final String mTimeFavorito = loadFavoriteTeam(context);
    	
    	dialog.setOnKeyListener(new OnKeyListener() {
			@Override
			public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
				if (keyCode == KeyEvent.KEYCODE_BACK) {
					if (!mTimeFavorito.equals("")) {
						dialog.dismiss();
					}
					return true;
				}
				return false;
			}
		});
		
		dialog.show();
	}
	
	/**
	 * Writes to an app-private file, replacing its old content; every failure is printed and
	 * swallowed, so callers can't tell whether the write happened.
	 */
	public static void saveObject(Context context, String outputFileName, Object object) {
        try {
            FileOutputStream fos = context.openFileOutput(outputFileName, Context.MODE_PRIVATE);
            ObjectOutputStream os = new ObjectOutputStream(fos);
            os.writeObject(object);
            os.close();
        } catch (FileNotFoundException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		} catch (NullPointerException e) {
			e.printStackTrace();
		} catch (OutOfMemoryError e) {
			e.printStackTrace();
		} catch (StackOverflowError e) {
			e.printStackTrace();
		}

    }
	
	/**
	 * The array is written as a serialized object, the form loadBitmap casts back to byte[].
	 */
	public static void saveBytes(Context context, String outputFileName, byte[] bytes) {
        saveObject(context, outputFileName, bytes);
    }
	
	/**
	 * The new favourite is saved before the comparison, which uses the value read just before. The
	 * API is told only when the team changes, on a thread of its own; the previous team is "" on a
	 * first pick.
	 */
	public static void selectTeam(View view) {
		String timeAtual = loadFavoriteTeam(view.getContext());
		saveFavoriteTeam(view.getContext(), view.getTag().toString().toUpperCase());
		
		try {
			
			// Both sides are uppercase, so tags differing only in case count as the same team.
			if (!timeAtual.equals(view.getTag().toString().toUpperCase())) {
				
				final String departureTeam = timeAtual;
				final View v = view;
				Thread t = new Thread(new Runnable() {
					public void run() {
						ApiClient.getInstance(v.getContext()).sendTorcidometro(v.getTag().toString().toUpperCase(), departureTeam.toUpperCase());
					}
				});
				t.start();
			}
			
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	public static int getResourceId(String nome, Context mContext, String tipo) {
		String mPacote = mContext.getPackageName();
		// getIdentifier returns 0 when no resource of that name and type exists in this package.
		int resId = mContext.getResources().getIdentifier(nome, tipo, mPacote);
		return resId;
	}
	
	public static String loadFavoriteTeam(Context mContext) {
		String timeFavorito = (String) readObject(mContext, "TIME_CORACAO");
		// "" stands for no favourite and for an unreadable file alike.
		if (timeFavorito != null) {return timeFavorito.toUpperCase();} else {return "";}
	}
	
	/**
	 * Tries the stored shield, then the stored provisional shield, then the bundled escudo_iii
	 * drawable; no download is started here.
	 */
	public static void loadTeamShield(Context context, ImageView view, String teamCode) {
		Drawable d = null;
		
		if (!isShieldMissing(context, teamCode)) {
			Bitmap b = loadBitmap(context, "escudo_" + teamCode);
			d = new BitmapDrawable(context.getResources(), b);
        } else {
            if (isProvisionalShieldMissing(context, teamCode)) {
            	String uri = "escudo_iii";
                d = context.getResources().getDrawable(getResourceId(uri, context, "drawable"));
                
                view.setImageDrawable(d);
                return;
            } else {
            	Bitmap b = loadBitmap(context, "escudo_provisorio_" + teamCode);
                d = new BitmapDrawable(context.getResources(), b);
            }
        }
		view.setImageDrawable(d);
	}
	
	/**
	 * Returns a new bitmap 40 px taller than the shield, with the shield at the top and each
	 * space-separated word centred on its own line. The drawable must be a BitmapDrawable or the
	 * cast throws.
	 */
	public static Bitmap drawCaption(Context context, Drawable drawable, String text) {
		String[] wordsList = text.split(" ");
		
		Bitmap myBitmap = ((BitmapDrawable) drawable).getBitmap();
		
		Bitmap myCaption = Bitmap.createBitmap(myBitmap.getWidth(), myBitmap.getHeight() + 40, myBitmap.getConfig());
		Canvas canvas = new Canvas(myCaption);
		canvas.drawBitmap(myBitmap, new Matrix(), null);
		
		for (int i = 0; i < wordsList.length; i++) {
			Paint paint = new Paint();
	        paint.reset();
	        paint.setColor(Color.WHITE);
	        paint.setAlpha(255);
	        paint.setShadowLayer(3, 3, 3, context.getResources().getColor(R.color.Preto));
	        paint.setTypeface(Typeface.create(Typeface.SANS_SERIF, Typeface.BOLD));

	        final int defaultSize = 30;
            int textSize = defaultSize;
            // Base size is 30, or 12 for shields narrower than 150 px, times scaledDensity; 12 at
            // scaledDensity 2 gives 24 px text.
            if (myBitmap.getWidth() < 150) {
                textSize = 12;
            }

	        // shrink the text until the word fits the caption width
	        paint.setTextSize(textSize * context.getResources().getDisplayMetrics().scaledDensity);
	        // Each pass lowers the size by one unit until the word is no wider than the caption
	        // bitmap.
	        while (paint.measureText(wordsList[i]) > myCaption.getWidth()) {
	        	textSize--;
	            paint.setTextSize(textSize * context.getResources().getDisplayMetrics().scaledDensity);
	        }
	        
	        int xPos = (int) ((myBitmap.getWidth() / 2) - (paint.measureText(wordsList[i]) / 2));
	        // Always replaced by the branch below.
	        int yPos = (int) ((myBitmap.getHeight()) - 10);
	        
	        // The last word sits 10 px above the bottom. Each earlier word sits textSize * 2 px
	        // higher per word after it, e.g. 34 px up for size 12 with one word after it, so 106
	        // on a 140 px bitmap.
	        if (wordsList.length == (i + 1)) {
				yPos = myCaption.getHeight() - 10;
			} else {
				int posicao = (textSize * 2) * (wordsList.length - 1 - i) + 10 ;
				yPos = myCaption.getHeight() - posicao ;
			}
	        
	        canvas.drawText(wordsList[i], xPos, yPos , paint);
	        
		}
		return myCaption;
	}
	
	/**
	 * True when no stored shield can be read, missing or unreadable alike.
	 */
	public static boolean isShieldMissing(Context mContext, String teamCode) {
		return readObject(mContext, "escudo_" + teamCode.toLowerCase()) == null;
	}
	
	/**
	 * Same rule as isShieldMissing, for the provisional shield.
	 */
	public static boolean isProvisionalShieldMissing(Context mContext, String teamCode) {
		return readObject(mContext, "escudo_provisorio_" + teamCode.toLowerCase()) == null;
	}

	/**
	 * Any failure, memory and stack errors included, is logged at info level under the tag TABELA
	 * and gives null, which the missing checks read as absent.
	 */
	public static Object readObject(Context context, String fileName) {
        String errMessage = "";
        
        try {
            FileInputStream fis = context.openFileInput(fileName);
            ObjectInputStream ois = new ObjectInputStream(fis);
            Object mObj = ois.readObject();
            ois.close();
            
            return mObj;
        } catch (FileNotFoundException e) {
        	errMessage = e.toString();
        } catch (StreamCorruptedException e) {
        	errMessage = e.toString();
		} catch (IOException e) {
			errMessage = e.toString();
		} catch (ClassNotFoundException e) {
			errMessage = e.toString();
		} catch (OutOfMemoryError e) {
			errMessage = e.toString();
		} catch (ClassCastException e) {
			errMessage = e.toString();
		} catch (StackOverflowError e) {
			errMessage = e.toString();
		}
        
        Log.i("TABELA", errMessage);
        return null;
    }
}
