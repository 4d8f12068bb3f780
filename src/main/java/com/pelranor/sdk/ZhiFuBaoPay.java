/*
 * Starts Alipay payments and reports their outcome back to the game. Init reads the config section
 * and notification URL from bundled assets; Pay takes the order string that follows "&&" in the
 * order id and runs PayTask on a new thread, because the pay call blocks until the payment flow
 * ends. The result is posted as a message to mHandler, which turns the status into a callback.
 * getOrderInfo, sign and getSignType build parts of an order string from the constants and the
 * notification URL.
 */
package com.pelranor.sdk;

import android.app.Activity;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.widget.Toast;

import com.alipay.sdk.app.PayTask;
import com.pelranor.common.AndroidApiSdk;
import com.pelranor.hkol.PokerConf;

public class ZhiFuBaoPay{
	
	
	// 商户PID
	public static final String PARTNER = "";
	// 商户收款账号
	public static final String SELLER = "merchant@shop.example";
	// 商户私钥，pkcs8格式
	public static final String RSA_PRIVATE = "";
	// 支付宝公钥
	public static final String RSA_PUBLIC = "MIGfMA0GCSqGSIb3DQEBAQUAA4GNADCBiQKBgQCnxj/9qwVfgoUh/y2W89L6BkRAFljhNhgPdyPuBV64bfQNN1PjbCzkIM6qRdKBoLPXmKKMiFYnkd6rAoprih3/PrQEB/VsW8OoM8fxn67UDYuyBTqA23MML9q1+ilIZwBC2AQ2UBVOrFXfFl75p6/B5KsiNG9zpgmLCUYuLkxpLQIDAQAB";

	private static final int SDK_PAY_FLAG = 1;
	private static final int SDK_CHECK_FLAG = 2;
	private static Activity m_mainActivity;
	public static String []PAY_PROP_NAME={"","首冲礼包","金币礼包","钻石礼包","贵族礼包"};
	private static String m_strSection="";
	private static String m_strAliUrl="";
	
	
	/**
	 * Created when the class is initialized, so the no-argument constructor binds it to that
	 * thread's Looper; the class must first be used on a thread with a Looper, such as the UI
	 * thread, for results to arrive here.
	 */
	private static Handler mHandler = new Handler() {
		@SuppressWarnings("unused")
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case SDK_PAY_FLAG: {
				PayResult payResult = new PayResult((String) msg.obj);
				// 支付宝返回此次支付结果及加签，建议对支付宝签名信息拿签约时支付宝提供的公钥做验签
				String resultInfo = payResult.getResult();
				String resultStatus = payResult.getResultStatus();
				// 判断resultStatus 为“9000”则代表支付成功，具体状态码代表含义可参考接口文档
				if (TextUtils.equals(resultStatus, "9000")) {
					AndroidApiSdk.CallBackPayReuslt(1,"11");				
				} else if(TextUtils.equals(resultStatus, "8000")) {
					AndroidApiSdk.CallBackPayReuslt(1,"11");
				}else{
					AndroidApiSdk.CallBackPayReuslt(-1,"11");
				}
				break;
			}
			case SDK_CHECK_FLAG: {
				Toast.makeText(m_mainActivity, "检查结果为：" + msg.obj,
						Toast.LENGTH_SHORT).show();
				break;
			}
			default:
				break;
			}
		};
	};

	
	public static void Init(Activity mainActivity)
	{
		m_mainActivity = mainActivity;
		// use_section from agent.txt, with "release" as the last argument, selects which section
		// of net.cf supplies alipay_url.
		m_strSection = PokerConf.AssetsGetValueStr(m_mainActivity,"use_section","agent.txt","agent_info","release");
		m_strAliUrl = PokerConf.AssetsGetValueStr(m_mainActivity,"alipay_url","net.cf",m_strSection,"");
	}
	
	public static void Pay(int iPayCode,String strOrderId,String strUserName, float fPayPrice)
	{
		
		// Keeps everything after the first "&&"; e.g. "123&&partner=..." yields "partner=...".
		// Without "&&", indexOf returns -1 and the copy starts at index 1.
		payInfo = strOrderId.substring(strOrderId.indexOf("&&")+2, strOrderId.length());
		
		Runnable payRunnable = new Runnable() {
			@Override
			public void run() {
				// 构造PayTask 对象
				PayTask alipay = new PayTask(m_mainActivity);
				// 调用支付接口，获取支付结果
				System.out.println(payInfo);
				String result = alipay.pay(payInfo, true);
				Message msg = new Message();
				msg.what = SDK_PAY_FLAG;
				msg.obj = result;
				mHandler.sendMessage(msg);
			}
		};
		// 必须异步调用
		Thread payThread = new Thread(payRunnable);
		payThread.start();
	}

	/**
	 * Static, and read by the worker only when it runs, so it holds the order string of the latest
	 * Pay call.
	 */
	public static String payInfo="";
	
	
	
	/**
	 * Concatenates key="value" pairs joined by &; e.g. strOrderId "A1" and price "6.00" give
	 * out_trade_no="A1" and total_fee="6.00". notify_url comes from Init, so Init must be called
	 * first for it to be set.
	 */
	public static String getOrderInfo(String subject, String body, String price,String strOrderId) {
		// 签约合作者身份ID
		String orderInfo = "partner=" + "\"" + PARTNER + "\"";
		// 签约卖家支付宝账号
		orderInfo += "&" + "seller_id=" + "\"" + SELLER + "\"";
		// 商户网站唯一订单号
		orderInfo += "&" + "out_trade_no=" + "\"" + strOrderId + "\"";
		// 商品名称
		orderInfo += "&" + "subject=" + "\"" + subject + "\"";
		// 商品详情
		orderInfo += "&" + "body=" + "\"" + body + "\"";
		// 商品金额
		orderInfo += "&" + "total_fee=" + "\"" + price + "\"";
		// 服务器异步通知页面路径
		orderInfo += "&" + "notify_url=" + "\"" + m_strAliUrl+ "\"";
		// 服务接口名称， 固定值
		orderInfo += "&service=\"mobile.securitypay.pay\"";		
		// 支付类型， 固定值
		orderInfo += "&payment_type=\"1\"";
		// 参数编码， 固定值
		orderInfo += "&_input_charset=\"utf-8\"";
		// 设置未付款交易的超时时间
		// 默认30分钟，一旦超时，该笔交易就会自动被关闭。
		// 取值范围：1m～15d。
		// m-分钟，h-小时，d-天，1c-当天（无论交易何时创建，都在0点关闭）。
		// 该参数数值不接受小数点，如1.5h，可转换为90m。
			orderInfo += "&" + "it_b_pay=\"30m\"";
		return orderInfo;
	}
	
	/**
	 * sign the order info. 对订单信息进行签名
	 * 
	 * @param content
	 *            待签名订单信息
	 */
	public static String sign(String content) {
		// Delegates to SignUtils with the RSA_PRIVATE constant.
		return SignUtils.sign(content, RSA_PRIVATE);
	}
	
	/**
	 * get the sign type we use. 获取签名方式
	 * 
	 */
	public static String getSignType() {
		// Returns a ready-made key="value" fragment in the same quoted style as getOrderInfo.
		return "sign_type=\"RSA\"";
	}

}
