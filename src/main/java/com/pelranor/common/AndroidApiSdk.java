/*
 * Keeps the latest pay outcome in static fields. Each CallBackPayReuslt call overwrites both
 * fields, so only the newest result remains to be read.
 */
package com.pelranor.common;

public class AndroidApiSdk
{
	// the last pay result (1 paid, -1 failed) and its pay type ("11" Alipay, "39" WeChat), read by the game
	public static int m_iLastPayResult = 0;
	public static String m_strLastPayType = "";

	public static void CallBackPayReuslt(int iResult, String strPayType)
	{
		System.out.println("AndroidApiSdk.CallBackPayReuslt: " + iResult + " " + strPayType);
		m_iLastPayResult = iResult;
		m_strLastPayType = strPayType;
	}
}
