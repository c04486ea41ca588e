package jp.fenroto.evenhead.common;

import java.util.ArrayList;

import android.content.Intent;

/**
 * Holds an activity's results while it is paused and hands them on, in order, once it is
 * resumed. It starts paused, because results arrive before onResume.
 */
public abstract class PauseOnResultHandler
{
	private final ArrayList<Runnable>	m_queue		= new ArrayList<>();
	private boolean						m_is_paused	= true;

	public void onActivityResult(final int request_code, final int result_code, final Intent data)
	{
		deliver(new Runnable()
		{
			@Override
			public void run()
			{
				pauseOnActivityResult(request_code, result_code, data);
			}
		});
	}

	public void onRequestPermissionsResult(final int request_code, final String[] permissions, final int[] grant_results)
	{
		deliver(new Runnable()
		{
			@Override
			public void run()
			{
				pauseOnRequestPermissionsResult(request_code, permissions, grant_results);
			}
		});
	}

	public void pause()
	{
		m_is_paused = true;
	}

	/**
	 * Delivers the results held while paused, oldest first.
	 */
	public void resume()
	{
		m_is_paused = false;

		while(!m_is_paused && !m_queue.isEmpty())
			m_queue.remove(0).run();
	}

	private void deliver(Runnable result)
	{
		if(m_is_paused)
			m_queue.add(result);
		else
			result.run();
	}

	/**
	 * An activity result, received while resumed.
	 */
	protected abstract void pauseOnActivityResult(int request_code, int result_code, Intent data);

	/**
	 * A permission result, received while resumed. Does nothing unless overridden.
	 */
	protected void pauseOnRequestPermissionsResult(int request_code, String[] permissions, int[] grant_results)
	{
	}
}
