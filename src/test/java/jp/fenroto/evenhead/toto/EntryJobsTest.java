/*
 * Drives the entry screens through AppDriver: adding rounds, single and multi buys, checking and
 * editing, entering results, and dragging rows into a new order. Each test reads the main list's
 * cells and totals afterwards. Entries made directly through DataMgr are saved with open() so the
 * launched app shows them. One test checks grades, winnings and refunds on the data classes alone,
 * without any screen.
 */
package jp.fenroto.evenhead.toto;

import static jp.fenroto.evenhead.toto.DataLayerTest.names;
import static jp.fenroto.evenhead.toto.data.TotoResultKind.*;
import static org.junit.Assert.*;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import android.app.AlertDialog;
import android.widget.Checkable;
import android.widget.ListView;
import android.widget.Spinner;

import jp.fenroto.evenhead.common.FileContract;
import jp.fenroto.evenhead.toto.data.*;
import jp.fenroto.evenhead.toto.view.*;

/** The entry jobs (add, buy, check, results, reorder) through the screens, and the rules they rest on. */
@RunWith(RobolectricTestRunner.class)
public class EntryJobsTest
{
	/** Clicks prefix1, prefix2, ... for every row the screen has. */
	private static void fill(AppDriver d, String prefix)
	{
		// Stops at the first index with no view, so it clicks prefix1 to prefixN for a screen of N
		// rows; for example, 5 clicks on a mini toto.
		for(int i = 1; d.findById(prefix + i) != null; i++)
			d.click(prefix + i);
	}

	private static void select(AppDriver d, String id, int pos)
	{
		((Spinner)d.byId(id)).setSelection(pos);
		// Settling lets the spinner's selection handler run before the next step.
		d.settle();
	}

	/** 登録 → kind → round and every name → OK. */
	static void add(AppDriver d, String kind, String round)
	{
		d.tap("登録").tap(kind);
		// GOAL kinds use a different form, with one team per row instead of a home and an away
		// name.
		boolean goal = kind.contains("GOAL");
		d.type(goal ? "edit_ing_round" : "edit_in_round", round);
		// Fills rows until the next numbered field is missing, so it fits any match count.
		for(int i = 1; d.findById((goal ? "edit_ingr_team_" : "edit_inr_home_team_") + i) != null; i++)
			if(goal)
				d.type("edit_ingr_team_" + i, "T" + i);
			else
				d.type("edit_inr_home_team_" + i, "H" + i).type("edit_inr_away_team_" + i, "A" + i);
		d.tap("OK");
	}

	private static <T> ArrayList<T> list(int n, T v)
	{
		// The ArrayList wrapper can be changed with set(); every slot starts as the same object v.
		return new ArrayList<>(Collections.nCopies(n, v));
	}

	/** Saves the entries made with DataMgr; the launcher then opens them as the last file. */
	private static AppDriver open() throws Exception
	{
		AppDriver.data().save(DataLayerTest.file("e.tto"));
		return AppDriver.launch();
	}

	@Test
	public void addRoundWaitsForEveryNameAndAsksBeforeDiscarding()
	{
		AppDriver d = AppDriver.launch();
		d.tap("登録");
		assertEquals(11, ((AlertDialog)d.dialog()).getListView().getCount());
		d.tap("toto").type("edit_in_round", "1200");
		select(d, "cmb_in_grade", 0);
		for(int i = 1; i <= 13; i++)
			d.type("edit_inr_home_team_" + i, "H" + i).type("edit_inr_away_team_" + i, i < 13 ? "A" + i : "");
		assertFalse(d.byId("btn_in_ok").isEnabled());
		// Back with unsaved input asks before discarding it; いいえ stays on the form so the last
		// name can be typed.
		d.back();
		assertTrue(d.screen(), d.screen().contains("編集内容を破棄しますか？"));
		d.tap("いいえ").type("edit_inr_away_team_13", "A13");
		assertTrue(d.byId("btn_in_ok").isEnabled());
		d.tap("OK");
		assertEquals("1200", d.cell(0, "txt_round"));
		assertEquals("toto", d.cell(0, "txt_kind"));
		// Grade spinner position 0 gives 2 as the entry's getKinNum.
		assertEquals(2, AppDriver.data().getData().get(0).getKinNum());
		// The asterisk marks unsaved changes; the drag test relies on the same mark.
		assertEquals("無題 *", d.text("txt_fname"));

		d.tap("登録").tap("totoGOAL2").type("edit_ing_round", "1201");
		for(int i = 1; i <= 3; i++)
			d.type("edit_ingr_team_" + i, "T" + i);
		// Only 3 of the 4 team names are typed, so OK stays disabled; back then はい discards the
		// form.
		assertFalse(d.byId("btn_ing_ok").isEnabled());
		d.back().tap("はい");
		assertTrue(d.activity() instanceof TotoActivity);
		assertEquals(1, ((ListView)d.byId("lv_toto")).getCount());
		add(d, "totoGOAL2", "1201");
		assertEquals("totoGOAL2", d.cell(1, "txt_kind"));
		assertEquals(names("T", 4), ((TotoGoalData)AppDriver.data().getData().get(1)).getTeam());
	}

	@Test
	public void buySingleAndMultiCountInTheRowAndTotals()
	{
		AppDriver d = AppDriver.launch();
		add(d, "mini toto-B", "100");
		add(d, "totoGOAL3", "101");
		add(d, "BIG", "102");
		d.row(0).tap("シングル購入");
		for(int i = 1; i <= 4; i++)
			d.click("opt_bsr_draw_" + i);
		// OK waits until every row of the single form has a pick; the fifth draw enables it.
		assertFalse(d.byId("btn_bs_ok").isEnabled());
		d.click("opt_bsr_draw_5");
		d.tap("OK");
		assertEquals("1", d.cell(0, "txt_buy_num"));
		// One single ticket costs 100 in total.
		assertEquals("100", d.text("txt_total_buy_money"));
		d.row(0).tap("マルチ購入");
		fill(d, "chk_bmr_home_win_");
		d.click("chk_bmr_draw_1");
		d.click("chk_bmr_away_win_2");
		// Home win on every row, plus draw on row 1 and away win on row 2, gives 2 × 2 = 4
		// combinations.
		assertEquals("4", d.text("txt_bm_total_num"));
		d.tap("OK");
		// 1 single + 4 multi = 5 tickets, or 500.
		assertEquals("5", d.cell(0, "txt_buy_num"));
		assertEquals("500", d.cell(0, "txt_buy_money"));

		d.row(1).tap("シングル購入");
		fill(d, "opt_bsgr_goal_1_");
		d.tap("OK");
		d.row(1).tap("マルチ購入");
		fill(d, "chk_bmgr_goal_0_");
		d.click("chk_bmgr_goal_3_6");
		d.tap("OK");
		// Goal entry: 1 single, plus the multi's 2 combinations from the second pick on row 6,
		// gives 3 tickets and 300; the overall total is 500 + 300 = 800.
		assertEquals("3", d.cell(1, "txt_buy_num"));
		assertEquals("300", d.cell(1, "txt_buy_money"));
		assertEquals("800", d.text("txt_total_buy_money"));
		// With no winnings yet, the balance is 0 − 800.
		assertEquals("-800", d.text("txt_io"));

		d.row(2);
		// BIG offers no multi buy.
		assertFalse(d.screen(), d.screen().contains("マルチ購入"));
		d.tap("シングル購入");
		fill(d, "opt_bsr_home_win_");
		d.tap("OK");
		assertEquals("300", d.cell(2, "txt_buy_money"));
		// The BIG single sheet adds 300, so the total is 800 + 300 = 1,100.
		assertEquals("1,100", d.text("txt_total_buy_money"));
	}

	@Test
	public void checkEditsNamesAndDeletesASheetOrTheEntry() throws Exception
	{
		TotoBattleData t5 = AppDriver.data().addTotoData(0, "300", 6, names("H", 5), names("A", 5), 1);
		t5.addSingleSheet(list(5, HOME_WIN));
		t5.addMultiSheet(list(5, new TotoMultiRec(true, true, false)));
		TotoGoalData g = AppDriver.data().addGoalData(1, "301", 1, names("T", 10), 2);
		g.addSingleSheet(list(10, TotoGoalResultKind.GOAL_1));
		AppDriver d = open();
		// Toto5: 1 single + 2^5 = 32 multi combinations = 33 tickets, or 3,300, plus the goal
		// single's 100, gives 3,400.
		assertEquals("3,400", d.text("txt_total_buy_money"));

		// 変更 opens the name form filled with the stored names.
		d.row(0).tap("購入確認・修正").tap("変更");
		assertEquals("H1", d.text("edit_inr_home_team_1"));
		d.type("edit_in_round", "310").type("edit_inr_home_team_1", "X1").tap("OK");
		assertEquals("310", d.text("txt_ck_round"));
		select(d, "cmb_ck_sheet", 1);
		d.tap("削除").tap("はい");
		assertEquals(2, ((Spinner)d.byId("cmb_ck_sheet")).getCount());
		d.tap("OK");
		assertEquals("310", d.cell(0, "txt_round"));
		// Only the multi sheet's 32 combinations remain, so the single sheet was the one deleted.
		assertEquals("32", d.cell(0, "txt_buy_num"));
		assertEquals("X1", ((TotoBattleData)AppDriver.data().getData().get(0)).getHomeTeam().get(0));

		d.row(1).tap("購入確認・修正");
		assertTrue(d.activity() instanceof CheckGoalActivity);
		d.tap("削除").tap("はい");
		assertEquals(1, ((ListView)d.byId("lv_toto")).getCount());
		// Deleting the goal entry leaves only the toto5's 32 tickets, 3,200.
		assertEquals("3,200", d.text("txt_total_buy_money"));
	}

	@Test
	public void resultsShowHitsAndWinnings() throws Exception
	{
		TotoBattleData a = AppDriver.data().addTotoData(0, "400", 2, names("H", 5), names("A", 5), 1);
		a.addSingleSheet(list(5, HOME_WIN));
		a.addMultiSheet(list(5, new TotoMultiRec(true, false, true)));
		TotoGoalData g = AppDriver.data().addGoalData(1, "401", 5, names("T", 4), 1);
		g.addSingleSheet(list(4, TotoGoalResultKind.GOAL_2));
		AppDriver d = open();

		d.row(0).tap("結果入力");
		fill(d, "opt_irr_home_win_");
		select(d, "cmb_ir_winning", 1);
		d.type("edit_irm_amount_1", "12000").tap("OK");
		assertEquals("2", d.cell(0, "txt_grade1_num"));
		// Results are all home wins: the single hits, and 1 of the multi's 32 combinations hits.
		// That gives 2 grade-1 hits, 31 misses, and 2 × 12000 = 24,000.
		assertEquals("31", d.cell(0, "txt_failure_num"));
		assertEquals("24,000円", d.cell(0, "txt_winning_money"));

		d.row(1).tap("結果入力");
		fill(d, "opt_irgr_goal_2_");
		select(d, "cmb_irg_winning", 1);
		d.type("edit_irm_amount_1", "5000").tap("OK");
		assertEquals("1", d.cell(1, "txt_grade1_num"));
		assertEquals("5,000円", d.cell(1, "txt_winning_money"));
		assertEquals("29,000", d.text("txt_total_winning_money"));
		// 24,000 + 5,000 = 29,000 in winnings, minus 3,400 in stakes (33 × 100 + 100), gives
		// 25,600.
		assertEquals("25,600", d.text("txt_io"));
	}

	@Test
	public void dragMovesTheEntryAndTheOrderIsSaved() throws Exception
	{
		// The first argument is the position, giving rounds 500, 501 and 502 in that order.
		for(int i = 0; i < 3; i++)
			AppDriver.data().addTotoData(i, "50" + i, 2, names("H", 5), names("A", 5), 1);
		AppDriver d = open();
		assertFalse(d.text("txt_fname").endsWith(" *"));
		// Moving row 0 onto row 2 gives the order 501, 502, 500.
		d.drag(0, 2);
		assertEquals("501", d.cell(0, "txt_round"));
		assertEquals("500", d.cell(2, "txt_round"));
		assertTrue(d.text("txt_fname").endsWith(" *"));

		FileContract f = DataLayerTest.file("e.tto");
		AppDriver.data().save(f);
		AppDriver.data().init();
		// Reloading the saved file must keep the dragged order.
		AppDriver.data().load(f, AppDriver.data().getStateOfProgress().clear());
		ArrayList<String> rounds = new ArrayList<>();
		for(TotoData t : AppDriver.data().getData())
			rounds.add(t.getRound());
		assertEquals(Arrays.asList("501", "502", "500"), rounds);
	}

	@Test
	public void deletingAWholeEntryOnCheckRereadsTheMainList() throws Exception
	{
		TotoBattleData toto = AppDriver.data().addTotoData(0, "600", 0, names("H", 13), names("A", 13), 3);
		toto.addSingleSheet(list(13, HOME_WIN));
		TotoBattleData big = AppDriver.data().addTotoData(1, "601", 7, names("H", 14), names("A", 14), 6);
		big.addSingleSheet(list(14, HOME_WIN));
		AppDriver.data().addTotoData(2, "602", 2, names("H", 5), names("A", 5), 1).addSingleSheet(list(5, DRAW));
		// Stakes are 100 (toto) + 300 (BIG) + 100 (mini) = 500 before the deletes.
		AppDriver d = open();

		d.row(0).tap("購入確認・修正").tap("削除").tap("はい");
		assertTrue(d.activity() instanceof TotoActivity);
		assertEquals(2, ((ListView)d.byId("lv_toto")).getCount());
		assertEquals("601", d.cell(0, "txt_round"));
		assertEquals("602", d.cell(1, "txt_round"));
		// After the toto entry is deleted: 300 + 100 = 400.
		assertEquals("400", d.text("txt_total_buy_money"));
		d.row(1).tap("購入確認・修正");
		assertEquals("602", d.text("txt_ck_round"));
		// Opening each row again checks that row indices follow the re-read list.
		d.tap("OK").row(0).tap("購入確認・修正");
		assertEquals("601", d.text("txt_ck_round"));
		d.tap("削除").tap("はい");
		assertEquals("602", d.cell(0, "txt_round"));
		assertEquals("100", d.text("txt_total_buy_money"));
	}

	@Test
	public void gradesWinningsAndRefundFollowTheSheets()
	{
		// toto, 3 grades: all home wins, match 13 stopped
		TotoBattleData t = AppDriver.data().addTotoData(0, "700", 0, names("H", 13), names("A", 13), 3);
		// The single sheet misses match 1, where the result is a home win.
		ArrayList<TotoResultKind> single = list(13, HOME_WIN);
		single.set(0, AWAY_WIN);
		t.addSingleSheet(single);
		ArrayList<TotoMultiRec> multi = list(13, new TotoMultiRec(true, false, false));
		multi.set(0, new TotoMultiRec(true, true, false));
		multi.set(1, new TotoMultiRec(true, true, true));
		multi.set(12, new TotoMultiRec(true, true, false));
		// Picks per row are 2, 3, 1, ..., 1, 2, so the multi covers 2·3·2 = 12 combinations; with
		// the single, that is 13 tickets.
		t.addMultiSheet(multi);
		ArrayList<TotoResultKind> result = list(13, HOME_WIN);
		result.set(12, GAME_STOP);
		t.setResult(result, KinFlagKind.DECISION, new ArrayList<>(Arrays.asList(100000, 5000, 300)));
		SumData s = t.getSumData();
		assertEquals(13, s.getBuyNum());
		assertEquals(Arrays.asList(2, 7, 4, 0), Arrays.asList(s.getGradeNum(0), s.getGradeNum(1), s.getGradeNum(2), s.getFailureNum()));
		// 200,000 + 35,000 + 1,200 = 236,200.
		assertEquals(2 * 100000 + 7 * 5000 + 4 * 300, s.getWinningMoney());

		// mini toto-A: 3 of 5 stopped is below the 3 valid matches needed → refund of the stake
		TotoBattleData m = AppDriver.data().addTotoData(1, "701", 2, names("H", 5), names("A", 5), 1);
		m.addMultiSheet(list(5, new TotoMultiRec(true, true, false)));
		m.setResult(new ArrayList<>(Arrays.asList(GAME_STOP, GAME_STOP, GAME_STOP, DRAW, AWAY_WIN)), KinFlagKind.REPAYMENT, new ArrayList<>());
		assertTrue(m.isRepayment());
		// The refund is the stake: 2^5 = 32 combinations × 100.
		assertEquals(3200, m.getSumData().getWinningMoney());
		assertEquals(0, m.getSumData().getFailureNum());
		// 3,200 from the mini entry plus 1,300 from the toto entry's 13 tickets.
		assertEquals(3200 + 1300, AppDriver.data().getSumMoneyData().getBuyMoney());
		assertEquals(2 * 100000 + 7 * 5000 + 4 * 300 + 3200, AppDriver.data().getSumMoneyData().getWinningMoney());
	}

	@Test
	public void multiScreenUndoesACheckPast500AndWaitsForEveryRow()
	{
		AppDriver d = AppDriver.launch();
		add(d, "toto", "800");
		d.row(0).tap("マルチ購入");
		for(int i = 1; i <= 5; i++)
			for(String o : new String[]{"home_win", "draw", "away_win"})
				d.click("chk_bmr_" + o + "_" + i);
		d.click("chk_bmr_home_win_6");
		d.click("chk_bmr_draw_6");
		// Rows 1 to 5 with three picks each and row 6 with two give 3^5 × 2 = 486.
		assertEquals("486", d.text("txt_bm_total_num"));
		d.click("chk_bmr_home_win_7");
		d.click("chk_bmr_draw_7");
		// A draw on row 7 would double the count to 972, over 500, so the check is undone and the
		// total stays 486.
		assertFalse(((Checkable)d.byId("chk_bmr_draw_7")).isChecked());
		assertEquals("486", d.text("txt_bm_total_num"));
		// Rows 8 to 13 have no pick yet, so OK stays disabled until each gets one.
		assertFalse(d.byId("btn_bm_ok").isEnabled());
		for(int i = 8; i <= 13; i++)
			d.click("chk_bmr_away_win_" + i);
		assertTrue(d.byId("btn_bm_ok").isEnabled());
	}
}
