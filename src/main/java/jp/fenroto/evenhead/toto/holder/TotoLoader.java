/*
 * Parses a big-endian binary diary file into flat in-memory lists that link to each other by
 * integer ids. load reads the whole stream into one buffer and checks a three-character type tag
 * and a version header. It then reads a pool count, and for each pool dispatches on a kind byte to
 * loadTotoBattle or loadTotoGoal. Those read the names, a zero-terminated run of vote sheets, one
 * result byte per match or team, and optional payout ints. Name, result, money, sheet and pool
 * rows carry the pool id, while vote rows carry the running sheet id. load never clears the lists,
 * so a second call on the same instance appends to the earlier rows while sheet ids restart at 1.
 */
package jp.fenroto.evenhead.toto.holder;

import java.io.IOException;
import java.io.InputStream;
import java.nio.BufferUnderflowException;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.ArrayList;

import jp.fenroto.evenhead.common.FileContract;
import jp.fenroto.evenhead.common.FileUtil;
import jp.fenroto.evenhead.common.StateOfProgress;
import jp.fenroto.evenhead.toto.data.MiniTotoA;
import jp.fenroto.evenhead.toto.data.MiniTotoB;
import jp.fenroto.evenhead.toto.data.Toto;
import jp.fenroto.evenhead.toto.data.Toto100Big;
import jp.fenroto.evenhead.toto.data.Toto5;
import jp.fenroto.evenhead.toto.data.TotoBig;
import jp.fenroto.evenhead.toto.data.TotoBig1000;
import jp.fenroto.evenhead.toto.data.TotoGoal;
import jp.fenroto.evenhead.toto.data.TotoGoal2;
import jp.fenroto.evenhead.toto.data.TotoGoal3;
import jp.fenroto.evenhead.toto.data.TotoMiniBig;
import jp.fenroto.evenhead.toto.excep.DataKindErrException;
import jp.fenroto.evenhead.toto.excep.FileErrException;
import jp.fenroto.evenhead.toto.excep.FileOpenErrException;
import jp.fenroto.evenhead.toto.excep.VerErrException;

public class TotoLoader {

    private static final int VERSION = 170;         // 読み込み可能な最大ファイル版番号
    private static final int SHEET_SINGLE = 0;      // 1口投票シート
    private static final int SHEET_MULTI = 1;       // 複数投票シート

    /**
     * Running sheet number, set to 1 by load and incremented once per sheet by each of the four
     * sheet readers. Within one load, the nth SheetTable row therefore matches the vote rows that
     * carry sheet id n.
     */
    private int m_sheet_id;

    private final ArrayList<TotoTable> m_toto_tbl = new ArrayList<>();              // toto日記ファイルの内容

    private final ArrayList<TotoNameTable> m_toto_name_tbl = new ArrayList<>();    // スポーツくじ試合名称
    private final ArrayList<GoalNameTable> m_goal_name_tbl = new ArrayList<>();     // ゴールくじ試合名称

    private final ArrayList<ResultTable> m_result_tbl = new ArrayList<>();         // 結果テーブル
    private final ArrayList<ResultMoneyTable> m_result_money_tbl = new ArrayList<>(); // 結果払戻テーブル
    private final ArrayList<SheetTable> m_sheet_tbl = new ArrayList<>();           // 投票シート管理テーブル

    /**
     * The four vote lists below are keyed by sheet id, not by pool id, so a vote row is joined to
     * its pool only through m_sheet_tbl.
     */
    private final ArrayList<TotoSingleTable> m_toto_single_tbl = new ArrayList<>();   // スポーツくじ1口投票データ
    private final ArrayList<TotoMultiTable> m_toto_multi_tbl = new ArrayList<>();     // スポーツくじ複数投票データ
    private final ArrayList<GoalSingleTable> m_goal_single_tbl = new ArrayList<>();    // ゴールくじ1口投票データ
    private final ArrayList<GoalMultiTable> m_goal_multi_tbl = new ArrayList<>();      // ゴールくじ複数投票データ

    /**
     * toto日記ファイルオープン
     * @param file ファイル
     * @param key 進捗状況のキー
     * @param progress 進捗状況
     * @throws FileOpenErrException ファイルオープン失敗
     * @throws DataKindErrException 指定されたファイルの種類が違う
     * @throws VerErrException ファイルの版が違う
     * @throws FileErrException ファイルの内容が異常
     */
    public void load(FileContract file, int key, StateOfProgress progress) throws
            FileOpenErrException, DataKindErrException, VerErrException, FileErrException
    {
        // The maximum is a placeholder of 1 until the pool count is read, after which setMax
        // replaces it.
        progress.start(key, 1);
        m_sheet_id = 1;

        ByteBuffer r_bb;

        try (InputStream in = file.openInputStream()) {
            // The buffer is sized from available() and filled by a single read. An empty stream
            // gives a zero-length array, for which read returns 0, so an empty file is reported as
            // an open failure.
            r_bb = ByteBuffer.allocate(in.available());
            // getShort and getInt below read the high byte first.
            r_bb.order(ByteOrder.BIG_ENDIAN);
            if (in.read(r_bb.array()) == 0)
                throw new FileOpenErrException();
        }
        catch (IOException e) {
            throw new FileOpenErrException();
        }

        String file_type;
        short version, win_count, i;

        try {
            // A file too short to hold the tag counts as the wrong data kind, not as a damaged
            // file.
            file_type = FileUtil.getFixString(r_bb, 3);
            if (!file_type.equals("TTO"))
                throw new DataKindErrException();
        }
        catch (BufferUnderflowException e) {
            throw new DataKindErrException();
        }

        try {
            // Only versions newer than VERSION are rejected, and ver_info is passed on to the
            // exception. Older versions are accepted and change the byte layout read in
            // loadTotoBattle.
            version = r_bb.getShort();
            short ver_info = r_bb.getShort();
            if (version > VERSION)
                throw new VerErrException(ver_info);
        }
        catch (BufferUnderflowException e) {
            throw new FileErrException();
        }

        try {
            int id = 1;
            String win_name;
            byte type;

            // For example, a win_count of 3 gives a maximum of 20. The value starts at 1 and gains
            // 1 per pool, so it ends at 4.
            win_count = r_bb.getShort();
            progress.setMax(key, (win_count + 2) * 4);
            progress.setValue(key, 1);

            // Pools get ids 1, 2, 3 and so on in file order, and each pool's id is the key its
            // rows are stored under.
            for ( i=0 ; i<win_count ; i++, id++ ) {
                win_name = FileUtil.getString(r_bb, 1);
                type = r_bb.get();
                // An unknown kind byte makes the pool's length unknown, so nothing after it can be
                // parsed and the whole file is treated as damaged.
                switch (type) {
                    // 対戦形式のくじ
                    case Toto.KIND:
                    case MiniTotoA.KIND:
                    case MiniTotoB.KIND:
                    case Toto5.KIND:
                    case TotoBig.KIND:
                    case TotoBig1000.KIND:
                    case TotoMiniBig.KIND:
                    case Toto100Big.KIND:
                        loadTotoBattle(r_bb, version, id, win_name, type);
                        break;
                    // ゴール形式のくじ
                    case TotoGoal.KIND:
                    case TotoGoal3.KIND:
                    case TotoGoal2.KIND:
                        loadTotoGoal(r_bb, version, id, win_name, type);
                        break;
                    default:
                        throw new FileErrException();
                }
                progress.incrementBy(key, 1);
            }
        }
        catch (BufferUnderflowException e) {
            throw new FileErrException();
        }
    }

    /**
     * スポーツくじシートデータ読み込み
     * @param r_bb 読み込みバイトバッファ
     * @param version ファイル版番号
     * @param id ID
     * @param wname 属する時間枠名称
     * @param type くじ種類
     */
    private void loadTotoBattle(ByteBuffer r_bb, int version, int id, String wname, byte type) {
        int match_num, grade;
        String home_name, away_name;
        int sinkin = 0, flat=0, even=0;
        byte cls;

        // match_num fixes how many name pairs, vote bytes per sheet and result bytes are read.
        // Toto.KIND falls to the default of 13.
        switch (type) {
            case MiniTotoA.KIND:
            case MiniTotoB.KIND:
            case Toto5.KIND:
                match_num = 5;
                break;
            case TotoBig.KIND:
            case Toto100Big.KIND:
                match_num = 14;
                break;
            case TotoBig1000.KIND:
                match_num = 11;
                break;
            case TotoMiniBig.KIND:
                match_num = 9;
                break;
            default:
                match_num = 13;
                break;
        }

        for ( int k=0 ; k<match_num ; k++ ) {
            home_name = FileUtil.getString(r_bb, 1);
            away_name = FileUtil.getString(r_bb, 1);
            m_toto_name_tbl.add(new TotoNameTable(id, home_name, away_name));
        }
        // The flag bytes depend on the version. From 160, only Toto reads one byte, and TotoBig
        // always sets sinkin and reads a class byte where 1 sets flat and 3 sets even. Below 160,
        // every battle kind reads them: version 110 reads no byte and sets sinkin through the
        // short-circuit, 140 reads one byte, and 155 reads two.
        if (version >= 160) {
            if (type == Toto.KIND) {
                if (r_bb.get() == 1) {
                    sinkin = 1;
                }
            }
            else if (type == TotoBig.KIND) {
                sinkin = 1;
                cls = r_bb.get();
                if (cls == 1) {
                    flat = 1;
                }
                else if (cls == 3) {
                    even = 1;
                }
            }
        }
        else  {
            if ((version <= 120) || (r_bb.get() == 1)) {
                sinkin = 1;
            }
            if (version >= 150) {
                if (r_bb.get() == 1) {
                    flat = 1;
                }
            }
        }

        // grade is the number of payout ints read when payout data exists. Example: type 7 gives
        // 4, or 5 with flat, and 6 with even regardless of flat.
        switch (type) {
            case TotoBig1000.KIND:
                grade = 4;
                break;
            case TotoMiniBig.KIND:
                grade = 3;
                break;
            case Toto100Big.KIND:
                grade = 5;
                break;
            case Toto.KIND:
                grade = sinkin == 1 ? 3 : 2;
                break;
            case TotoBig.KIND:
                grade = flat == 1 ? 5 : 4;
                if (even == 1) {
                    grade = 6;
                }
                break;
            case MiniTotoA.KIND:
            case MiniTotoB.KIND:
            case Toto5.KIND:
                grade = 1;
                break;
            default:
                grade = 3;
                break;
        }

        // Marker 1 reads a single sheet, 2 reads a multi sheet and 0 ends the run. Any other
        // marker value is passed over, and the next byte is read as a marker. If no 0 appears, the
        // loop ends only with a buffer underflow.
        while (true) {
            cls = r_bb.get();
            if (cls == 1) {
                loadTotoSingle(r_bb, version, id, match_num);
            }
            else if (cls == 2) {
                loadTotoMulti(r_bb, version, id, match_num);
            }
            else if (cls == 0) {
                break;
            }
        }
        int result;

        // Each result byte is sign-extended to int and stored under the pool id.
        for ( int k=0 ; k<match_num ; k++ ) {
            result = r_bb.get();
            m_result_tbl.add(new ResultTable(id, result));
        }
        int kinflg;

        // Only a flag of exactly 1 reads payout ints. Any other value stores no money rows but is
        // still kept in TotoTable.
        kinflg = r_bb.get();
        if (kinflg == 1) {
            int value;

            for ( int j=0 ; j<grade ; j++ ) {
                value = r_bb.getInt();
                m_result_money_tbl.add(new ResultMoneyTable(id, value));
            }
        }
        m_toto_tbl.add(new TotoTable(id, wname, type, grade, kinflg));
    }

    /**
     * ゴールくじシートデータ読み込み
     * @param r_bb 読み込みバイトバッファ
     * @param version ファイル版番号
     * @param id ID
     * @param wname 属する時間枠名称
     * @param type くじ種類
     */
    private void loadTotoGoal(ByteBuffer r_bb, int version, int id, String wname, byte type) {
        int team_num, grade;
        String team_name;

        // TotoGoal.KIND falls to the default of 10 teams.
        switch (type) {
            case TotoGoal3.KIND:
                team_num = 6;
                break;
            case TotoGoal2.KIND:
                team_num = 4;
                break;
            default:
                team_num = 10;
                break;
        }
        for ( int k=0 ; k<team_num ; k++ ) {
            team_name = FileUtil.getString(r_bb, 1);
            m_goal_name_tbl.add(new GoalNameTable(id, team_name));
        }
        while (true) {
            byte cls = r_bb.get();
            if (cls == 1) {
                loadGoalSingle(r_bb, version, id, team_num);
            }
            else if (cls == 2) {
                loadGoalMulti(r_bb, version, id, team_num);
            }
            else if (cls == 0) {
                break;
            }
        }
        // grade equals the number of money rows stored when kinflg is 1.
        grade = type == TotoGoal2.KIND ? 1 : 2;
        int result;

        for ( int k=0 ; k<team_num ; k++ ) {
            result = r_bb.get();
            m_result_tbl.add(new ResultTable(id, result));
        }
        int kinflg;

        kinflg = r_bb.get();
        if (kinflg == 1) {
            int value;

            value = r_bb.getInt();
            m_result_money_tbl.add(new ResultMoneyTable(id, value));

            // The file always holds two ints. For type 5 the second is read only to advance the
            // buffer, so the row count stays equal to grade.
            if (type == TotoGoal2.KIND) {
                r_bb.getInt();
            }
            else {
                value = r_bb.getInt();
                m_result_money_tbl.add(new ResultMoneyTable(id, value));
            }
        }
        m_toto_tbl.add(new TotoTable(id, wname, type, grade, kinflg));
    }

    /**
     * Adds a sheet row under the pool id, then stores each vote byte minus one under the current
     * sheet id. For example, a byte of 1 is stored as 0.
     */
    private void loadTotoSingle(ByteBuffer r_bb, int version, int pool_id, int num) {
        m_sheet_tbl.add(new SheetTable(pool_id, SHEET_SINGLE));
        for ( int j=0 ; j<num ; j++ ) {
            int n = r_bb.get() - 1;
            m_toto_single_tbl.add(new TotoSingleTable(m_sheet_id, n));
        }
        m_sheet_id++;
    }

    private void loadTotoMulti(ByteBuffer r_bb, int version, int pool_id, int num) {
        int hwin, awin, draw;
        byte n;

        m_sheet_tbl.add(new SheetTable(pool_id, SHEET_MULTI));
        for ( int j=0 ; j<num ; j++ ) {
            n = r_bb.get();
            // Bit 0 is home, bit 1 is away and bit 2 is draw, and higher bits are ignored. For
            // example, 0x05 gives home 1, away 0 and draw 1.
            hwin = (n & 0x01) != 0 ? 1 : 0;
            awin = (n & 0x02) != 0 ? 1 : 0;
            draw = (n & 0x04) != 0 ? 1 : 0;
            m_toto_multi_tbl.add(new TotoMultiTable(m_sheet_id, hwin, awin, draw));
        }
        m_sheet_id++;
    }

    private void loadGoalSingle(ByteBuffer r_bb, int version, int pool_id, int num) {
        m_sheet_tbl.add(new SheetTable(pool_id, SHEET_SINGLE));
        for ( int j=0 ; j<num ; j++ ) {
            // Unlike the toto single reader, the byte is stored as read, with no offset.
            int n = r_bb.get();
            m_goal_single_tbl.add(new GoalSingleTable(m_sheet_id, n));
        }
        m_sheet_id++;
    }

    private void loadGoalMulti(ByteBuffer r_bb, int version, int pool_id, int num) {
        byte n;

        m_sheet_tbl.add(new SheetTable(pool_id, SHEET_MULTI));
        for ( int j=0 ; j<num ; j++ ) {
            n = r_bb.get();
            int none, one, two, three;
            // Bits 0 to 3 map to none, one, two and three. For example, 0x0A gives none 0, one 1,
            // two 0 and three 1.
            none = (n & 0x01) != 0 ? 1 : 0;
            one = (n & 0x02) != 0 ? 1 : 0;
            two = (n & 0x04) != 0 ? 1 : 0;
            three = (n & 0x08) != 0 ? 1 : 0;
            m_goal_multi_tbl.add(new GoalMultiTable(m_sheet_id, none, one, two, three));
        }
        m_sheet_id++;
    }

    /**
     * These getters return the live lists themselves, so any change made through them alters the
     * loader's own data.
     */
    ArrayList<TotoTable> getTotoTable() {
        return m_toto_tbl;
    }

    ArrayList<TotoNameTable> getTotoNameTable() {
        return m_toto_name_tbl;
    }

    ArrayList<GoalNameTable> getGoalNameTable() {
        return m_goal_name_tbl;
    }

    ArrayList<ResultTable> getResultTable() {
        return m_result_tbl;
    }

    ArrayList<ResultMoneyTable> getResultMoneyTable() {
        return m_result_money_tbl;
    }

    ArrayList<SheetTable> getSheetTable() {
        return m_sheet_tbl;
    }

    ArrayList<TotoSingleTable> getTotoSingleTable() {
        return m_toto_single_tbl;
    }

    ArrayList<TotoMultiTable> getTotoMultiTable() {
        return m_toto_multi_tbl;
    }

    ArrayList<GoalSingleTable> getGoalSingleTable() {
        return m_goal_single_tbl;
    }

    ArrayList<GoalMultiTable> getGoalMultiTable() {
        return m_goal_multi_tbl;
    }

}
