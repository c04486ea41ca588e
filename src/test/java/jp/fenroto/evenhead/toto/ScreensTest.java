/*
 * Checks through AppDriver that a launch opens TotoActivity with every main button present, save
 * disabled, an empty list, zero totals and the untitled name, and that the version dialog shows
 * and closes.
 */
package jp.fenroto.evenhead.toto;

import static org.junit.Assert.*;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import android.widget.ListView;

import jp.fenroto.evenhead.toto.view.TotoActivity;

/** The app starts from the launcher intent on its main screen. */
@RunWith(RobolectricTestRunner.class)
public class ScreensTest
{
	@Test
	public void launcherShowsTheEmptyMainScreen()
	{
		AppDriver d = AppDriver.launch();
		assertTrue(d.activity() instanceof TotoActivity);
		for(String b : new String[]{"btn_new", "btn_open", "btn_save", "btn_save_as", "btn_input", "btn_download", "btn_version", "btn_end"})
			assertNotNull(d.byId(b));
		// Save is off while there is no file name.
		assertFalse(d.byId("btn_save").isEnabled());
		assertEquals(0, ((ListView)d.byId("lv_toto")).getAdapter().getCount());
		assertEquals("0", d.text("txt_total_buy_money"));
		assertEquals("0", d.text("txt_total_winning_money"));
		assertEquals("0", d.text("txt_io"));
		assertEquals("無題", d.text("txt_fname"));
	}

	@Test
	public void versionButtonShowsNameAndVersion()
	{
		AppDriver d = AppDriver.launch();
		d.tap("バージョン");
		assertTrue(d.screen(), d.screen().contains("toto管理 Ver.1.72.00"));
		d.tap("OK");
		// OK closes the version dialog, leaving no dialog on top.
		assertNull(d.dialog());
	}
}
