/*
 * Builds a battle entry and a goal entry through DataMgr, each with a single sheet, a multi sheet
 * and results. It saves them to a file, empties the manager, loads the file again and checks that
 * the fields and money totals come back. The second test writes raw bytes to a file and expects
 * load to refuse them with the matching exception.
 */
package jp.fenroto.evenhead.toto;

import static org.junit.Assert.*;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import android.net.Uri;

import jp.fenroto.evenhead.common.FileContract;
import jp.fenroto.evenhead.toto.data.*;
import jp.fenroto.evenhead.toto.excep.DataKindErrException;
import jp.fenroto.evenhead.toto.excep.VerErrException;

import static jp.fenroto.evenhead.toto.data.TotoResultKind.*;

/** The data layer as TotoApp joins it: entries saved to a .tto file and opened again. */
@RunWith(RobolectricTestRunner.class)
public class DataLayerTest
{
	/**
	 * Gives p1 to pn, counting from 1; for example, names("H", 3) gives H1, H2, H3.
	 */
	static ArrayList<String> names(String p, int n)
	{
		ArrayList<String> a = new ArrayList<>();
		for(int i = 1; i <= n; i++)
			a.add(p + i);
		return a;
	}

	/**
	 * Only names a file in the app's files directory; the file need not exist yet, and write()
	 * below opens the same path.
	 */
	static FileContract file(String name) throws Exception
	{
		File f = new File(RuntimeEnvironment.getApplication().getFilesDir(), name);
		return FileContract.getInstance(RuntimeEnvironment.getApplication(), Uri.fromFile(f));
	}

	@Test
	public void savedEntriesOpenAsTheyWere() throws Exception
	{
		DataMgr mgr = AppDriver.data();
		TotoBattleData mini = mgr.addTotoData(0, "1200", 2, names("H", 5), names("A", 5), 1);
		mini.addSingleSheet(new ArrayList<>(Arrays.asList(HOME_WIN, DRAW, AWAY_WIN, DRAW, HOME_WIN)));
		// Per match, the count of true flags is 2, 1, 1, 2, 1, so the sheet covers 2·1·1·2·1 = 4
		// combinations; the buy count checked later is the single's 1 plus these 4.
		mini.addMultiSheet(new ArrayList<>(Arrays.asList(new TotoMultiRec(true, true, false),
				new TotoMultiRec(false, true, false), new TotoMultiRec(false, false, true),
				new TotoMultiRec(true, false, true), new TotoMultiRec(true, false, false))));
		// The fourth match is GAME_STOP, and 12300 is the first money value; both are read back
		// after loading.
		mini.setResult(new ArrayList<>(Arrays.asList(HOME_WIN, DRAW, AWAY_WIN, GAME_STOP, HOME_WIN)),
				KinFlagKind.DECISION, new ArrayList<>(Arrays.asList(12300)));
		TotoGoalData goal = mgr.addGoalData(1, "1201", 5, names("T", 4), 1);
		goal.addSingleSheet(new ArrayList<>(Arrays.asList(TotoGoalResultKind.GOAL_NONE,
				TotoGoalResultKind.GOAL_1, TotoGoalResultKind.GOAL_2, TotoGoalResultKind.GOAL_3)));
		goal.addMultiSheet(new ArrayList<>(Arrays.asList(new TotoGoalMultiRec(true, true, false, false),
				new TotoGoalMultiRec(false, true, false, false), new TotoGoalMultiRec(false, false, true, false),
				new TotoGoalMultiRec(false, false, false, true))));
		goal.setResult(new ArrayList<>(Arrays.asList(TotoGoalResultKind.GOAL_NONE, TotoGoalResultKind.GOAL_1,
				TotoGoalResultKind.GOAL_2, TotoGoalResultKind.GAME_STOP)), KinFlagKind.DECISION,
				new ArrayList<>(Arrays.asList(5000, 0)));
		// Totals are taken before saving so the reloaded totals can be compared; the later check
		// that winnings are above 0 keeps this from being a trivial 0 = 0 match.
		SumMoneyData before = mgr.getSumMoneyData();

		FileContract f = file("a.tto");
		mgr.save(f);
		// Emptying the manager first means anything found after load must have come from the file.
		mgr.init();
		assertTrue(mgr.getData().isEmpty());
		// clear() returns the progress object itself, so it can be passed straight to load.
		mgr.load(f, mgr.getStateOfProgress().clear());

		ArrayList<TotoData> data = mgr.getData();
		assertEquals(2, data.size());
		TotoBattleData m = (TotoBattleData)data.get(0);
		assertEquals("1200", m.getRound());
		assertEquals(2, m.getKind());
		assertEquals(names("H", 5), m.getHomeTeam());
		assertEquals(names("A", 5), m.getAwayTeam());
		assertEquals(Arrays.asList(HOME_WIN, DRAW, AWAY_WIN, GAME_STOP, HOME_WIN),
				Arrays.asList(m.getResult().getResultKind(0), m.getResult().getResultKind(1),
						m.getResult().getResultKind(2), m.getResult().getResultKind(3), m.getResult().getResultKind(4)));
		assertEquals(12300, m.getResult().getKin(0));
		// Sheets come back in the order they were added, so the single sheet is still first.
		assertEquals(2, m.getSheet().size());
		assertEquals(SheetKind.SINGLE, m.getSheet().get(0).getKind());
		// 1 + 4: one ticket from the single sheet and four from the multi sheet's combinations.
		assertEquals(1 + 4, m.getBuyNum());
		TotoGoalData g = (TotoGoalData)data.get(1);
		assertEquals("1201", g.getRound());
		assertEquals(names("T", 4), g.getTeam());
		assertEquals(TotoGoalResultKind.GAME_STOP, g.getResult().getResultKind(3));
		assertEquals(2, g.getSheet().size());
		SumMoneyData after = mgr.getSumMoneyData();
		assertEquals(before.getBuyMoney(), after.getBuyMoney());
		assertEquals(before.getWinningMoney(), after.getWinningMoney());
		assertTrue(after.getWinningMoney() > 0);
	}

	@Test
	public void wrongKindAndTooNewVersionAreRefused() throws Exception
	{
		DataMgr mgr = AppDriver.data();
		FileContract f = file("b.tto");
		// These bytes must be refused as the wrong kind of data, raising DataKindErrException.
		write(f, new byte[]{'X', 'Y', 'Z', 0, (byte)160, 0, (byte)160, 0, 0});
		try
		{
			mgr.load(f, mgr.getStateOfProgress().clear());
			// fail() is reached only if load returned without an exception.
			fail();
		}
		catch(DataKindErrException e)
		{
		}
		// These bytes pass the kind check but carry a version that load refuses; the exception
		// message must name it as 1.71.
		write(f, new byte[]{'T', 'T', 'O', 0, (byte)171, 0, (byte)171, 0, 0});
		try
		{
			mgr.load(f, mgr.getStateOfProgress().clear());
			fail();
		}
		catch(VerErrException e)
		{
			assertTrue(e.getMessage().contains("1.71"));
		}
	}

	static void write(FileContract f, byte[] b) throws Exception
	{
		// Overwrites the whole file each time, so the second write replaces the first.
		FileOutputStream out = new FileOutputStream(f.getUri().getPath());
		out.write(b);
		out.close();
	}
}
