/*
 * Stores and reads the lineup rows of each match and team in the escalacao table of the database
 * that CampeonatoDbHelper opens. A single SQLiteDatabase connection in the database field is
 * shared by the query, write and close methods. openDatabase opens it when it is null or closed,
 * and countByRound, executeSql and insertLineup each close it again when they finish. queryLineup
 * reads through that same connection without opening it, so a caller opens first, reads the
 * returned cursor, and calls close only after that. insertLineup writes all rows of one call in a
 * single transaction.
 */
package app.database;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;
import android.util.Log;
import app.campeonato.CampeonatoDbHelper;

public class LineupDatabase {

    /**
     * Lazily created shared instance handed out by getInstance; the constructor is public, so
     * separate instances with their own connections can also be created.
     */
    private static LineupDatabase instance;

    /**
     * The one connection used by every query; null until openDatabase runs, and left closed rather
     * than nulled by close, so openDatabase checks both cases.
     */
    private SQLiteDatabase database;

    private CampeonatoDbHelper helper;

    /**
     * Column names of the escalacao table, the same names the insert and queries below refer to,
     * with _id first.
     */
    private String[] columns = {
            "_id",
            "rodada",
            "jogo",
            "codtime",
            "nome",
            "amarelos",
            "vermelhos",
            "gols",
            "golscontra",
            "idjogador",
            "idjogadorsubstituiu",
    };

    /**
     * Only builds the helper; no database is opened until openDatabase is called.
     */
    public LineupDatabase(Context context) {
        this.helper = new CampeonatoDbHelper(context);
    }

    /**
     * The context given on the first call builds the instance; contexts passed on later calls are
     * ignored.
     */
    public static LineupDatabase getInstance(Context context){
        if(LineupDatabase.instance == null)
            LineupDatabase.instance = new LineupDatabase(context);

        return LineupDatabase.instance;
    }

    /**
     * Opens the connection itself and closes it before returning, so it needs no prior
     * openDatabase; the round is bound as a string parameter rather than concatenated.
     */
    public long countByRound(int round){
        this.openDatabase();

        Cursor c = this.database.rawQuery(
                "select count(1) from escalacao where rodada = ?",
                new String[]{String.valueOf(round)});
        // A count aggregate without group by always yields exactly one row, so the cursor lands on
        // it and the check below reads the count; the check keeps the result at 0 if no row came
        // back.
        c.moveToFirst();

        long result = 0;
        if(c.getCount() > 0){
            result = c.getLong(0);
        }
        // The cursor is closed before the connection it reads from.
        c.close();
        this.close();

        return result;
    }

    /**
     * Lineup of a team in a match, ordered by position (coach, goalkeeper, defenders,
     * midfielders, forwards), followed by a "substitutions" header row and the substitutions.
     */
    public Cursor queryLineup(String matchId, String teamId){
        // Escape single quotes so the ids cannot break out of the SQL string literals
        if(matchId != null)
            matchId = matchId.replace("'", "''");
        // Doubling a single quote is how SQL escapes it inside a quoted literal, so an id such as
        // O'Neil becomes O''Neil and matches the stored text.
        if(teamId != null)
            teamId = teamId.replace("'", "''");

        // In the starter branches, entrou counts rows of the same match and team whose
        // idjogadorsubstituiu equals this player's idjogador, so entrou > 0 marks a starter who
        // was replaced. In the last branch the leaving player repeats with zeroed stats and entrou
        // = 1.
        // Every branch filters on jogo and codtime except the "SUB" header row, which comes from
        // any row with _id = 1 and so appears only while such a row exists, whatever the match or
        // team. A null id is concatenated as the text null. substr(nome, 2, 3) is 1-based, so it
        // takes characters 2 to 4: "xGOL..." gives "GOL".
        String query = " select 1 idPosicao,"
                        + "substr(nome, 2, 3) posicao,"
                        + "_id,"
                        + "gols,"
                        + "golscontra,"
                        + "amarelos,"
                        + "vermelhos,"
                        + "idjogadorsubstituiu,"
                        + "nome, "
                        + "0 entrou "
                        + "from escalacao "
                        + "where jogo = '" + matchId + "' "
                        + "AND codtime = '" + teamId + "' "
                        + "   AND idjogadorsubstituiu = 0 "
                        + "   AND substr(nome, 2, 3) = 'TEC' "
                + " union all "
                        + " select 2 idPosicao,"
                        + "substr(nome, 2, 3) posicao,"
                        + "_id,"
                        + "gols,"
                        + "golscontra,"
                        + "amarelos,"
                        + "vermelhos,"
                        + "idjogadorsubstituiu,"
                        + "nome, "
                        + "(select count(*) "
                        + " from escalacao"
                        + " where jogo = '" + matchId + "' "
                        + "   and codtime = '" + teamId + "' "
                        + "   and idjogadorsubstituiu = t1.idjogador)entrou "
                        + "from escalacao t1 "
                        + " where jogo = '" + matchId + "' "
                        + "AND codtime = '" + teamId + "' "
                        + "   AND idjogadorsubstituiu = 0 "
                        + "   AND substr(nome, 2, 3) = 'GOL' "
                + " union all "
                        + " select 3 idPosicao,"
                        + "substr(nome, 2, 3) posicao,"
                        + "_id,"
                        + "gols,"
                        + "golscontra,"
                        + "amarelos,"
                        + "vermelhos,"
                        + "idjogadorsubstituiu,"
                        + "nome, "
                        + "(select count(*) "
                        + " from escalacao"
                        + " where jogo = '" + matchId + "' "
                        + "   and codtime = '" + teamId + "' "
                        + "   and idjogadorsubstituiu = t1.idjogador)entrou "
                        + "from escalacao t1 "
                        + " where jogo = '" + matchId + "' "
                        + "AND codtime = '" + teamId + "' "
                        + "   AND idjogadorsubstituiu = 0 "
                        + "   AND substr(nome, 2, 3) = 'DEF' "
                + " union all "
                        + " select 4 idPosicao,"
                        + "substr(nome, 2, 3) posicao,"
                        + "_id,"
                        + "gols,"
                        + "golscontra,"
                        + "amarelos,"
                        + "vermelhos,"
                        + "idjogadorsubstituiu,"
                        + "nome, "
                        + "(select count(*) "
                        + " from escalacao"
                        + " where jogo = '" + matchId + "' "
                        + "   and codtime = '" + teamId + "' "
                        + "   and idjogadorsubstituiu = t1.idjogador)entrou "
                        + "from escalacao t1 "
                        + " where jogo = '" + matchId + "' "
                        + "AND codtime = '" + teamId + "' "
                        + "   AND idjogadorsubstituiu = 0 "
                        + "   AND substr(nome, 2, 3) = 'ZAG' "
                + " union all "
                        + " select 5 idPosicao,"
                        + "substr(nome, 2, 3) posicao,"
                        + "_id,"
                        + "gols,"
                        + "golscontra,"
                        + "amarelos,"
                        + "vermelhos,"
                        + "idjogadorsubstituiu,"
                        + "nome, "
                        + "(select count(*) "
                        + " from escalacao"
                        + " where jogo = '" + matchId + "' "
                        + "   and codtime = '" + teamId + "' "
                        + "   and idjogadorsubstituiu = t1.idjogador)entrou "
                        + "from escalacao t1 "
                        + " where jogo = '" + matchId + "' "
                        + "AND codtime = '" + teamId + "' "
                        + "   AND idjogadorsubstituiu = 0 "
                        + "   AND substr(nome, 2, 3) = 'LAT' "
                + " union all "
                        + " select 6 idPosicao,"
                        + "substr(nome, 2, 3) posicao,"
                        + "_id,"
                        + "gols,"
                        + "golscontra,"
                        + "amarelos,"
                        + "vermelhos,"
                        + "idjogadorsubstituiu,"
                        + "nome, "
                        + "(select count(*) "
                        + " from escalacao"
                        + " where jogo = '" + matchId + "' "
                        + "   and codtime = '" + teamId + "' "
                        + "   and idjogadorsubstituiu = t1.idjogador)entrou "
                        + "from escalacao t1 "
                        + " where jogo = '" + matchId + "' "
                        + "AND codtime = '" + teamId + "' "
                        + "   AND idjogadorsubstituiu = 0 "
                        + "   AND substr(nome, 2, 3) = 'VOL' "
                + " union all "
                        + " select 7 idPosicao,"
                        + "substr(nome, 2, 3) posicao,"
                        + "_id,"
                        + "gols,"
                        + "golscontra,"
                        + "amarelos,"
                        + "vermelhos,"
                        + "idjogadorsubstituiu,"
                        + "nome, "
                        + "(select count(*) "
                        + " from escalacao"
                        + " where jogo = '" + matchId + "' "
                        + "   and codtime = '" + teamId + "' "
                        + "   and idjogadorsubstituiu = t1.idjogador)entrou "
                        + "from escalacao t1 "
                        + " where jogo = '" + matchId + "' "
                        + "AND codtime = '" + teamId + "' "
                        + "   AND idjogadorsubstituiu = 0 "
                        + "   AND substr(nome, 2, 3) = 'MEI' "
                + " union all "
                        + " select 8 idPosicao,"
                        + "substr(nome, 2, 3) posicao,"
                        + "_id,"
                        + "gols,"
                        + "golscontra,"
                        + "amarelos,"
                        + "vermelhos,"
                        + "idjogadorsubstituiu,"
                        + "nome, "
                        + "(select count(*) "
                        + " from escalacao"
                        + " where jogo = '" + matchId + "' "
                        + "   and codtime = '" + teamId + "' "
                        + "   and idjogadorsubstituiu = t1.idjogador)entrou "
                        + "from escalacao t1 "
                        + " where jogo = '" + matchId + "' "
                        + "AND codtime = '" + teamId + "' "
                        + "   AND idjogadorsubstituiu = 0 "
                        + "   AND substr(nome, 2, 3) = 'ATA' "
                + " union all "
                        + " select 9 idPosicao,"
                        + "'SUB' posicao,"
                        + "0 _id,"
                        + "0 gols,"
                        + "0 golscontra,"
                        + "0 amarelos,"
                        + "0 vermelhos,"
                        + "0 idjogadorsubstituiu,"
                        + "'Substituições' nome,"
                        + "0 entrou "
                        + "from escalacao t1 "
                        + " where _id = 1"
                + " union all "
                        + " select idjogadorsubstituiu +  1 idPosicao,"
                        + "substr(nome, 2, 3) posicao,"
                        + "_id,"
                        + "gols,"
                        + "golscontra,"
                        + "amarelos,"
                        + "vermelhos,"
                        + "idjogadorsubstituiu,"
                        + "nome, "
                        + "(select count(*) "
                        + " from escalacao"
                        + " where jogo = '" + matchId + "' "
                        + "   and codtime = '" + teamId + "' "
                        + "   and idjogadorsubstituiu = t1.idjogador)entrou "
                        + "from escalacao t1 "
                        + " where jogo = '" + matchId + "' "
                        + "AND codtime = '" + teamId + "' "
                        + "   and idjogadorsubstituiu <> 0 "
                        + "   and idjogador <> 0 "
                + " union all "
                        + " select idjogador idPosicao,"
                        + "substr(nome, 2, 3) posicao,"
                        + "_id,"
                        + "0, 0, 0, 0, idjogadorsubstituiu,"
                        + "nome, "
                        + "1 entrou "
                        + "from escalacao t1 "
                        + " where jogo = '" + matchId + "' "
                        + "AND codtime = '" + teamId + "' "
                        + "   and idjogador <> 0 "
                        + "   and (select count(*) "
                        + " \t     from escalacao"
                        + " \t\t where jogo = '" + matchId + "' "
                        + "   \t   and codtime = '" + teamId + "' "
                        + "   \t   and idjogadorsubstituiu = t1.idjogador"
                        + "\t\t) > 0 "
                        + " order by idPosicao ";

        // No openDatabase call precedes this, so the connection must already be open. Ordering by
        // idPosicao puts the eight position groups (1 to 8) first and the SUB header at 9. A
        // substitute sorts at idjogadorsubstituiu + 1 and the player he replaced at that player's
        // idjogador. For example, a player with idjogador 40 replaced by one whose
        // idjogadorsubstituiu is 40 yields the leaving row at 40 and the entering row at 41, so
        // each pair stays together in leaving-then-entering order.
        Cursor c = database.rawQuery(query, null);
        // The cursor stays tied to the shared connection, so calling close, or any method that
        // closes the connection, before the caller is done with it leaves the cursor unusable.
        return c;
    }

    public void openDatabase(){
        // getWritableDatabase is asked again whenever a previous close left the connection shut,
        // so each method can start from a closed state.
        if(this.database == null || !this.database.isOpen())
            this.database = this.helper.getWritableDatabase();
    }

    /**
     * Runs any single SQL statement on its own connection cycle; the connection is closed in the
     * finally block even when execSQL throws, and the exception then reaches the caller.
     */
    public void executeSql(String sql){

        this.openDatabase();

        try {
            this.database.execSQL(sql);
        }
        finally {
            this.close();
        }
    }

    /**
     * Each inner array is read at indexes 1 to 10 and index 0 is never read, so every row needs at
     * least 11 elements. They map in order to rodada, jogo, codtime, nome (as strings) and then
     * amarelos, vermelhos, gols, golscontra, idjogador, idjogadorsubstituiu, which are parsed as
     * ints. A non-numeric value in those slots throws NumberFormatException, and the whole batch
     * is rolled back.
     */
    public void insertLineup(String[][] dadosEscalacao) {

        this.openDatabase();

        SQLiteStatement stmt = null;
        try {
            this.database.beginTransaction();

            // The statement is compiled once and reused for every row, with only the bindings
            // changing per iteration.
            stmt = this.database.compileStatement(
                    "INSERT INTO escalacao(rodada, jogo, codtime, nome, amarelos, vermelhos, gols, golscontra, idjogador, idjogadorsubstituiu) VALUES (?,?,?,?,?,?,?,?,?,?);");

            for (int i = 0; i < dadosEscalacao.length; i++) {

                stmt.bindString(1, dadosEscalacao[i][1]);
                stmt.bindString(2, dadosEscalacao[i][2]);
                stmt.bindString(3, dadosEscalacao[i][3]);
                stmt.bindString(4, dadosEscalacao[i][4]);
                stmt.bindLong(5, Integer.valueOf(dadosEscalacao[i][5]));
                stmt.bindLong(6, Integer.valueOf(dadosEscalacao[i][6]));
                stmt.bindLong(7, Integer.valueOf(dadosEscalacao[i][7]));
                stmt.bindLong(8, Integer.valueOf(dadosEscalacao[i][8]));
                stmt.bindLong(9, Integer.valueOf(dadosEscalacao[i][9]));
                stmt.bindLong(10, Integer.valueOf(dadosEscalacao[i][10]));

                stmt.executeInsert();

                // Clears this row's values before the next row is bound onto the same statement.
                stmt.clearBindings();
            }

            // This is reached only when every row was inserted. Any exception skips it, and
            // endTransaction then rolls back all rows. The catch logs the failure and passes it on
            // to the caller. An empty array commits an empty transaction.
            this.database.setTransactionSuccessful();
        }
        catch (Exception e){
            // Logs with the stack trace before rethrowing. The try block throws only unchecked
            // exceptions, so rethrowing the caught Exception compiles without a throws clause.
            Log.e("ERRO_INSERT_ARTILHARIA", "Erro durante insert escalação", e);
            throw e;
        }
        finally {
            // The statement is null when compileStatement itself failed, so it is closed only if
            // it was created.
            if(stmt != null)
                stmt.close();
            // Ends the transaction after the statement is closed and before the connection is
            // closed. It commits only if setTransactionSuccessful was reached.
            this.database.endTransaction();
            this.close();
        }
    }

    /**
     * Closes the shared connection but keeps the reference, so openDatabase later reopens it;
     * calling close when nothing was ever opened does nothing.
     */
    public void close(){
        if(this.database != null)
            this.database.close();
    }
}
