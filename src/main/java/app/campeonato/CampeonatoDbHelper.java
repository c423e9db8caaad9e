/*
 * Creates and seeds the app's SQLite database the first time it is opened. onCreate runs every
 * CREATE TABLE in SCHEMA in order, inserts one time row per TEAMS entry, then one titulo row per
 * TITLES entry, naming each title from COMPETITIONS by its tipo. Only time and titulo get rows
 * here; jogo, jogadores, escalacao and estatisticas start empty. onUpgrade does nothing, so
 * raising DATABASE_VERSION changes neither tables nor rows.
 */
package app.campeonato;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * The app's database: the clubs and their titles are seeded on creation; games, scorers, lineups
 * and statistics are downloaded later.
 */
public class CampeonatoDbHelper extends SQLiteOpenHelper {

	/**
	 * File name under the app's database folder; a different name opens a different file, which is
	 * created and seeded again by onCreate.
	 */
	private static final String DATABASE_NAME = "campeonato.db";
	/**
	 * SQLiteOpenHelper compares this with the version stored in the file and calls onUpgrade when
	 * this one is higher.
	 */
	private static final int DATABASE_VERSION = 1;

	/**
	 * Executed in array order by onCreate. estatisticas is the only table with no _id column.
	 */
	private static final String[] SCHEMA = {
		"CREATE TABLE time (_id INTEGER PRIMARY KEY, nome TEXT NOT NULL, codigo TEXT NOT NULL, torcedores INTEGER)",
		"CREATE TABLE jogo (_id INTEGER PRIMARY KEY, horario TEXT, idCasa INTEGER, idVisitante INTEGER, atualizado_auto INTEGER, local TEXT, "
				+ "resultado_casa INTEGER, resultado_visitante INTEGER, rodada INTEGER)",
		"CREATE TABLE jogadores (_id INTEGER PRIMARY KEY, gols INTEGER, nome TEXT, time TEXT)",
		"CREATE TABLE escalacao (_id INTEGER PRIMARY KEY, rodada INTEGER, jogo TEXT, codtime TEXT, nome TEXT, amarelos INTEGER, vermelhos INTEGER, "
				+ "gols INTEGER, golscontra INTEGER, idjogador INTEGER, idjogadorsubstituiu INTEGER)",
		"CREATE TABLE estatisticas (rodada INTEGER, jogo TEXT, codtime TEXT, possebola INTEGER, passescertos INTEGER, passeserrados INTEGER, "
				+ "finalizacoescertas INTEGER, finalizacoeserradas INTEGER, impedimentos INTEGER, perdasdeposse INTEGER, desarmes INTEGER, "
				+ "cruzamentos INTEGER, escanteios INTEGER, faltas INTEGER, cartoesamarelos INTEGER, cartoesvermelhos INTEGER, penalts INTEGER, "
				+ "gols INTEGER, finalizacoesgol INTEGER, finalizacoesbloqueadas INTEGER, finalizacoesferro INTEGER, finalizacoesfora INTEGER, "
				+ "ataque INTEGER, ataqueperigosos INTEGER, tirolivre INTEGER, tirometa INTEGER, laterais INTEGER, substituicoes INTEGER)",
		"CREATE TABLE titulo (_id INTEGER PRIMARY KEY, nome TEXT, anos TEXT, codtime TEXT, tipo INTEGER)",
	};

	/** The clubs of the 2019 Série A: name and code, ids 1 to 20 in this order. */
	private static final String[][] TEAMS = {
		{ "Athletico-PR", "CAP" }, { "Atlético-MG", "CAM" }, { "Avaí", "AVA" }, { "Bahia", "BAH" },
		{ "Botafogo", "BOT" }, { "CSA", "CSA" }, { "Ceará", "CEA" }, { "Chapecoense", "CHA" },
		{ "Corinthians", "COR" }, { "Cruzeiro", "CRU" }, { "Flamengo", "FLA" }, { "Fluminense", "FLU" },
		{ "Fortaleza", "FOR" }, { "Goiás", "GOI" }, { "Grêmio", "GRE" }, { "Internacional", "INT" },
		{ "Palmeiras", "PAL" }, { "Santos", "SAN" }, { "São Paulo", "SAO" }, { "Vasco da Gama", "VAS" },
	};

	/** Title types: the index is the tipo column (drawable trofeu_tipo). */
	private static final String[] COMPETITIONS = { null, "Campeonato Brasileiro", "Copa do Brasil", "Copa Libertadores" };

	/** Titles up to 2018: club code, tipo, years. */
	private static final String[][] TITLES = {
		{ "PAL", "1", "1960,1967,1967,1969,1972,1973,1993,1994,2016,2018" }, { "PAL", "2", "1998,2012,2015" }, { "PAL", "3", "1999" },
		{ "SAN", "1", "1961,1962,1963,1964,1965,1968,2002,2004" }, { "SAN", "2", "2010" }, { "SAN", "3", "1962,1963,2011" },
		{ "COR", "1", "1990,1998,1999,2005,2011,2015,2017" }, { "COR", "2", "1995,2002,2009" }, { "COR", "3", "2012" },
		{ "SAO", "1", "1977,1986,1991,2006,2007,2008" }, { "SAO", "3", "1992,1993,2005" },
		{ "FLA", "1", "1980,1982,1983,1992,2009" }, { "FLA", "2", "1990,2006,2013" }, { "FLA", "3", "1981" },
		{ "CRU", "1", "1966,2003,2013,2014" }, { "CRU", "2", "1993,1996,2000,2003,2017,2018" }, { "CRU", "3", "1976,1997" },
		{ "VAS", "1", "1974,1989,1997,2000" }, { "VAS", "2", "2011" }, { "VAS", "3", "1998" },
		{ "FLU", "1", "1970,1984,2010,2012" }, { "FLU", "2", "2007" },
		{ "INT", "1", "1975,1976,1979" }, { "INT", "2", "1992" }, { "INT", "3", "2006,2010" },
		{ "GRE", "1", "1981,1996" }, { "GRE", "2", "1989,1994,1997,2001,2016" }, { "GRE", "3", "1983,1995,2017" },
		{ "BOT", "1", "1968,1995" }, { "BAH", "1", "1959,1988" },
		{ "CAM", "1", "1971" }, { "CAM", "2", "2014" }, { "CAM", "3", "2013" },
		{ "CAP", "1", "2001" },
	};

	/**
	 * Nothing is created here; SQLiteOpenHelper calls onCreate on the first getReadableDatabase or
	 * getWritableDatabase when the file does not exist yet.
	 */
	public CampeonatoDbHelper(Context context) {
		super(context, DATABASE_NAME, null, DATABASE_VERSION);
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		// Tables must exist before the inserts below, which target time and titulo.
		for (String sql : SCHEMA) {
			db.execSQL(sql);
		}
		// _id is the array position plus one, so the first TEAMS entry gets id 1 and the
		// nineteenth ("SAO") gets 19. torcedores is left null.
		for (int i = 0; i < TEAMS.length; i++) {
			db.execSQL("INSERT INTO time (_id, nome, codigo) VALUES (?, ?, ?)", new Object[] { i + 1, TEAMS[i][0], TEAMS[i][1] });
		}
		// tipo indexes COMPETITIONS, e.g. { "PAL", "2", ... } stores nome "Copa do Brasil" with
		// tipo 2. A tipo of 0 would store a null nome, one above 3 throws
		// ArrayIndexOutOfBoundsException, and a non-numeric one throws NumberFormatException,
		// aborting onCreate.
		for (String[] title : TITLES) {
			int tipo = Integer.parseInt(title[1]);
			// The years are kept as one comma-separated string, exactly as listed in TITLES.
			db.execSQL("INSERT INTO titulo (nome, anos, codtime, tipo) VALUES (?, ?, ?, ?)", new Object[] { COMPETITIONS[tipo], title[2], title[0], tipo });
		}
	}

	/**
	 * Empty body: an upgrade keeps the existing tables and rows as they are.
	 */
	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
	}
}
