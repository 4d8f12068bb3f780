/*
 * Stand-in for Alipay's PayTask (billing): Alipay's app and servers are not here.
 * It prints the order and always answers unpaid: the user cancelled (6001).
 */
package com.alipay.sdk.app;

import android.app.Activity;

public class PayTask
{
	/**
	 * Ignores the activity; Alipay's PayTask runs checkout from it.
	 */
	public PayTask(Activity activity)
	{
	}

	public String pay(String orderInfo, boolean bShowLoading)
	{
		System.out.println("PayTask stand-in, order: " + orderInfo);
		return "resultStatus={6001};memo={user cancelled};result={}";
	}
}
