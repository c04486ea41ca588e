package jp.fenroto.evenhead.common;

import java.io.Serializable;

/**
 * Where a worker thread leaves its outcome (message, error, cancel) for the screen that polls it.
 * Each task has a state number; a call with a number that is not the current one is ignored.
 */
public interface StateHolder
{
	void clearStateAll();

	int clearState();

	void setMessage(int state_no, int arg1, int arg2, Serializable obj);

	void cancel(int state_no);

	void setErrorMessage(int state_no, String message);

	boolean hasMessage(int state_no);

	int getArg1(int state_no);

	int getArg2(int state_no);

	Serializable getObj(int state_no);

	boolean isCanceled(int state_no);

	boolean isError(int state_no);

	String getErrorMessage(int state_no);
}
