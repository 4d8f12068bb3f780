/*
 * Small Android helpers: int settings kept in one private preferences file, the app's external
 * files path, and a connectivity check.
 */
package com.pelranor.common;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

public class GlobalMethod
{
	private static final String PREFS_NAME = "hkddz";

	public static int GetSharedPreferencesInt(Context context, String strKey)
	{
		// Gives 0 for a key that was never set.
		return context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE).getInt(strKey, 0);
	}

	public static void SetSharedPreferencesInt(Context context, String strKey, int iValue)
	{
		// commit() writes synchronously, so a read right after this sees the value.
		context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE).edit().putInt(strKey, iValue).commit();
	}

	public static String GetSDResPath(Context context)
	{
		return context.getExternalFilesDir(null).getAbsolutePath();
	}

	public static boolean CheckNetStatus(Context context)
	{
		ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo info = cm.getActiveNetworkInfo();
		// False when no network is active.
		return info != null && info.isConnected();
	}
}
