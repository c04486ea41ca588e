package jp.fenroto.evenhead.common;

import android.content.Context;
import android.text.Editable;
import android.text.InputType;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.widget.EditText;

/**
 * An EditText whose text is always a plain decimal from 0 to a maximum: digits only, no leading
 * zeros, and "0" when empty. A value above the maximum becomes the maximum.
 */
public class ExtendNumEditText extends EditText
{
	private int	m_max	= Integer.MAX_VALUE;

	public ExtendNumEditText(Context context, AttributeSet attrs)
	{
		super(context, attrs);

		setInputType(InputType.TYPE_CLASS_NUMBER);
		addTextChangedListener(new Normalizer());
	}

	public void setMax(int max)
	{
		m_max = max;
		normalize(getText());
	}

	private void normalize(Editable text)
	{
		String digits = text.toString().replaceAll("[^0-9]", "").replaceFirst("^0+", "");
		String value;

		if(digits.isEmpty())
			value = "0";
		else if(digits.length() > 10 || Long.parseLong(digits) > m_max)
			value = String.valueOf(m_max);
		else
			value = digits;

		if(!value.equals(text.toString()))
			text.replace(0, text.length(), value);
	}

	private class Normalizer implements TextWatcher
	{
		@Override
		public void beforeTextChanged(CharSequence s, int start, int count, int after)
		{
		}

		@Override
		public void onTextChanged(CharSequence s, int start, int before, int count)
		{
		}

		@Override
		public void afterTextChanged(Editable s)
		{
			normalize(s);
		}
	}
}
