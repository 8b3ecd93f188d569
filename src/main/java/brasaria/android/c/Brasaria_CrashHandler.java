/*
 * Installs itself as the process-wide default uncaught-exception handler, turns a Java crash or a
 * native crash report into one JSON log entry, and posts it on a background thread to the
 * statistics URL read at init. Configuration, account, role and device fields come from the SDK's
 * statics when an SDK activity or phone-info map exists, and from Brasaria_CrashInfo otherwise. A
 * send whose response lacks the expected markers is stored as a file in the app's private files
 * directory. Sixty seconds after init, a thread re-sends each stored file and deletes those the
 * server accepts. init must run before any report so that URLs and identifiers are set.
 */
package brasaria.android.c;

import android.annotation.SuppressLint;
import android.content.Context;
import android.util.Log;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.io.Writer;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import brasaria.android.pay.Brasaria_Entry;
import brasaria.android.pay.Brasaria_Entry_Model;
import brasaria.android.pay.Brasaria_Statics;
import brasaria.tools.android.http.Brasaria_Go_Http;
import brasaria.tools.android.logs.Logs;

/***
 * 捕获并记录SDK相关的未捕获异常，上报日志
 */
public class Brasaria_CrashHandler implements Thread.UncaughtExceptionHandler{

	public static final String TAG = "CrashHandler";

	/**
	 * Created lazily by getInstance; sendNavtiveCrashLogs also goes through it, so native reports
	 * use whatever configuration init stored here.
	 */
	private static Brasaria_CrashHandler instance;

	/**
	 * Gives the readable time part of stored crash file names; the millisecond timestamp appended
	 * after it separates files written within the same second.
	 */
	@SuppressLint("SimpleDateFormat")
	private DateFormat formatter = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");

	/**
	 * Replaced on every init call, even repeated ones; used for the log directory,
	 * Brasaria_CrashInfo lookups and the HTTP client.
	 */
	private Context mContext;

	// 系统默认的UncaughtException处理类
	private Thread.UncaughtExceptionHandler mDefaultHandler;

	//是否已非常规上报日志
	private boolean isSended;

	/**
	 * Stays 0 until the first init finishes its setup, then becomes 1, so later init calls only
	 * replace mContext and never re-register the handler or start another re-send thread.
	 */
	private int mInitFlag = 0;
	
	/**
	 * Statistics endpoint; every request from sendHttpRequest is posted here, and it is also
	 * reported in the device block as lauchServer.url.
	 */
	private String mSUrl;
	
	/**
	 * User-center URL with the login path appended at init; it is only reported in
	 * account.ucenter.url, never requested.
	 */
	private String mAUrl;
	
	/**
	 * Read from config at init and sent as triggerService in each log entry.
	 */
	public String mServiceId;

	public String mChannelId;
	
	/**
	 * Sent as sdkInfo.platform in the device block.
	 */
	public String mDeviceGroupId;
	
	/**
	 * Sent both as triggerLocale in each entry and as sdkInfo.locale.
	 */
	public String mLocaleId;
	
	private Brasaria_CrashHandler() {}

	/** 本地日志目录，位于应用私有存储中 */
	private File getCrashLogDir() {
		// Every file in this directory is treated by reSendLogs as one pending request envelope.
		return new File(mContext.getFilesDir(), "carshLogFile");
	}

	/** 获取CrashHandler实例, 单例模式*/
	public static synchronized Brasaria_CrashHandler getInstance() {
		if (instance == null) instance = new Brasaria_CrashHandler();
		return instance;
	}

	/***
	 * 捕获全局异常 初始化
	 * @param cxt 上下文环境
	 */
	public void init(Context cxt) {
		mContext = cxt;
		if(mInitFlag == 0)
		{
			isSended = false;
			// Must be read before the next line; otherwise the saved handler would be this object
			// itself.
			mDefaultHandler = Thread.getDefaultUncaughtExceptionHandler();
			Thread.setDefaultUncaughtExceptionHandler(this);
			// With no SDK activity the SDK config is taken to be unavailable, so values come from
			// Brasaria_CrashInfo instead.
			if(Brasaria_Entry_Model.mActivity != null )
			{
				mSUrl = Brasaria_Statics.get_cfg_value("initStatisticsUrl");
				Log.i(TAG,"mSUrl == " + mSUrl);
				mAUrl = Brasaria_Statics.get_cfg_value("initUserUrl");
				mAUrl = mAUrl+"/uMember/userLoginMgr.do";
				Log.i(TAG,"mAUrl == " + mAUrl);
				
				mServiceId = Brasaria_Statics.get_cfg_value("serviceId");
				mChannelId = Brasaria_Statics.get_cfg_value("channelId");
				mLocaleId =  Brasaria_Statics.get_cfg_value("localeId");
				mDeviceGroupId =  Brasaria_Statics.get_cfg_value("deviceGroupId");
			}else
			{
				// Same keys as the branch above, read through Brasaria_CrashInfo with the stored
				// context.
				mSUrl = Brasaria_CrashInfo.getInstance(mContext).get_cfg_value("initStatisticsUrl");
				Log.i(TAG,"mSUrl == " + mSUrl);
				mAUrl = Brasaria_CrashInfo.getInstance(mContext).get_cfg_value("initUserUrl");
				mAUrl = mAUrl+"/uMember/userLoginMgr.do";
				Log.i(TAG,"mAUrl == " + mAUrl);
				
				mServiceId = Brasaria_CrashInfo.getInstance(mContext).get_cfg_value("serviceId");
				mChannelId =  Brasaria_CrashInfo.getInstance(mContext).get_cfg_value("channelId");
				mLocaleId = Brasaria_CrashInfo.getInstance(mContext).get_cfg_value("localeId");
				mDeviceGroupId =  Brasaria_CrashInfo.getInstance(mContext).get_cfg_value("deviceGroupId");
			}
			// Started after the URLs and identifiers are set, because the delayed re-send reads
			// them.
			reSendLogs();
			mInitFlag = 1;
		}

	}

	/***
	 * 捕获异常后的处理
	 */
	@Override
	public void uncaughtException(Thread thread, Throwable ex) {
		// When init never ran or found no previous handler, the crash is neither reported nor
		// passed on.
		if (mDefaultHandler != null) {
			// handleException always returns false, so the original handler still runs after the
			// report.
			boolean ishandled = handleException(ex);//是否自行处理
			if (!ishandled) {
				mDefaultHandler.uncaughtException(thread, ex);
			}
		}
	}

	/***
	 * JAVA层全局意外错误捕获处理，只上报一次
	 * @param ex 抛出的异常
	 * @return 始终为 false，交由系统默认处理
	 */
	private boolean handleException(Throwable ex) {
		// isSended limits reporting to the first crash in the process; a null throwable or any
		// later crash goes straight to the default handler.
		if (ex == null || isSended ){
			return false;
		}

		// sendCrashLogs returns right after starting its thread, so the 3-second sleep gives that
		// thread time to post before the default handler runs.
		sendCatchInfo(ex);
		isSended = true;
		try {
			Thread.sleep(3000);
		} catch (InterruptedException e) {
			e.printStackTrace();
		}

		return false;
	}
	
	/***
	 * C++层日志捕获处理
	 * @param logMessage 日志信息
	 * @param logDetail 日志详情
	 */
    public static void sendNavtiveCrashLogs(String logMessage,String logDetail)
    {
    	// Type 0 marks the entry as native; unlike the Java path there is no once-only guard, so
    	// each call sends.
    	getInstance().sendCrashLogs( logMessage, logDetail, 0);
    	try {
    		Thread.sleep(3000);
		} catch (InterruptedException e) {
			e.printStackTrace();
		}
    }
    /***
     * C++层及java层 日志发送到服务器处理
     * 
     * @param type ：类型： 0 C++层日志捕获处理。1 java层全局意外错误捕获处理。
     * @param logDetail：日志详情
     */
    private void sendCrashLogs(String logMessage,String logDetail,int type)
    {
    	// Builds the inner entry, then stores its string form as val in an envelope with fixed id
    	// and key; sendLogs later parses this envelope back into a JSONObject.
    	JSONObject json = new JSONObject();
		JSONObject jsonall = new JSONObject();
		try {
			json.put("time", Brasaria_Statics.getTimeDate());
			// The user and role fields are filled only when userInfo is set; otherwise each is
			// sent as an empty string.
			if(Brasaria_Entry_Model.getInstance().userInfo != null)
			{
				json.put("uid", emptyIfNull(Brasaria_Entry_Model.getInstance().userInfo.getUserID()));
				json.put("logicDeployNodeCode", emptyIfNull(Brasaria_Entry_Model.getInstance().mGameInfo.getGameServerId()));
				json.put("roleId", emptyIfNull(Brasaria_Entry_Model.getInstance().mGameInfo.getRoleId()));
				json.put("roleName", emptyIfNull( Brasaria_Entry_Model.getInstance().mGameInfo.getRoleName()));
			}else
			{
				json.put("uid",  "");
				json.put("logicDeployNodeCode", "");
				json.put("roleId", "");
				json.put("roleName", "");
			}
			json.put("triggerService", mServiceId);
			json.put("triggerChannel", mChannelId);
			json.put("triggerLocale", mLocaleId);
			if(type == 0)
			{
				json.put("code","brasaria_AndroidNative");
			}else
			{
				// For example, a trace with a frame in brasaria.android.pay gives
				// brasaria_AndroidSDK, while a trace without that package, or a null detail, gives
				// brasaria_AndroidGame.
				if(logDetail != null && logDetail.contains("brasaria.android."))
				{
					json.put("code","brasaria_AndroidSDK");
				}else
				{
					json.put("code","brasaria_AndroidGame");
				}
			}
			// JSONObject.put with a null value removes the key, so a throwable without a message
			// leaves message out.
			json.put("message", logMessage);
			json.put("detail", logDetail);
			jsonall.put("id", "110");
			jsonall.put("key", "sdk-crash");
			jsonall.put("val", json.toString());
		} catch (JSONException e) {
			e.printStackTrace();
		}
		// If a put failed, the partly filled envelope is still sent.
		final String logs = jsonall.toString();
		new Thread(new Runnable()
		{
			public void run() {
				// isfile false means a failed send is stored as a new file rather than treated as
				// a re-send.
				sendLogs(logs,mCrashCallBack,false,null);
			}
		}
	    ).start();
    }

	/**
	 * 日志发送结果处理：成功则删除已重发的文件，失败则写入本地文件
	 */
	private CrashCallBack mCrashCallBack = new CrashCallBack(){
		// On success only a re-sent file is deleted; on failure only a fresh log is written, so a
		// stored file that fails again stays as it is and is not duplicated.
		@Override
		public void CallBack(boolean flag,String logs,boolean isfile,File delfilename) {
			if(flag) {
				if(isfile&&delfilename!=null)
					delfilename.delete();
			} else {
				if(!isfile&&logs!=null)
				{
					try {
						long timestamp = System.currentTimeMillis();
						String time = formatter.format(new Date());
						// Gives names like crash-<yyyy-MM-dd HH:mm:ss>-<millis>.log.
						String fileName = "crash-" + time + "-" + timestamp + ".log";
						File dir = getCrashLogDir();
						if (!dir.exists()) {
							// Created here as well as in reSendLogs, since either may run first.
							dir.mkdirs();
						}
						File logFile = new File(dir, fileName);
						FileOutputStream fos = new FileOutputStream(logFile);
						// Stores the envelope exactly as it would have been sent, so reSendLogs
						// can pass it straight back to sendLogs.
						fos.write(logs.getBytes());
						fos.close();
						Log.i(TAG,"CrashFilePath = " + logFile.getAbsolutePath());
					} catch (Exception e) {
						Log.e(TAG, "an error occured while writing file...", e);
					}
				}
			}
	}
	};
	
	/***
	 * 上传 Crash 日志到服务器
	 * @param ex 抛出的异常
	 */
	private void sendCatchInfo(Throwable ex) {
		Writer writer = new StringWriter();
		// 打印 throwable 堆栈跟踪信息到输出流
		PrintWriter printWriter = new PrintWriter(writer);
		ex.printStackTrace(printWriter);
		// The outer printStackTrace already prints the cause chain; this loop then prints each
		// cause's own trace again after it.
		Throwable cause = ex.getCause();
		while (cause != null) {
			cause.printStackTrace(printWriter);
			cause = cause.getCause();
		}
		printWriter.close();
		final String detail = writer.toString();

		Log.i(TAG, "-------------------------------------------------");
		Log.i(TAG, detail);
		Log.i(TAG, "-------------------------------------------------");
		
		// The trace, not the message, decides between SDK and game code.
		sendCrashLogs( ex.getMessage(), detail,1);
	
	}
	
	
	/***
	 * 发送日志数据到服务器
	 * @param logs 日志
	 * @param callback 日志发送结果回调接口
	 * @param isfile 是否是本地文件
	 * @param delfilename 是否是本地文件名称
	 */	
	private void sendLogs(String logs,CrashCallBack callback,boolean isfile,File delfilename)
	{
		JSONObject jStatisticsData = new JSONObject();
		try {
			JSONArray jlogsarray = new JSONArray();
			// A logs string that is not valid JSON throws here, leaving the request empty, so {}
			// is posted and a stored file fails and stays on disk.
			JSONObject jlogs = new JSONObject(logs);
			jlogsarray.put(jlogs);
			
			JSONObject jAccountObject = new JSONObject();
			JSONObject jRoleObject = new JSONObject();
			jStatisticsData.put("device", getDeviceObject());
			if(Brasaria_Entry_Model.getInstance().userInfo != null)
			{
				jAccountObject.put("accountName", emptyIfNull(Brasaria_Entry_Model.getInstance().userInfo.getUserName()));
				jAccountObject.put("uid", emptyIfNull(Brasaria_Entry_Model.getInstance().userInfo.getUserID()));
				jRoleObject.put("logicDeployNodeCode", emptyIfNull(Brasaria_Entry_Model.getInstance().mGameInfo.getGameServerId()));
				jRoleObject.put("roleId", emptyIfNull(Brasaria_Entry_Model.getInstance().mGameInfo.getRoleId()));
				jRoleObject.put("roleName", emptyIfNull( Brasaria_Entry_Model.getInstance().mGameInfo.getRoleName()));
			}else
			{
				jAccountObject.put("accountName", "");
				jAccountObject.put("uid", "");
				jRoleObject.put("logicDeployNodeCode", "");
				jRoleObject.put("roleId", "");
				jRoleObject.put("roleName", "");
			}
			JSONObject jucenter = new JSONObject();
			jucenter.put("url", mAUrl);
			jAccountObject.put("ucenter", jucenter);
			
			jStatisticsData.put("account", jAccountObject);
			jStatisticsData.put("role", jRoleObject);
			jStatisticsData.put("specAttr", "");
			jStatisticsData.put("logs", jlogsarray);
			jStatisticsData.put("pagesize", 20);
			jStatisticsData.put("period", "300");
			jStatisticsData.put("time", Brasaria_Statics.getTimeDate());
			jStatisticsData.put("type", "0");
			jStatisticsData.put("version", "1.0");
			// The signing key comes from the native keystore call when an SDK activity exists,
			// otherwise from Brasaria_CrashInfo, and is Base64-encoded either way.
			if(Brasaria_Entry_Model.mActivity != null )
			{
				jStatisticsData.put("signKey", Brasaria_Statics.base64encode( Brasaria_Entry.getInstance(Brasaria_Entry_Model.mActivity).brasaria_jni.GetKeystore(Brasaria_Entry_Model.mActivity)));
			}else
			{
				jStatisticsData.put("signKey", Brasaria_Statics.base64encode(Brasaria_CrashInfo.getInstance(mContext).getSign()));
			}
		} catch (JSONException e) {
			e.printStackTrace();
			Logs.e("info", "JSONException e = " + e);
		}

		// Runs synchronously on the caller's thread, which is always a background thread here.
		String res = sendHttpRequest(jStatisticsData.toString());
		// 响应中同时含有 logConfigs 和 validLogs 视为发送成功
		if(res != null && res.contains("logConfigs") && res.contains("validLogs"))
		{
			// Success passes no logs, so nothing is written; failure passes the original envelope
			// for storage.
			callback.CallBack(true,null,isfile,delfilename);
		}else
		{
			callback.CallBack(false,logs,isfile,delfilename);
		}
	}

	/***
	 * 回调机接口
	 *
	 */
	public interface CrashCallBack
	{
		/***
		 * 日志发送处理后，回调
		 * @param flag 发送结果，true 成功；false 失败
		 * @param logs 日志数据
		 * @param isfile  是否是文件存储
		 * @param filename 日志文件名称
		 */
		public void CallBack(boolean flag,String logs,boolean isfile,File filename);
	}
	
	/**
	 * imei and mac come from the phone-info map when it exists, with null entries sent as empty
	 * strings, otherwise from Brasaria_CrashInfo.
	 */
	private JSONObject getDeviceObject()
	{
		JSONObject jDeviceObject = new JSONObject();
		try {
			JSONObject jlauchserver = new JSONObject();
			JSONObject jSdkInfo = new JSONObject();
			jDeviceObject.put("deviceUniqueId", "");
			jDeviceObject.put("idfa", "");
			if(Brasaria_Statics.mMapPhoneInfo != null )
			{
				jDeviceObject.put("imei", emptyIfNull(Brasaria_Statics.mMapPhoneInfo.get("p_info_imei")));
				jDeviceObject.put("mac", emptyIfNull(Brasaria_Statics.mMapPhoneInfo.get("p_info_mac")));
			}else
			{
				jDeviceObject.put("imei", Brasaria_CrashInfo.getInstance(mContext).getPhoneIMEI());
				jDeviceObject.put("mac", Brasaria_CrashInfo.getInstance(mContext).getPhoneMAC());
			}
			jlauchserver.put("url", mSUrl);
			jDeviceObject.put("lauchServer", jlauchserver);
			jDeviceObject.put("openuuid", "");
			
			jSdkInfo.put("platform", mDeviceGroupId);
			jSdkInfo.put("locale", mLocaleId);
			jDeviceObject.put("sdkInfo", jSdkInfo);
		} catch (JSONException e) {
			e.printStackTrace();
			Logs.e("info", "JSONException e = " + e);
		}

		return jDeviceObject;
	}
	
	/**
	 * 发送HTTP请求
	 * @param mreq
	 */
	private String sendHttpRequest(String mreq)
	{
		// Any exception from the client leaves res null, which sendLogs treats as a failure.
		String res = null;
		try {
			Log.i(TAG, "sendHttpRequest, req == " + mreq);
			Brasaria_Go_Http go_http = new Brasaria_Go_Http( mContext );
			// Headers follow the same split as the device lookups: SDK headers when the phone-info
			// map exists, Brasaria_CrashInfo's otherwise.
			if(Brasaria_Statics.mMapPhoneInfo != null )
			{
				res = go_http.Get_HttpString(mSUrl, mreq, false, false, Brasaria_Statics.getHeader(), 0);
			}else
			{
				res = go_http.Get_HttpString(mSUrl, mreq, false, false, Brasaria_CrashInfo.getInstance(mContext).getHeader(), 0);
			}

		} catch (Exception e) {
			e.printStackTrace();
		}
		Log.i(TAG, "sendHttpRequest, res == " + res);
		return res;
	}
	
	/**
	 * 重新发送日志，线程等待60秒后处理
	 */
	private void reSendLogs()
	{
		new Thread(new Runnable()
		{
			@Override
			public void run() {
				try {
					// Waits 60 seconds on this thread, then sends every file in the directory in
					// turn.
					Thread.sleep(60000);
					File dirFile = getCrashLogDir();
					if (!dirFile.exists()) {
						dirFile.mkdirs();
					}
					File[] files = dirFile.listFiles();
					if(files != null && files.length>0)
					{
						for(int i=0;i<files.length;i++)
						{
							// Reads the whole file in 1 KB chunks; bytes.toString decodes with the
							// platform default charset, the same one getBytes used when the file
							// was written.
							FileInputStream fis = new FileInputStream(files[i]);
							byte[] buf = new byte[1024];
							ByteArrayOutputStream bytes = new ByteArrayOutputStream();
							int count;
							while ((count = fis.read(buf)) != -1)
							{
								bytes.write(buf, 0, count);
							}
							fis.close();
							String logs = bytes.toString();
							// Sent synchronously; the callback deletes this file on success and
							// leaves it on failure.
							sendLogs(logs,mCrashCallBack,true,files[i]);
							Thread.sleep(100);
						}
					}
				} catch (Exception e) {
					// Any exception, such as an unreadable file, ends the whole pass, and the
					// remaining files are left on disk.
					e.printStackTrace();
				}
			}
		}).start();
	}

	
	/**
	 * Keeps JSON values as empty strings, since putting null would drop the key.
	 */
	private String emptyIfNull(String arg)
	{
		if(arg == null )
		{
			return "";
		}
		return arg;
	}

}
