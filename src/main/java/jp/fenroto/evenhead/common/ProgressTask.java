package jp.fenroto.evenhead.common;

import java.io.Serializable;

import android.os.Handler;
import android.os.Looper;

/**
 * Watches one task's StateOfProgress on its own thread and shows it in a ProgressDlg. When the
 * task ends, the dialog is dismissed and the result goes to the handler, or the error Runnable
 * runs on the handler's looper. The state outlives this object, so a new ProgressTask for the
 * same number also delivers a result that arrived while nobody was watching.
 */
public class ProgressTask
{
	private static final long		INTERVAL	= 100;

	private final ProgressDlg		m_dlg;
	private final int				m_state_no;
	private final StateOfProgress	m_progress;
	private final Handler			m_handler;
	private final Runnable			m_on_error;
	private final Handler			m_ui		= new Handler(Looper.getMainLooper());
	private final Thread			m_thread	= new Thread(new Poll());
	private volatile boolean		m_is_stopped;

	public ProgressTask(ProgressDlg dlg, int state_no, StateOfProgress progress, Handler handler, Runnable on_error)
	{
		m_dlg = dlg;
		m_state_no = state_no;
		m_progress = progress;
		m_handler = handler;
		m_on_error = on_error;
	}

	public void start()
	{
		m_thread.start();
	}

	/**
	 * Stops the watching only: the task itself, its state and the dialog are left as they are.
	 */
	public void stopThread()
	{
		m_is_stopped = true;
		m_thread.interrupt();
	}

	private class Poll implements Runnable
	{
		@Override
		public void run()
		{
			while(!m_is_stopped)
			{
				if(m_progress.isError(m_state_no))
				{
					m_ui.post(new Deliver(true, 0, 0, null));
					return;
				}

				if(m_progress.hasMessage(m_state_no))
				{
					m_ui.post(new Deliver(false, m_progress.getArg1(m_state_no), m_progress.getArg2(m_state_no), m_progress.getObj(m_state_no)));
					return;
				}

				m_ui.post(new Show(m_progress.getMax(m_state_no), m_progress.getValue(m_state_no)));

				try
				{
					Thread.sleep(INTERVAL);
				}
				catch(InterruptedException e)
				{
					return;
				}
			}
		}
	}

	/**
	 * Puts the bar's values into the dialog, on the main thread.
	 */
	private class Show implements Runnable
	{
		private final int	m_max;
		private final int	m_value;

		private Show(int max, int value)
		{
			m_max = max;
			m_value = value;
		}

		@Override
		public void run()
		{
			if(m_is_stopped)
				return;

			m_dlg.setMax(m_max);
			m_dlg.setProgress(m_value);
		}
	}

	/**
	 * Closes the dialog and hands on the result or the error, on the main thread, unless the
	 * watching was stopped meanwhile.
	 */
	private class Deliver implements Runnable
	{
		private final boolean		m_is_error;
		private final int			m_arg1;
		private final int			m_arg2;
		private final Serializable	m_obj;

		private Deliver(boolean is_error, int arg1, int arg2, Serializable obj)
		{
			m_is_error = is_error;
			m_arg1 = arg1;
			m_arg2 = arg2;
			m_obj = obj;
		}

		@Override
		public void run()
		{
			if(m_is_stopped)
				return;

			m_is_stopped = true;
			m_dlg.dismiss();

			if(m_is_error)
				m_handler.post(m_on_error);
			else
				m_handler.sendMessage(m_handler.obtainMessage(0, m_arg1, m_arg2, m_obj));
		}
	}
}
