/*
 * Started service that owns a TCPClientReadThread, made on creation; that thread's m_bRun is
 * cleared on destroy, and binding returns null. GetUserInfo loads tmLastLogin, and ShowMsg posts
 * notifications.
 */
package com.pelranor.hkol;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.IBinder;

import com.pelranor.common.GlobalMethod;
import com.pelranor.hkddz.HKDDZActivity;

public class PokerService extends Service
{
	public int tmLastLogin = 0;
	private TCPClientReadThread m_readThread = null;
	private int m_iNotifyId = 0;

	@Override
	public void onCreate()
	{
		super.onCreate();
		m_readThread = new TCPClientReadThread(this);
	}

	@Override
	public void onDestroy()
	{
		m_readThread.m_bRun = false;
		super.onDestroy();
	}

	@Override
	public IBinder onBind(Intent intent)
	{
		return null;
	}

	public void GetUserInfo()
	{
		// Seconds since the epoch as HKDDZActivity wrote them, or 0 if never stored.
		tmLastLogin = GlobalMethod.GetSharedPreferencesInt(this, "int_key_LastLogin");
	}

	public void ShowMsg(String strTitle, String strContent, String strUrl, String strPushMsg)
	{
		System.out.println("PokerService.ShowMsg: " + strTitle + " " + strContent + " " + strUrl + " " + strPushMsg);
		Intent intent;
		// strUrl must be non-null; "" falls back to reopening the game with strPushMsg attached.
		if (strUrl.length() > 0) {
			intent = new Intent(Intent.ACTION_VIEW, Uri.parse(strUrl));
		} else {
			intent = new Intent(this, HKDDZActivity.class);
			intent.putExtra("strPushMsg", strPushMsg);
		}
		// Needed because a service, not an activity, starts this intent.
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		m_iNotifyId++;
		// A new id on each call keeps FLAG_UPDATE_CURRENT from replacing earlier notifications and
		// their pending intents: ids run 1, 2, 3.
		PendingIntent pending = PendingIntent.getActivity(this, m_iNotifyId, intent, PendingIntent.FLAG_UPDATE_CURRENT);
		Notification notification = new Notification.Builder(this)
			.setSmallIcon(android.R.drawable.stat_notify_chat)
			.setContentTitle(strTitle)
			.setContentText(strContent)
			.setContentIntent(pending)
			.setAutoCancel(true)
			.build();
		NotificationManager manager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
		manager.notify(m_iNotifyId, notification);
	}
}
