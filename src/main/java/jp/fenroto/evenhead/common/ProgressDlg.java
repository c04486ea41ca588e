/*
 * Builds an untitled dialog with a message above a horizontal progress bar, padded and laid out
 * vertically; ProgressTask then feeds the bar's max and value through setMax and setProgress on
 * the main thread.
 */
package jp.fenroto.evenhead.common;

import android.app.Dialog;
import android.content.Context;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

/**
 * A dialog with a message and a progress bar, which ProgressTask fills.
 */
public class ProgressDlg extends Dialog
{
	/** A determinate horizontal bar, the default. Any other style spins without a value. */
	private static final int	STYLE_HORIZONTAL	= 1;

	private final TextView		m_message;
	private final ProgressBar	m_bar;

	public ProgressDlg(Context context)
	{
		super(context);

		// The title feature has to be dropped before setContentView, or the window throws.
		requestWindowFeature(Window.FEATURE_NO_TITLE);

		// Sixteen density-independent pixels turned into pixels; at a density of 2.0 the padding
		// is 32 px.
		int pad = (int)(16 * context.getResources().getDisplayMetrics().density);
		LinearLayout layout = new LinearLayout(context);

		layout.setOrientation(LinearLayout.VERTICAL);
		layout.setPadding(pad, pad, pad, pad);

		m_message = new TextView(context);
		layout.addView(m_message);

		m_bar = new ProgressBar(context, null, android.R.attr.progressBarStyleHorizontal);
		m_bar.setIndeterminate(false);
		// Max 1 with value 0 starts the bar empty, matching StateOfProgress's defaults until the
		// first update.
		m_bar.setMax(1);
		layout.addView(m_bar, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));

		setContentView(layout);
	}

	public void setMessage(CharSequence message)
	{
		m_message.setText(message);
	}

	public void setStyle(int style)
	{
		// Any style value other than 1 turns the bar indeterminate.
		m_bar.setIndeterminate(style != STYLE_HORIZONTAL);
	}

	public void setMax(int max)
	{
		m_bar.setMax(max);
	}

	public void setProgress(int value)
	{
		m_bar.setProgress(value);
	}
}
