/*
 * Routes the game's SDK hooks to payment providers: Ini stores the activity and initializes the
 * Alipay helper, sdkPay sends charge type 39 to the WeChat pay activity and every other type to
 * Alipay, and onResume completes WeChat handling. m_bFixWxFirstLoginBug links them: it is set when
 * a WeChat payment starts and cleared once WXPayBugHandle has run on the next resume.
 */
package com.pelranor.sdk;

import android.app.Activity;

import com.pelranor.common.SdkLogicBase;
import com.pelranor.hkddz.wxapi.WXPayEntryActivity;

public class SdkLogic extends SdkLogicBase{
	
	
	public static Activity m_mainActivity;
	private boolean m_bFixWxFirstLoginBug=false;

	@Override
	public void Ini(Activity mainActivity) {
		// Must run before sdkPay, because ZhiFuBaoPay.Pay and its result handler use the activity
		// passed here.
		m_mainActivity = mainActivity;
		ZhiFuBaoPay.Init(m_mainActivity);
	}
	

	@Override
	public void sdkLogin(String strLoginType, String strAccount, String strPwd,
			String strSeverName, String strArg5) {
	}


	@Override
	public String sdkCommand(String strCommand, String strArg2, String strArg3,
			String strArg4, String strArg5) {
		return "1";
	}


	@Override
	public void sdkPay(int iPayCode, String strOrderId, String strPayName,
			float fPayPrice, int iInfullType) {
		System.out.println("sdkPay in sdkLogic ----- "+iPayCode+" "+strOrderId+" "+strPayName+" "+fPayPrice+" "+iInfullType+":");
	
		if(iInfullType==39){
			m_bFixWxFirstLoginBug=true;
			WXPayEntryActivity.Pay(iPayCode,strOrderId,strPayName,fPayPrice);
		}else{
			ZhiFuBaoPay.Pay(iPayCode,strOrderId,strPayName,fPayPrice);
		}
	}


	
	@Override
	public String getOrderReqChargeSource(int iPayCode, float fPayPrice) {
		System.out.println("SdkLogic:getOrderReqChargeSource:" + iPayCode);
		// Returns the four-letter string "null", not a null reference.
		return "null";
	}


	@Override
	public void onResume() {
		System.out.println("@log SdkLogic.onResume:");
		if(m_bFixWxFirstLoginBug){
			System.out.println("@log SdkLogic.onResume In");
			WXPayEntryActivity.WXSafePay.WXPayBugHandle();
			m_bFixWxFirstLoginBug=false;	
		}
	}


	@Override
	public void onPause() {

	}




}
