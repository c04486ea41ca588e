package jp.fenroto.evenhead.common;

import java.io.Serializable;

import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;

/**
 * Reads of extras and bundles whose untyped form is deprecated in API 33. The typed form is used
 * only above API 33, because it is broken on API 33 itself.
 */
public final class DeprecationClass
{
	private DeprecationClass()
	{
	}

	@SuppressWarnings("deprecation")
	public static Serializable getSerializable(Intent intent, String key)
	{
		if(Build.VERSION.SDK_INT > 33)
			return intent.getSerializableExtra(key, Serializable.class);

		return intent.getSerializableExtra(key);
	}

	@SuppressWarnings("deprecation")
	public static Serializable getSerializable(Bundle bundle, String key)
	{
		if(Build.VERSION.SDK_INT > 33)
			return bundle.getSerializable(key, Serializable.class);

		return bundle.getSerializable(key);
	}

	@SuppressWarnings("deprecation")
	public static Uri getUri(Intent intent, String key)
	{
		if(Build.VERSION.SDK_INT > 33)
			return intent.getParcelableExtra(key, Uri.class);

		return intent.getParcelableExtra(key);
	}

	@SuppressWarnings("deprecation")
	public static Uri getUri(Bundle bundle, String key)
	{
		if(Build.VERSION.SDK_INT > 33)
			return bundle.getParcelable(key, Uri.class);

		return bundle.getParcelable(key);
	}
}
