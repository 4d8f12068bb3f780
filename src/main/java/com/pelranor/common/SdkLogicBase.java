/*
 * Abstract contract for a platform SDK adapter: Ini is given the main activity, then login,
 * free-form commands and payments are requested, and onResume and onPause are passed on from the
 * activity.
 */
package com.pelranor.common;

import android.app.Activity;

public abstract class SdkLogicBase
{
	public abstract void Ini(Activity mainActivity);

	public abstract void sdkLogin(String strLoginType, String strAccount, String strPwd,
			String strSeverName, String strArg5);

	public abstract String sdkCommand(String strCommand, String strArg2, String strArg3,
			String strArg4, String strArg5);

	public abstract void sdkPay(int iPayCode, String strOrderId, String strPayName,
			float fPayPrice, int iInfullType);

	public abstract String getOrderReqChargeSource(int iPayCode, float fPayPrice);

	public abstract void onResume();

	public abstract void onPause();
}
