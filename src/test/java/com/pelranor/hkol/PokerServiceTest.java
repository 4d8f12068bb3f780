/*
 * Robolectric tests of the push service's read thread. They call its private methods by reflection
 * after resetting its static fields, under a default time zone chosen to fix the local hour. The
 * tests cover the evening reminder for players who stay away, the push file download, a server
 * push shown inside its date window, and PokerConf.
 */
package com.pelranor.hkol;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;

import com.pelranor.common.GlobalMethod;
import com.pelranor.hkddz.HKDDZActivity;
import com.sun.net.httpserver.HttpServer;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.IOException;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.SimpleTimeZone;
import java.util.TimeZone;

@RunWith(RobolectricTestRunner.class)
public class PokerServiceTest
{
	private PokerService m_service;
	private TCPClientReadThread m_thread;
	private String m_strPushFile;

	@Before
	public void setUp()
	{
		m_service = Robolectric.buildService(PokerService.class).create().get();
		m_thread = ReflectionHelpers.getField(m_service, "m_readThread");
		// Zeroes the last check time and sets the last reminder marker to -1, so state left by
		// another test does not carry over.
		SetStatic("dtLastCheckLocalPush", 0L);
		SetStatic("m_tmLastUnloginPush", -1);
		m_strPushFile = GlobalMethod.GetSDResPath(m_service) + "/local_push.cf";
		// Noon by default, an hour the reminder tests show gives no reminder.
		SetHour(12);
	}

	private static void SetStatic(String strName, Object value)
	{
		ReflectionHelpers.setStaticField(TCPClientReadThread.class, strName, value);
	}

	// a time zone in which it is now the given hour
	private static void SetHour(int iHour)
	{
		// Current UTC hour; for example, at 09 UTC, asking for 20 sets an offset of +11 hours.
		int iUtcHour = (int) (System.currentTimeMillis() / 3600000 % 24);
		TimeZone.setDefault(new SimpleTimeZone((iHour - iUtcHour) * 3600000, "test"));
	}

	private Object Call(String strMethod)
	{
		return ReflectionHelpers.callInstanceMethod(m_thread, strMethod);
	}

	private List<Notification> Notifications()
	{
		return shadowOf((NotificationManager) m_service.getSystemService(Context.NOTIFICATION_SERVICE)).getAllNotifications();
	}

	private void SetLastLogin(int iSecondsAgo)
	{
		GlobalMethod.SetSharedPreferencesInt(m_service, "int_key_LastLogin", (int) (System.currentTimeMillis() / 1000) - iSecondsAgo);
	}

	private static void Write(String strFile, String strText) throws Exception
	{
		Files.write(new File(strFile).toPath(), strText.getBytes("UTF-8"));
	}

	private String ReadPushFile() throws Exception
	{
		return new String(Files.readAllBytes(new File(m_strPushFile).toPath()), "UTF-8");
	}

	private void WritePush(int iPushId, long lBeginOffset, long lEndOffset) throws Exception
	{
		SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		long lNow = System.currentTimeMillis();
		// push_id sits above the section; the dates use the default zone that SetHour set.
		Write(m_strPushFile, "push_id=" + iPushId + "\n[push_info]\npush_title=T\npush_content=C\npush_url=http://127.0.0.1/news\npush_begin_date="
				+ format.format(new Date(lNow + lBeginOffset)) + "\npush_end_date=" + format.format(new Date(lNow + lEndOffset)));
	}

	@Test
	public void unloginReminderShowsInTheEvening()
	{
		SetHour(20);
		SetLastLogin(2 * 24 * 3600);
		Call("CheckLocalPushInfo");
		assertEquals(1, Notifications().size());
		Notification notification = Notifications().get(0);
		assertEquals("您今天还有免费金币可以领取", notification.extras.getString(Notification.EXTRA_TITLE));
		assertEquals(HKDDZActivity.class.getName(), shadowOf(notification.contentIntent).getSavedIntent().getComponent().getClassName());
	}

	@Test
	public void unloginReminderRules()
	{
		SetLastLogin(2 * 24 * 3600);
		// Noon and then 22:00 give nothing, and so does 19:00 with a launch just now.
		Call("UnloginPush");
		SetHour(22);
		Call("UnloginPush");
		SetHour(19);
		SetLastLogin(0);
		// GetUserInfo rereads the stored launch time into tmLastLogin before each check.
		m_service.GetUserInfo();
		Call("UnloginPush");
		assertEquals(0, Notifications().size());
		SetLastLogin(24 * 3600);
		m_service.GetUserInfo();
		Call("UnloginPush");
		// With a launch a day ago, the two calls around this reset give exactly one reminder in
		// total.
		SetStatic("m_tmLastUnloginPush", -1);
		Call("UnloginPush");
		assertEquals(1, Notifications().size());
	}

	@Test
	public void pushFileIsDownloadedFromTheGameServer() throws Exception
	{
		new File(m_strPushFile).delete();
		boolean[] bDrop = {false};
		// Loopback server that serves the path the download requests.
		HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 18765), 0);
		server.createContext("/cps/local_push.cf", exchange -> {
			byte[] body = "push_id=7\n".getBytes("UTF-8");
			// In drop mode, length 0 means a chunked body; the handler then throws before close,
			// so the body is cut off.
			exchange.sendResponseHeaders(200, bDrop[0] ? 0 : body.length);
			exchange.getResponseBody().write(body);
			exchange.getResponseBody().flush();
			if (bDrop[0]) {
				throw new IOException("network drop");
			}
			exchange.close();
		});
		server.start();
		try {
			assertEquals(true, Call("DownloadPushInfo"));
			assertEquals("push_id=7\n", ReadPushFile());
			// The second call, right after a success, returns false. Zeroing
			// int_key_last_check_push_download lets the third call try, so its false comes from
			// the cut transfer, which must leave the old file in place.
			assertEquals(false, Call("DownloadPushInfo"));
			bDrop[0] = true;
			Write(m_strPushFile, "push_id=6\n");
			GlobalMethod.SetSharedPreferencesInt(m_service, "int_key_last_check_push_download", 0);
			assertEquals(false, Call("DownloadPushInfo"));
			assertEquals("push_id=6\n", ReadPushFile());
		} finally {
			server.stop(0);
		}
	}

	@Test
	public void serverPushShowsOnceInsideItsWindow() throws Exception
	{
		// A window running from a minute ago to a minute ahead.
		WritePush(3, -60000, 60000);
		Call("ServerLocalPush");
		// The second call must not show the same push_id again.
		Call("ServerLocalPush");
		assertEquals(1, Notifications().size());
		Notification notification = Notifications().get(0);
		assertEquals("T", notification.extras.getString(Notification.EXTRA_TITLE));
		assertEquals("C", notification.extras.getString(Notification.EXTRA_TEXT));
		// The push URL becomes the intent's data, so a tap opens the link.
		assertEquals("http://127.0.0.1/news", shadowOf(notification.contentIntent).getSavedIntent().getDataString());
	}

	@Test
	public void serverPushOutsideItsWindow() throws Exception
	{
		WritePush(4, 60000, 120000);
		Call("ServerLocalPush");
		// A window still ahead leaves the push_id unrecorded, so the push can still show later.
		assertEquals(0, GlobalMethod.GetSharedPreferencesInt(m_service, "int_key_last_push_local_id"));
		WritePush(5, -120000, -60000);
		Call("ServerLocalPush");
		// A window already past records id 5 without any notification.
		assertEquals(5, GlobalMethod.GetSharedPreferencesInt(m_service, "int_key_last_push_local_id"));
		assertEquals(0, Notifications().size());
	}

	@Test
	public void confReadsSectionsAndRereadsAfterClear() throws Exception
	{
		String strFile = GlobalMethod.GetSDResPath(m_service) + "/t.cf";
		// Covers a top-level key, spaces around '=', and one key in two sections.
		Write(strFile, "top=5\n[a]\nk = x\n[b]\nk=y\ntop=6\n");
		assertEquals(5, PokerConf.GetValueInt("top", strFile));
		assertEquals("x", PokerConf.GetValueStr("k", strFile, "a"));
		assertEquals("y", PokerConf.GetValueStr("k", strFile, "b"));
		assertEquals("", PokerConf.GetValueStr("none", strFile, "a"));
		Write(strFile, "top=8\n");
		// Still 5: the cached parse is used until ClearConfInfo.
		assertEquals(5, PokerConf.GetValueInt("top", strFile));
		PokerConf.ClearConfInfo(strFile);
		assertEquals(8, PokerConf.GetValueInt("top", strFile));
		// Whether or not the asset exists, a missing key gives the default.
		assertEquals("d", PokerConf.AssetsGetValueStr(m_service, "none", "agent.txt", "agent_info", "d"));
	}
}
