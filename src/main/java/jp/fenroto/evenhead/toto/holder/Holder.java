/*
 * Stores a list of toto entries with their team names, results, amounts and sheets in an SQLite
 * database, and keeps the list head, file names, a modified flag and one task's progress state in
 * preferences. Entries form a singly linked list: KEY_START_ID names the first row id, each row's
 * next_id names the following one, and -1 ends it, so getTotoData walks that chain to rebuild the
 * order. setLoader replaces all data tables in one transaction, while the edit methods change rows
 * and raise the modified flag that setFile and clear reset. Calls on the progress state act only
 * when their number matches the last one clearState issued.
 */
package jp.fenroto.evenhead.toto.holder;

import android.content.ContentValues;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.UriPermission;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.database.sqlite.SQLiteStatement;
import android.net.Uri;
import android.os.Build;
import android.preference.PreferenceManager;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Iterator;
import java.util.List;

import jp.fenroto.evenhead.common.FileContract;
import jp.fenroto.evenhead.common.StateHolder;
import jp.fenroto.evenhead.common.StateOfProgress;
import jp.fenroto.evenhead.common.Util;
import jp.fenroto.evenhead.toto.data.KinFlagKind;
import jp.fenroto.evenhead.toto.data.MiniTotoA;
import jp.fenroto.evenhead.toto.data.MiniTotoB;
import jp.fenroto.evenhead.toto.data.Teamname;
import jp.fenroto.evenhead.toto.data.Toto;
import jp.fenroto.evenhead.toto.data.Toto100Big;
import jp.fenroto.evenhead.toto.data.Toto5;
import jp.fenroto.evenhead.toto.data.TotoBattleData;
import jp.fenroto.evenhead.toto.data.TotoBig;
import jp.fenroto.evenhead.toto.data.TotoBig1000;
import jp.fenroto.evenhead.toto.data.TotoData;
import jp.fenroto.evenhead.toto.data.TotoGoal;
import jp.fenroto.evenhead.toto.data.TotoGoal2;
import jp.fenroto.evenhead.toto.data.TotoGoal3;
import jp.fenroto.evenhead.toto.data.TotoGoalData;
import jp.fenroto.evenhead.toto.data.TotoGoalMulti;
import jp.fenroto.evenhead.toto.data.TotoGoalMultiRec;
import jp.fenroto.evenhead.toto.data.TotoGoalResult;
import jp.fenroto.evenhead.toto.data.TotoGoalResultKind;
import jp.fenroto.evenhead.toto.data.TotoGoalSheet;
import jp.fenroto.evenhead.toto.data.TotoGoalSingle;
import jp.fenroto.evenhead.toto.data.TotoMiniBig;
import jp.fenroto.evenhead.toto.data.TotoMulti;
import jp.fenroto.evenhead.toto.data.TotoMultiRec;
import jp.fenroto.evenhead.toto.data.TotoResult;
import jp.fenroto.evenhead.toto.data.TotoResultKind;
import jp.fenroto.evenhead.toto.data.TotoSheet;
import jp.fenroto.evenhead.toto.data.TotoSingle;
import jp.fenroto.evenhead.toto.excep.FileErrException;

/**
 * No rows are cached in fields: each getter queries the database anew, so it reflects the latest
 * edit. Child rows in the name, result, money and sheet tables are keyed by the toto row id, and
 * the single and multi pick tables by sheet_id, so ids link the tables rather than foreign keys.
 */
public class Holder implements StateHolder {
    /**
     * Opens toto.db at version 100. The schema is built only in onCreate, and onUpgrade does
     * nothing, so an existing file keeps whatever tables it already has.
     */
    private class DBHelper extends SQLiteOpenHelper {
        private DBHelper(Context context) {super(context, DATABASE_NAME, null, DATABASE_VERSION);}

        /**
         * Runs once, when the database file does not exist yet. Every table except teamname gets
         * an autoincrement key, which makes SQLite record the last issued id per table in
         * sqlite_sequence; insertTotoData and the add sheet methods read that record to learn the
         * id they just created.
         */
        @Override
        public void onCreate(SQLiteDatabase db) {
            // テーブル作成
            db.execSQL("create table " + TOTO_TABLE_NAME +
                    "(" + COLUMN_ID + " integer primary key autoincrement, "
                    + COLUMN_ROUND + " text, "
                    + COLUMN_KIND + " integer, "
                    + COLUMN_GRADE + " integer, "
                    + COLUMN_RESULT_FLAG + " integer,"
                    + COLUMN_NEXT_ID + " integer" + ")");
            // Home and away names of one match share a row, so one row per match; all rows of an
            // entry carry its toto id in the id column.
            db.execSQL("create table " + TOTO_NAME_TABLE_NAME + "(" + COLUMN_KEY + " integer primary key autoincrement, "
                    + COLUMN_ID + " integer, "
                    + COLUMN_HOME_NAME + " text,"
                    + COLUMN_AWAY_NAME + " text" + ")");
            // Goal entries keep one name per team here instead of a home and away pair.
            db.execSQL("create table " + GOAL_NAME_TABLE_NAME + "(" + COLUMN_KEY + " integer primary key autoincrement, "
                    + COLUMN_ID + " integer, "
                    + COLUMN_NAME + " text" + ")");
            // Results of toto and goal entries share this table, but the same code means different
            // outcomes for each, so the reading method chosen for the entry decides how a code is
            // decoded.
            db.execSQL("create table " + RESULT_TABLE_NAME + "(" + COLUMN_KEY + " integer primary key autoincrement, "
                    + COLUMN_ID + " integer, "
                    + COLUMN_RESULT + " integer" + ")");
            // Amounts of a settled entry, one row per amount in the order passed to setTotoResult
            // or setGoalResult, written only when the flag is decision.
            db.execSQL("create table " + RESULT_MONEY_TABLE_NAME + "(" + COLUMN_KEY + " integer primary key autoincrement, "
                    + COLUMN_ID + " integer, "
                    + COLUMN_MONEY + " integer" + ")");
            // A sheet belongs to an entry through id; sheet_kind is 0 for a single pick and 1 for
            // a multi pick, for toto and goal entries alike.
            db.execSQL("create table " + SHEET_TABLE_NAME + "(" + COLUMN_SHEET_ID + " integer primary key autoincrement, "
                    + COLUMN_ID + " integer, "
                    + COLUMN_SHEET_KIND + " integer" + ")");
            // One row per match of a single sheet, with a pick code 0, 1 or 2 whose meaning
            // differs from the result table codes.
            db.execSQL("create table " + TOTO_SINGLE_TABLE_NAME + "(" + COLUMN_KEY + " integer primary key autoincrement, "
                    + COLUMN_SHEET_ID + " integer, "
                    + COLUMN_RESULT + " integer" + ")");
            // One row per match of a multi sheet; each outcome column is 1 when that outcome is
            // marked and 0 otherwise.
            db.execSQL("create table " + TOTO_MULTI_TABLE_NAME + "(" + COLUMN_KEY + " integer primary key autoincrement, "
                    + COLUMN_SHEET_ID + " integer, "
                    + COLUMN_HOME_WIN + " integer, "
                    + COLUMN_AWAY_WIN + " integer, "
                    + COLUMN_DRAW + " integer" + ")");
            // Goal single picks: 0 for no goal and 1 to 3 for one to three goals.
            db.execSQL("create table " + GOAL_SINGLE_TABLE_NAME + "(" + COLUMN_KEY + " integer primary key autoincrement, "
                    + COLUMN_SHEET_ID + " integer, "
                    + COLUMN_RESULT + " integer" + ")");
            // Goal multi picks: one 0 or 1 mark per goal count, from none up to three.
            db.execSQL("create table " + GOAL_MULTI_TABLE_NAME + "(" + COLUMN_KEY + " integer primary key autoincrement, "
                    + COLUMN_SHEET_ID + " integer, "
                    + COLUMN_0GOAL + " integer, "
                    + COLUMN_1GOAL + " integer, "
                    + COLUMN_2GOAL + " integer, "
                    + COLUMN_3GOAL + " integer" + ")");
            // Maps long team names to short ones. It has no key column and is neither emptied by
            // clear nor by setLoader, so its contents outlive any loaded file.
            db.execSQL("create table " + TEAMNAME_TABLE_NAME + "(" + COLUMN_LONG_NAME + " text, "
                    + COLUMN_SHORT_NAME + " text" + ")");

            // プリファレンス初期化
            SharedPreferences.Editor preferences_editor = getSharedPreferences().edit();
            // A new database has empty tables, so the preferences are reset to match them: nothing
            // modified, no file, and head -1 for an empty list.
            preferences_editor.putBoolean(KEY_MODIFY, false);
            preferences_editor.putString(KEY_FNAME, "");
            preferences_editor.putInt(KEY_START_ID, -1);
            preferences_editor.apply();
        }

        /**
         * Raising DATABASE_VERSION calls this with no effect, so the schema stays as onCreate
         * built it.
         */
        @Override
        public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {}
    }

    /**
     * Set true by the entry, result, name and sheet edit methods, and false by clear, onCreate and
     * every branch of setFile; isModify reports it.
     */
    private static final String KEY_MODIFY = "is_modify";
    /**
     * Name of the file that passed the permission check in setFile, or any file that needed none;
     * getFile falls back to it when KEY_TMP_FNAME is empty.
     */
    private static final String KEY_FNAME = "fname";
    /**
     * File chosen in setFile without a persisted permission covering it; getFile prefers it over
     * KEY_FNAME until clearTmp or clear empties it.
     */
    private static final String KEY_TMP_FNAME = "temporary_fname";
    /**
     * Row id of the first entry in the linked list, or -1 when the list is empty.
     */
    private static final String KEY_START_ID = "start_id";
    /**
     * Keys from here to KEY_ERROR_MESSAGE hold one task's progress state; setMessage, cancel,
     * setErrorMessage and every getter of it first compare KEY_STATE_NO with the caller's number.
     */
    private static final String KEY_STATE_MAX = "max";
    private static final String KEY_STATE_VALUE = "value";
    private static final String KEY_MESSAGE_ARG1 = "arg1";
    private static final String KEY_MESSAGE_ARG2 = "arg2";
    private static final String KEY_MESSAGE_OBJ = "obj";
    private static final String KEY_HAS_MESSAGE = "has message";
    private static final String KEY_IS_CANCELED = "is canceled";
    private static final String KEY_ERROR = "error_state";
    private static final String KEY_ERROR_MESSAGE = "error_message";
    /**
     * Number of the current task, raised by one in each clearState; any call carrying another
     * number is ignored or answered with a default.
     */
    private static final String KEY_STATE_NO = "state number";
    /**
     * Milliseconds since the epoch, written by setTeamname after a committed replace and read by
     * getUpdateTime.
     */
    private static final String KEY_UPDATE_TIME = "update_time";

    private static final String DATABASE_NAME = "toto.db";
    /**
     * SQLiteOpenHelper compares this with the version stored in the file; as onUpgrade is empty,
     * only the first creation makes a difference.
     */
    private static final int DATABASE_VERSION = 100;

    private static final String TOTO_TABLE_NAME = "toto";
    private static final String TOTO_NAME_TABLE_NAME = "toto_name";
    private static final String GOAL_NAME_TABLE_NAME = "goal_name";
    private static final String RESULT_TABLE_NAME = "result";
    private static final String RESULT_MONEY_TABLE_NAME = "result_money";
    private static final String SHEET_TABLE_NAME = "sheet";
    private static final String TOTO_SINGLE_TABLE_NAME = "toto_single";
    private static final String TOTO_MULTI_TABLE_NAME = "toto_multi";
    private static final String GOAL_SINGLE_TABLE_NAME = "goal_single";
    private static final String GOAL_MULTI_TABLE_NAME = "goal_multi";
    private static final String TEAMNAME_TABLE_NAME = "teamname";
    /**
     * SQLite's own table of the last autoincrement value per table. Deleting its rows restarts ids
     * at 1, and reading it right after an insert yields the id of the inserted row.
     */
    private static final String SQLITE_SEQUENCE_TABLE_NAME = "sqlite_sequence";

    /**
     * Own row key of child tables whose rows are never referenced from elsewhere.
     */
    private static final String COLUMN_KEY = "key_id";
    /**
     * In the toto table the entry's own id; in the name, result, money and sheet tables the toto
     * id a row belongs to.
     */
    private static final String COLUMN_ID = "id";
    private static final String COLUMN_ROUND = "round";
    private static final String COLUMN_KIND = "kind";
    private static final String COLUMN_GRADE = "grade";
    private static final String COLUMN_DRAW = "draw";
    private static final String COLUMN_RESULT_FLAG = "result_flag";
    /**
     * Id of the following entry, or -1 at the end of the list.
     */
    private static final String COLUMN_NEXT_ID = "next_id";
    private static final String COLUMN_HOME_NAME = "home_name";
    private static final String COLUMN_AWAY_NAME = "away_name";
    /**
     * Used both for team names in goal_name and for the table name column of sqlite_sequence.
     */
    private static final String COLUMN_NAME = "name";
    private static final String COLUMN_RESULT = "result";
    private static final String COLUMN_MONEY = "money";
    /**
     * Key of the sheet table, and the link from single and multi pick rows back to their sheet.
     */
    private static final String COLUMN_SHEET_ID = "sheet_id";
    private static final String COLUMN_SHEET_KIND = "sheet_kind";
    private static final String COLUMN_HOME_WIN = "home_win";
    private static final String COLUMN_AWAY_WIN = "away_win";
    private static final String COLUMN_0GOAL = "goal0";
    private static final String COLUMN_1GOAL = "goal1";
    private static final String COLUMN_2GOAL = "goal2";
    private static final String COLUMN_3GOAL = "goal3";
    private static final String COLUMN_LONG_NAME = "long_name";
    private static final String COLUMN_SHORT_NAME = "short_name";
    /**
     * Column of sqlite_sequence holding the last id issued for the table named in its name column.
     */
    private static final String COLUMN_SEQ = "seq";
    
    private final DBHelper m_helper;
    /**
     * Needed for the default preferences, the content resolver and FileContract lookups.
     */
    private final Context m_context;

    /**
     * Creating the helper does not open the database; the first getReadableDatabase or
     * getWritableDatabase call does, running onCreate if the file is new.
     */
    public Holder(Context context) {
        super();
        m_context = context;
        m_helper = new DBHelper(m_context);
    }

    /**
     * Empties the ten data tables and resets the file state, leaving teamname and the progress
     * state as they are. Unlike setLoader, the deletes run outside a transaction.
     */
    public void clear() {
        SQLiteDatabase db = m_helper.getWritableDatabase();

        db.delete(TOTO_TABLE_NAME, null, null);
        db.delete(TOTO_NAME_TABLE_NAME, null, null);
        db.delete(GOAL_NAME_TABLE_NAME, null, null);
        db.delete(RESULT_TABLE_NAME, null, null);
        db.delete(RESULT_MONEY_TABLE_NAME, null, null);
        db.delete(SHEET_TABLE_NAME, null, null);
        db.delete(TOTO_SINGLE_TABLE_NAME, null, null);
        db.delete(TOTO_MULTI_TABLE_NAME, null, null);
        db.delete(GOAL_SINGLE_TABLE_NAME, null, null);
        db.delete(GOAL_MULTI_TABLE_NAME, null, null);
        // Deleting the sqlite_sequence rows restarts every autoincrement, so the next inserted
        // entry and the next sheet both get id 1.
        db.delete(SQLITE_SEQUENCE_TABLE_NAME, null, null);

        // Head -1 matches the now empty toto table, and with both file names empty getFile returns
        // null.
        SharedPreferences.Editor preferences_editor = getSharedPreferences().edit();
        preferences_editor.putBoolean(KEY_MODIFY, false);
        preferences_editor.putString(KEY_FNAME, "");
        preferences_editor.putString(KEY_TMP_FNAME, "");
        preferences_editor.putInt(KEY_START_ID, -1);
        preferences_editor.apply();
    }
    
    /**
     * Drops only the temporary file name, so getFile falls back to KEY_FNAME.
     */
    public void clearTmp() {
        SharedPreferences.Editor preferences_editor = getSharedPreferences().edit();
        preferences_editor.putString(KEY_TMP_FNAME, "");
        preferences_editor.apply();
    }

    @Override
    public void clearStateAll() {
        // Resets the task values but keeps KEY_STATE_NO, so a task holding the current number
        // stays valid and sees a fresh state.
        SharedPreferences.Editor preferences_editor = getSharedPreferences().edit();
        preferences_editor.putInt(KEY_STATE_MAX, 1);
        preferences_editor.putInt(KEY_STATE_VALUE, 0);
        preferences_editor.putInt(KEY_MESSAGE_ARG1, 0);
        preferences_editor.putInt(KEY_MESSAGE_ARG2, 0);
        preferences_editor.putString(KEY_MESSAGE_OBJ, "");
        preferences_editor.putBoolean(KEY_HAS_MESSAGE, false);
        preferences_editor.putBoolean(KEY_IS_CANCELED, false);
        preferences_editor.putBoolean(KEY_ERROR, false);
        preferences_editor.putInt(KEY_STATE_NO, 0);
        preferences_editor.apply();
    }

    @Override
    public int clearState() {
        SharedPreferences preferences = getSharedPreferences();
        // The default 0 makes the first call on a fresh install return 1.
        int state_no = preferences.getInt(KEY_STATE_NO, 0) + 1;

        SharedPreferences.Editor preferences_editor = preferences.edit();
        preferences_editor.putInt(KEY_STATE_MAX, 1);
        preferences_editor.putInt(KEY_STATE_VALUE, 0);
        preferences_editor.putInt(KEY_MESSAGE_ARG1, 0);
        preferences_editor.putInt(KEY_MESSAGE_ARG2, 0);
        preferences_editor.putString(KEY_MESSAGE_OBJ, "");
        preferences_editor.putBoolean(KEY_HAS_MESSAGE, false);
        preferences_editor.putBoolean(KEY_IS_CANCELED, false);
        preferences_editor.putBoolean(KEY_ERROR, false);
        preferences_editor.putInt(KEY_STATE_NO, state_no);
        preferences_editor.apply();

        return state_no;
    }

    /**
     * Replaces the whole database with the rows a TotoLoader holds, reporting progress under
     * state_no. The deletes and all inserts run in one transaction, so a failure at any step
     * leaves the earlier contents in place.
     */
    public void setLoader(TotoLoader loader, int state_no, StateOfProgress progress) throws FileErrException {
        SQLiteDatabase db = m_helper.getWritableDatabase();
        db.beginTransaction();
        try {
            db.delete(TOTO_TABLE_NAME, null, null);
            db.delete(TOTO_NAME_TABLE_NAME, null, null);
            db.delete(GOAL_NAME_TABLE_NAME, null, null);
            db.delete(RESULT_TABLE_NAME, null, null);
            db.delete(RESULT_MONEY_TABLE_NAME, null, null);
            db.delete(SHEET_TABLE_NAME, null, null);
            db.delete(TOTO_SINGLE_TABLE_NAME, null, null);
            db.delete(TOTO_MULTI_TABLE_NAME, null, null);
            db.delete(GOAL_SINGLE_TABLE_NAME, null, null);
            db.delete(GOAL_MULTI_TABLE_NAME, null, null);
            // Clearing sqlite_sequence inside the transaction makes toto rows and sheet rows get
            // ids 1, 2, and so on in the loader's order, which the loader's ids and the head of 1
            // below rely on.
            db.delete(SQLITE_SEQUENCE_TABLE_NAME, null, null);

            progress.incrementBy(state_no, 1); // データベース・クリア完了

            // count is the number of rows to insert across all ten lists; each insert below adds 1
            // to progress.
            int count = loader.getTotoTable().size() + loader.getTotoNameTable().size()
                    + loader.getGoalNameTable().size() + loader.getResultTable().size()
                    + loader.getResultMoneyTable().size() + loader.getSheetTable().size()
                    + loader.getTotoSingleTable().size() + loader.getTotoMultiTable().size()
                    + loader.getGoalSingleTable().size() + loader.getGoalMultiTable().size();
            // Max is count+1 scaled by 4/3 and rounded up, and the value starts at the share not
            // covered by the inserts, so progress begins about a quarter full and meets max with
            // the last increment. Example: count 8 gives (9*4+2)/3 = 12 as max and 12-8-1 = 3 as
            // start; 8 inserts reach 11 and the final increment reaches 12. Count 0 gives max 2,
            // start 1.
            int total = (count + 1) * 4;
            total = (total + 2) / 3; // 3で割った切り上げ
            progress.setMax(state_no, total);
            progress.setValue(state_no, total - count - 1);

            // Child rows are written with ids from the loader, which name the right rows only
            // because the reset sequences give toto and sheet rows ids 1, 2, and so on in list
            // order.
            setTotoTable(db, loader.getTotoTable(), state_no, progress);
            setTotoNameTable(db, loader.getTotoNameTable(), state_no, progress);
            setGoalNameTable(db, loader.getGoalNameTable(), state_no, progress);
            setResultTable(db, loader.getResultTable(), state_no, progress);
            setResultMoneyTable(db, loader.getResultMoneyTable(), state_no, progress);
            setSheetTable(db, loader.getSheetTable(), state_no, progress);
            setTotoSingleTable(db, loader.getTotoSingleTable(), state_no, progress);
            setTotoMultiTable(db, loader.getTotoMultiTable(), state_no, progress);
            setGoalSingleTable(db, loader.getGoalSingleTable(), state_no, progress);
            setGoalMultiTable(db, loader.getGoalMultiTable(), state_no, progress);

            db.setTransactionSuccessful();
        } catch (Exception e) {
            // Every exception inside the transaction, including any from the loader's getters,
            // reaches the caller as a FileErrException.
            throw new FileErrException();
        } finally {
            // Any exception skips setTransactionSuccessful, so endTransaction rolls back every
            // delete and insert of this load, and the head and the file stay as they were.
            db.endTransaction();
        }

        // The head is set only after the commit: with at least one entry the first loaded row, id
        // 1, starts the list; otherwise the list is empty with -1.
        SharedPreferences.Editor preferences_editor = getSharedPreferences().edit();
        if(loader.getTotoTable().isEmpty()) {
            preferences_editor.putInt(KEY_START_ID, -1);
        } else {
            preferences_editor.putInt(KEY_START_ID, 1);
        }
        preferences_editor.apply();

        // This last step brings progress from max minus 1 to max before the task is ended.
        progress.incrementBy(state_no, 1); // 終了
        progress.end(state_no);
    }

    /**
     * One compiled statement is reused for every row, rebinding all five parameters each time.
     */
    private void setTotoTable(SQLiteDatabase db, ArrayList<TotoTable> toto_table, int state_no,
                              StateOfProgress progress) {
        String sql = "insert into " + TOTO_TABLE_NAME +
                "(" + COLUMN_ROUND + ", "
                + COLUMN_KIND + ", "
                + COLUMN_GRADE + ", "
                + COLUMN_RESULT_FLAG + ", "
                + COLUMN_NEXT_ID + ") values(?, ?, ?, ?, ?)";
        SQLiteStatement statement = db.compileStatement(sql);

        // Loaded rows get ids 1 to size, so a next id above size cannot name one of them and is
        // stored as -1, ending the list there. Example: with 3 rows a next id of 4 becomes -1,
        // while 2 and -1 are kept as given.
        int next_id_end = toto_table.size();
        for(TotoTable item : toto_table) {
            statement.bindString(1, item.getRound());
            statement.bindLong(2, item.getKind());
            statement.bindLong(3, item.getGrade());
            // The loader's kin flag lands in result_flag, which getTotoResult and getGoalResult
            // read as 0, 1 or 2.
            statement.bindLong(4, item.getKinFlag());
            int next = item.getNextId();
            long n;
            if(next > next_id_end) {
                n = -1;
            } else {
                n = next;
            }
            statement.bindLong(5, n);
            statement.execute();

            progress.incrementBy(state_no, 1);
        }
        statement.close();
    }

    /**
     * Copies home and away name rows as given; each id is expected to be a toto id from the same
     * load.
     */
    private void setTotoNameTable(SQLiteDatabase db, ArrayList<TotoNameTable> toto_name_table,
                                  int state_no, StateOfProgress progress) {
        String sql = "insert into " + TOTO_NAME_TABLE_NAME +
                "(" + COLUMN_ID + ", "
                + COLUMN_HOME_NAME + ", "
                + COLUMN_AWAY_NAME + ") values(?, ?, ?)";
        SQLiteStatement statement = db.compileStatement(sql);

        for(TotoNameTable item : toto_name_table) {
            statement.bindLong(1, item.getId());
            statement.bindString(2, item.getHomeName());
            statement.bindString(3, item.getAwayName());
            statement.execute();

            progress.incrementBy(state_no, 1);
        }
        statement.close();
    }

    /**
     * Copies goal team name rows; like every table here, each row adds 1 to progress.
     */
    private void setGoalNameTable(SQLiteDatabase db, ArrayList<GoalNameTable> goal_name_table,
                                  int state_no, StateOfProgress progress) {
        String sql = "insert into " + GOAL_NAME_TABLE_NAME +
                "(" + COLUMN_ID + ", "
                + COLUMN_NAME + ") values(?, ?)";
        SQLiteStatement statement = db.compileStatement(sql);

        for(GoalNameTable item : goal_name_table) {
            statement.bindLong(1, item.getId());
            statement.bindString(2, item.getName());
            statement.execute();

            progress.incrementBy(state_no, 1);
        }
        statement.close();
    }

    /**
     * Result codes are copied unchanged, so they take the meaning setTotoResult or setGoalResult
     * gives them for the entry's kind.
     */
    private void setResultTable(SQLiteDatabase db, ArrayList<ResultTable> result_table, int state_no,
                              StateOfProgress progress) {
        String sql = "insert into " + RESULT_TABLE_NAME +
                "(" + COLUMN_ID + ", "
                + COLUMN_RESULT + ") values(?, ?)";
        SQLiteStatement statement = db.compileStatement(sql);

        for(ResultTable item : result_table) {
            statement.bindLong(1, item.getId());
            statement.bindLong(2, item.getResult());
            statement.execute();

            progress.incrementBy(state_no, 1);
        }
        statement.close();
    }

    /**
     * Amounts are copied in list order; the result getters assign them to positions 0, 1, and so
     * on in the order the query returns them.
     */
    private void setResultMoneyTable(SQLiteDatabase db, ArrayList<ResultMoneyTable> result_money_table,
                                     int state_no, StateOfProgress progress) {
        String sql = "insert into " + RESULT_MONEY_TABLE_NAME + "(" + COLUMN_ID + ", "
                + COLUMN_MONEY + ") values(?, ?)";
        SQLiteStatement statement = db.compileStatement(sql);

        for(ResultMoneyTable item : result_money_table) {
            statement.bindLong(1, item.getId());
            statement.bindLong(2, item.getMoney());
            statement.execute();

            progress.incrementBy(state_no, 1);
        }
        statement.close();
    }

    /**
     * Each sheet row gets the next generated sheet_id, starting at 1, and the loader's pick rows
     * point at sheets by those numbers.
     */
    private void setSheetTable(SQLiteDatabase db, ArrayList<SheetTable> sheet_table,
                               int state_no, StateOfProgress progress) {
        String sql = "insert into " + SHEET_TABLE_NAME + "(" + COLUMN_ID + ", "
                + COLUMN_SHEET_KIND + ") values(?, ?)";
        SQLiteStatement statement = db.compileStatement(sql);

        for(SheetTable item : sheet_table) {
            statement.bindLong(1, item.getId());
            statement.bindLong(2, item.getKind());
            statement.execute();

            progress.incrementBy(state_no, 1);
        }
        statement.close();
    }

    /**
     * getId here is the sheet id the pick belongs to, stored in the sheet_id column.
     */
    private void setTotoSingleTable(SQLiteDatabase db, ArrayList<TotoSingleTable> toto_single_table,
                                    int state_no, StateOfProgress progress) {
        String sql = "insert into " + TOTO_SINGLE_TABLE_NAME + "(" + COLUMN_SHEET_ID + ", "
                + COLUMN_RESULT + ") values(?, ?)";
        SQLiteStatement statement = db.compileStatement(sql);

        for(TotoSingleTable item : toto_single_table) {
            statement.bindLong(1, item.getId());
            statement.bindLong(2, item.getResult());
            statement.execute();

            progress.incrementBy(state_no, 1);
        }
        statement.close();
    }

    /**
     * Multi marks are copied as given, in home win, away win, draw column order.
     */
    private void setTotoMultiTable(SQLiteDatabase db, ArrayList<TotoMultiTable> toto_multi_table,
                                   int state_no, StateOfProgress progress) {
        String sql = "insert into " + TOTO_MULTI_TABLE_NAME + "(" + COLUMN_SHEET_ID + ", "
                + COLUMN_HOME_WIN + ", " + COLUMN_AWAY_WIN + ", " + COLUMN_DRAW
                + ") values(?, ?, ?, ?)";
        SQLiteStatement statement = db.compileStatement(sql);

        for(TotoMultiTable item : toto_multi_table) {
            statement.bindLong(1, item.getId());
            statement.bindLong(2, item.getHomeWin());
            statement.bindLong(3, item.getAwayWin());
            statement.bindLong(4, item.getDraw());
            statement.execute();

            progress.incrementBy(state_no, 1);
        }
        statement.close();
    }

    /**
     * Goal single pick codes are copied unchanged: 0 for no goal up to 3.
     */
    private void setGoalSingleTable(SQLiteDatabase db, ArrayList<GoalSingleTable> goal_single_table,
                                    int state_no, StateOfProgress progress) {
        String sql = "insert into " + GOAL_SINGLE_TABLE_NAME + "(" + COLUMN_SHEET_ID + ", "
                + COLUMN_RESULT + ") values(?, ?)";
        SQLiteStatement statement = db.compileStatement(sql);

        for(GoalSingleTable item : goal_single_table) {
            statement.bindLong(1, item.getId());
            statement.bindLong(2, item.getResult());
            statement.execute();

            progress.incrementBy(state_no, 1);
        }
        statement.close();
    }

    /**
     * getGoalNone fills goal0, followed by the one, two and three goal marks.
     */
    private void setGoalMultiTable(SQLiteDatabase db, ArrayList<GoalMultiTable> goal_multi_table,
                                   int state_no, StateOfProgress progress) {
        String sql = "insert into " + GOAL_MULTI_TABLE_NAME + "(" + COLUMN_SHEET_ID + ", "
                + COLUMN_0GOAL + ", " + COLUMN_1GOAL + ", " + COLUMN_2GOAL + ", " + COLUMN_3GOAL
                + ") values(?, ?, ?, ?, ?)";
        SQLiteStatement statement = db.compileStatement(sql);

        for(GoalMultiTable item : goal_multi_table) {
            statement.bindLong(1, item.getId());
            statement.bindLong(2, item.getGoalNone());
            statement.bindLong(3, item.getGoal1());
            statement.bindLong(4, item.getGoal2());
            statement.bindLong(5, item.getGoal3());
            statement.execute();

            progress.incrementBy(state_no, 1);
        }
        statement.close();
    }

    /**
     * Adds an entry at list position pos, 0 for the front up to the current size for the end, and
     * returns its new row id. Example: list 3→1→5 with pos 2 points 1 at the new id 6 and 6 at 5,
     * giving 3→1→6→5.
     */
    public int insertTotoData(int pos, String round, int kind, int grade) {
        // data holds the entries in list order, so data.get(pos - 1) below is the entry that will
        // precede the new one; for pos above the list size that get throws
        // IndexOutOfBoundsException.
        ArrayList<TotoData> data = getTotoData();
        SQLiteDatabase db = m_helper.getWritableDatabase();

        ContentValues values = new ContentValues();
        values.put(COLUMN_ROUND, round);
        values.put(COLUMN_KIND, kind);
        values.put(COLUMN_GRADE, grade);
        // A new entry starts unsettled; next_id is left empty here and set once the new id is
        // known.
        values.put(COLUMN_RESULT_FLAG, 0);
        db.insert(TOTO_TABLE_NAME, null, values);

        int id;
        // sqlite_sequence holds the highest id issued for toto, which is the row just inserted; -1
        // remains only when no sequence row is found.
        Cursor c = db.query(SQLITE_SEQUENCE_TABLE_NAME, new String[] { COLUMN_SEQ },
                COLUMN_NAME + " = '" + TOTO_TABLE_NAME + "'", null, null, null, null);
        if(c.moveToNext()) {
            id = c.getInt(c.getColumnIndexOrThrow(COLUMN_SEQ));
        } else {
            id = -1;
        }
        c.close();

        SharedPreferences preferences = getSharedPreferences();
        // Front insert: the new row becomes head and points at the old head, which is -1 for an
        // empty list, giving a one-row list.
        if(pos == 0) {
            int start = preferences.getInt(KEY_START_ID, -1);
            SharedPreferences.Editor preferences_editor = preferences.edit();
            preferences_editor.putInt(KEY_START_ID, id); // 先頭
            preferences_editor.apply();

            values = new ContentValues();
            values.put(COLUMN_NEXT_ID, start);
            db.update(TOTO_TABLE_NAME, values, COLUMN_ID + " = " + id, null);
        } else {
            // Otherwise the new row is spliced after its predecessor: first read where the
            // predecessor pointed, then point the predecessor at the new row, then point the new
            // row where the predecessor used to point.
            c = db.query(TOTO_TABLE_NAME, new String[] { COLUMN_NEXT_ID },
                    COLUMN_ID + " = " + data.get(pos - 1).getId(),
                    null, null, null, null);
            int next;
            if(c.moveToNext()) {
                next = c.getInt(c.getColumnIndexOrThrow(COLUMN_NEXT_ID));
            } else {
                next = -1;
            }
            c.close();

            values = new ContentValues();
            values.put(COLUMN_NEXT_ID, id);
            db.update(TOTO_TABLE_NAME, values, COLUMN_ID + " = " + data.get(pos - 1).getId(), null);

            values = new ContentValues();
            values.put(COLUMN_NEXT_ID, next);
            db.update(TOTO_TABLE_NAME, values, COLUMN_ID + " = " + id, null);
        }

        SharedPreferences.Editor preferences_editor = preferences.edit();
        preferences_editor.putBoolean(KEY_MODIFY, true);
        preferences_editor.apply();

        return id;
    }
    
    /**
     * Renames one entry by row id; an id with no row updates nothing but still sets the modified
     * flag.
     */
    public void setRound(int id, String round) {
        SQLiteDatabase db = m_helper.getWritableDatabase();

        ContentValues values = new ContentValues();
        values.put(COLUMN_ROUND, round);
        db.update(TOTO_TABLE_NAME, values, COLUMN_ID + " = " + id, null);

        SharedPreferences.Editor preferences_editor = getSharedPreferences().edit();
        preferences_editor.putBoolean(KEY_MODIFY, true);
        preferences_editor.apply();
    }
    
    /**
     * Changes only the grade column; an id with no row still sets the modified flag.
     */
    public void setGrade(int id, int grade) {
        SQLiteDatabase db = m_helper.getWritableDatabase();

        ContentValues values = new ContentValues();
        values.put(COLUMN_GRADE, grade);
        db.update(TOTO_TABLE_NAME, values, COLUMN_ID + " = " + id, null);

        SharedPreferences.Editor preferences_editor = getSharedPreferences().edit();
        preferences_editor.putBoolean(KEY_MODIFY, true);
        preferences_editor.apply();
    }
    
    /**
     * Replaces all name rows of entry id with pairs taken by position from home and away. away
     * needs at least as many items as home, or it_away.next() throws NoSuchElementException; extra
     * away names are ignored.
     */
    public void setTeamName(int id, ArrayList<String> home, ArrayList<String> away) {
        SQLiteDatabase db = m_helper.getWritableDatabase();

        // Old rows are deleted first so the new lists replace the stored names instead of adding
        // to them.
        db.delete(TOTO_NAME_TABLE_NAME, COLUMN_ID + " = " + id, null);
        Iterator<String> it_away = away.iterator();
        for(String home_name : home) {
            ContentValues values = new ContentValues();
            values.put(COLUMN_ID, id);
            values.put(COLUMN_HOME_NAME, home_name);
            values.put(COLUMN_AWAY_NAME, it_away.next());
            db.insert(TOTO_NAME_TABLE_NAME, null, values);
        }

        SharedPreferences.Editor preferences_editor = getSharedPreferences().edit();
        preferences_editor.putBoolean(KEY_MODIFY, true);
        preferences_editor.apply();
    }

    /**
     * Replaces the one-name-per-team list of a goal entry; an empty list leaves the entry with no
     * names.
     */
    public void setTeamName(int id, ArrayList<String> name) {
        SQLiteDatabase db = m_helper.getWritableDatabase();

        db.delete(GOAL_NAME_TABLE_NAME, COLUMN_ID + " = " + id, null);
        for(String team_name : name) {
            ContentValues values = new ContentValues();
            values.put(COLUMN_ID, id);
            values.put(COLUMN_NAME, team_name);
            db.insert(GOAL_NAME_TABLE_NAME, null, values);
        }

        SharedPreferences.Editor preferences_editor = getSharedPreferences().edit();
        preferences_editor.putBoolean(KEY_MODIFY, true);
        preferences_editor.apply();
    }
    
    /**
     * Moves entry now to just after entry dest, both row ids, or to the front when dest is -1. The
     * row is unlinked first and dest's next is read only afterwards: moving 1 after 3 in 3→1→5
     * points 3 at 5 while unlinking, then reads 5 as dest's next, so the list ends as 3→1→5 again.
     */
    public void moveTotoData(int now, int dest) {
        SQLiteDatabase db = m_helper.getWritableDatabase();

        int origin;
        // origin is the entry after now; it takes now's place in the chain.
        Cursor c = db.query(TOTO_TABLE_NAME, new String[] { COLUMN_NEXT_ID },
                COLUMN_ID + " = " + now, null, null, null, null);
        if(c.moveToNext()) {
            origin = c.getInt(c.getColumnIndexOrThrow(COLUMN_NEXT_ID));
        } else {
            origin = -1;
        }
        c.close();

        // 元の位置詰め
        SharedPreferences preferences = getSharedPreferences();
        int start = preferences.getInt(KEY_START_ID, -1);

        // If now is the head, the head moves on to origin; otherwise the row whose next_id is now
        // is pointed at origin instead.
        if(start == now) {
            SharedPreferences.Editor preferences_editor = preferences.edit();
            preferences_editor.putInt(KEY_START_ID, origin);
            preferences_editor.apply();
            // The local start follows the head change so the front branch links now before the
            // current head. Example: 3→1→5 with now 3 and dest -1 sets head 1, then head 3 and 3's
            // next 1, leaving the list unchanged.
            start = origin;
        } else {
            ContentValues values = new ContentValues();
            values.put(COLUMN_NEXT_ID, origin);
            db.update(TOTO_TABLE_NAME, values, COLUMN_NEXT_ID + " = " + now, null);
        }

        // 移動先に移動
        if(dest == -1) {
            SharedPreferences.Editor preferences_editor = preferences.edit();
            preferences_editor.putInt(KEY_START_ID, now);
            preferences_editor.apply();

            ContentValues values = new ContentValues();
            // start holds the head after unlinking, so the moved row points at it.
            values.put(COLUMN_NEXT_ID, start);
            db.update(TOTO_TABLE_NAME, values, COLUMN_ID + " = " + now, null);
        } else {
            // Otherwise now goes between dest and the entry dest points at. Example: in 3→1→5
            // moving 5 after 3 first points 1 at -1, then reads 1 as 3's next, giving 3→5→1.
            int next;
            c = db.query(TOTO_TABLE_NAME, new String[] { COLUMN_NEXT_ID },
                    COLUMN_ID + " = " + dest, null, null, null, null);
            if(c.moveToNext()) {
                next = c.getInt(c.getColumnIndexOrThrow(COLUMN_NEXT_ID));
            } else {
                next = -1;
            }
            c.close();

            ContentValues values = new ContentValues();
            values.put(COLUMN_NEXT_ID, now);
            db.update(TOTO_TABLE_NAME, values, COLUMN_ID + " = " + dest, null);

            values = new ContentValues();
            values.put(COLUMN_NEXT_ID, next);
            db.update(TOTO_TABLE_NAME, values, COLUMN_ID + " = " + now, null);
        }

        SharedPreferences.Editor preferences_editor = preferences.edit();
        preferences_editor.putBoolean(KEY_MODIFY, true);
        preferences_editor.apply();
    }

    /**
     * id is a row id, not a list index. The row is unlinked the same way as in moveTotoData
     * before its toto row is deleted.
     */
    public void delTotoData(int id) {
        SQLiteDatabase db = m_helper.getWritableDatabase();

        // origin is the entry after id; it replaces id either as the head or as the predecessor's
        // next.
        int origin;
        Cursor c = db.query(TOTO_TABLE_NAME, new String[] { COLUMN_NEXT_ID },
                COLUMN_ID + " = " + id, null, null, null, null);
        if(c.moveToNext()) {
            origin = c.getInt(c.getColumnIndexOrThrow(COLUMN_NEXT_ID));
        } else {
            origin = -1;
        }
        c.close();

        SharedPreferences preferences = getSharedPreferences();
        // An id with no row gives origin -1 and, unless it is the head, matches no next_id, so the
        // list is left as it was.
        if(preferences.getInt(KEY_START_ID, -1) == id) {
            SharedPreferences.Editor preferences_editor = preferences.edit();
            preferences_editor.putInt(KEY_START_ID, origin);
            preferences_editor.apply();
        } else {
            ContentValues values = new ContentValues();
            values.put(COLUMN_NEXT_ID, origin);
            db.update(TOTO_TABLE_NAME, values, COLUMN_NEXT_ID + " = " + id, null);
        }
        
        // The row is removed only after unlinking, so the predecessor or the head no longer points
        // at it.
        db.delete(TOTO_TABLE_NAME, COLUMN_ID + " = " + id, null);

        SharedPreferences.Editor preferences_editor = preferences.edit();
        preferences_editor.putBoolean(KEY_MODIFY, true);
        preferences_editor.apply();
    }
    
    /**
     * Replaces the results of entry id with one coded row per match and records the settlement
     * flag. Any earlier amounts are removed in every case, and new ones are stored only when flag
     * is DECISION.
     */
    public void setTotoResult(int id, ArrayList<TotoResultKind> result, KinFlagKind flag, ArrayList<Integer> money) {
        SQLiteDatabase db = m_helper.getWritableDatabase();

        db.delete(RESULT_TABLE_NAME, COLUMN_ID + " = " + id, null);
        db.delete(RESULT_MONEY_TABLE_NAME, COLUMN_ID + " = " + id, null);
        
        // Codes: home win 1, away win 2, draw 3, game stopped 4, anything else 0; getTotoResult
        // maps them back.
        for(TotoResultKind kind : result) {
            int type;
            switch(kind) {
                case HOME_WIN : type = 1; break;
                case AWAY_WIN : type = 2; break;
                case DRAW : type = 3; break;
                case GAME_STOP : type = 4; break;
                default : type = 0; break;
            }
            ContentValues values = new ContentValues();
            values.put(COLUMN_ID, id);
            values.put(COLUMN_RESULT, type);
            db.insert(RESULT_TABLE_NAME, null, values);
        }
        int result_flag;
        // Flag codes: decision 1, repayment 2, anything else 0, kept in the entry's own row rather
        // than a child table.
        switch(flag) {
            case REPAYMENT : result_flag = 2; break;
            case DECISION : result_flag = 1; break;
            default : result_flag = 0; break;
        }
        ContentValues values = new ContentValues();
        values.put(COLUMN_RESULT_FLAG, result_flag);
        db.update(TOTO_TABLE_NAME, values, COLUMN_ID + " = " + id, null);
        
        // With any other flag the money list is not read, and the earlier delete leaves the entry
        // without amounts.
        if(flag == KinFlagKind.DECISION) {
            for(Integer keeped_money : money) {
                ContentValues args = new ContentValues();
                args.put(COLUMN_ID, id);
                args.put(COLUMN_MONEY, keeped_money);
                db.insert(RESULT_MONEY_TABLE_NAME, null, args);
            }
        }

        SharedPreferences.Editor preferences_editor = getSharedPreferences().edit();
        preferences_editor.putBoolean(KEY_MODIFY, true);
        preferences_editor.apply();
    }

    /**
     * Same steps and tables as setTotoResult, but with goal outcome codes, which getGoalResult
     * maps back.
     */
    public void setGoalResult(int id, ArrayList<TotoGoalResultKind> result, KinFlagKind flag,
                              ArrayList<Integer> money) {
        SQLiteDatabase db = m_helper.getWritableDatabase();

        db.delete(RESULT_TABLE_NAME, COLUMN_ID + " = " + id, null);
        db.delete(RESULT_MONEY_TABLE_NAME, COLUMN_ID + " = " + id, null);

        // Codes: no goal 1, one to three goals 2 to 4, game stopped 5, anything else 0.
        for(TotoGoalResultKind kind : result) {
            int type;
            switch(kind) {
                case GOAL_NONE : type = 1; break;
                case GOAL_1 : type = 2; break;
                case GOAL_2 : type = 3; break;
                case GOAL_3 : type = 4; break;
                case GAME_STOP : type = 5; break;
                default : type = 0; break;
            }
            ContentValues values = new ContentValues();
            values.put(COLUMN_ID, id);
            values.put(COLUMN_RESULT, type);
            db.insert(RESULT_TABLE_NAME, null, values);
        }
        int result_flag;
        switch(flag) {
            case REPAYMENT : result_flag = 2; break;
            case DECISION : result_flag = 1; break;
            default : result_flag = 0; break;
        }
        ContentValues values = new ContentValues();
        values.put(COLUMN_RESULT_FLAG, result_flag);
        db.update(TOTO_TABLE_NAME, values, COLUMN_ID + " = " + id, null);

        if(flag == KinFlagKind.DECISION) {
            for(Integer keeped_money : money) {
                ContentValues args = new ContentValues();
                args.put(COLUMN_ID, id);
                args.put(COLUMN_MONEY, keeped_money);
                db.insert(RESULT_MONEY_TABLE_NAME, null, args);
            }
        }

        SharedPreferences.Editor preferences_editor = getSharedPreferences().edit();
        preferences_editor.putBoolean(KEY_MODIFY, true);
        preferences_editor.apply();
    }

    /**
     * Creates a single-pick sheet of kind 0 under entry id, then one pick row per match.
     */
    public void addTotoSingleSheet(int id, ArrayList<TotoResultKind> result) {
        SQLiteDatabase db = m_helper.getWritableDatabase();

        ContentValues values = new ContentValues();
        values.put(COLUMN_ID, id);
        values.put(COLUMN_SHEET_KIND, 0);
        db.insert(SHEET_TABLE_NAME, null, values);

        int sheet_id;
        // The new sheet's id comes from sqlite_sequence; if none is found, the pick rows are
        // skipped and the sheet stays empty.
        Cursor c = db.query(SQLITE_SEQUENCE_TABLE_NAME, new String[] { COLUMN_SEQ },
                COLUMN_NAME + " = '" + SHEET_TABLE_NAME + "'", null, null, null, null);
        if(c.moveToNext()) {
            sheet_id = c.getInt(c.getColumnIndexOrThrow(COLUMN_SEQ));
        } else {
            sheet_id = -1;
        }
        c.close();

        if(sheet_id >= 0) {
            // Pick codes differ from result codes: away win 1, draw 2, and 0 for home win or any
            // other value, which getSingleRecord reads back as a home win.
            for (TotoResultKind kind : result) {
                int type;
                switch (kind) {
                    case AWAY_WIN:
                        type = 1;
                        break;
                    case DRAW:
                        type = 2;
                        break;
                    default:
                        type = 0;
                        break;
                }
                values = new ContentValues();
                values.put(COLUMN_SHEET_ID, sheet_id);
                values.put(COLUMN_RESULT, type);
                db.insert(TOTO_SINGLE_TABLE_NAME, null, values);
            }
        }

        SharedPreferences.Editor preferences_editor = getSharedPreferences().edit();
        preferences_editor.putBoolean(KEY_MODIFY, true);
        preferences_editor.apply();
    }

    /**
     * Overwrites the picks of an existing sheet; the sheet row and its kind are not touched.
     */
    public void setTotoSingleSheet(int sheet_id, ArrayList<TotoResultKind> result) {
        SQLiteDatabase db = m_helper.getWritableDatabase();

        db.delete(TOTO_SINGLE_TABLE_NAME, COLUMN_SHEET_ID + " = " + sheet_id, null);

        for(TotoResultKind kind : result) {
            int type;
            switch(kind) {
                case AWAY_WIN : type = 1; break;
                case DRAW : type = 2; break;
                default : type = 0; break;
            }
            ContentValues values = new ContentValues();
            values.put(COLUMN_SHEET_ID, sheet_id);
            values.put(COLUMN_RESULT, type);
            db.insert(TOTO_SINGLE_TABLE_NAME, null, values);
        }

        SharedPreferences.Editor preferences_editor = getSharedPreferences().edit();
        preferences_editor.putBoolean(KEY_MODIFY, true);
        preferences_editor.apply();
    }

    /**
     * Creates a multi-pick sheet of kind 1 and stores, per match, three 0 or 1 marks taken from
     * hasWinner.
     */
    public void addTotoMultiSheet(int id, ArrayList<TotoMultiRec> rec) {
        SQLiteDatabase db = m_helper.getWritableDatabase();

        ContentValues values = new ContentValues();
        values.put(COLUMN_ID, id);
        values.put(COLUMN_SHEET_KIND, 1);
        db.insert(SHEET_TABLE_NAME, null, values);

        int sheet_id;
        Cursor c = db.query(SQLITE_SEQUENCE_TABLE_NAME, new String[] { COLUMN_SEQ },
                COLUMN_NAME + " = '" + SHEET_TABLE_NAME + "'", null, null, null, null);
        if(c.moveToNext()) {
            sheet_id = c.getInt(c.getColumnIndexOrThrow(COLUMN_SEQ));
        } else {
            sheet_id = -1;
        }
        c.close();

        if(sheet_id >= 0) {
            for (TotoMultiRec items : rec) {
                values = new ContentValues();
                values.put(COLUMN_SHEET_ID, sheet_id);
                values.put(COLUMN_HOME_WIN, items.hasWinner(TotoResultKind.HOME_WIN) ? 1 : 0);
                values.put(COLUMN_AWAY_WIN, items.hasWinner(TotoResultKind.AWAY_WIN) ? 1 : 0);
                values.put(COLUMN_DRAW, items.hasWinner(TotoResultKind.DRAW) ? 1 : 0);
                db.insert(TOTO_MULTI_TABLE_NAME, null, values);
            }
        }

        SharedPreferences.Editor preferences_editor = getSharedPreferences().edit();
        preferences_editor.putBoolean(KEY_MODIFY, true);
        preferences_editor.apply();
    }

    /**
     * Overwrites the marks of an existing multi sheet, one row per item of rec.
     */
    public void setTotoMultiSheet(int sheet_id, ArrayList<TotoMultiRec> rec) {
        SQLiteDatabase db = m_helper.getWritableDatabase();

        db.delete(TOTO_MULTI_TABLE_NAME, COLUMN_SHEET_ID + " = " + sheet_id, null);

        for(TotoMultiRec items : rec) {
            ContentValues values = new ContentValues();
            values.put(COLUMN_SHEET_ID, sheet_id);
            values.put(COLUMN_HOME_WIN, items.hasWinner(TotoResultKind.HOME_WIN) ? 1 : 0);
            values.put(COLUMN_AWAY_WIN, items.hasWinner(TotoResultKind.AWAY_WIN) ? 1 : 0);
            values.put(COLUMN_DRAW, items.hasWinner(TotoResultKind.DRAW) ? 1 : 0);
            db.insert(TOTO_MULTI_TABLE_NAME, null, values);
        }

        SharedPreferences.Editor preferences_editor = getSharedPreferences().edit();
        preferences_editor.putBoolean(KEY_MODIFY, true);
        preferences_editor.apply();
    }

    /**
     * Goal sheets use the same sheet table and kind numbers as toto sheets; they are read as goal
     * sheets through getTotoSheet(TotoGoalData).
     */
    public void addGoalSingleSheet(int id, ArrayList<TotoGoalResultKind> result) {
        SQLiteDatabase db = m_helper.getWritableDatabase();

        ContentValues values = new ContentValues();
        values.put(COLUMN_ID, id);
        values.put(COLUMN_SHEET_KIND, 0);
        db.insert(SHEET_TABLE_NAME, null, values);

        int sheet_id;
        Cursor c = db.query(SQLITE_SEQUENCE_TABLE_NAME, new String[] { COLUMN_SEQ },
                COLUMN_NAME + " = '" + SHEET_TABLE_NAME + "'", null, null, null, null);
        if(c.moveToNext()) {
            sheet_id = c.getInt(c.getColumnIndexOrThrow(COLUMN_SEQ));
        } else {
            sheet_id = -1;
        }
        c.close();

        if(sheet_id >= 0) {
            for (TotoGoalResultKind kind : result) {
                int type;
                // Goal pick codes: one, two or three goals as 1 to 3; no goal and any other value
                // as 0, read back as no goal.
                switch (kind) {
                    case GOAL_1 : type = 1; break;
                    case GOAL_2 : type = 2; break;
                    case GOAL_3 : type = 3; break;
                    default : type = 0; break;
                }
                values = new ContentValues();
                values.put(COLUMN_SHEET_ID, sheet_id);
                values.put(COLUMN_RESULT, type);
                db.insert(GOAL_SINGLE_TABLE_NAME, null, values);
            }
        }

        SharedPreferences.Editor preferences_editor = getSharedPreferences().edit();
        preferences_editor.putBoolean(KEY_MODIFY, true);
        preferences_editor.apply();
    }

    /**
     * Overwrites the goal picks of an existing sheet with the same codes as addGoalSingleSheet.
     */
    public void setGoalSingleSheet(int sheet_id, ArrayList<TotoGoalResultKind> result) {
        SQLiteDatabase db = m_helper.getWritableDatabase();

        db.delete(GOAL_SINGLE_TABLE_NAME, COLUMN_SHEET_ID + " = " + sheet_id, null);

        for(TotoGoalResultKind kind : result) {
            int type;
            switch(kind) {
                case GOAL_1 : type = 1; break;
                case GOAL_2 : type = 2; break;
                case GOAL_3 : type = 3; break;
                default : type = 0; break;
            }
            ContentValues values = new ContentValues();
            values.put(COLUMN_SHEET_ID, sheet_id);
            values.put(COLUMN_RESULT, type);
            db.insert(GOAL_SINGLE_TABLE_NAME, null, values);
        }

        SharedPreferences.Editor preferences_editor = getSharedPreferences().edit();
        preferences_editor.putBoolean(KEY_MODIFY, true);
        preferences_editor.apply();
    }

    /**
     * Creates a goal multi sheet of kind 1 with four marks per team, for none to three goals.
     */
    public void addGoalMultiSheet(int id, ArrayList<TotoGoalMultiRec> rec) {
        SQLiteDatabase db = m_helper.getWritableDatabase();

        ContentValues values = new ContentValues();
        values.put(COLUMN_ID, id);
        values.put(COLUMN_SHEET_KIND, 1);
        db.insert(SHEET_TABLE_NAME, null, values);

        int sheet_id;
        Cursor c = db.query(SQLITE_SEQUENCE_TABLE_NAME, new String[] { COLUMN_SEQ },
                COLUMN_NAME + " = '" + SHEET_TABLE_NAME + "'", null, null, null, null);
        if(c.moveToNext()) {
            sheet_id = c.getInt(c.getColumnIndexOrThrow(COLUMN_SEQ));
        } else {
            sheet_id = -1;
        }
        c.close();

        if(sheet_id >= 0) {
            for (TotoGoalMultiRec items : rec) {
                values = new ContentValues();
                values.put(COLUMN_SHEET_ID, sheet_id);
                values.put(COLUMN_0GOAL, items.hasWinner(TotoGoalResultKind.GOAL_NONE) ? 1 : 0);
                values.put(COLUMN_1GOAL, items.hasWinner(TotoGoalResultKind.GOAL_1) ? 1 : 0);
                values.put(COLUMN_2GOAL, items.hasWinner(TotoGoalResultKind.GOAL_2) ? 1 : 0);
                values.put(COLUMN_3GOAL, items.hasWinner(TotoGoalResultKind.GOAL_3) ? 1 : 0);
                db.insert(GOAL_MULTI_TABLE_NAME, null, values);
            }
        }

        SharedPreferences.Editor preferences_editor = getSharedPreferences().edit();
        preferences_editor.putBoolean(KEY_MODIFY, true);
        preferences_editor.apply();
    }

    /**
     * Overwrites the four marks per team of an existing goal multi sheet.
     */
    public void setGoalMultiSheet(int sheet_id, ArrayList<TotoGoalMultiRec> rec) {
        SQLiteDatabase db = m_helper.getWritableDatabase();

        db.delete(GOAL_MULTI_TABLE_NAME, COLUMN_SHEET_ID + " = " + sheet_id, null);

        for(TotoGoalMultiRec items : rec) {
            ContentValues values = new ContentValues();
            values.put(COLUMN_SHEET_ID, sheet_id);
            values.put(COLUMN_0GOAL, items.hasWinner(TotoGoalResultKind.GOAL_NONE) ? 1 : 0);
            values.put(COLUMN_1GOAL, items.hasWinner(TotoGoalResultKind.GOAL_1) ? 1 : 0);
            values.put(COLUMN_2GOAL, items.hasWinner(TotoGoalResultKind.GOAL_2) ? 1 : 0);
            values.put(COLUMN_3GOAL, items.hasWinner(TotoGoalResultKind.GOAL_3) ? 1 : 0);
            db.insert(GOAL_MULTI_TABLE_NAME, null, values);
        }

        SharedPreferences.Editor preferences_editor = getSharedPreferences().edit();
        preferences_editor.putBoolean(KEY_MODIFY, true);
        preferences_editor.apply();
    }

    /**
     * Removes the sheet row by its sheet id, so the getTotoSheet overloads no longer list it.
     */
    public void delSheet(int sheet_id) {
        SQLiteDatabase db = m_helper.getWritableDatabase();

        db.delete(SHEET_TABLE_NAME, COLUMN_SHEET_ID + " = " + sheet_id, null);

        SharedPreferences.Editor preferences_editor = getSharedPreferences().edit();
        preferences_editor.putBoolean(KEY_MODIFY, true);
        preferences_editor.apply();
    }

    /**
     * Replaces the whole team name table inside one transaction; an exception rolls the delete and
     * inserts back and keeps the update time as it was.
     */
    public void setTeamname(Calendar time, ArrayList<Teamname> teamnames) {
        SQLiteDatabase db = m_helper.getWritableDatabase();
        db.beginTransaction();
        try {
            db.delete(TEAMNAME_TABLE_NAME, null, null);
            String sql = "insert into " + TEAMNAME_TABLE_NAME + "(" + COLUMN_LONG_NAME + ", "
                    + COLUMN_SHORT_NAME + ") values(?, ?)";
            // One compiled statement is rebound for each name pair.
            SQLiteStatement statement = db.compileStatement(sql);
            // Duplicate long names are all inserted; getShortTeamName then returns whichever
            // matching row the query yields first.
            for(Teamname item : teamnames) {
                statement.bindString(1, item.getLongName());
                statement.bindString(2, item.getShortName());
                statement.execute();
            }
            statement.close();
            db.setTransactionSuccessful();
        } catch (Exception e) {
            return;
        } finally {
            db.endTransaction();
        }
        SharedPreferences.Editor preferences_editor = getSharedPreferences().edit();
        preferences_editor.putLong(KEY_UPDATE_TIME, time.getTimeInMillis());
        preferences_editor.apply();
    }

    /**
     * Records the file to use next. A content URI on API 19 and up is checked against the app's
     * persisted URI permissions; when none covers it, the file goes into the temporary slot and
     * the saved name stays as it was. Any other file becomes the saved name and clears the
     * temporary slot. The modified flag is cleared in every case.
     */
    public void setFile(FileContract file) {
        if(Build.VERSION.SDK_INT >= 19 && file.getUri().getScheme() != null
                && file.getUri().getScheme().equals("content")) {
            List<UriPermission> permissions = m_context.getContentResolver()
                    .getPersistedUriPermissions();
            // From API 21 a permission on any URI for which FileContract.isParent returns true
            // covers the file; below that only a URI that FileContract.equals matches does.
            if(Build.VERSION.SDK_INT >= 21) {
                Uri parent;
                boolean is_parent = false;
                for(UriPermission permission : permissions) {
                    parent = permission.getUri();
                    if(FileContract.isParent(m_context, parent, file.getUri())) {
                        is_parent = true;
                        break;
                    }
                }
                if (!is_parent) {
                    SharedPreferences.Editor preferences_editor = getSharedPreferences().edit();
                    // The temporary name wins in getFile until clearTmp or clear empties it.
                    preferences_editor.putString(KEY_TMP_FNAME, file.toString());
                    preferences_editor.putBoolean(KEY_MODIFY, false);
                    preferences_editor.apply();
                    return;
                }
            } else {
                boolean is_parent = false;
                for(UriPermission permission : permissions) {
                    Uri parent = permission.getUri();
                    if(FileContract.equals(m_context, parent, file.getUri())) {
                        is_parent = true;
                        break;
                    }
                }
                if (!is_parent) {
                    SharedPreferences.Editor preferences_editor = getSharedPreferences().edit();
                    preferences_editor.putString(KEY_TMP_FNAME, file.toString());
                    preferences_editor.putBoolean(KEY_MODIFY, false);
                    preferences_editor.apply();
                    return;
                }
            }
        }

        // Non-content URIs, API levels below 19 and covered content URIs all end up here.
        SharedPreferences.Editor preferences_editor = getSharedPreferences().edit();
        preferences_editor.putString(KEY_TMP_FNAME, "");
        preferences_editor.putString(KEY_FNAME, file.toString());
        preferences_editor.putBoolean(KEY_MODIFY, false);
        preferences_editor.apply();
    }

    @Override
    public void setMessage(int state_no, int arg1, int arg2, Serializable obj) {
        SharedPreferences preferences = getSharedPreferences();
        if(preferences.getInt(KEY_STATE_NO, 0) != state_no) {
            return;
        }

        SharedPreferences.Editor preferences_editor = preferences.edit();
        preferences_editor.putInt(KEY_MESSAGE_ARG1, arg1);
        preferences_editor.putInt(KEY_MESSAGE_ARG2, arg2);
        String message = Util.SerializableToBase64(obj);
        preferences_editor.putString(KEY_MESSAGE_OBJ, message);
        preferences_editor.putBoolean(KEY_HAS_MESSAGE, true);
        preferences_editor.apply();
    }

    @Override
    public void cancel(int state_no) {
        SharedPreferences preferences = getSharedPreferences();
        if(preferences.getInt(KEY_STATE_NO, 0) != state_no) {
            return;
        }

        SharedPreferences.Editor preferences_editor = preferences.edit();
        preferences_editor.putBoolean(KEY_IS_CANCELED, true);
        preferences_editor.apply();
    }

    @Override
    public void setErrorMessage(int state_no, String message) {
        SharedPreferences preferences = getSharedPreferences();
        if(preferences.getInt(KEY_STATE_NO, 0) != state_no) {
            return;
        }

        SharedPreferences.Editor preferences_editor = preferences.edit();
        preferences_editor.putBoolean(KEY_ERROR, true);
        preferences_editor.putString(KEY_ERROR_MESSAGE, message);
        preferences_editor.apply();
    }

    /**
     * Walks the linked list from the head, one query per entry, building a typed object for each
     * row by its kind. An unknown kind adds null so list indexes still match list positions, which
     * insertTotoData relies on; a next id with no row ends the walk.
     */
    public ArrayList<TotoData> getTotoData() {
        ArrayList<TotoData> data_list = new ArrayList<>();
        int pos = getSharedPreferences().getInt(KEY_START_ID, -1);
        SQLiteDatabase db = m_helper.getReadableDatabase();
        // -1 marks both an empty list and the end of a list.
        while(pos != -1) {
            Cursor c = db.query(TOTO_TABLE_NAME, new String[] {
                    COLUMN_ID, COLUMN_KIND, COLUMN_NEXT_ID },
                    COLUMN_ID + " = " + pos, null, null, null, null);
            TotoData data;
            if(c.moveToNext()) {
                int id = c.getInt(c.getColumnIndexOrThrow(COLUMN_ID));
                int kind = c.getInt(c.getColumnIndexOrThrow(COLUMN_KIND));
                // The next id is read before the object is built, so the loop advances even when
                // the kind is unknown.
                pos = c.getInt(c.getColumnIndexOrThrow(COLUMN_NEXT_ID));
                switch(kind) {
                    case Toto.KIND : data = new Toto(this, id); break;
                    case TotoGoal.KIND : data = new TotoGoal(this, id); break;
                    case MiniTotoA.KIND : data = new MiniTotoA(this, id); break;
                    case MiniTotoB.KIND : data = new MiniTotoB(this, id); break;
                    case TotoGoal3.KIND : data = new TotoGoal3(this, id); break;
                    case TotoGoal2.KIND : data = new TotoGoal2(this, id); break;
                    case Toto5.KIND : data = new Toto5(this, id); break;
                    case TotoBig.KIND : data = new TotoBig(this, id); break;
                    case TotoBig1000.KIND : data = new TotoBig1000(this, id); break;
                    case TotoMiniBig.KIND : data = new TotoMiniBig(this, id); break;
                    case Toto100Big.KIND : data = new Toto100Big(this, id); break;
                    default :
                        data = null;
                        break;
                }
                data_list.add(data);
            } else {
                pos = -1;
            }
            c.close();
        }
        return data_list;
    }

    /**
     * id is a row id. Returns null when no row has that id or its kind is unknown.
     */
    public TotoData getTotoData(int id) {
        SQLiteDatabase db = m_helper.getReadableDatabase();
        TotoData data;
        Cursor c = db.query(TOTO_TABLE_NAME, new String[] {
                COLUMN_ID, COLUMN_KIND, COLUMN_NEXT_ID },
                COLUMN_ID + " = " + id, null, null, null, null);
        if(c.moveToNext()) {
            int kind = c.getInt(c.getColumnIndexOrThrow(COLUMN_KIND));
            switch(kind) {
                case Toto.KIND : data = new Toto(this, id); break;
                case TotoGoal.KIND : data = new TotoGoal(this, id); break;
                case MiniTotoA.KIND : data = new MiniTotoA(this, id); break;
                case MiniTotoB.KIND : data = new MiniTotoB(this, id); break;
                case TotoGoal3.KIND : data = new TotoGoal3(this, id); break;
                case TotoGoal2.KIND : data = new TotoGoal2(this, id); break;
                case Toto5.KIND : data = new Toto5(this, id); break;
                case TotoBig.KIND : data = new TotoBig(this, id); break;
                case TotoBig1000.KIND : data = new TotoBig1000(this, id); break;
                case TotoMiniBig.KIND : data = new TotoMiniBig(this, id); break;
                case Toto100Big.KIND : data = new Toto100Big(this, id); break;
                default :
                    data = null;
                    break;
            }
        } else {
            data = null;
        }
        c.close();
        return data;
    }

    /**
     * Returns an empty string when no row has the id.
     */
    public String getRound(int id) {
        SQLiteDatabase db = m_helper.getReadableDatabase();
        String round;
        Cursor c = db.query(TOTO_TABLE_NAME, new String[] { COLUMN_ROUND },
                COLUMN_ID + " = " + id, null, null, null, null);
        if(c.moveToNext()) {
            round = c.getString(c.getColumnIndexOrThrow(COLUMN_ROUND));
        } else {
            round = "";
        }
        c.close();
        return round;
    }

    /**
     * Returns 0 when no row has the id.
     */
    public int getGrade(int id) {
        SQLiteDatabase db = m_helper.getReadableDatabase();
        int grade;
        Cursor c = db.query(TOTO_TABLE_NAME, new String[] { COLUMN_GRADE },
                COLUMN_ID + " = " + id, null, null, null, null);
        if(c.moveToNext()) {
            grade = c.getInt(c.getColumnIndexOrThrow(COLUMN_GRADE));
        } else {
            grade = 0;
        }
        c.close();
        return grade;
    }

    /**
     * Returns the home names of entry id in query order, or an empty list when it has none;
     * getAwayName runs the same query on the away column.
     */
    public ArrayList<String> getHomeName(int id) {
        SQLiteDatabase db = m_helper.getReadableDatabase();
        ArrayList<String> home;
        home = new ArrayList<>();
        Cursor c = db.query(TOTO_NAME_TABLE_NAME, new String[] { COLUMN_HOME_NAME },
                COLUMN_ID + " = " + id, null, null, null, null);
        while(c.moveToNext()) {
            home.add(c.getString(c.getColumnIndexOrThrow(COLUMN_HOME_NAME)));
        }
        c.close();
        return home;
    }
    
    /**
     * Returns the away names of entry id in query order, or an empty list when it has none.
     */
    public ArrayList<String> getAwayName(int id) {
        SQLiteDatabase db = m_helper.getReadableDatabase();
        ArrayList<String> away;
        away = new ArrayList<>();
        Cursor c = db.query(TOTO_NAME_TABLE_NAME, new String[] { COLUMN_AWAY_NAME },
                COLUMN_ID + " = " + id, null, null, null, null);
        while(c.moveToNext()) {
            away.add(c.getString(c.getColumnIndexOrThrow(COLUMN_AWAY_NAME)));
        }
        c.close();
        return away;
    }

    /**
     * Returns the team names of a goal entry in query order, or an empty list when it has none.
     */
    public ArrayList<String> getTeamName(int id) {
        SQLiteDatabase db = m_helper.getReadableDatabase();
        ArrayList<String> name;
        name = new ArrayList<>();
        Cursor c = db.query(GOAL_NAME_TABLE_NAME, new String[] { COLUMN_NAME },
                COLUMN_ID + " = " + id, null, null, null, null);
        while(c.moveToNext()) {
            name.add(c.getString(c.getColumnIndexOrThrow(COLUMN_NAME)));
        }
        c.close();
        return name;
    }
    
    /**
     * Builds a TotoResult sized by the entry's match and kin counts, fills outcomes by row
     * position, then the flag from the entry's row, and the amounts only when that flag is
     * decision.
     */
    public TotoResult getTotoResult(TotoBattleData data) {
        TotoResult result = new TotoResult(data.getMatchNum(), data.getKinNum());
        SQLiteDatabase db = m_helper.getReadableDatabase();
        Cursor c = db.query(RESULT_TABLE_NAME, new String[] { COLUMN_RESULT },
                COLUMN_ID + " = " + data.getId(), null, null, null, null);
        int pos = 0;
        while(c.moveToNext()) {
            // An unknown code leaves that position as TotoResult set it, but pos still advances so
            // later rows keep their places.
            switch(c.getInt(c.getColumnIndexOrThrow(COLUMN_RESULT))) {
                case 1: result.setResult(pos, TotoResultKind.HOME_WIN); break;
                case 2: result.setResult(pos, TotoResultKind.AWAY_WIN); break;
                case 3: result.setResult(pos, TotoResultKind.DRAW); break;
                case 4: result.setResult(pos, TotoResultKind.GAME_STOP); break;
                case 0: result.setResult(pos, TotoResultKind.GAME_NONE); break;
            }
            ++pos;
        }
        c.close();
        c = db.query(TOTO_TABLE_NAME, new String[] { COLUMN_RESULT_FLAG },
                COLUMN_ID + " = " + data.getId(), null, null, null, null);
        // A missing entry row or unknown flag leaves the kin flag as the TotoResult constructor
        // set it.
        if(c.moveToNext()) {
            switch(c.getInt(c.getColumnIndexOrThrow(COLUMN_RESULT_FLAG))) {
                case 1: result.setKinFlag(KinFlagKind.DECISION); break;
                case 2: result.setKinFlag(KinFlagKind.REPAYMENT); break;
                case 0: result.setKinFlag(KinFlagKind.UNSETTLED); break;
            }
        }
        c.close();
        // Amounts fill positions 0, 1, and so on in query order.
        if(result.getKinFlag() == KinFlagKind.DECISION) {
            c = db.query(RESULT_MONEY_TABLE_NAME, new String[] { COLUMN_MONEY },
                    COLUMN_ID + " = " + data.getId(), null, null, null, null);
            pos = 0;
            while(c.moveToNext()) {
                result.setKin(pos, c.getInt(c.getColumnIndexOrThrow(COLUMN_MONEY)));
                ++pos;
            }
            c.close();
        }

        return result;
    }

    /**
     * Same reading steps as getTotoResult with goal codes, sized by the entry's team count.
     */
    public TotoGoalResult getGoalResult(TotoGoalData data) {
        TotoGoalResult result = new TotoGoalResult(data.getTeamNum());
        SQLiteDatabase db = m_helper.getReadableDatabase();
        Cursor c = db.query(RESULT_TABLE_NAME, new String[] { COLUMN_RESULT },
                COLUMN_ID + " = " + data.getId(), null, null, null, null);
        int pos = 0;
        while(c.moveToNext()) {
            switch(c.getInt(c.getColumnIndexOrThrow(COLUMN_RESULT))) {
                case 1 : result.setResult(pos, TotoGoalResultKind.GOAL_NONE); break;
                case 2 : result.setResult(pos, TotoGoalResultKind.GOAL_1); break;
                case 3 : result.setResult(pos, TotoGoalResultKind.GOAL_2); break;
                case 4 : result.setResult(pos, TotoGoalResultKind.GOAL_3); break;
                case 5 : result.setResult(pos, TotoGoalResultKind.GAME_STOP); break;
                case 0 : result.setResult(pos, TotoGoalResultKind.GAME_NONE); break;
            }
            ++pos;
        }
        c.close();
        c = db.query(TOTO_TABLE_NAME, new String[] { COLUMN_RESULT_FLAG },
                COLUMN_ID + " = " + data.getId(), null, null, null, null);
        if(c.moveToNext()) {
            switch(c.getInt(c.getColumnIndexOrThrow(COLUMN_RESULT_FLAG))) {
                case 1: result.setKinFlag(KinFlagKind.DECISION); break;
                case 2: result.setKinFlag(KinFlagKind.REPAYMENT); break;
                case 0: result.setKinFlag(KinFlagKind.UNSETTLED); break;
            }
        }
        c.close();
        if(result.getKinFlag() == KinFlagKind.DECISION) {
            c = db.query(RESULT_MONEY_TABLE_NAME, new String[] { COLUMN_MONEY },
                    COLUMN_ID + " = " + data.getId(), null, null, null, null);
            pos = 0;
            while(c.moveToNext()) {
                result.setKin(pos, c.getInt(c.getColumnIndexOrThrow(COLUMN_MONEY)));
                ++pos;
            }
            c.close();
        }

        return result;
    }

    /**
     * Lists the sheets of an entry as TotoSingle or TotoMulti by sheet_kind; a kind other than 0
     * or 1 adds null.
     */
    public ArrayList<TotoSheet> getTotoSheet(TotoBattleData data) {
        ArrayList<TotoSheet> sheet_list = new ArrayList<>();
        SQLiteDatabase db = m_helper.getReadableDatabase();
        Cursor c = db.query(SHEET_TABLE_NAME, new String[] { COLUMN_SHEET_ID, COLUMN_SHEET_KIND },
                COLUMN_ID + " = " + data.getId(), null, null, null, null);
        while(c.moveToNext()) {
            int sheet_id = c.getInt(c.getColumnIndexOrThrow(COLUMN_SHEET_ID));
            int kind = c.getInt(c.getColumnIndexOrThrow(COLUMN_SHEET_KIND));
            TotoSheet sheet;
            switch(kind) {
                case 0 : sheet = new TotoSingle(this, sheet_id); break;
                case 1 : sheet = new TotoMulti(this, sheet_id); break;
                default : sheet = null; break;
            }
            sheet_list.add(sheet);
        }
        c.close();
        return sheet_list;
    }

    /**
     * Codes outside 0 to 2 are skipped, so the list can be shorter than the number of stored rows.
     */
    public ArrayList<TotoResultKind> getSingleRecord(int sheet_id) {
        ArrayList<TotoResultKind> rec_list = new ArrayList<>();
        SQLiteDatabase db = m_helper.getReadableDatabase();
        Cursor c = db.query(TOTO_SINGLE_TABLE_NAME, new String[] { COLUMN_RESULT },
                COLUMN_SHEET_ID + " = " + sheet_id, null, null, null, null);
        while(c.moveToNext()) {
            int type = c.getInt(c.getColumnIndexOrThrow(COLUMN_RESULT));
            switch(type) {
                case 0 : rec_list.add(TotoResultKind.HOME_WIN); break;
                case 1 : rec_list.add(TotoResultKind.AWAY_WIN); break;
                case 2 : rec_list.add(TotoResultKind.DRAW); break;
            }
        }
        c.close();
        return rec_list;
    }

    public ArrayList<TotoMultiRec> getMultiRecord(int sheet_id) {
        ArrayList<TotoMultiRec> rec_list = new ArrayList<>();
        SQLiteDatabase db = m_helper.getReadableDatabase();
        Cursor c = db.query(TOTO_MULTI_TABLE_NAME, new String[]
                        { COLUMN_HOME_WIN, COLUMN_AWAY_WIN, COLUMN_DRAW },
                COLUMN_SHEET_ID + " = " + sheet_id, null, null, null, null);
        while(c.moveToNext()) {
            int home_win = c.getInt(c.getColumnIndexOrThrow(COLUMN_HOME_WIN));
            int away_win = c.getInt(c.getColumnIndexOrThrow(COLUMN_AWAY_WIN));
            int draw = c.getInt(c.getColumnIndexOrThrow(COLUMN_DRAW));
            // TotoMultiRec takes home, draw, away, unlike the home, away, draw column order; a
            // mark counts only when stored as exactly 1.
            rec_list.add(new TotoMultiRec(home_win == 1, draw == 1, away_win == 1));
        }
        c.close();
        return rec_list;
    }

    /**
     * Goal entries share the sheet table; kind 0 becomes TotoGoalSingle, 1 TotoGoalMulti, and any
     * other kind null.
     */
    public ArrayList<TotoGoalSheet> getTotoSheet(TotoGoalData data) {
        ArrayList<TotoGoalSheet> sheet_list = new ArrayList<>();
        SQLiteDatabase db = m_helper.getReadableDatabase();
        Cursor c = db.query(SHEET_TABLE_NAME, new String[] { COLUMN_SHEET_ID, COLUMN_SHEET_KIND },
                COLUMN_ID + " = " + data.getId(), null, null, null, null);
        while(c.moveToNext()) {
            int sheet_id = c.getInt(c.getColumnIndexOrThrow(COLUMN_SHEET_ID));
            int kind = c.getInt(c.getColumnIndexOrThrow(COLUMN_SHEET_KIND));
            TotoGoalSheet sheet;
            switch(kind) {
                case 0 : sheet = new TotoGoalSingle(this, sheet_id); break;
                case 1 : sheet = new TotoGoalMulti(this, sheet_id); break;
                default : sheet = null; break;
            }
            sheet_list.add(sheet);
        }
        c.close();
        return sheet_list;
    }

    /**
     * Codes outside 0 to 3 are skipped, so the list can be shorter than the stored rows.
     */
    public ArrayList<TotoGoalResultKind> getGoalSingleRecord(int sheet_id) {
        ArrayList<TotoGoalResultKind> rec_list = new ArrayList<>();
        SQLiteDatabase db = m_helper.getReadableDatabase();
        Cursor c = db.query(GOAL_SINGLE_TABLE_NAME, new String[] { COLUMN_RESULT },
                COLUMN_SHEET_ID + " = " + sheet_id, null, null, null, null);
        while(c.moveToNext()) {
            int type = c.getInt(c.getColumnIndexOrThrow(COLUMN_RESULT));
            switch(type) {
                case 0 : rec_list.add(TotoGoalResultKind.GOAL_NONE); break;
                case 1 : rec_list.add(TotoGoalResultKind.GOAL_1); break;
                case 2 : rec_list.add(TotoGoalResultKind.GOAL_2); break;
                case 3 : rec_list.add(TotoGoalResultKind.GOAL_3); break;
            }
        }
        c.close();
        return rec_list;
    }

    public ArrayList<TotoGoalMultiRec> getGoalMultiRecord(int sheet_id) {
        ArrayList<TotoGoalMultiRec> rec_list = new ArrayList<>();
        SQLiteDatabase db = m_helper.getReadableDatabase();
        Cursor c = db.query(GOAL_MULTI_TABLE_NAME, new String[]
                        { COLUMN_0GOAL, COLUMN_1GOAL, COLUMN_2GOAL, COLUMN_3GOAL },
                COLUMN_SHEET_ID + " = " + sheet_id, null, null, null, null);
        while(c.moveToNext()) {
            int goal_none = c.getInt(c.getColumnIndexOrThrow(COLUMN_0GOAL));
            int goal_1 = c.getInt(c.getColumnIndexOrThrow(COLUMN_1GOAL));
            int goal_2 = c.getInt(c.getColumnIndexOrThrow(COLUMN_2GOAL));
            int goal_3 = c.getInt(c.getColumnIndexOrThrow(COLUMN_3GOAL));
            // Marks are passed in goal count order, none, one, two, three; only a stored 1 counts.
            rec_list.add(new TotoGoalMultiRec(goal_none == 1, goal_1 == 1, goal_2 == 1, goal_3 == 1));
        }
        c.close();
        return rec_list;
    }

    /**
     * Returns null until setTeamname has committed once; contains tells an unset time from a
     * stored one, so the -1 default is not reached.
     */
    public Calendar getUpdateTime() {
        SharedPreferences preferences = getSharedPreferences();
        Calendar cal;
        if(preferences.contains(KEY_UPDATE_TIME)) {
            long time = preferences.getLong(KEY_UPDATE_TIME, -1);
            cal = Calendar.getInstance();
            cal.setTimeInMillis(time);
        } else {
            cal = null;
        }

        return cal;
    }

    /**
     * Looks up the short form of a long name with a bound argument, returning null when no row
     * matches. String.valueOf turns a null name into the text null, which is then matched
     * literally.
     */
    public String getShortTeamName(String long_team_name) {
        SQLiteDatabase db = m_helper.getReadableDatabase();
        String short_name;
        Cursor c = db.query(TEAMNAME_TABLE_NAME, new String[] { COLUMN_SHORT_NAME },
                COLUMN_LONG_NAME + " = ?", new String[] { String.valueOf(long_team_name) },
                null, null, null);
        if(c.moveToNext()) {
            short_name = c.getString(c.getColumnIndexOrThrow(COLUMN_SHORT_NAME));
        } else {
            short_name = null;
        }
        c.close();
        return short_name;
    }

    /**
     * Tries the temporary name first, then the saved one; returns null when both are empty.
     */
    public FileContract getFile() {
        FileContract result = null;
        SharedPreferences preferences = getSharedPreferences();
        String fname = preferences.getString(KEY_TMP_FNAME, "");
        if(fname.isEmpty()) {
            fname = preferences.getString(KEY_FNAME, "");
        }
        if(!fname.isEmpty()) {
            result = FileContract.getInstance(m_context, Uri.parse(fname));
        }
        return result;
    }

    /**
     * False on a fresh install before any edit.
     */
    public boolean isModify() {
        return getSharedPreferences().getBoolean(KEY_MODIFY, false);
    }

    @Override
    public boolean hasMessage(int state_no) {
        SharedPreferences preferences = getSharedPreferences();
        if(preferences.getInt(KEY_STATE_NO, 0) != state_no) {
            return false;
        }

        return preferences.getBoolean(KEY_HAS_MESSAGE, false);
    }

    @Override
    public int getArg1(int state_no) {
        SharedPreferences preferences = getSharedPreferences();
        if(preferences.getInt(KEY_STATE_NO, 0) != state_no) {
            return 0;
        }

        return preferences.getInt(KEY_MESSAGE_ARG1, 0);
    }

    @Override
    public int getArg2(int state_no) {
        SharedPreferences preferences = getSharedPreferences();
        if(preferences.getInt(KEY_STATE_NO, 0) != state_no) {
            return 0;
        }

        return preferences.getInt(KEY_MESSAGE_ARG2, 0);
    }


    @Override
    public Serializable getObj(int state_no) {
        SharedPreferences preferences = getSharedPreferences();
        if(preferences.getInt(KEY_STATE_NO, 0) != state_no) {
            return "";
        }

        return Util.SerializableFromBase64(preferences.getString(KEY_MESSAGE_OBJ, ""));
    }

    @Override
    public boolean isCanceled(int state_no) {
        SharedPreferences preferences = getSharedPreferences();
        if(preferences.getInt(KEY_STATE_NO, 0) != state_no) {
            return false;
        }

        return preferences.getBoolean(KEY_IS_CANCELED, false);
    }

    @Override
    public boolean isError(int state_no) {
        SharedPreferences preferences = getSharedPreferences();
        if(preferences.getInt(KEY_STATE_NO, 0) != state_no) { return false; }

        return preferences.getBoolean(KEY_ERROR, false);
    }

    @Override
    public String getErrorMessage(int state_no) {
        SharedPreferences preferences = getSharedPreferences();
        if(preferences.getInt(KEY_STATE_NO, 0) != state_no) { return ""; }

        return preferences.getString(KEY_ERROR_MESSAGE, "");
    }


    /**
     * All state lives in the app's default preferences; apply updates the in-memory copy at once,
     * so a read right after an edit, as in moveTotoData, sees the new value.
     */
    private SharedPreferences getSharedPreferences() {
        return PreferenceManager.getDefaultSharedPreferences(m_context);
    }
}
