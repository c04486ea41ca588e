package jp.fenroto.evenhead.common;

import java.io.Serializable;

/**
 * Progress of the one running task. The outcome is kept by the StateHolder; the bar's max and
 * value are kept here in memory. Calls with a number that is not the current one are ignored.
 */
public class StateOfProgress
{
	private final StateHolder	m_holder;
	private int					m_state_no;
	private int					m_max;
	private int					m_value;

	public StateOfProgress(StateHolder holder)
	{
		m_holder = holder;
		m_holder.clearStateAll();
		m_state_no = 0;
		m_max = 1;
	}

	/**
	 * Starts a new task on the calling thread and returns its number.
	 */
	public synchronized int clear()
	{
		m_state_no = m_holder.clearState();
		m_max = 1;
		m_value = 0;

		return m_state_no;
	}

	public synchronized void start(int no, int max)
	{
		if(no != m_state_no)
			return;

		m_max = max;
		m_value = 0;
	}

	public synchronized void setMax(int no, int max)
	{
		if(no == m_state_no)
			m_max = max;
	}

	public synchronized void setValue(int no, int value)
	{
		if(no == m_state_no)
			m_value = value;
	}

	public synchronized void incrementBy(int no, int delta)
	{
		if(no == m_state_no)
			m_value += delta;
	}

	/**
	 * Marks the work done and fills the bar. Calling it again changes nothing.
	 */
	public synchronized void end(int no)
	{
		if(no != m_state_no)
			return;

		m_value = m_max;
	}

	public synchronized int getMax(int no)
	{
		return no == m_state_no ? m_max : 1;
	}

	public synchronized int getValue(int no)
	{
		return no == m_state_no ? m_value : 0;
	}

	public synchronized void setMessage(int no, int arg1, int arg2, Serializable obj)
	{
		m_holder.setMessage(no, arg1, arg2, obj);
	}

	public synchronized void setError(int no, String message)
	{
		m_holder.setErrorMessage(no, message);
	}

	public synchronized boolean hasMessage(int no)
	{
		return m_holder.hasMessage(no);
	}

	public synchronized int getArg1(int no)
	{
		return m_holder.getArg1(no);
	}

	public synchronized int getArg2(int no)
	{
		return m_holder.getArg2(no);
	}

	public synchronized Serializable getObj(int no)
	{
		return m_holder.getObj(no);
	}

	public synchronized boolean isError(int no)
	{
		return m_holder.isError(no);
	}

	public synchronized String getErrorMessage(int no)
	{
		return m_holder.getErrorMessage(no);
	}

	public synchronized boolean isCanceled(int no)
	{
		return m_holder.isCanceled(no);
	}

	public synchronized void cancel(int no)
	{
		m_holder.cancel(no);
	}
}
