/*
 * Robolectric tests that create HKDDZActivity, drive pay calls and pause/resume, and read the
 * outcomes from AndroidApiSdk's static fields, which setUp zeroes. Alipay runs end in PayTask's
 * fixed unpaid answer; WeChat runs fake WeChat's answer as the message bundle it would send.
 */
package com.pelranor.hkddz;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.pelranor.common.AndroidApiSdk;
import com.pelranor.common.GlobalMethod;
import com.pelranor.hkddz.wxapi.WXPayEntryActivity;
import com.pelranor.hkol.PokerService;
import com.pelranor.sdk.PayResult;
import com.pelranor.sdk.SdkLogic;
import com.pelranor.sdk.ZhiFuBaoPay;
import com.tencent.mm.opensdk.channel.MMessageActV2;
import com.tencent.mm.opensdk.constants.ConstantsAPI;
import com.tencent.mm.opensdk.modelpay.PayResp;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class HKDDZActivityTest
{
	private ActivityController<HKDDZActivity> m_controller;
	private HKDDZActivity m_activity;

	@Before
	public void setUp()
	{
		// setup() runs create, start and resume, so Ini and the service start have already
		// happened.
		m_controller = Robolectric.buildActivity(HKDDZActivity.class).setup();
		m_activity = m_controller.get();
		AndroidApiSdk.m_iLastPayResult = 0;
		AndroidApiSdk.m_strLastPayType = "";
	}

	private void assertPayResult(int iResult, String strPayType)
	{
		assertEquals(iResult, AndroidApiSdk.m_iLastPayResult);
		assertEquals(strPayType, AndroidApiSdk.m_strLastPayType);
	}

	@Test
	public void startSetsUpSdkAndStartsPushService()
	{
		assertSame(m_activity, SdkLogic.m_mainActivity);
		int iNow = (int) (System.currentTimeMillis() / 1000);
		// Allows up to 5 seconds between the launch time stored during setUp and this check.
		assertTrue(iNow - GlobalMethod.GetSharedPreferencesInt(m_activity, "int_key_LastLogin") < 5);
		Intent service = shadowOf(m_activity.getApplication()).getNextStartedService();
		assertEquals(PokerService.class.getName(), service.getComponent().getClassName());
	}

	@Test
	public void alipayPayReportsUnpaidFromPayTask() throws Exception
	{
		// Pay type 11 goes the Alipay way; the order text after && becomes the order info sent to
		// PayTask.
		m_activity.m_sdkLogic.sdkPay(1, "ORDER1&&partner=\"p\"&total_fee=\"6\"", "gold", 6f, 11);
		// Polls for up to 250 × 20 ms, idling the main looper so that a posted result gets
		// handled.
		for (int i = 0; i < 250 && AndroidApiSdk.m_iLastPayResult == 0; i++) {
			Thread.sleep(20);
			shadowOf(Looper.getMainLooper()).idle();
		}
		assertEquals("partner=\"p\"&total_fee=\"6\"", ZhiFuBaoPay.payInfo);
		// PayTask answers 6001 here, which must report -1.
		assertPayResult(-1, "11");
	}

	@Test
	public void alipayPaidStatusesReportPaid()
	{
		// Posts results straight to ZhiFuBaoPay's private handler with what=1, skipping PayTask.
		Handler handler = ReflectionHelpers.getStaticField(ZhiFuBaoPay.class, "mHandler");
		for (String strStatus : new String[] {"9000", "8000"}) {
			AndroidApiSdk.m_iLastPayResult = 0;
			handler.sendMessage(Message.obtain(handler, 1, "resultStatus={" + strStatus + "};memo={};result={ok}"));
			shadowOf(Looper.getMainLooper()).idle();
			// Both 9000 and 8000 count as paid.
			assertPayResult(1, "11");
		}
	}

	@Test
	public void alipayHelpersParseSignAndBuildOrder()
	{
		PayResult result = new PayResult("resultStatus={4000};memo={a};result={partner=\"p\"&sign=\"x\"}");
		assertEquals("4000", result.getResultStatus());
		assertEquals("partner=\"p\"&sign=\"x\"", result.getResult());

		assertNull(ZhiFuBaoPay.sign("order"));

		assertTrue(ZhiFuBaoPay.getOrderInfo("s", "b", "6", "O1").contains("&notify_url=\"http://127.0.0.1:18765/alipay_notify\""));
	}

	private void wxPay()
	{
		// Type 39 routes to WeChat. The order string carries every PayReq field, including
		// package=Sign=WXPay, which has an '=' in its value.
		m_activity.m_sdkLogic.sdkPay(2, "ORDER2&&appid=wx1&partnerid=p&prepayid=pp&noncestr=n&timestamp=1&package=Sign=WXPay&sign=s", "gold", 6f, 39);
	}

	@Test
	public void wechatAnswerReachesOnResp()
	{
		Application app = m_activity.getApplication();
		// Runs once with ERR_OK (0) and once with -2; both must clear the wait flag.
		for (int iErrCode : new int[] {0, -2}) {
			wxPay();
			PayResp resp = new PayResp();
			resp.errCode = iErrCode;
			MMessageActV2.Args args = new MMessageActV2.Args();
			args.targetPkgName = app.getPackageName();
			args.targetClassName = WXPayEntryActivity.class.getName();
			args.bundle = new Bundle();
			resp.toBundle(args.bundle);
			args.bundle.putString(ConstantsAPI.Token.WX_TOKEN_KEY, ConstantsAPI.Token.WX_TOKEN_VALUE_MSG);
			// Sends the answer the way WeChat does, as an activity start aimed at
			// WXPayEntryActivity; the next line runs that intent.
			MMessageActV2.send(app, args);
			Robolectric.buildActivity(WXPayEntryActivity.class, shadowOf(app).getNextStartedActivity()).setup();
			assertPayResult(iErrCode == 0 ? 1 : -1, "39");
			AndroidApiSdk.m_iLastPayResult = 0;
			// With the answer already handled, a later resume must not report a second failure.
			m_controller.pause().resume();
			assertPayResult(0, "39");
		}
	}

	@Test
	public void wechatWithoutAnswerFailsOnNextResumeOnce()
	{
		wxPay();
		// No answer arrives, so the first resume reports the failure.
		m_controller.pause().resume();
		assertPayResult(-1, "39");
		AndroidApiSdk.m_iLastPayResult = 0;
		// A second resume stays at 0, so the failure is reported only once.
		m_controller.pause().resume();
		assertEquals(0, AndroidApiSdk.m_iLastPayResult);
	}
}
