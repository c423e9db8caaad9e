/*
 * Wraps the jogadores table of the SQLite database reached through CampeonatoDbHelper, for
 * counting, querying, running raw SQL and bulk-inserting player rows. countPlayers, execute and
 * insertAll each open the database and close it again before returning. query neither opens nor
 * closes it, so a caller has to call open first and read the cursor before one of those methods
 * closes the connection.
 */
package app.database;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;
import android.util.Log;
import app.campeonato.CampeonatoDbHelper;

public class PlayerDao {
	private static PlayerDao instance;
	private SQLiteDatabase db;
	private CampeonatoDbHelper helper;
	/**
	 * Projection used by query, in the same column order as the insert statement.
	 */
	private String[] colunas = { "_id", "gols", "nome", "time" };
	
	public static PlayerDao getInstance(Context context) {
		if(instance == null) {
			instance = new PlayerDao(context);
		}
		return instance;
	}
	
	public PlayerDao(Context context) {
		this.helper = new CampeonatoDbHelper(context);
	}
	
	public long countPlayers() {
		open();
		String sql = "select count(1) from jogadores";
		Cursor cursor = db.rawQuery(sql, null);
		cursor.moveToFirst();
		// The count query yields one row, and its value is read from column 0; if there is no row,
		// the result falls back to 0.
		long valor = cursor.getCount() > 0 ? cursor.getLong(0) : 0;
		cursor.close();
		close();
		return valor;
	}
	
	public Cursor query(String selection, String[] selectionArgs, String orderBy) {
		// db must already be open here; if open was never called, db is null and this throws a
		// NullPointerException.
		return db.query("jogadores", colunas, selection, selectionArgs, null, null, orderBy);
	}
	
	public void execute(String sql) {
		open();
		try {
			db.execSQL(sql);
		} finally {
			close();
		}
	}
	
	/**
	 * Inserts all rows in one transaction. Each row needs four entries, with entries 0 and 1
	 * numeric. Any parse or bind error rolls back the whole batch, and is logged and passed on to
	 * the caller.
	 */
	public void insertAll(String[][] dados) {
		open();
		SQLiteStatement stmt = null;
		try {
			db.beginTransaction();
			stmt = db.compileStatement("INSERT INTO jogadores(_id, gols, nome, time) VALUES (?,?,?,?);");
			for (int i = 0; i < dados.length; i++) {
				stmt.bindLong(1, Integer.valueOf(dados[i][0]).intValue()); // codigo
				stmt.bindLong(2, Integer.valueOf(dados[i][1]).intValue()); // gols
				stmt.bindString(3, dados[i][2]); // jogador
				stmt.bindString(4, dados[i][3]); // nometime
				stmt.executeInsert();
				stmt.clearBindings();
			}
			db.setTransactionSuccessful();
		} catch (Exception e) {
			Log.e("ERRO_INSERT_ARTILHARIA", "Erro durante insert artilharia", e);
			throw e;
		} finally {
			if (stmt != null) {
				stmt.close();
			}
			// Unless setTransactionSuccessful ran, endTransaction rolls back every row inserted so
			// far in this batch.
			db.endTransaction();
			close();
		}
	}
	
	public void open() {
		if(db == null || !db.isOpen()) {
			db = helper.getWritableDatabase();
		}
	}
	
	public void close() {
		if(db != null) {
			db.close();
		}
	}
}
