/*
 * Runs a background loop that, every 90 seconds, decides whether to raise local notifications: a
 * daily reminder for players who have not logged in, and a server-defined push message read from a
 * config file it downloads from time to time. The constructor starts the thread itself, and run
 * calls CheckLocalPushInfo, which at most once per ten minutes refreshes user info and then runs
 * UnloginPush, DownloadPushInfo and ServerLocalPush in that order. Throttle times live in static
 * fields shared by all instances, while the last reminder time, last download time and last push
 * id are kept in shared preferences so they survive restarts.
 */
package com.pelranor.hkol;

import com.pelranor.common.GlobalMethod;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;
import java.net.URLConnection;
import java.nio.ByteBuffer;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Random;

public class TCPClientReadThread implements Runnable
{
	/**
	 * Epoch seconds of the last full check; starting at 0 makes the first check after startup run
	 * all the steps.
	 */
	private static long dtLastCheckLocalPush=0;
	/**
	 * Minimum seconds between full checks, set lazily to 600 on first use.
	 */
	private static int iUpdatePushTimeGap=0;
	/**
	 * Epoch seconds of the last not-logged-in reminder; -1 means it has not yet been loaded from
	 * preferences.
	 */
	private static int m_tmLastUnloginPush=-1;
	/**
	 * Download URL, resolved once from the bundled config and reused for the life of the process.
	 */
	private static String strPushDownloadUrl=null;
	private PokerService service = null;
	ByteBuffer m_bufferSend = ByteBuffer.allocateDirect(4096);
	ByteBuffer m_bufferRead = ByteBuffer.allocate(4096);
	byte [] m_byteRead= new byte[4096];
	int m_iByteLen=0;
	Random rand=new Random();
	boolean m_bNeedMoreUserPushMsg=false;
	// disable/enable run
	public boolean	m_bRun = true;	

	/**
	 * Starts the worker thread at once, so service must already be usable when this constructor is
	 * called.
	 */
	public TCPClientReadThread (PokerService _service)
	{
		service = _service;
		Thread t = new Thread (this);
		t.start();
	}
	
	public void run()
	{
		// Each pass sleeps 90 s before checking, so with the 600 s gap the steps fire on about
		// every seventh pass, roughly 630 s apart; clearing m_bRun ends the loop only after the
		// current sleep.
		while (true==m_bRun)
		{
			Date dtNow=new Date();
			System.out.println("HKDDZService Run in test -----" + dtNow.toString());
			try
			{
				Thread.sleep(90000);
			} catch (InterruptedException e1) {
				e1.printStackTrace();
			}
			
			CheckLocalPushInfo();
		}
	}


	private void CheckLocalPushInfo() 
	{
		Date dtNow=new Date();
		if(iUpdatePushTimeGap==0)
		{
			iUpdatePushTimeGap= 10*60;
			System.out.println("HKDDZ CheckLocalPushInfo:iUpdatePushTimeGap="+iUpdatePushTimeGap);
		}
		
		// Compares whole epoch seconds; e.g. a last check at 1000 and now 1601 gives 601 > 600, so
		// the steps run and the mark moves to 1601.
		if((dtNow.getTime()/1000 - dtLastCheckLocalPush)>iUpdatePushTimeGap){
			dtLastCheckLocalPush=dtNow.getTime()/1000;
			service.GetUserInfo();
			UnloginPush();
			// The download runs before ServerLocalPush so the push step reads the most recently
			// fetched local_push.cf.
			DownloadPushInfo();
			ServerLocalPush();
			System.out.println("HKDDZ CheckLocalPushInfo:end-----");
		}
	}

	
///////////////private function/////////////////////
	private void UnloginPush()
	{
		Date dtNow=new Date();
		// Loads the persisted time only once per process; after that the static copy is kept in
		// step with preferences below.
		if(m_tmLastUnloginPush==-1){
			m_tmLastUnloginPush = GlobalMethod.GetSharedPreferencesInt(service, "int_key_LastUnloginPush");
		}
		// Days are counted from the epoch in UTC, so a push at second 86399 and a check at second
		// 86400 fall on days 0 and 1 and count as different days.
		long iNowDay = dtNow.getTime()/1000/(24*3600);
		long iLastPushDay = m_tmLastUnloginPush/(24*3600);
		if(iNowDay<=iLastPushDay){
			System.out.println("UnloginPush no --- same day "+iNowDay +" " + iLastPushDay);
			return;
		}
		
		// The hour uses the default time zone, unlike the UTC day numbers above; only hours 19, 20
		// and 21 pass.
		SimpleDateFormat format = new SimpleDateFormat ("HH");
		String strHour = format.format(dtNow);
		int iHour = Integer.parseInt(strHour);
		if ( iHour<19 || iHour >=22){
			System.out.println("UnloginPush no --- hour error "+iHour);
			return;
		}
		
		// Requires the last login to be at least one UTC day earlier; e.g. login day 19500 and
		// today 19501 give a gap of 1 and pass.
		long iLoginDay=service.tmLastLogin/(24*3600);
		long iGapDay = iNowDay - iLoginDay;
		if(iGapDay<1){
			System.out.println("UnloginPush no --- gapday error "+iGapDay);
			return;
		}
		
		String strTitle="您今天还有免费金币可以领取";
		String strContent="领取免费金币,话费大奖等你来拿";
		service.ShowMsg(strTitle, strContent, "", "");
		// Saved as int seconds both here and in preferences, so a later call on the same UTC day
		// returns early.
		m_tmLastUnloginPush=(int)(dtNow.getTime()/1000);
		GlobalMethod.SetSharedPreferencesInt(service, "int_key_LastUnloginPush", m_tmLastUnloginPush);
		System.out.println("UnloginPush  ---  "+iHour + " " + iGapDay);
	}
	
	/**
	 * Shows the push described by local_push.cf once per push_id: an id of 0 means no push, and
	 * only an id above the last recorded one is considered.
	 */
	private void ServerLocalPush() 
	{
		String strFile=GlobalMethod.GetSDResPath(service)+"/local_push.cf";
		PokerConf.ClearConfInfo(strFile);
		int iPushID = PokerConf.GetValueInt("push_id", strFile);
		if(iPushID==0){
			return;
		}
		int iLastPushLocalID = GlobalMethod.GetSharedPreferencesInt(service,"int_key_last_push_local_id");
		if(iPushID>iLastPushLocalID){
			String strPushMsg="#1#";
			String strPushMsgSection="push_info";
			if(SendPushInfo(strFile,strPushMsgSection,strPushMsg,iPushID)){
				// The id is recorded only when SendPushInfo reports the push finished, so a push
				// still waiting for its start time is tried again on later checks.
				GlobalMethod.SetSharedPreferencesInt(service,"int_key_last_push_local_id",iPushID);
			}
		}
	}
	
	/**
	 * Returns true when the push is finished with and its id can be recorded: dates missing or
	 * shorter than five characters, shown inside its window, or window already ended. Returns
	 * false when the window has not begun, a date fails to parse, or title or content is empty
	 * inside the window.
	 */
	private boolean SendPushInfo(String strFile, String strSection,
			String strPushMsg, int iPushServerLocalID) 
	{
		Date dtNow=new Date();
		String strBeginDate= PokerConf.GetValueStr("push_begin_date",strFile,strSection);
		String strEndDate=PokerConf.GetValueStr("push_end_date",strFile,strSection);
		if(strBeginDate.length()<5 || strEndDate.length()<5){
			return true;
		}
		// Both dates must match this pattern in the default time zone; the window bounds are
		// exclusive because after and before are strict.
		SimpleDateFormat sdFormat=new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		try {
			Date dtBegin= sdFormat.parse(strBeginDate);
			Date dtEnd= sdFormat.parse(strEndDate);
			if(dtNow.after(dtBegin) && dtNow.before(dtEnd)){
				String strTitle=PokerConf.GetValueStr("push_title",strFile,strSection);
				String strContent=PokerConf.GetValueStr("push_content",strFile,strSection);
				String strUrl=PokerConf.GetValueStr("push_url",strFile,strSection);
				// A URL shorter than four characters is passed on as empty.
				if(strUrl.length()<4){
					strUrl="";
				}
				if(strTitle.length()>0 && strContent.length()>0){
					service.ShowMsg(strTitle, strContent, strUrl,strPushMsg);
					return true;
				}else{
					return false;
				}
			}
			if(dtNow.after(dtEnd)){
				return true;
			}
		} catch (ParseException e) {
			e.printStackTrace();
		}
		return false;
	}
	
	
	/*
	 * 下载文件本地文件
	 * return : false for error
	 */
	private boolean DownloadPushInfo() 
	{
		System.out.println("HKDDZ-DownloadPushInfo :in ---- ");
		Date dtNow=new Date();
		// Downloads local_push.cf at most once every six hours (21600 s), measured from the last
		// completed download stored in preferences.
		int dtLastCheckPushDownload = GlobalMethod.GetSharedPreferencesInt(service, "int_key_last_check_push_download");
		if((dtNow.getTime()/1000 - dtLastCheckPushDownload)<6*3600){
			return false;
		}
		service.GetUserInfo();
		if(false==GlobalMethod.CheckNetStatus(service)){
			return false;
		}
		String strSaveFile=GlobalMethod.GetSDResPath(service)+"/local_push.cf";
		try{
			// Resolved once per process: use_section from agent.txt picks the test or release
			// push_url in net.cf, and game_id 11 selects the cpa path while any other id selects
			// cps.
			if(strPushDownloadUrl==null)
			{
				int iGameID = PokerConf.AssetsGetValueInt(service,"game_id","agent.txt","agent_info");
				String strSection = PokerConf.AssetsGetValueStr(service,"use_section","agent.txt","agent_info");
				System.out.println("strSection:"+strSection);
				String strURL="";
				if(strSection.equalsIgnoreCase("test"))
				{
					strURL = PokerConf.AssetsGetValueStr(service,"push_url","cjddz.bundle/cjddz_conf/net.cf", strSection);
				}
				else
				{
					strURL = PokerConf.AssetsGetValueStr(service,"push_url","cjddz.bundle/cjddz_conf/net.cf", "release");
				}
				if(iGameID==11){
					strPushDownloadUrl=strURL+"cpa/local_push.cf";
				}else{
					strPushDownloadUrl=strURL+"cps/local_push.cf";
				}
				System.out.println("strPushDownloadUrl:"+strPushDownloadUrl);
			}
			if(strPushDownloadUrl==null){
				return false;
			}
		} catch (Exception e1) {
			System.out.println(e1.toString());
			return false;
		}
		
		System.out.println("HKDDZ-DownloadPushInfo :"+strPushDownloadUrl);
		InputStream is = null;
		OutputStream os = null;       
		try {         
			System.out.println("HKDDZ-DownloadPushInfo : download begin---");
			URL url = new URL(strPushDownloadUrl);                 
			URLConnection con = url.openConnection();      
			is = con.getInputStream();         
			byte[] bs = new byte[1024];         
			int len;         
			while ((len = is.read(bs)) != -1) {  
				// The temp file is created only on the first chunk, so an empty response leaves
				// the existing local_push.cf untouched.
				if(os==null){
					os = new FileOutputStream(strSaveFile+".tmp");  
				}
				os.write(bs, 0, len);         
			}
			// the output file is only opened once data has arrived; it replaces the old file once complete
			if (os != null) {
				os.close();
				File file =new File(strSaveFile);
				if(file.exists()){
					System.out.println("HKDDZ-DownloadPushInfo : delete old file---");
					file.delete();
				}
				new File(strSaveFile+".tmp").renameTo(file);
			}
			is.close();         
			os = null;         
			is = null;          
			System.out.println("HKDDZ-DownloadPushInfo : download ok---");
		} catch (IOException e) {           
			System.out.println("HKDDZ-DownloadPushInfo : IOException "+e.getMessage());
			if (os != null) {                 
				try {                    
					os.close();                 
				} catch (IOException e1) {                 
				}            
			}           
			if (is != null) {                 
				try {                    
					is.close();                 
				} catch (IOException e1) {                 
				}            
			}  
			// The download time is not updated on failure, so the next ten-minute check tries
			// again.
			return false;
		}
		// Recorded even when nothing was written, so an empty response also waits six hours before
		// the next try.
		dtLastCheckPushDownload = (int)(dtNow.getTime()/1000);
		GlobalMethod.SetSharedPreferencesInt(service, "int_key_last_check_push_download", dtLastCheckPushDownload);
		return true;
	}	
}
