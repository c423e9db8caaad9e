/*
 * Gives access to the titulo table through query, which uses the database field as is, so
 * ensureOpen must open it first and close releases it afterwards.
 */
package app.database;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import app.campeonato.CampeonatoDbHelper;

public class TitleDao {
	private SQLiteDatabase database;

	/**
	 * Columns returned by query; the trailing comma adds no element.
	 */
	private String[] columns = { "_id", "nome", "anos", "codtime", "tipo", };

	private CampeonatoDbHelper helper;

	public TitleDao(Context context) {
		helper = new CampeonatoDbHelper(context);
	}

	public Cursor query(String selection, String[] selectionArgs,
			String orderBy) {
		return database.query("titulo", columns,
				selection, selectionArgs, null, null, orderBy);
	}

	public void ensureOpen() {
		if (database == null || !database.isOpen()) {
			database = helper.getWritableDatabase();
		}
	}

	public void close() {
		if (database != null) {
			database.close();
		}
	}

}
