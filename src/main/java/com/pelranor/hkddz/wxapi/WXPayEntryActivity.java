/*
 * Turns an order string into a WeChat PayReq, then turns WeChat's answer into a pay result of 1 or
 * -1; WeChat delivers that answer by starting this activity. Static fields link the two halves:
 * the app id, and a wait flag that is set before sending.
 */
package com.pelranor.hkddz.wxapi;

import android.app.Activity;
import android.os.Bundle;

import com.pelranor.common.AndroidApiSdk;
import com.pelranor.sdk.SdkLogic;
import com.tencent.mm.opensdk.constants.ConstantsAPI;
import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelpay.PayReq;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import java.util.HashMap;

// WeChat's pay callback: WeChat starts it with its answer to the PayReq that Pay sent
public class WXPayEntryActivity extends Activity implements IWXAPIEventHandler
{
	/**
	 * Kept by Pay so that onCreate builds its API object with the same app id.
	 */
	private static String m_strAppId = "";

	// strOrderId: ORDER&&appid=..&partnerid=..&prepayid=..&noncestr=..&timestamp=..&package=..&sign=..
	public static void Pay(int iPayCode, String strOrderId, String strPayName, float fPayPrice)
	{
		HashMap<String, String> mapInfo = new HashMap<>();
		// Text up to and including the first && is skipped. Each pair splits at its first '=', so
		// package=Sign=WXPay gives the value Sign=WXPay; pairs that lack a key are dropped.
		for (String strPair : strOrderId.substring(strOrderId.indexOf("&&") + 2).split("&")) {
			int iEqual = strPair.indexOf('=');
			if (iEqual > 0) {
				mapInfo.put(strPair.substring(0, iEqual), strPair.substring(iEqual + 1));
			}
		}
		PayReq req = new PayReq();
		req.appId = mapInfo.get("appid");
		req.partnerId = mapInfo.get("partnerid");
		req.prepayId = mapInfo.get("prepayid");
		req.nonceStr = mapInfo.get("noncestr");
		req.timeStamp = mapInfo.get("timestamp");
		req.packageValue = mapInfo.get("package");
		req.sign = mapInfo.get("sign");
		m_strAppId = req.appId;
		IWXAPI api = WXAPIFactory.createWXAPI(SdkLogic.m_mainActivity, req.appId);
		api.registerApp(req.appId);
		// Set before sending, so a request that WeChat never answers stays pending.
		WXSafePay.m_bWaitResp = true;
		System.out.println("WXPayEntryActivity.Pay sendReq: " + api.sendReq(req));
	}

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		WXAPIFactory.createWXAPI(this, m_strAppId).handleIntent(getIntent(), this);
	}

	@Override
	public void onReq(BaseReq req)
	{
	}

	@Override
	public void onResp(BaseResp resp)
	{
		System.out.println("WXPayEntryActivity.onResp: " + resp.getType() + " " + resp.errCode);
		if (resp.getType() == ConstantsAPI.COMMAND_PAY_BY_WX) {
			WXSafePay.m_bWaitResp = false;
			// Only pay answers count; any code other than ERR_OK, such as -2, reports -1.
			AndroidApiSdk.CallBackPayReuslt(resp.errCode == BaseResp.ErrCode.ERR_OK ? 1 : -1, "39");
		}
		finish();
	}

	// a pay that WeChat never answered is reported failed at the game's next resume
	public static class WXSafePay
	{
		static boolean m_bWaitResp = false;

		public static void WXPayBugHandle()
		{
			// Cleared first, so one unanswered pay is reported as failed only once.
			if (m_bWaitResp) {
				m_bWaitResp = false;
				AndroidApiSdk.CallBackPayReuslt(-1, "39");
			}
		}
	}
}
