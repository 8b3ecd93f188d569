/*
 * Registers the payment SDK environment when the application starts, but only in the process whose
 * name equals the package name. The current process name is found by matching this process's pid
 * against the list of running app processes.
 */
package brasaria.android.channels.Info;

import android.annotation.SuppressLint;
import android.app.ActivityManager;
import android.app.Application;
import android.content.Context;
import android.util.Log;

import cn.uc.paysdk.SDKCore;

public class Brasaria_Channels_Application extends Application {
	
	@SuppressLint("HandlerLeak")
	@Override
	public void onCreate() {
		super.onCreate();
		Log.i("msg", "Brasaria_Channels_Application start");
		// The application itself is passed, which the Application cast inside Init relies on.
		Init(Brasaria_Channels_Application.this);
		Log.i("msg", "Brasaria_Channels_Application end");
	}

	public static void Init(Context ctx) {
		//仅在主进程中注册SDK环境
        if (ctx.getPackageName().equals(getCurProcessName(ctx))) {
        	Log.i("msg", "Init");
            // The cast requires ctx to be an Application instance; any other Context type would
            // throw ClassCastException here.
            SDKCore.registerEnvironment((Application)ctx);
        }
	}

	/**
	 * Returns null when no running process has the current pid, so Init's equals check fails and
	 * nothing is registered.
	 */
	private static String getCurProcessName(Context ctx) {
        int pid = android.os.Process.myPid();
        ActivityManager mActivityManager = (ActivityManager) ctx.getSystemService(Context.ACTIVITY_SERVICE);
        for (ActivityManager.RunningAppProcessInfo appProcess : mActivityManager.getRunningAppProcesses()) {
            if (appProcess.pid == pid) {
            	Log.i("msg", appProcess.processName);
            	return appProcess.processName;
            }
        }
        return null;
	}
	
}
