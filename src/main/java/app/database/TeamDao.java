/*
 * Looks up teams in the time table by id, code or name, lists them, and builds per-team results
 * from the jogo table. Lookup methods open the connection through ensureOpen, map rows onto Team
 * objects and close it before returning; a missing team yields null or id 0. query,
 * getHomeAwayStats and getStandings use the database field without opening or closing it and
 * return a live cursor. For those three the caller must open first and close the cursor.
 */
package app.database;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.util.HashMap;

import app.campeonato.CampeonatoDbHelper;
import model.Team;

public class TeamDao {

	private SQLiteDatabase database;

	/**
	 * Columns read by query and by every Team mapping below.
	 */
	private String[] columns = { "_id", "nome", "codigo", "torcedores" };

	private CampeonatoDbHelper helper;
	/**
	 * Created lazily by getInstance from the first Context passed in.
	 */
	private static TeamDao instance;

	public TeamDao(Context context) {
		helper = new CampeonatoDbHelper(context);
	}

	public static TeamDao getInstance(Context context) {
		if (instance == null) {
			instance = new TeamDao(context);
		}
		return instance;
	}

	/**
	 * Needs ensureOpen to have run first; the caller closes the cursor.
	 */
	public Cursor query(String selection, String[] selectionArgs,
			String orderBy) {
		return database.query("time", columns,
				selection, selectionArgs, null, null, orderBy);
	}

	public Team findById(long id) {
		ensureOpen();
		Team t = null;
		String[] args = new String[] { String.valueOf(id) };
		Cursor query = database.query("time", columns,
				"_id = ? ", args, null, null, null);
		query.moveToFirst();
		if (query.getCount() > 0) {
			t = new Team();
			t.setId(query.getLong(query
					.getColumnIndex("_id")));
			t.setName(query.getString(query
					.getColumnIndex("nome")));
			t.setCode(query.getString(query
					.getColumnIndex("codigo")));
			t.setFans(query.getLong(query
					.getColumnIndex("torcedores")));
		}
		query.close();
		close();
		return t;
	}

	public Team findByCode(String code) {
		ensureOpen();
		Team t = null;
		// The code is upper-cased before the lookup, so only codes stored in upper case can match,
		// because SQLite's default = comparison on text is case-sensitive.
		String[] args = new String[] { code.toUpperCase() };
		Cursor query = database.query("time", columns,
				"codigo = ? ", args, null, null,
				null);
		query.moveToFirst();
		if (query.getCount() > 0) {
			t = new Team();
			t.setId(query.getLong(query
					.getColumnIndex("_id")));
			t.setName(query.getString(query
					.getColumnIndex("nome")));
			t.setCode(query.getString(query
					.getColumnIndex("codigo")));
			t.setFans(query.getLong(query
					.getColumnIndex("torcedores")));
		}
		query.close();
		close();
		return t;
	}

	public void ensureOpen() {
		if (database == null || !database.isOpen()) {
			database = helper.getWritableDatabase();
		}
	}

	public long findIdByName(String teamName) {
		ensureOpen();
		long id = 0;
		// The short name Vasco is rewritten to the full stored name before matching.
		if (teamName.equals("Vasco")) {
			teamName = "Vasco da Gama";
		}
		// The same value is bound to both placeholders, so the argument can be either a code or a
		// full name.
		String[] args = new String[] { teamName, teamName };
		Cursor query = database.query("time", columns,
				"codigo = ? OR nome = ? ", args,
				null, null, null);
		query.moveToFirst();
		// If several rows match, only the first row's id is returned; with none the result stays
		// 0.
		if (query.getCount() > 0) {
			id = query.getLong(query.getColumnIndex("_id"));
		}
		query.close();
		close();
		return id;
	}

	public void close() {
		if (database != null) {
			database.close();
		}
	}

	public int count() {
		ensureOpen();
		String sql = "select count(1) from time";

		Cursor query = database.rawQuery(sql, null);
		query.moveToFirst();
		int count = 0;
		if (query.getCount() > 0) {
			count = query.getInt(0);
		}
		query.close();
		close();
		return count;
	}

	public void execSql(String sql) {
		ensureOpen();
		try {
			database.execSQL(sql);
		} finally {
			close();
		}
	}

	public long countWithoutFans() {
		ensureOpen();
		// Counts only teams whose torcedores cell is NULL.
		String sql = "select count(1) from time where torcedores is null ";

		Cursor query = database.rawQuery(sql, null);
		query.moveToFirst();
		long count = 0;
		if (query.getCount() > 0) {
			count = query.getLong(0);
		}
		query.close();
		close();
		return count;
	}

	public HashMap<String, Team> getTeamMap() {
		HashMap<String, Team> teams = new HashMap<String, Team>();
		// Opened here because query reads the database field directly.
		ensureOpen();
		// An empty selection reads every team, sorted by nome.
		Cursor query = query("", new String[] {}, "nome ASC");
		query.moveToFirst();
		for (int i = 0; i < query.getCount(); i++) {
			Team team = new Team();
			team.setId(query.getLong(query.getColumnIndex("_id")));
			team.setName(query.getString(query.getColumnIndex("nome")));
			team.setCode(query.getString(query.getColumnIndex("codigo")));
			team.setFans(query.getLong(query.getColumnIndex("torcedores")));
			// Keyed by code, so when two rows share a code the later one in name order replaces
			// the earlier one.
			teams.put(team.getCode(), team);
			query.moveToNext();
		}
		query.close();
		close();
		return teams;
	}

	public Team[] getAll() {
		ensureOpen();
		Cursor query = query("", new String[] {}, "nome ASC");
		// The array is sized from the cursor's row count, so every slot is filled by the loop.
		Team[] ret = new Team[query.getCount()];
		query.moveToFirst();
		for (int i = 0; i < query.getCount(); i++) {
			Team team = new Team();
			team.setId(query.getLong(query.getColumnIndex("_id")));
			team.setName(query.getString(query.getColumnIndex("nome")));
			team.setCode(query.getString(query.getColumnIndex("codigo")));
			team.setFans(query.getLong(query.getColumnIndex("torcedores")));
			ret[i] = team;
			query.moveToNext();
		}
		query.close();
		close();
		return ret;
	}

	public Cursor getHomeAwayStats() {
		// Uses the database field as is, so the caller opens first and closes the returned cursor.
		String sql = "select ";
		sql += " t._id, ";
		sql += " t.nome, ";
		sql += " t.codigo, ";
		sql += " sum(tot.vitoria_mandante) vitorias_mandante, ";
		sql += " sum(tot.empate_mandante) empates_mandante, ";
		sql += " sum(tot.jogo_mandante) jogos_mandante, ";
		sql += " sum(tot.vitoria_visitante) vitorias_visitante, ";
		sql += " sum(tot.empate_visitante) empates_visitante, ";
		sql += " sum(tot.jogo_visitante) jogos_visitante ";
		sql += " from ( ";
		sql += " select ";
		// The first half gives one row per game for the home team; the second half gives one for
		// the away team, and union all keeps both.
		sql += " j.idcasa _id, ";
		sql += " (case when j.resultado_casa > j.resultado_visitante then 1 else 0 end) vitoria_mandante, ";
		sql += " (case when j.resultado_casa = j.resultado_visitante then 1 else 0 end) empate_mandante, ";
		// A game counts as played only when its score is set; for NULL scores every comparison is
		// NULL and the CASE falls to 0.
		sql += " (case when j.resultado_casa is not null then 1 else 0 end) jogo_mandante, ";
		sql += " 0 vitoria_visitante, ";
		sql += " 0 empate_visitante, ";
		sql += " 0 jogo_visitante ";
		sql += " from jogo j ";
		sql += " union all ";
		sql += " select ";
		sql += " j.idVisitante _id, ";
		sql += " 0 vitoria_mandante, ";
		sql += " 0 empate_mandante, ";
		sql += " 0 jogo_mandante, ";
		sql += " (case when j.resultado_casa < j.resultado_visitante then 1 else 0 end) vitoria_visitante, ";
		sql += " (case when j.resultado_casa = j.resultado_visitante then 1 else 0 end) empate_visitante, ";
		sql += " (case when j.resultado_visitante is not null then 1 else 0 end) jogo_visitante ";
		sql += " from jogo	j ";
		sql += " ) tot ";
		sql += " join time t on (t._id = tot._id) ";
		sql += " group by tot._id, t.nome, t.codigo ";
		// Ranks teams by away wins, then home wins, then away draws, then home draws.
		sql += " order by vitorias_visitante desc, vitorias_mandante desc";
		sql += ", empates_visitante desc, empates_mandante desc";

		Cursor query = database.rawQuery(sql, null);
		return query;
	}

	/**
	 * Like getHomeAwayStats, it needs an open database and hands cursor ownership to the caller.
	 */
	public Cursor getStandings() {
		String sql = "select ";
		sql += " t._id, ";
		sql += " t.nome, ";
		sql += " t.codigo, ";
		sql += " sum(tot.vitoria) vitorias, ";
		sql += " sum(tot.empate) empate, ";
		sql += " sum(tot.derrota) derrota, ";
		sql += " sum(tot.pontos) pontos, ";
		sql += " sum(tot.gols_pro) gols_pro, ";
		sql += " sum(tot.gols_contra) gols_contra, ";
		// saldo is goals for minus goals against, for example 10 scored and 7 conceded gives 3.
		sql += " (sum(tot.gols_pro) - sum(tot.gols_contra)) saldo, ";
		sql += " (sum(tot.jogo)) jogos ";
		sql += " from ( ";
		sql += " select ";
		sql += " j.idcasa _id, ";
		// Example: a 2-1 home win gives the home row 3 points, gols_pro 2 and gols_contra 1, and
		// the away row 0 points, gols_pro 1 and gols_contra 2.
		sql += " (case when j.resultado_casa > j.resultado_visitante then 3 when j.resultado_casa = j.resultado_visitante then 1 else 0 end) pontos, ";
		sql += " (j.resultado_casa) gols_pro, ";
		sql += " (j.resultado_visitante) gols_contra, ";
		sql += " (case when j.resultado_casa > j.resultado_visitante then 1 else 0 end) vitoria, ";
		sql += " (case when j.resultado_casa = j.resultado_visitante then 1 else 0 end) empate, ";
		sql += " (case when j.resultado_casa < j.resultado_visitante then 1 else 0 end) derrota, ";
		// An unplayed game adds 0 points and 0 games; its NULL goals are ignored by sum.
		sql += " (case when j.resultado_casa is not null then 1 else 0 end) jogo ";
		sql += " from jogo j ";
		sql += " union all ";
		sql += " select ";
		sql += " j.idVisitante _id, ";
		sql += " (case when j.resultado_casa < j.resultado_visitante then 3 when j.resultado_casa = j.resultado_visitante then 1 else 0 end) pontos, ";
		sql += " (j.resultado_visitante) gols_pro, ";
		sql += " (j.resultado_casa) gols_contra, ";
		sql += " (case when j.resultado_casa < j.resultado_visitante then 1 else 0 end) vitoria, ";
		sql += " (case when j.resultado_casa = j.resultado_visitante then 1 else 0 end) empate, ";
		sql += " (case when j.resultado_casa > j.resultado_visitante then 1 else 0 end) derrota, ";
		sql += " (case when j.resultado_visitante is not null then 1 else 0 end) jogo ";
		sql += " from jogo	j ";
		sql += " ) tot ";
		// The inner join keeps only ids found in time, and teams without any game do not appear.
		sql += " join time t on (t._id = tot._id) ";
		sql += " group by tot._id, t.nome ";
		// Ties on points are broken by wins, then goal difference, then goals scored, then games
		// played.
		sql += " order by pontos desc, vitorias desc";
		sql += ", saldo desc, gols_pro desc";
		sql += ", jogos desc";

		Cursor query = database.rawQuery(sql, null);
		return query;
	}
}
