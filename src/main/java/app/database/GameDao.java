/*
 * Reads and writes rows of the jogo table, each a match with a kickoff time, home and away team
 * ids, venue, round and optional scores, and derives counts and round numbers from them. One
 * instance can be shared through getInstance. Each data method except query opens the connection
 * through ensureOpen and closes it before returning, so the shared database field is open only
 * during one call. query reads that field without opening it.
 */
package app.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;
import android.util.Log;

import app.campeonato.CampeonatoDbHelper;
import model.Match;
import app.shield.DateUtils;

public class GameDao {

	private SQLiteDatabase database;

	/**
	 * Column list used by query and findById; its order differs from the INSERT order in
	 * insertBatch.
	 */
	private String[] columns = { "_id", "horario", "idCasa", "idVisitante",
			"atualizado_auto", "local", "resultado_casa",
			"resultado_visitante", "rodada" };

	private CampeonatoDbHelper helper;
	/**
	 * Created lazily by getInstance from the first Context passed in; Contexts passed in later are
	 * ignored.
	 */
	private static GameDao instance;

	public GameDao(Context context) {
		helper = new CampeonatoDbHelper(context);
	}

	public static GameDao getInstance(Context context) {
		if (instance == null) {
			instance = new GameDao(context);
		}
		return instance;
	}

	/**
	 * Runs on the database field as it is, so ensureOpen must have run, with no close since; the
	 * caller owns and closes the returned cursor.
	 */
	public Cursor query(String selection, String[] selectionArgs,
			String sortOrder) {
		return database.query("jogo", columns,
				selection, selectionArgs, null, null, sortOrder);
	}

	public Match findById(long id) {
		ensureOpen();
		Match g = null;
		String[] args = new String[] { String.valueOf(id) };
		Cursor query = database.query("jogo", columns,
				"_id = ? ", args, null, null, null);
		query.moveToFirst();
		// An unknown id gives an empty cursor, and the method returns null.
		if (query.getCount() > 0) {
			g = new Match();
			g.setId(query.getLong(query
					.getColumnIndex("_id")));
			// horario is parsed by DateUtils.parse; updateGame writes it in the yyyy-MM-dd HH:mm
			// form.
			g.setDate(DateUtils.parse(query.getString(query
					.getColumnIndex("horario"))));
			g.setUpdatedAuto(query.getInt(query
					.getColumnIndex("atualizado_auto")));
			g.setHomeId(query.getInt(query
					.getColumnIndex("idCasa")));
			g.setRound(query.getInt(query
					.getColumnIndex("rodada")));
			g.setAwayId(query.getInt(query
					.getColumnIndex("idVisitante")));
			g.setLocation(query.getString(query
					.getColumnIndex("local")));
			// A score is set only when its cell is not NULL, so an unplayed match keeps whatever
			// score values Match starts with.
			if (query.getString(query
					.getColumnIndex("resultado_casa")) != null)
				g.setHomeScore(query
						.getInt(query
								.getColumnIndex("resultado_casa")));
			if (query.getString(query
					.getColumnIndex("resultado_visitante")) != null)
				g.setAwayScore(query
						.getInt(query
								.getColumnIndex("resultado_visitante")));
		}
		query.close();
		// Closing ends the connection that ensureOpen opened, so the next call opens it again.
		close();
		return g;
	}

	public Match updateGame(Match game) {
		ensureOpen();
		ContentValues values = new ContentValues();

		// atualizado_auto is not put, so the update leaves that column as stored; every other
		// column is overwritten from game.
		values.put("_id", game.getId());
		values.put("horario",
				DateUtils.format(game.getDate(), "yyyy-MM-dd HH:mm"));
		values.put("idVisitante", game.getAwayId());
		values.put("idCasa", game.getHomeId());
		values.put("rodada", game.getRound());
		values.put("local", game.getLocation());
		values.put("resultado_casa", game.getHomeScore());
		values.put("resultado_visitante", game.getAwayScore());

		String[] args = new String[] { String.valueOf(game.getId()) };
		game.setId(database.update("jogo", values,
				"_id = ? ", args));
		close();
		return game;
	}

	public void ensureOpen() {
		if (database == null || !database.isOpen()) {
			// getWritableDatabase opens the database again after close, which lets every method
			// close at its end.
			database = helper.getWritableDatabase();
		}
	}

	public void execSql(String sql) {
		ensureOpen();
		try {
			// The finally block closes the connection even when the statement throws.
			database.execSQL(sql);
		} finally {
			close();
		}
	}

	/**
	 * Each row holds nine strings in the INSERT order, with rodada at index 6, not in the order of
	 * columns. An empty string at index 4, 7 or 8 stores NULL. A bad number or a null cell throws,
	 * and the whole batch rolls back; the exception is logged and passed on to the caller.
	 */
	public void insertBatch(String[][] games) {
		ensureOpen();
		SQLiteStatement st = null;
		try {
			database.beginTransaction();
			String sql = "INSERT INTO jogo(_id, horario, idCasa, idVisitante, atualizado_auto, local, rodada, resultado_casa, resultado_visitante) VALUES(?,?,?,?,?,?,?,?,?);";
			// Compiled once and reused for every row; only the bindings change per row.
			st = database.compileStatement(sql);
			for (int i = 0; i < games.length; i++) {
				// Integer.valueOf parses into an int, which is then widened for bindLong, so a
				// number outside int range throws and rolls the batch back.
				st.bindLong(1, Integer.valueOf(games[i][0]));
				st.bindString(2, games[i][1]);
				st.bindLong(3, Integer.valueOf(games[i][2]));
				st.bindLong(4, Integer.valueOf(games[i][3]));
				if (games[i][4].equals("")) {
					st.bindNull(5);
				} else {
					st.bindLong(5, Integer.valueOf(games[i][4]));
				}
				st.bindString(6, games[i][5]);
				st.bindLong(7, Integer.valueOf(games[i][6]));
				if (games[i][7].equals("")) {
					st.bindNull(8);
				} else {
					st.bindLong(8, Integer.valueOf(games[i][7]));
				}
				if (games[i][8].equals("")) {
					st.bindNull(9);
				} else {
					st.bindLong(9, Integer.valueOf(games[i][8]));
				}
				st.executeInsert();
				// Resets all nine parameters before the next row is bound.
				st.clearBindings();
			}
			database.setTransactionSuccessful();
		} catch (Exception e) {
			Log.e("ERRO_INSERT", "Erro durante insert", e);
			throw e;
		} finally {
			if (st != null) {
				st.close();
			}
			// endTransaction commits only if setTransactionSuccessful was reached, which happens
			// only after every row was inserted.
			database.endTransaction();
			close();
		}
	}

	public Match clearResults(Match game) {
		ensureOpen();
		ContentValues values = new ContentValues();

		values.put("_id", game.getId());
		values.put("idVisitante", game.getAwayId());
		values.put("idCasa", game.getHomeId());
		values.put("rodada", game.getRound());
		// Both scores become NULL, which findById skips and TeamDao's statistics count as an
		// unplayed game; horario, local and atualizado_auto are left untouched.
		values.putNull("resultado_casa");
		values.putNull("resultado_visitante");

		String[] args = new String[] { String.valueOf(game.getId()) };
		game.setId(database.update("jogo", values,
				"_id = ? ", args));
		close();
		return game;
	}

	public void close() {
		if (database != null) {
			database.close();
		}
	}

	public long count() {
		ensureOpen();
		String sql = "select count(1) from jogo";

		Cursor query = database.rawQuery(sql, null);
		query.moveToFirst();
		long count = 0;
		// count(1) always yields one row, with 0 on an empty table.
		if (query.getCount() > 0) {
			count = query.getLong(0);
		}
		query.close();
		close();
		return count;
	}

	public long getLastUpdatedRound() {
		ensureOpen();
		// Example: rows of rounds 3 and 5 with atualizado_auto set and round 7 without it give 5.
		String sql = "select max(rodada) from jogo where atualizado_auto IS NOT NULL";

		Cursor query = database.rawQuery(sql, null);
		query.moveToFirst();
		long count = 1;
		if (query.getCount() > 0) {
			// A value read as 0 falls back to 1, so callers always get at least round 1.
			count = (query.getLong(0) != 0 ? query.getLong(0) : 1);
		}
		query.close();
		close();
		return count;
	}

	public int getMaxRound() {
		ensureOpen();
		// Same as getLastUpdatedRound, but over every row whatever atualizado_auto holds, and read
		// as an int.
		String sql = "select max(rodada) from jogo";

		Cursor query = database.rawQuery(sql, null);
		query.moveToFirst();
		int count = 1;
		if (query.getCount() > 0) {
			count = (query.getInt(0) != 0 ? query.getInt(0) : 1);
		}
		query.close();
		close();
		return count;
	}

}
