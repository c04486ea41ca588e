package jp.fenroto.evenhead.toto;

import java.io.File;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import android.net.Uri;

/**
 * The start (not a test): the app under Robolectric, its host here. It starts what the manifest
 * names for MAIN/LAUNCHER, or with -Dtto=FILE sends VIEW of that file, then runs the steps of
 * -Dsteps ("tap TEXT; row N; type ID TEXT; click ID; drag N M; back; launch", ';' between steps)
 * and prints the screen on top after each.
 */
@RunWith(RobolectricTestRunner.class)
public class Launcher
{
	@Test
	public void run()
	{
		String tto = System.getProperty("tto", "");
		AppDriver d = tto.isEmpty() ? AppDriver.launch() : new AppDriver().view(Uri.fromFile(new File(tto).getAbsoluteFile()));
		System.out.print(d.screen());
		for(String step : System.getProperty("steps", "").split(";"))
		{
			step = step.trim();
			if(step.isEmpty())
				continue;
			String[] w = step.split(" ", 3);
			System.out.println("> " + step);
			switch(w[0])
			{
			case "tap":
				d.tap(step.substring(4));
				break;
			case "row":
				d.row(Integer.parseInt(w[1]));
				break;
			case "type":
				d.type(w[1], w.length > 2 ? w[2] : "");
				break;
			case "click":
				d.click(w[1]);
				break;
			case "drag":
				d.drag(Integer.parseInt(w[1]), Integer.parseInt(w[2]));
				break;
			case "back":
				d.back();
				break;
			case "launch":
				d = d.relaunch();
				break;
			default:
				throw new IllegalArgumentException(step);
			}
			System.out.print(d.screen());
		}
	}
}
