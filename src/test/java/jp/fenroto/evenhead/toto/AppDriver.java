package jp.fenroto.evenhead.toto;

import static org.robolectric.Shadows.shadowOf;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.graphics.Rect;
import android.net.Uri;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.Adapter;
import android.widget.AdapterView;
import android.widget.Checkable;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import jp.fenroto.evenhead.common.ProgressDlg;

/**
 * The system's part, for the start and the tests: starts the activity that the manifest names for
 * an intent, follows the activities the app starts and finishes (results included), and taps and
 * types on the window on top, as a user does.
 */
public class AppDriver
{
	private final List<ActivityController<? extends Activity>>	m_stack		= new ArrayList<>();
	private final List<Integer>									m_requests	= new ArrayList<>();

	/** The launcher's start: MAIN/LAUNCHER as the manifest names it. */
	public static AppDriver launch()
	{
		AppDriver d = new AppDriver();
		d.start(new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER), -1);
		return d;
	}

	/** The app's screens close, then the launcher starts it again in the same process. */
	public AppDriver relaunch()
	{
		while(!m_stack.isEmpty())
			remove(m_stack.size() - 1);
		return launch();
	}

	/** Another app opens a file: VIEW with its Uri. */
	public AppDriver view(Uri uri)
	{
		start(new Intent(Intent.ACTION_VIEW, uri), -1);
		return this;
	}

	@SuppressWarnings("unchecked")
	private void start(Intent intent, int request)
	{
		if(intent.getComponent() == null)
		{
			List<ResolveInfo> r = RuntimeEnvironment.getApplication().getPackageManager()
					.queryIntentActivities(new Intent(intent).setPackage(RuntimeEnvironment.getApplication().getPackageName()), 0);
			if(r.isEmpty())
				throw new AssertionError("no activity for " + intent);
			intent.setClassName(r.get(0).activityInfo.packageName, r.get(0).activityInfo.name);
		}
		Class<? extends Activity> cls;
		try
		{
			cls = (Class<? extends Activity>)Class.forName(intent.getComponent().getClassName());
		}
		catch(ClassNotFoundException e)
		{
			throw new AssertionError(e);
		}
		// CLEAR_TOP with an instance of the class below: those above it go, and it is made anew.
		if((intent.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TOP) != 0)
		{
			for(int i = 0; i < m_stack.size(); i++)
				if(m_stack.get(i).get().getClass() == cls)
				{
					while(m_stack.size() > i)
						remove(m_stack.size() - 1);
					break;
				}
		}
		if(!m_stack.isEmpty())
			top().pause().stop();
		ActivityController<? extends Activity> c = Robolectric.buildActivity(cls, intent);
		shadowOf(c.get()).setIsTaskRoot(m_stack.isEmpty());
		m_stack.add(c);
		m_requests.add(request);
		c.setup();
		settle();
	}

	private ActivityController<? extends Activity> top()
	{
		return m_stack.get(m_stack.size() - 1);
	}

	private void remove(int i)
	{
		ActivityController<? extends Activity> c = m_stack.remove(i);
		m_requests.remove(i);
		c.pause().stop().destroy();
	}

	public Activity activity()
	{
		return m_stack.isEmpty() ? null : top().get();
	}

	/** Runs the main looper until the app's threads and progress dialogs are done and it stays quiet
	 * longer than ProgressTask polls. */
	public void settle()
	{
		long end = System.currentTimeMillis() + 60000;
		int quiet = 0;
		while(quiet < 8 && System.currentTimeMillis() < end)
		{
			shadowOf(Looper.getMainLooper()).idle();
			if(follow() || busy())
				quiet = 0;
			else
				quiet++;
			try
			{
				Thread.sleep(20);
			}
			catch(InterruptedException e)
			{
				throw new AssertionError(e);
			}
		}
	}

	private boolean busy()
	{
		for(Thread t : Thread.getAllStackTraces().keySet())
			if(t.isAlive() && t.getClass().getName().startsWith("jp.fenroto"))
				return true;
		Dialog d = dialog();
		return d instanceof ProgressDlg;
	}

	/** Starts what the top activity started, and takes off what finished. */
	private boolean follow()
	{
		if(m_stack.isEmpty())
			return false;
		Activity a = top().get();
		ShadowActivity s = shadowOf(a);
		ShadowActivity.IntentForResult next = s.getNextStartedActivityForResult();
		if(next != null)
		{
			start(next.intent, next.requestCode);
			return true;
		}
		for(int i = m_stack.size() - 1; i >= 0; i--)
		{
			Activity f = m_stack.get(i).get();
			if(!f.isFinishing())
				continue;
			boolean was_top = i == m_stack.size() - 1;
			int request = m_requests.get(i);
			int code = shadowOf(f).getResultCode();
			Intent data = shadowOf(f).getResultIntent();
			remove(i);
			if(was_top && !m_stack.isEmpty())
			{
				if(request >= 0)
					shadowOf(top().get()).callOnActivityResult(request, code, data);
				top().restart().resume();
			}
			return true;
		}
		return false;
	}

	/** The dialog on top, or null. */
	public Dialog dialog()
	{
		Dialog top = null;
		for(Dialog d : ShadowDialog.getShownDialogs())
			if(d.isShowing())
				top = d;
		return top;
	}

	private View window()
	{
		Dialog d = dialog();
		return d != null ? d.getWindow().getDecorView() : activity().getWindow().getDecorView();
	}

	/** Taps the view whose text is the given one, or the list row that shows it, on screen or not;
	 * a disabled one does nothing. */
	public AppDriver tap(String text)
	{
		View v = find(window(), text);
		if(v == null)
			throw new AssertionError("no \"" + text + "\" on\n" + screen());
		if(v instanceof ListView)
			return row((ListView)v, rowOf((ListView)v, text));
		if(v.isEnabled())
			v.performClick();
		settle();
		return this;
	}

	/** Long-presses row n of the list on top and drops it on row m, with a finger's touch events. */
	public AppDriver drag(int n, int m)
	{
		ListView list = first(window(), ListView.class);
		long down = SystemClock.uptimeMillis();
		touch(list, n, MotionEvent.ACTION_DOWN, down);
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ViewConfiguration.getTapTimeout() + ViewConfiguration.getLongPressTimeout()));
		for(int action : new int[] { MotionEvent.ACTION_MOVE, MotionEvent.ACTION_MOVE, MotionEvent.ACTION_UP })
			touch(list, m, action, down);
		settle();
		return this;
	}

	/** A touch event at the middle of the part of row n that the list shows, sent to the window. */
	private void touch(ListView list, int n, int action, long down)
	{
		Rect shown = new Rect();
		list.getChildAt(n - list.getFirstVisiblePosition()).getGlobalVisibleRect(shown);
		MotionEvent e = MotionEvent.obtain(down, SystemClock.uptimeMillis(), action, shown.centerX(), shown.centerY(), 0);
		window().dispatchTouchEvent(e);
		e.recycle();
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Taps row n of the list on top. */
	public AppDriver row(int n)
	{
		return row(first(window(), ListView.class), n);
	}

	/** Taps row n of the list, on screen or not; a disabled one does nothing. */
	private AppDriver row(ListView list, int n)
	{
		if(list.isEnabled() && list.getAdapter().isEnabled(n))
			list.performItemClick(list.getAdapter().getView(n, null, list), n, list.getItemIdAtPosition(n));
		settle();
		return this;
	}

	/** Types into the EditText with that id name (edit_in_round). */
	public AppDriver type(String id, String text)
	{
		View v = byId(id);
		((EditText)v).setText(text);
		settle();
		return this;
	}

	/** The screen on top is made anew from its saved state, as on a rotation. */
	public AppDriver recreate()
	{
		top().recreate();
		settle();
		return this;
	}

	/** The app's one DataMgr. */
	public static jp.fenroto.evenhead.toto.data.DataMgr data()
	{
		return ((TotoApp)RuntimeEnvironment.getApplication()).getData();
	}

	/** The text of the view with that id name. */
	public String text(String id)
	{
		return ((TextView)byId(id)).getText().toString();
	}

	/** The text of the view with that id name in row n of the main list. */
	public String cell(int n, String id)
	{
		ListView list = (ListView)byId("lv_toto");
		return ((TextView)list.getAdapter().getView(n, null, list).findViewById(id(id))).getText().toString();
	}

	/** Taps the view with that id name; a disabled one does nothing. */
	public AppDriver click(String id)
	{
		View v = byId(id);
		if(v.isEnabled())
			v.performClick();
		settle();
		return this;
	}

	private int id(String name)
	{
		return activity().getResources().getIdentifier(name, "id", activity().getPackageName());
	}

	/** The view with that id name on the window on top, or null. */
	public View findById(String id)
	{
		return window().findViewById(id(id));
	}

	public View byId(String id)
	{
		View v = findById(id);
		if(v == null)
			throw new AssertionError("no " + id + " on\n" + screen());
		return v;
	}

	public AppDriver back()
	{
		Dialog d = dialog();
		if(d != null)
			d.onBackPressed();
		else
			activity().onBackPressed();
		settle();
		return this;
	}

	/** The visible view under v that shows the text (no text field), or the list that has a row with it. */
	static View find(View v, String text)
	{
		if(v.getVisibility() != View.VISIBLE)
			return null;
		if(v instanceof TextView && !(v instanceof EditText) && text.equals(((TextView)v).getText().toString()))
			return v;
		if(v instanceof ListView && ((ListView)v).getAdapter() != null)
			return rowOf((ListView)v, text) >= 0 ? v : null;
		if(v instanceof ViewGroup)
		{
			ViewGroup g = (ViewGroup)v;
			for(int i = 0; i < g.getChildCount(); i++)
			{
				View f = find(g.getChildAt(i), text);
				if(f != null)
					return f;
			}
		}
		return null;
	}

	/** The first row among all of the list's rows that shows the text, or -1. */
	private static int rowOf(ListView list, String text)
	{
		for(int i = 0; i < list.getCount(); i++)
			if(find(list.getAdapter().getView(i, null, list), text) != null)
				return i;
		return -1;
	}

	private static <T> T first(View v, Class<T> cls)
	{
		if(cls.isInstance(v))
			return cls.cast(v);
		if(v instanceof ViewGroup)
			for(int i = 0; i < ((ViewGroup)v).getChildCount(); i++)
			{
				T f = first(((ViewGroup)v).getChildAt(i), cls);
				if(f != null)
					return f;
			}
		return null;
	}

	/** What the window on top shows, a line a view. */
	public String screen()
	{
		StringBuilder sb = new StringBuilder();
		Dialog d = dialog();
		sb.append("== ").append(activity() == null ? "(no activity)" : activity().getClass().getSimpleName());
		if(activity() != null)
			sb.append(" \"").append(activity().getTitle()).append('"');
		if(d != null)
			sb.append(" / dialog \"").append(shadowOf(d).getTitle()).append('"');
		sb.append('\n');
		if(activity() != null)
			dump(window(), sb, "");
		return sb.toString();
	}

	private static void dump(View v, StringBuilder sb, String indent)
	{
		if(v.getVisibility() != View.VISIBLE)
			return;
		if(v instanceof TextView)
		{
			String t = ((TextView)v).getText().toString();
			if(v instanceof EditText)
				sb.append(indent).append('<').append(t).append(">\n");
			else if(v instanceof Checkable)
				sb.append(indent).append(((Checkable)v).isChecked() ? "(x) " : "( ) ").append(t).append('\n');
			else if(v instanceof android.widget.Button)
				sb.append(indent).append('[').append(t).append(']').append(v.isEnabled() ? "" : " (disabled)").append('\n');
			else if(!t.isEmpty())
				sb.append(indent).append(t).append('\n');
		}
		else if(v instanceof AdapterView && ((AdapterView<?>)v).getAdapter() != null)
		{
			Adapter a = ((AdapterView<?>)v).getAdapter();
			if(v instanceof ListView)
			{
				for(int i = 0; i < a.getCount(); i++)
				{
					StringBuilder row = new StringBuilder();
					dump(a.getView(i, null, (ViewGroup)v), row, "");
					sb.append(indent).append("row ").append(i).append(": ").append(row.toString().trim().replace('\n', ' ')).append('\n');
				}
			}
			else
			{
				Object item = ((AdapterView<?>)v).getSelectedItem();
				sb.append(indent).append('{').append(item).append("}\n");
			}
		}
		else if(v instanceof ViewGroup)
		{
			for(int i = 0; i < ((ViewGroup)v).getChildCount(); i++)
				dump(((ViewGroup)v).getChildAt(i), sb, indent);
		}
	}
}
