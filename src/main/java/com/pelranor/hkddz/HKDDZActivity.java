/*
 * Main activity: it creates and initialises the SDK logic, records the launch time, starts the
 * push service, and passes resume and pause on to the SDK logic.
 */
package com.pelranor.hkddz;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.pelranor.common.GlobalMethod;
import com.pelranor.hkol.PokerService;
import com.pelranor.sdk.SdkLogic;

public class HKDDZActivity extends Activity
{
	SdkLogic m_sdkLogic = null;

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		m_sdkLogic = new SdkLogic();
		m_sdkLogic.Ini(this);
		// Seconds since the epoch, stored as an int; PokerService.GetUserInfo reads this key back.
		GlobalMethod.SetSharedPreferencesInt(this, "int_key_LastLogin", (int) (System.currentTimeMillis() / 1000));
		startService(new Intent(this, PokerService.class));
	}

	@Override
	protected void onResume()
	{
		super.onResume();
		m_sdkLogic.onResume();
	}

	@Override
	protected void onPause()
	{
		m_sdkLogic.onPause();
		super.onPause();
	}
}
