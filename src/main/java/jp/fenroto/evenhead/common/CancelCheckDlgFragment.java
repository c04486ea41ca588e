package jp.fenroto.evenhead.common;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentManager;

/**
 * Asks whether to discard the edits. The answer goes to the activity, which implements
 * CloseCancelDialog.
 */
public class CancelCheckDlgFragment extends DialogFragment
{
	/**
	 * The activity that shows this dialog.
	 */
	public interface CloseCancelDialog
	{
		/**
		 * The edits are kept (いいえ, back or an outside tap).
		 */
		void cancelCancelDialog();

		/**
		 * The edits are discarded (はい).
		 */
		void applyCancelDialog();
	}

	public CancelCheckDlgFragment()
	{
	}

	public static void show(FragmentManager manager)
	{
		new CancelCheckDlgFragment().show(manager, CancelCheckDlgFragment.class.getSimpleName());
	}

	@Override
	public Dialog onCreateDialog(Bundle saved_state)
	{
		AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());

		builder.setTitle("確認");
		builder.setMessage("編集内容を破棄しますか？");
		builder.setPositiveButton("はい", new OnYes());
		builder.setNegativeButton("いいえ", new OnNo());

		return builder.create();
	}

	@Override
	public void onCancel(DialogInterface dialog)
	{
		super.onCancel(dialog);
		getListener().cancelCancelDialog();
	}

	private CloseCancelDialog getListener()
	{
		return (CloseCancelDialog)getActivity();
	}

	private class OnYes implements DialogInterface.OnClickListener
	{
		@Override
		public void onClick(DialogInterface dialog, int which)
		{
			getListener().applyCancelDialog();
		}
	}

	private class OnNo implements DialogInterface.OnClickListener
	{
		@Override
		public void onClick(DialogInterface dialog, int which)
		{
			getListener().cancelCancelDialog();
		}
	}
}
