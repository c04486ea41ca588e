/*
 * Robolectric tests of the main screen's file commands, driven through AppDriver by tapping
 * labels, with fixture files in the app's external files folder. tto() writes each fixture through
 * DataMgr. shows() checks the main screen's list, totals and title. asks() checks that a dialog
 * with the given text is on top.
 */
package jp.fenroto.evenhead.toto;

import static org.junit.Assert.*;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import android.app.Activity;
import android.app.Dialog;
import android.net.Uri;
import android.view.View;
import android.widget.ListView;

import jp.fenroto.evenhead.common.FileContract;
import jp.fenroto.evenhead.common.ProgressDlg;
import jp.fenroto.evenhead.toto.data.DataMgr;
import jp.fenroto.evenhead.toto.data.TotoResultKind;
import jp.fenroto.evenhead.toto.excep.DataKindErrException;
import jp.fenroto.evenhead.toto.view.TotoActivity;

/** The file jobs on the main screen: new, open, save, save as, exit, the last file, VIEW. */
@RunWith(RobolectricTestRunner.class)
public class FileJobsTest
{
	/**
	 * asks() matches this as a substring of the screen dump, so it must equal the app's prompt
	 * word for word.
	 */
	static final String	SAVE_PROMPT	= "変更があります。保存しますか？";

	static File dir()
	{
		// tto() writes files here, and the tests then tap those file names in the open dialog.
		return RuntimeEnvironment.getApplication().getExternalFilesDir(null);
	}

	/** A .tto file of n mini toto-A entries with one single sheet each (100 yen), made through DataMgr. */
	static File tto(String name, int n) throws Exception
	{
		DataMgr m = AppDriver.data();
		// The manager is reset here and again after saving, so the entries exist only in the file
		// and reach the screen only by opening it.
		m.init();
		ArrayList<String> names = new ArrayList<>(Arrays.asList("a", "b", "c", "d", "e"));
		// With n = 2 the entries get "100" and "101" as second argument and one sheet each, so the
		// screen later shows 200 bought.
		for(int i = 0; i < n; i++)
			m.addTotoData(i, "" + (100 + i), 2, names, names, 1).addSingleSheet(new ArrayList<>(Arrays.asList(
					TotoResultKind.HOME_WIN, TotoResultKind.DRAW, TotoResultKind.AWAY_WIN, TotoResultKind.DRAW, TotoResultKind.HOME_WIN)));
		File f = new File(dir(), name);
		m.save(FileContract.getInstance(RuntimeEnvironment.getApplication(), Uri.fromFile(f)));
		m.init();
		return f;
	}

	/**
	 * The title is the file path, with " *" while changes are unsaved, or 無題 when there is no
	 * file.
	 */
	static void shows(AppDriver d, int rows, int buy, String title)
	{
		assertTrue(d.screen(), d.activity() instanceof TotoActivity && d.dialog() == null);
		assertEquals(rows, ((ListView)d.byId("lv_toto")).getAdapter().getCount());
		assertEquals("" + buy, d.text("txt_total_buy_money"));
		assertEquals("0", d.text("txt_total_winning_money"));
		// The balance is minus the buy total: 200 gives "-200", while 0 gives "0", as on an empty
		// screen.
		assertEquals("" + -buy, d.text("txt_io"));
		assertEquals(title, d.text("txt_fname"));
	}

	static void asks(AppDriver d, String text)
	{
		assertTrue(d.screen(), d.dialog() != null && d.screen().contains(text));
	}

	/** Whether a progress dialog with that message was shown. */
	static boolean progress(String msg)
	{
		for(Dialog g : ShadowDialog.getShownDialogs())
			if(g instanceof ProgressDlg && AppDriver.find(g.getWindow().getDecorView(), msg) != null)
				return true;
		return false;
	}

	@Test
	public void newAsksToSaveChangesThenEmptiesTheScreen() throws Exception
	{
		File a = tto("a.tto", 1);
		AppDriver d = AppDriver.launch();
		d.tap("開く").tap("a.tto");
		EntryJobsTest.add(d, "mini toto-A", "7");
		// The added entry adds a row but no money, so buy stays 100.
		shows(d, 2, 100, a.getPath() + " *");
		d.tap("新規");
		asks(d, SAVE_PROMPT);
		d.tap("キャンセル");
		shows(d, 2, 100, a.getPath() + " *");
		// Reopening afterwards shows 2 rows and no star, which proves "はい" saved before clearing.
		d.tap("新規").tap("はい");
		shows(d, 0, 0, "無題");
		d.tap("開く").tap("a.tto");
		shows(d, 2, 100, a.getPath());
	}

	@Test
	public void openLoadsTheChosenTtoFile() throws Exception
	{
		File b = tto("b.tto", 2);
		Files.write(new File(dir(), "x.txt").toPath(), "text".getBytes());
		AppDriver d = AppDriver.launch();
		shows(d, 0, 0, "無題");
		d.tap("開く");
		String s = d.screen();
		assertTrue(s, s.contains("SelFileDlg \"ファイルを開く\"") && s.contains("{ｔｏｔｏ管理ファイル}")
				&& s.contains("b.tto") && !s.contains("x.txt") && d.byId("edit_sfd_name").getVisibility() != View.VISIBLE);
		d.tap("b.tto");
		assertTrue(progress("読込中"));
		shows(d, 2, 200, b.getPath());
	}

	@Test
	public void aFileThatIsNoTtoShowsItsErrorAndTheScreenStaysUsable() throws Exception
	{
		File k = tto("k.tto", 1);
		AppDriver d = AppDriver.launch();
		d.tap("開く").tap("k.tto");
		// Opening k.tto made it the last file, so overwriting it makes the relaunch load bad data
		// at start.
		Files.write(k.toPath(), "not a toto file".getBytes());
		d = d.relaunch();
		asks(d, "エラー");
		asks(d, k.getPath() + new DataKindErrException().getMessage());
		d.tap("OK");
		shows(d, 0, 0, "無題");
		EntryJobsTest.add(d, "mini toto-A", "1");
		shows(d, 1, 0, "無題 *");
	}

	@Test
	public void saveAndSaveAsWriteTheFileAndYesSavesBeforeOpening() throws Exception
	{
		AppDriver d = AppDriver.launch();
		EntryJobsTest.add(d, "mini toto-A", "1");
		assertFalse(d.byId("btn_save").isEnabled());
		d.tap("名前を付けて保存");
		assertTrue(d.screen(), d.screen().contains("SelFileDlg \"ファイルを保存\""));
		// Typing "c" saves as c.tto, as the next lines expect.
		d.type("edit_sfd_name", "c").tap("OK");
		File c = new File(dir(), "c.tto");
		shows(d, 1, 0, c.getPath());
		assertTrue(progress("保存中") && d.byId("btn_save").isEnabled());
		EntryJobsTest.add(d, "mini toto-A", "2");
		d.tap("保存");
		shows(d, 2, 0, c.getPath());
		EntryJobsTest.add(d, "mini toto-A", "3");
		d.tap("開く");
		asks(d, SAVE_PROMPT);
		d.tap("はい").tap("c.tto");
		// Three rows prove the third entry was written before the reopen.
		shows(d, 3, 0, c.getPath());
	}

	@Test
	public void exitByButtonOrBackAsksFirst() throws Exception
	{
		AppDriver d = AppDriver.launch();
		d.back();
		asks(d, "終了しますか？");
		d.tap("いいえ");
		shows(d, 0, 0, "無題");
		d.back().tap("はい");
		assertNull(d.activity());

		File e = tto("e.tto", 1);
		d = AppDriver.launch();
		d.tap("開く").tap("e.tto");
		EntryJobsTest.add(d, "mini toto-A", "2");
		d.tap("終了");
		asks(d, SAVE_PROMPT);
		d.tap("はい");
		assertNull(d.activity());
		d = AppDriver.launch();
		// The relaunch opens the last file, and its 2 rows show that "はい" saved before exit.
		shows(d, 2, 100, e.getPath());
		EntryJobsTest.add(d, "mini toto-A", "3");
		d.back().tap("はい");
		asks(d, SAVE_PROMPT);
		d.tap("いいえ");
		assertNull(d.activity());
	}

	@Test
	public void relaunchOpensTheLastFile() throws Exception
	{
		File r = tto("r.tto", 2);
		AppDriver d = AppDriver.launch();
		d.tap("開く").tap("r.tto");
		d = d.relaunch();
		shows(d, 2, 200, r.getPath());
	}

	@Test
	public void viewFromAnotherAppOpensTheFile() throws Exception
	{
		File v = tto("v.tto", 1);
		File w = tto("w.tto", 2);
		AppDriver d = new AppDriver().view(Uri.fromFile(v));
		shows(d, 1, 100, v.getPath());
		Activity main = d.activity();
		d.view(Uri.fromFile(v));
		assertSame(main, d.activity());
		EntryJobsTest.add(d, "mini toto-A", "2");
		d.view(Uri.fromFile(w));
		asks(d, "保存していないデータが開かれています。保存しますか？");
		d.recreate(); // a rotation keeps the one prompt
		int prompts = 0;
		// The set counts each dialog once, and only dialogs still showing are counted. A prompt
		// left over from before recreate() therefore makes the count 2 and fails the check.
		for(Dialog g : new HashSet<>(ShadowDialog.getShownDialogs()))
			if(g.isShowing() && AppDriver.find(g.getWindow().getDecorView(), "保存していないデータが開かれています。保存しますか？") != null)
				prompts++;
		assertEquals(1, prompts);
		d.tap("はい");
		shows(d, 2, 200, w.getPath());
		d.view(Uri.fromFile(v));
		// v now has 2 rows but 100 bought, so "はい" saved the added entry to v before w was opened.
		shows(d, 2, 100, v.getPath());
	}
}
