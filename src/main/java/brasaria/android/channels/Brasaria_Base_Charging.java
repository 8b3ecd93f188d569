package brasaria.android.channels;

import android.content.Intent;
import android.content.res.Configuration;

import org.json.JSONObject;

/***
 * 渠道计费基类，由 Brasaria_Channels_Info 指定的渠道类实现
 */
public abstract class Brasaria_Base_Charging {

	public abstract void Init();

	public abstract boolean Pay();

	public abstract boolean Login();

	public abstract void Destroyed();

	public abstract void SwitchAccount();

	public abstract void Goto_UserCenter();

	public abstract void logout();

	public abstract boolean Analysis_ChargrInfo(JSONObject data);

	public abstract String GetEnableInterface();

	public abstract void ShowFloatFrame();

	public abstract void CloseFloatFrame();

	public abstract void onStart();

	public abstract void onResume();

	public abstract void onPause();

	public abstract void onStop();

	public abstract void onRestart();

	public abstract void onConfigurationChanged(Configuration newConfig);

	public abstract void onNewIntent(Intent intent);

	public abstract boolean Exit();
}
