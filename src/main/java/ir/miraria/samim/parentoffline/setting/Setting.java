/*
 * Saves and loads refresh timestamps in a private preferences file, keyed by rtype and scode.
 */
package ir.miraria.samim.parentoffline.setting;

import android.app.Activity;
import android.content.SharedPreferences;

import java.util.Date;

public class Setting
{
	public static void SaveRefreshDateTime( Activity activity, long scode, String rtype, Date lastupdate )
	{
		SharedPreferences sp = activity.getSharedPreferences( "auto.refresh.time", activity.MODE_PRIVATE );
		SharedPreferences.Editor editor = sp.edit();
		// The key is rtype followed by scode's digits, e.g. "score"+7 gives "score7"; the value is
		// epoch milliseconds.
		editor.putLong( rtype + scode, lastupdate.getTime() );
		editor.apply();
	}

	public static Date LoadRefreshDateTime( Activity activity, long scode, String rtype )
	{
		SharedPreferences sp = activity.getSharedPreferences( "auto.refresh.time", activity.MODE_PRIVATE );
		long lasttime = sp.getLong( rtype + scode, -1 );
		// A missing key yields -1 and so null; times before 1970 also read as null.
		if ( lasttime < 0 ) return null;

		return new Date( lasttime );
	}
}
