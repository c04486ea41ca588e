package jp.fenroto.evenhead.common;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.util.AttributeSet;
import android.widget.Spinner;
import android.widget.SpinnerAdapter;

/**
 * A Spinner whose popup is a dialog of its own that takes part in the host's one-dialog-at-a-time
 * guard (ClickCheckListener) and can be saved and reopened with the host's state.
 */
public class ExtendSpinner extends Spinner
{
	/**
	 * The host's guard for open dialogs.
	 */
	public interface ClickCheckListener
	{
		/**
		 * The popup is about to open.
		 */
		void openDialog();

		/**
		 * Whether a dialog is open already; a click is then ignored.
		 */
		boolean isDialogOpening();

		/**
		 * The popup has closed.
		 */
		void closeDialog();
	}

	private static final String	KEY_IS_SHOWING	= "is showing";

	private ClickCheckListener	m_listener;
	private AlertDialog			m_popup;

	public ExtendSpinner(Context context, AttributeSet attrs)
	{
		// The dialog mode keeps the drop-down from opening by a drag.
		super(context, attrs, android.R.attr.spinnerStyle, MODE_DIALOG);
	}

	public void setClickCheckListener(ClickCheckListener listener)
	{
		m_listener = listener;
	}

	@Override
	public boolean performClick()
	{
		if(m_listener != null)
		{
			if(m_listener.isDialogOpening())
				return true;

			m_listener.openDialog();
		}

		showPopup();

		return true;
	}

	/**
	 * Dismisses the popup if it is shown.
	 */
	public void closeDialog()
	{
		if(m_popup != null)
			m_popup.dismiss();
	}

	/**
	 * Whether the popup is open, for restoreManagedDialogs.
	 */
	public Bundle saveManagedDialogs()
	{
		Bundle state = new Bundle();

		state.putBoolean(KEY_IS_SHOWING, m_popup != null && m_popup.isShowing());

		return state;
	}

	/**
	 * Reopens the popup if it was open when the state was saved.
	 */
	public void restoreManagedDialogs(Bundle state)
	{
		if(state == null || !state.getBoolean(KEY_IS_SHOWING) || m_popup != null)
			return;

		if(m_listener != null)
			m_listener.openDialog();

		showPopup();
	}

	private void showPopup()
	{
		SpinnerAdapter adapter = getAdapter();
		int count = adapter == null ? 0 : adapter.getCount();
		CharSequence[] items = new CharSequence[count];

		for(int i = 0; i < count; i++)
			items[i] = String.valueOf(adapter.getItem(i));

		AlertDialog.Builder builder = new AlertDialog.Builder(getContext());

		if(getPrompt() != null)
			builder.setTitle(getPrompt());

		builder.setSingleChoiceItems(items, getSelectedItemPosition(), new OnChoose());

		m_popup = builder.create();
		m_popup.setOnDismissListener(new OnClose());
		m_popup.show();
	}

	private class OnChoose implements DialogInterface.OnClickListener
	{
		@Override
		public void onClick(DialogInterface dialog, int which)
		{
			setSelection(which);
			dialog.dismiss();
		}
	}

	private class OnClose implements DialogInterface.OnDismissListener
	{
		@Override
		public void onDismiss(DialogInterface dialog)
		{
			if(m_popup == dialog)
				m_popup = null;

			if(m_listener != null)
				m_listener.closeDialog();
		}
	}
}
