/*
 * Application subclass that builds a single DataMgr in onCreate and hands it to the rest of the
 * app through getData.
 */
package jp.fenroto.evenhead.toto;

import android.app.Application;

import jp.fenroto.evenhead.toto.data.DataMgr;
import jp.fenroto.evenhead.toto.holder.Holder;

public class TotoApp extends Application
{
	private DataMgr				m_data;

	@ Override
	public void onCreate()
	{
		super.onCreate();

		// The holder gets the application context rather than an activity context, so the data
		// layer can outlive any one screen.
		m_data = new DataMgr(new Holder(getApplicationContext()));
	}

	public DataMgr getData()
	{
		return m_data;
	}
}
