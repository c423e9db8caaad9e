/*
 * Stores per-team match statistics in the estatisticas table and reads them back, either as a row
 * count for one round or as a side-by-side comparison of the two teams in one game. execute,
 * insertAll and countByRound each open the shared connection and close it before returning.
 * queryMatchComparison opens nothing, so a caller has to call open first and then read the
 * returned cursor. Every caller of getInstance shares the same instance, and with it the same db
 * field and helper.
 */
package app.database;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;
import android.util.Log;
import app.campeonato.CampeonatoDbHelper;

public class StatisticsDao {
	/**
	 * Created on the first getInstance call; later calls return it and ignore the Context they
	 * pass.
	 */
	private static StatisticsDao instance;
	/**
	 * The shared connection: open sets it, and close closes it but keeps the reference, which is
	 * why open checks isOpen as well as null.
	 */
	private SQLiteDatabase db;
	private CampeonatoDbHelper helper;
	/**
	 * Column names of the statistics table in the order insertAll binds them, 28 in all, starting
	 * with rodada.
	 */
	private String[] colunas = { "rodada", "jogo", "codtime", "possebola", "passescertos", "passeserrados", "finalizacoescertas", "finalizacoeserradas", "impedimentos", 
			"perdasdeposse", "desarmes", "cruzamentos", "escanteios", "faltas", "cartoesamarelos", "cartoesvermelhos", "penalts", "gols", "finalizacoesgol", 
			"finalizacoesbloqueadas", "finalizacoesferro", "finalizacoesfora", "ataque", "ataqueperigosos", "tirolivre", "tirometa", "laterais", "substituicoes" };
		
	/**
	 * Lazy creation with no locking; the first Context passed builds the helper that every later
	 * caller uses.
	 */
	public static StatisticsDao getInstance(Context context) {
		if(instance == null) {
			instance = new StatisticsDao(context);
		}
		return instance;
	}
	
	/**
	 * Only builds the helper, and no database is opened here; the first call to open does that.
	 */
	public StatisticsDao(Context context) {
		this.helper = new CampeonatoDbHelper(context);
	}
	
	/**
	 * Reuses the current connection while it is open, otherwise asks the helper for a writable
	 * one, so calling open twice is harmless.
	 */
	public void open() {
		if(db == null || !db.isOpen()) {
			db = helper.getWritableDatabase();
		}
	}
	
	/**
	 * Closes the connection but leaves db set, so a later open sees it is not open and fetches a
	 * new one.
	 */
	public void close() {
		if(db != null) {
			db.close();
		}
	}
	
	/**
	 * Runs one statement that returns no rows; the finally block closes the database even when
	 * execSQL throws, so the connection is never left open after this call.
	 */
	public void execute(String sql) {
		open();
		try {
			db.execSQL(sql);
		} finally {
			close();
		}
	}
	
	/**
	 * Inserts all rows in one transaction, so the batch is stored completely or not at all. Entry
	 * 0 of each row is never read: entries 1 to 28 go to parameters 1 to 28, so each row needs at
	 * least 29 entries. Entries 2 and 3 are bound as text and all others must parse as int. A
	 * non-numeric entry throws NumberFormatException and a short row throws
	 * ArrayIndexOutOfBoundsException, and either one rolls back the batch. An empty array commits
	 * an empty transaction.
	 */
	public void insertAll(String[][] dados) {
		open();
		SQLiteStatement stmt = null;
		try {
			// The transaction starts before the statement is compiled, so even a compile error
			// passes through the finally block that ends the transaction.
			db.beginTransaction();
			// Compiled once and reused for every row; the values are bound as parameters, so none
			// of them is ever quoted into the SQL text.
			stmt = db.compileStatement(
					"INSERT INTO estatisticas(rodada, jogo, codtime, possebola, passescertos, passeserrados, finalizacoescertas, finalizacoeserradas, impedimentos, perdasdeposse, desarmes, cruzamentos, escanteios, faltas, cartoesamarelos, cartoesvermelhos, penalts, gols, finalizacoesgol, finalizacoesbloqueadas, finalizacoesferro, finalizacoesfora, ataque, ataqueperigosos, tirolivre, tirometa, laterais, substituicoes) VALUES (?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?);");
			for (int i = 0; i < dados.length; i++) {
				// Integer.valueOf parses the text, and the Integer is unboxed and widened to long
				// for bindLong; for example "07" binds 7, while "" or "7.5" throws.
				stmt.bindLong(1, Integer.valueOf(dados[i][1])); // rodada
				// jogo and codtime are bound as strings, so a code keeps its exact text, including
				// any leading zeros.
				stmt.bindString(2, dados[i][2]); // jogo
				stmt.bindString(3, dados[i][3]); // codtime
				stmt.bindLong(4, Integer.valueOf(dados[i][4])); // posse
				stmt.bindLong(5, Integer.valueOf(dados[i][5])); // passescertos
				stmt.bindLong(6, Integer.valueOf(dados[i][6])); // passeserrados
				stmt.bindLong(7, Integer.valueOf(dados[i][7])); // finalizacoescertas
				stmt.bindLong(8, Integer.valueOf(dados[i][8])); // finalizacoeserradas
				stmt.bindLong(9, Integer.valueOf(dados[i][9])); // impedimentos
				stmt.bindLong(10, Integer.valueOf(dados[i][10])); // perdasdeposse
				stmt.bindLong(11, Integer.valueOf(dados[i][11])); // desarmes
				stmt.bindLong(12, Integer.valueOf(dados[i][12])); // cruzamentos
				stmt.bindLong(13, Integer.valueOf(dados[i][13])); // escanteios
				stmt.bindLong(14, Integer.valueOf(dados[i][14])); // faltas
				stmt.bindLong(15, Integer.valueOf(dados[i][15])); // cartoesamarelos
				stmt.bindLong(16, Integer.valueOf(dados[i][16])); // cartoesvermelhos
				stmt.bindLong(17, Integer.valueOf(dados[i][17])); // penalts
				stmt.bindLong(18, Integer.valueOf(dados[i][18])); // gols
				stmt.bindLong(19, Integer.valueOf(dados[i][19])); // finalizacoesgol
				stmt.bindLong(20, Integer.valueOf(dados[i][20])); // finalizacoesbloqueadas
				stmt.bindLong(21, Integer.valueOf(dados[i][21])); // finalizacoesferro
				stmt.bindLong(22, Integer.valueOf(dados[i][22])); // finalizacoesfora
				stmt.bindLong(23, Integer.valueOf(dados[i][23])); // ataque
				stmt.bindLong(24, Integer.valueOf(dados[i][24])); // ataqueperigosos
				stmt.bindLong(25, Integer.valueOf(dados[i][25])); // tirolivre
				stmt.bindLong(26, Integer.valueOf(dados[i][26])); // tirometa
				stmt.bindLong(27, Integer.valueOf(dados[i][27])); // laterais
				stmt.bindLong(28, Integer.valueOf(dados[i][28])); // substituicoes
				stmt.executeInsert();
				// Resets all 28 parameters after each insert, so the next row starts from unbound
				// parameters before all of them are bound again.
				stmt.clearBindings();
			}
			// Reached only after every row was inserted; it marks the transaction to be committed
			// when endTransaction runs.
			db.setTransactionSuccessful();
		} catch (Exception e) {
			// The failure is logged and passed on, so callers can tell a rolled-back batch from a
			// successful one.
			Log.e("ERRO_INSERT_ESTATISTICA", "Erro durante insert estatisticas", e);
			throw e;
		} finally {
			if (stmt != null) {
				stmt.close();
			}
			// Commits if the transaction was marked successful, otherwise rolls back every row of
			// this batch; after that the connection is closed.
			db.endTransaction();
			close();
		}
	}
	
	/**
	 * Builds one select for each statistic, 25 in all, joined with union all. Each select pairs
	 * the home team's row of a game with every other team's row of that game. Every result row
	 * carries _id (fixed per statistic, from 1 to 25, the column Android's CursorAdapter needs),
	 * valorcasa, a fixed descricao label and valorvisitante. db has to be open already, and a game
	 * code shorter than three characters throws StringIndexOutOfBoundsException at substring.
	 */
	public Cursor queryMatchComparison(String jogo) {
		// the first three characters of the game code identify the home team
		String codTimeCasa = jogo.substring(0,3).replace("'", "''");
		// escape quotes so the values stay inside their SQL string literals
		jogo = jogo.replace("'", "''");
		// Example: for game code "ABCXYZ" with one row for team ABC and one for team XYZ,
		// codTimeCasa is "ABC". The join then picks the XYZ row as the visitor, and the goals
		// branch gives (15, ABC's gols, 'Gols', XYZ's gols).
		StringBuilder sql = new StringBuilder();
		sql.append(" select ");
		sql.append(" 1 _id, casa.possebola valorcasa, 'Posse de Bola' descricao, visitante.possebola valorvisitante ");
		sql.append(" from estatisticas casa ");
		// Excluding the home code keeps the home row from being paired with itself. If a game has
		// more than one other team row, each branch returns one row per such row.
		sql.append(" join estatisticas visitante on (casa.jogo = visitante.jogo AND visitante.codtime <> '" + codTimeCasa + "') ");
		// Each union all branch is a separate select, so the home-team and game filters are
		// repeated in every branch.
		sql.append(" where casa.codtime = '" + codTimeCasa + "' ");
		sql.append("   and casa.jogo = '" + jogo + "' ");
		// With or, a statistic is kept when either side is above zero and dropped only when both
		// are 0. The cursor can therefore hold anywhere from 25 rows down to none.
		sql.append("   and (casa.possebola > 0 ");
		sql.append("      or visitante.possebola > 0) ");
		sql.append(" union all ");
		sql.append(" select ");
		// Branches differ only in the _id, the column compared and the label; each still joins the
		// same two rows of the game.
		sql.append(" 2 _id, casa.passescertos valorcasa, 'Passes Certos' descricao, visitante.passescertos valorvisitante ");
		sql.append(" from estatisticas casa ");
		sql.append(" join estatisticas visitante on (casa.jogo = visitante.jogo AND visitante.codtime <> '" + codTimeCasa + "') ");
		sql.append(" where casa.codtime = '" + codTimeCasa + "' ");
		sql.append("   and casa.jogo = '" + jogo + "' ");
		sql.append("   and (casa.passescertos > 0 ");
		sql.append("      or visitante.passescertos > 0) ");
		sql.append(" union all ");
		sql.append(" select ");
		sql.append(" 3 _id, casa.passeserrados valorcasa, 'Passes Errados' descricao, visitante.passeserrados valorvisitante ");
		sql.append(" from estatisticas casa ");
		sql.append(" join estatisticas visitante on (casa.jogo = visitante.jogo AND visitante.codtime <> '" + codTimeCasa + "') ");
		sql.append(" where casa.codtime = '" + codTimeCasa + "' ");
		sql.append("   and casa.jogo = '" + jogo + "' ");
		sql.append("   and (casa.passeserrados > 0 ");
		sql.append("      or visitante.passeserrados > 0) ");
		sql.append(" union all ");
		sql.append(" select ");
		sql.append(" 4 _id, casa.finalizacoescertas valorcasa, 'Finalizações Certas' descricao, visitante.finalizacoescertas valorvisitante ");
		sql.append(" from estatisticas casa ");
		sql.append(" join estatisticas visitante on (casa.jogo = visitante.jogo AND visitante.codtime <> '" + codTimeCasa + "') ");
		sql.append(" where casa.codtime = '" + codTimeCasa + "' ");
		sql.append("   and casa.jogo = '" + jogo + "' ");
		sql.append("   and (casa.finalizacoescertas > 0 ");
		sql.append("      or visitante.finalizacoescertas > 0) ");
		sql.append(" union all ");
		sql.append(" select ");
		sql.append(" 5 _id, casa.finalizacoeserradas valorcasa, 'Finalizações Erradas' descricao, visitante.finalizacoeserradas valorvisitante ");
		sql.append(" from estatisticas casa ");
		sql.append(" join estatisticas visitante on (casa.jogo = visitante.jogo AND visitante.codtime <> '" + codTimeCasa + "') ");
		sql.append(" where casa.codtime = '" + codTimeCasa + "' ");
		sql.append("   and casa.jogo = '" + jogo + "' ");
		sql.append("   and (casa.finalizacoeserradas > 0 ");
		sql.append("      or visitante.finalizacoeserradas > 0) ");
		sql.append(" union all ");
		sql.append(" select ");
		sql.append(" 6 _id, casa.impedimentos valorcasa, 'Impedimentos' descricao, visitante.impedimentos valorvisitante ");
		sql.append(" from estatisticas casa ");
		sql.append(" join estatisticas visitante on (casa.jogo = visitante.jogo AND visitante.codtime <> '" + codTimeCasa + "') ");
		sql.append(" where casa.codtime = '" + codTimeCasa + "' ");
		sql.append("   and casa.jogo = '" + jogo + "' ");
		sql.append("   and (casa.impedimentos > 0 ");
		sql.append("      or visitante.impedimentos > 0) ");
		sql.append(" union all ");
		sql.append(" select ");
		sql.append(" 7 _id, casa.perdasdeposse valorcasa, 'Perdas de Posse' descricao, visitante.perdasdeposse valorvisitante ");
		sql.append(" from estatisticas casa ");
		sql.append(" join estatisticas visitante on (casa.jogo = visitante.jogo AND visitante.codtime <> '" + codTimeCasa + "') ");
		sql.append(" where casa.codtime = '" + codTimeCasa + "' ");
		sql.append("   and casa.jogo = '" + jogo + "' ");
		sql.append("   and (casa.perdasdeposse > 0 ");
		sql.append("      or visitante.perdasdeposse > 0) ");
		sql.append(" union all ");
		sql.append(" select ");
		sql.append(" 8 _id, casa.desarmes valorcasa, 'Desarmes' descricao, visitante.desarmes valorvisitante ");
		sql.append(" from estatisticas casa ");
		sql.append(" join estatisticas visitante on (casa.jogo = visitante.jogo AND visitante.codtime <> '" + codTimeCasa + "') ");
		sql.append(" where casa.codtime = '" + codTimeCasa + "' ");
		sql.append("   and casa.jogo = '" + jogo + "' ");
		sql.append("   and (casa.desarmes > 0 ");
		sql.append("      or visitante.desarmes > 0) ");
		sql.append(" union all ");
		sql.append(" select ");
		sql.append(" 9 _id, casa.cruzamentos valorcasa, 'Cruzamentos' descricao, visitante.cruzamentos valorvisitante ");
		sql.append(" from estatisticas casa ");
		sql.append(" join estatisticas visitante on (casa.jogo = visitante.jogo AND visitante.codtime <> '" + codTimeCasa + "') ");
		sql.append(" where casa.codtime = '" + codTimeCasa + "' ");
		sql.append("   and casa.jogo = '" + jogo + "' ");
		sql.append("   and (casa.cruzamentos > 0 ");
		sql.append("      or visitante.cruzamentos > 0) ");
		sql.append(" union all ");
		sql.append(" select ");
		sql.append(" 10 _id, casa.escanteios valorcasa, 'Escanteios' descricao, visitante.escanteios valorvisitante ");
		sql.append(" from estatisticas casa ");
		sql.append(" join estatisticas visitante on (casa.jogo = visitante.jogo AND visitante.codtime <> '" + codTimeCasa + "') ");
		sql.append(" where casa.codtime = '" + codTimeCasa + "' ");
		sql.append("   and casa.jogo = '" + jogo + "' ");
		sql.append("   and (casa.escanteios > 0 ");
		sql.append("      or visitante.escanteios > 0) ");
		sql.append(" union all ");
		sql.append(" select ");
		sql.append(" 11 _id, casa.faltas valorcasa, 'Faltas' descricao, visitante.faltas valorvisitante ");
		sql.append(" from estatisticas casa ");
		sql.append(" join estatisticas visitante on (casa.jogo = visitante.jogo AND visitante.codtime <> '" + codTimeCasa + "') ");
		sql.append(" where casa.codtime = '" + codTimeCasa + "' ");
		sql.append("   and casa.jogo = '" + jogo + "' ");
		sql.append("   and (casa.faltas > 0 ");
		sql.append("      or visitante.faltas > 0) ");
		sql.append(" union all ");
		sql.append(" select ");
		sql.append(" 12 _id, casa.cartoesamarelos valorcasa, 'Cartões Amarelos' descricao, visitante.cartoesamarelos valorvisitante ");
		sql.append(" from estatisticas casa ");
		sql.append(" join estatisticas visitante on (casa.jogo = visitante.jogo AND visitante.codtime <> '" + codTimeCasa + "') ");
		sql.append(" where casa.codtime = '" + codTimeCasa + "' ");
		sql.append("   and casa.jogo = '" + jogo + "' ");
		sql.append("   and (casa.cartoesamarelos > 0 ");
		sql.append("      or visitante.cartoesamarelos > 0) ");
		sql.append(" union all ");
		sql.append(" select ");
		sql.append(" 13 _id, casa.cartoesvermelhos valorcasa, 'Cartões Vermelhos' descricao, visitante.cartoesvermelhos valorvisitante ");
		sql.append(" from estatisticas casa ");
		sql.append(" join estatisticas visitante on (casa.jogo = visitante.jogo AND visitante.codtime <> '" + codTimeCasa + "') ");
		sql.append(" where casa.codtime = '" + codTimeCasa + "' ");
		sql.append("   and casa.jogo = '" + jogo + "' ");
		sql.append("   and (casa.cartoesvermelhos > 0 ");
		sql.append("      or visitante.cartoesvermelhos > 0) ");
		sql.append(" union all ");
		sql.append(" select ");
		sql.append(" 14 _id, casa.penalts valorcasa, 'Penalts' descricao, visitante.penalts valorvisitante ");
		sql.append(" from estatisticas casa ");
		sql.append(" join estatisticas visitante on (casa.jogo = visitante.jogo AND visitante.codtime <> '" + codTimeCasa + "') ");
		sql.append(" where casa.codtime = '" + codTimeCasa + "' ");
		sql.append("   and casa.jogo = '" + jogo + "' ");
		sql.append("   and (casa.penalts > 0 ");
		sql.append("      or visitante.penalts > 0) ");
		sql.append(" union all ");
		sql.append(" select ");
		// Gols gets _id 15 even though gols is the 18th column of the table, because _id follows
		// the order of this query, not the column order.
		sql.append(" 15 _id, casa.gols valorcasa, 'Gols' descricao, visitante.gols valorvisitante ");
		sql.append(" from estatisticas casa ");
		sql.append(" join estatisticas visitante on (casa.jogo = visitante.jogo AND visitante.codtime <> '" + codTimeCasa + "') ");
		sql.append(" where casa.codtime = '" + codTimeCasa + "' ");
		sql.append("   and casa.jogo = '" + jogo + "' ");
		sql.append("   and (casa.gols > 0 ");
		sql.append("      or visitante.gols > 0) ");
		sql.append(" union all ");
		sql.append(" select ");
		// Branches 16 to 19 compare finalizacoesgol, finalizacoesbloqueadas, finalizacoesferro and
		// finalizacoesfora in turn, and each has its own zero filter.
		sql.append(" 16 _id, casa.finalizacoesgol valorcasa, 'Chutes a gol' descricao, visitante.finalizacoesgol valorvisitante ");
		sql.append(" from estatisticas casa ");
		sql.append(" join estatisticas visitante on (casa.jogo = visitante.jogo AND visitante.codtime <> '" + codTimeCasa + "') ");
		sql.append(" where casa.codtime = '" + codTimeCasa + "' ");
		sql.append("   and casa.jogo = '" + jogo + "' ");
		sql.append("   and (casa.finalizacoesgol > 0 ");
		sql.append("      or visitante.finalizacoesgol > 0) ");
		sql.append(" union all ");
		sql.append(" select ");
		sql.append(" 17 _id, casa.finalizacoesbloqueadas valorcasa, 'Chutes bloqueados' descricao, visitante.finalizacoesbloqueadas valorvisitante ");
		sql.append(" from estatisticas casa ");
		sql.append(" join estatisticas visitante on (casa.jogo = visitante.jogo AND visitante.codtime <> '" + codTimeCasa + "') ");
		sql.append(" where casa.codtime = '" + codTimeCasa + "' ");
		sql.append("   and casa.jogo = '" + jogo + "' ");
		sql.append("   and (casa.finalizacoesbloqueadas > 0 ");
		sql.append("      or visitante.finalizacoesbloqueadas > 0) ");
		sql.append(" union all ");
		sql.append(" select ");
		sql.append(" 18 _id, casa.finalizacoesferro valorcasa, 'Chutes ao ferro' descricao, visitante.finalizacoesferro valorvisitante ");
		sql.append(" from estatisticas casa ");
		sql.append(" join estatisticas visitante on (casa.jogo = visitante.jogo AND visitante.codtime <> '" + codTimeCasa + "') ");
		sql.append(" where casa.codtime = '" + codTimeCasa + "' ");
		sql.append("   and casa.jogo = '" + jogo + "' ");
		sql.append("   and (casa.finalizacoesferro > 0 ");
		sql.append("      or visitante.finalizacoesferro > 0) ");
		sql.append(" union all ");
		sql.append(" select ");
		sql.append(" 19 _id, casa.finalizacoesfora valorcasa, 'Chutes fora' descricao, visitante.finalizacoesfora valorvisitante ");
		sql.append(" from estatisticas casa ");
		sql.append(" join estatisticas visitante on (casa.jogo = visitante.jogo AND visitante.codtime <> '" + codTimeCasa + "') ");
		sql.append(" where casa.codtime = '" + codTimeCasa + "' ");
		sql.append("   and casa.jogo = '" + jogo + "' ");
		sql.append("   and (casa.finalizacoesfora > 0 ");
		sql.append("      or visitante.finalizacoesfora > 0) ");
		sql.append(" union all ");
		sql.append(" select ");
		// The column ataque is shown under the plural label 'Ataques'; labels are plain text
		// literals and do not have to match column names.
		sql.append(" 20 _id, casa.ataque valorcasa, 'Ataques' descricao, visitante.ataque valorvisitante ");
		sql.append(" from estatisticas casa ");
		sql.append(" join estatisticas visitante on (casa.jogo = visitante.jogo AND visitante.codtime <> '" + codTimeCasa + "') ");
		sql.append(" where casa.codtime = '" + codTimeCasa + "' ");
		sql.append("   and casa.jogo = '" + jogo + "' ");
		sql.append("   and (casa.ataque > 0 ");
		sql.append("      or visitante.ataque > 0) ");
		sql.append(" union all ");
		sql.append(" select ");
		sql.append(" 21 _id, casa.ataqueperigosos valorcasa, 'Ataques perigosos' descricao, visitante.ataqueperigosos valorvisitante ");
		sql.append(" from estatisticas casa ");
		sql.append(" join estatisticas visitante on (casa.jogo = visitante.jogo AND visitante.codtime <> '" + codTimeCasa + "') ");
		sql.append(" where casa.codtime = '" + codTimeCasa + "' ");
		sql.append("   and casa.jogo = '" + jogo + "' ");
		sql.append("   and (casa.ataqueperigosos > 0 ");
		sql.append("      or visitante.ataqueperigosos > 0) ");
		sql.append(" union all ");
		sql.append(" select ");
		// The labels sit inside single-quoted SQL literals, so a label that contained a quote
		// would need it doubled, as done for jogo.
		sql.append(" 22 _id, casa.tirolivre valorcasa, 'Tiros-livres' descricao, visitante.tirolivre valorvisitante ");
		sql.append(" from estatisticas casa ");
		sql.append(" join estatisticas visitante on (casa.jogo = visitante.jogo AND visitante.codtime <> '" + codTimeCasa + "') ");
		sql.append(" where casa.codtime = '" + codTimeCasa + "' ");
		sql.append("   and casa.jogo = '" + jogo + "' ");
		sql.append("   and (casa.tirolivre > 0 ");
		sql.append("      or visitante.tirolivre > 0) ");
		sql.append(" union all ");
		sql.append(" select ");
		sql.append(" 23 _id, casa.tirometa valorcasa, 'Tiros de meta' descricao, visitante.tirometa valorvisitante ");
		sql.append(" from estatisticas casa ");
		sql.append(" join estatisticas visitante on (casa.jogo = visitante.jogo AND visitante.codtime <> '" + codTimeCasa + "') ");
		sql.append(" where casa.codtime = '" + codTimeCasa + "' ");
		sql.append("   and casa.jogo = '" + jogo + "' ");
		sql.append("   and (casa.tirometa > 0 ");
		sql.append("      or visitante.tirometa > 0) ");
		sql.append(" union all ");
		sql.append(" select ");
		sql.append(" 24 _id, casa.laterais valorcasa, 'Laterais' descricao, visitante.laterais valorvisitante ");
		sql.append(" from estatisticas casa ");
		sql.append(" join estatisticas visitante on (casa.jogo = visitante.jogo AND visitante.codtime <> '" + codTimeCasa + "') ");
		sql.append(" where casa.codtime = '" + codTimeCasa + "' ");
		sql.append("   and casa.jogo = '" + jogo + "' ");
		sql.append("   and (casa.laterais > 0 ");
		sql.append("      or visitante.laterais > 0) ");
		sql.append(" union all ");
		sql.append(" select ");
		// This is the final branch, with no union all after it; a new statistic needs a union all
		// appended here and a select that uses _id 26.
		sql.append(" 25 _id, casa.substituicoes valorcasa, 'Substituições' descricao, visitante.substituicoes valorvisitante ");
		sql.append(" from estatisticas casa ");
		sql.append(" join estatisticas visitante on (casa.jogo = visitante.jogo AND visitante.codtime <> '" + codTimeCasa + "') ");
		sql.append(" where casa.codtime = '" + codTimeCasa + "' ");
		sql.append("   and casa.jogo = '" + jogo + "' ");
		sql.append("   and (casa.substituicoes > 0 ");
		sql.append("      or visitante.substituicoes > 0) ");
		
		// No bind arguments are passed because every value is inlined, already escaped, into the
		// text. The caller owns the returned cursor and has to close it.
		return db.rawQuery(sql.toString(), null);
	}
	
	/**
	 * Counts the statistic rows stored for one round, binding the round as a ? parameter. It opens
	 * and closes the database itself, so it can be called without a prior open.
	 */
	public long countByRound(int rodada) {
		open();
		String sql = "select count(1) from estatisticas where rodada = ?";
		Cursor cursor = db.rawQuery(sql, new String[]{String.valueOf(rodada)});
		cursor.moveToFirst();
		// count(1) returns a single row, so the guard only matters if no row comes back, in which
		// case it gives 0. The cursor is closed before the database is.
		long valor = cursor.getCount() > 0 ? cursor.getLong(0) : 0;
		cursor.close();
		close();
		return valor;
	}
}
