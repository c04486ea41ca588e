/*
 * Drives the download screens from the main list with AppDriver, choosing download rows by their
 * names, and checks the entries that the downloaded schedules and results add or update. One test
 * walks the download tree directly through DataMgr.getDownloadData and getData, using CancelAt to
 * stop a listing part-way. Other tests cancel a running download from its progress dialog, and
 * point the HTTP proxy ports at a closed port to make the site unreachable.
 */
package jp.fenroto.evenhead.toto;

import static jp.fenroto.evenhead.toto.data.TotoResultKind.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import java.net.ServerSocket;
import java.util.ArrayList;
import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import android.os.Looper;
import android.widget.Adapter;
import android.widget.ListView;

import jp.fenroto.evenhead.common.ProgressDlg;
import jp.fenroto.evenhead.common.StateOfProgress;
import jp.fenroto.evenhead.toto.data.*;
import jp.fenroto.evenhead.toto.holder.Holder;
import jp.fenroto.evenhead.toto.view.DlCheckTotoActivity;
import jp.fenroto.evenhead.toto.view.DownloadActivity;
import jp.fenroto.evenhead.toto.view.TotoActivity;

/** J10-J11: downloads through DownloadActivity from the main screen, against the stand-in site. */
@RunWith(RobolectricTestRunner.class)
public class DownloadJobsTest
{
	/** Whether a download entry's name is the text, or the round label "第N回(m/d-m/d)" it begins. */
	static boolean names(String name, String text)
	{
		// For example, names(x, "第1502回") is true for "第1502回" and for any name beginning
		// "第1502回(".
		return name.equals(text) || name.startsWith(text + "(");
	}

	/** The download list's row whose name is the text, or begins with it as a round label. */
	static int rowOf(AppDriver d, String text)
	{
		// The adapter's items are the row names as Strings, which the cast relies on.
		Adapter a = ((ListView)d.byId("lv_dl_dlinfo")).getAdapter();
		for(int i = 0; i < a.getCount(); i++)
			if(names((String)a.getItem(i), text))
				return i;
		// The failure message includes the screen dump, so a missing row shows which rows were
		// there.
		throw new AssertionError(text + " not on\n" + d.screen());
	}

	/** ダウンロード, then the rows along the path. */
	static void dl(AppDriver d, String... path)
	{
		// Each tap settles before the next lookup, so every list is loaded before its row is
		// searched for.
		d.tap("ダウンロード");
		for(String p : path)
			d.row(rowOf(d, p));
	}

	/** A tap on a download row that leaves the download running under its progress dialog. */
	static void tapNoSettle(AppDriver d, String text)
	{
		ListView lv = (ListView)d.byId("lv_dl_dlinfo");
		int i = rowOf(d, text);
		// Clicks through the list directly instead of using AppDriver.row, which would settle and
		// so wait until the download ends; the id is just the position.
		lv.performItemClick(lv.getAdapter().getView(i, null, lv), i, i);
		// Runs only the main-looper tasks already queued, so the progress dialog is up while the
		// worker is still busy.
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** A progress whose user cancels at its n-th check, never with 0; it counts its checks. */
	static class CancelAt extends StateOfProgress
	{
		final int	n;
		/**
		 * Counts every isCanceled call; after a listing, it holds how many checks that listing
		 * made.
		 */
		int			checks;

		CancelAt(int n)
		{
			super(new Holder(RuntimeEnvironment.getApplication()));
			this.n = n;
		}

		@Override
		public synchronized boolean isCanceled(int no)
		{
			// With n = 3, the first two checks return false and the third returns true; with n = 0
			// the pre-increment makes checks at least 1, so it never matches.
			return ++checks == n;
		}
	}

	/** The node at the path of names (a round by the label it begins with), in a new download tree. */
	static DownloadData node(String... path) throws Exception
	{
		DownloadData n = AppDriver.data().getDownloadData();
		for(String p : path)
		{
			DownloadData next = null;
			// Lists without cancelling; if more than one child matches, the last one wins because
			// next is overwritten.
			for(DownloadData c : n.getData(0, new CancelAt(0)))
				if(names(c.getName(), p))
					next = c;
			// The message is the path step that found no child.
			assertNotNull(p, next);
			n = next;
		}
		return n;
	}

	@Test
	public void scheduleAddsEntriesWithShortNamesThatSaveAndReopen() throws Exception
	{
		AppDriver d = AppDriver.launch();
		// This path opens DlCheckTotoActivity for the toto5 schedule of round 1502; OK adds the
		// entry and returns to the main list.
		dl(d, "開催情報(toto)", "第1502回", "toto5");
		assertTrue(d.activity() instanceof DlCheckTotoActivity);
		assertEquals("toto5", d.text("txt_dct_kind"));
		d.tap("OK");
		dl(d, "開催情報(BIG)", "第1401回", "BIG");
		d.tap("OK");
		assertEquals(2, ((ListView)d.byId("lv_toto")).getAdapter().getCount());
		AppDriver.data().save(DataLayerTest.file("s.tto"));
		// relaunch closes every screen and starts the launcher again in the same process; the list
		// must still show both entries.
		d = d.relaunch();
		assertEquals(2, ((ListView)d.byId("lv_toto")).getAdapter().getCount());
		Toto5 t5 = (Toto5)AppDriver.data().getData().get(0);
		assertEquals("1502", t5.getRound());
		assertEquals(6, t5.getKind());
		assertEquals(5, t5.getMatchNum());
		// 岡山ファジ, 仙台ブルー from the team list; 熊本ロッソ, 栃木シティＳＣ by the code's rule
		assertEquals(Arrays.asList("岡山", "長崎", "徳島", "仙台", "浦和"), t5.getHomeTeam());
		assertEquals(Arrays.asList("大分", "熊本", "栃木ＳＣ", "札幌Ｎ", "鹿島"), t5.getAwayTeam());
		TotoBattleData big = (TotoBattleData)AppDriver.data().getData().get(1);
		assertEquals("1401", big.getRound());
		assertEquals(7, big.getKind());
		assertEquals(14, big.getMatchNum());
		// subList(9, 13) covers matches 10 to 13.
		assertEquals(Arrays.asList("鳥栖", "北海道札幌", "千葉", "ＦＣ"), big.getHomeTeam().subList(9, 13));
		assertEquals(Arrays.asList("山形", "水戸", "町田", "甲府"), big.getAwayTeam().subList(9, 13));
	}

	@Test
	public void aListCancelledPartWayGivesEachEntryOnceWhenOpenedAgain() throws Exception
	{
		String[][] paths = { { "開催情報(toto)" }, { "開催情報(toto)", "第1501回" }, { "開催情報(BIG)" },
				{ "開催情報(BIG)", "第1401回" }, { "くじ結果(toto)" }, { "くじ結果(toto)", "2026年" },
				{ "くじ結果(toto)", "2026年", "第1499回" }, { "くじ結果(BIG)" }, { "くじ結果(BIG)", "2026年" },
				{ "くじ結果(BIG)", "2026年", "第1399回" } };
		for(String[] path : paths)
		{
			CancelAt all = new CancelAt(0);
			// A full listing that never cancels; all.checks then holds the number of checks it
			// made.
			int size = node(path).getData(0, all).size();
			// A fresh tree, so the cancelled listing below does not start from the children the
			// first listing already loaded.
			DownloadData n = node(path);
			// cancelled at its last check, when the entries before it are listed
			assertNull(n.getData(0, new CancelAt(all.checks)));
			assertEquals(Arrays.toString(path), size, n.getData(0, new CancelAt(0)).size());
		}
	}

	@Test
	public void resultsGoOntoTheEntryOfTheirRoundOrIntoNewEntries() throws Exception
	{
		// An existing toto entry for round 1499 with one single sheet, or 100 in stakes. Saving it
		// lets the launch open it, and its winnings show 未確定 until results arrive.
		TotoBattleData toto = AppDriver.data().addTotoData(0, "1499", 0, DataLayerTest.names("H", 13), DataLayerTest.names("A", 13), 3);
		toto.addSingleSheet(new ArrayList<>(Arrays.asList(HOME_WIN, DRAW, AWAY_WIN, HOME_WIN, DRAW,
				AWAY_WIN, HOME_WIN, DRAW, HOME_WIN, AWAY_WIN, HOME_WIN, DRAW, AWAY_WIN)));
		AppDriver.data().save(DataLayerTest.file("r.tto"));
		AppDriver d = AppDriver.launch();
		assertEquals("未確定", d.cell(0, "txt_winning_money"));

		dl(d, "くじ結果(toto)", "2026年", "第1499回", "toto");
		// The dump shows a spinner's selected item in braces, so {1499} means the results are set
		// to go onto the existing entry.
		assertTrue(d.screen(), d.screen().contains("{1499}"));
		d.tap("OK");
		String check = d.screen();
		// The dump puts one view per line, so these runs are neighbouring text views on the check
		// screen.
		assertTrue(check, check.contains("H1\nA1\n未開催\n→\n1\n") && check.contains("45,678,900円\n２等\n未定\n→\n1,234,560円"));
		d.tap("OK");
		assertEquals("1", d.cell(0, "txt_grade1_num"));
		assertEquals("45,678,900円", d.cell(0, "txt_winning_money"));
		assertEquals("45,678,900", d.text("txt_total_winning_money"));
		// 45,678,900 in winnings minus the 100 stake gives 45,678,800.
		assertEquals("45,678,800", d.text("txt_io"));

		dl(d, "くじ結果(toto)", "2026年", "第1498回", "toto5");
		// No entry exists for round 1498, so the spinner selects {新規追加} and OK makes a new entry.
		assertTrue(d.screen(), d.screen().contains("{新規追加}"));
		d.tap("OK");
		d.tap("OK");
		// mini BIG is the round's last kind, so its money table's last row ends the page
		dl(d, "くじ結果(BIG)", "2026年", "第1399回", "mini BIG");
		d.tap("OK");
		d.tap("OK");
		// The original entry plus the toto5 and mini BIG entries made from results.
		assertEquals(3, ((ListView)d.byId("lv_toto")).getAdapter().getCount());
		Toto5 t5 = (Toto5)AppDriver.data().getData().get(1);
		assertEquals("1498", t5.getRound());
		assertEquals(5, t5.getMatchNum());
		assertEquals(Arrays.asList("福岡アビス", "北海道札幌市民クラブ", "水戸ホーリー", "いわきＦＣ", "甲府ヴァン"), t5.getHomeTeam());
		assertEquals(AWAY_WIN, t5.getResult().getResultKind(3));
		assertEquals(8760, t5.getResult().getKin(0));
		TotoBattleData mini = (TotoBattleData)AppDriver.data().getData().get(2);
		assertEquals(9, mini.getKind());
		assertEquals(9, mini.getMatchNum());
		assertEquals(1234560, mini.getResult().getKin(0));
		AppDriver.data().save(DataLayerTest.file("r.tto"));
	}

	@Test
	public void cancellingARunningDownloadKeepsTheScreenAndAddsNothing() throws Exception
	{
		AppDriver d = AppDriver.launch();
		dl(d, "開催情報(BIG)", "第1401回");
		// Leaves the download running with its ProgressDlg on top.
		tapNoSettle(d, "BIG");
		assertTrue(d.dialog() instanceof ProgressDlg);
		assertTrue(d.screen(), d.screen().contains("通信中"));
		// Back goes to the progress dialog, which cancels the download.
		d.back();
		Thread.sleep(500); // the worker ends and the watcher would deliver within this
		d.settle();
		assertTrue(d.activity() instanceof DownloadActivity);
		assertNull(d.dialog());
		// A new tap on the same row must start a fresh download and reach the check screen.
		d.row(rowOf(d, "BIG"));
		assertTrue(d.screen(), d.activity() instanceof DlCheckTotoActivity);
		// キャンセル on the check screen goes back to the main list without adding the entry.
		d.tap("キャンセル");
		assertTrue(d.activity() instanceof TotoActivity);
		assertEquals(0, ((ListView)d.byId("lv_toto")).getAdapter().getCount());
		assertTrue(AppDriver.data().getData().isEmpty());
	}

	@Test
	public void unreachableSiteShowsTheErrorAndClosesTheDownloadScreen() throws Exception
	{
		AppDriver d = AppDriver.launch();
		d.tap("ダウンロード");
		// The current proxy ports are kept so they can be restored in the finally block.
		String https = System.getProperty("https.proxyPort"), http = System.getProperty("http.proxyPort");
		// Binding port 0 gets a free port; closing it leaves a port where connections are refused.
		ServerSocket s = new ServerSocket(0);
		String closed = String.valueOf(s.getLocalPort());
		s.close();
		System.setProperty("https.proxyPort", closed);
		System.setProperty("http.proxyPort", closed);
		try
		{
			// The tap happens while both proxy ports point at the closed port, so the site cannot
			// be reached.
			d.row(rowOf(d, "開催情報(toto)"));
		}
		finally
		{
			System.setProperty("https.proxyPort", https);
			System.setProperty("http.proxyPort", http);
		}
		// The dump's header names the dialog by its title, エラー.
		String err = d.screen();
		assertTrue(err, err.contains("dialog \"エラー\"") && err.contains("ｔｏｔｏオフィシャルサイトに接続できません。"));
		d.recreate(); // a rotation keeps the message and the screen
		assertTrue(d.activity() instanceof DownloadActivity);
		// The whole dump must be identical after the screen is recreated.
		assertEquals(err, d.screen());
		d.tap("OK");
		assertTrue(d.activity() instanceof TotoActivity);
		assertEquals(0, ((ListView)d.byId("lv_toto")).getAdapter().getCount());
		// With the ports restored, downloads work again; round 1502 has three rows.
		dl(d, "開催情報(toto)", "第1502回");
		assertEquals(3, ((ListView)d.byId("lv_dl_dlinfo")).getAdapter().getCount());
	}
}
