package brasaria.android.pay;

import android.app.Activity;

import brasaria.android.info.ChargeInfo;
import brasaria.android.info.GameInfo;
import brasaria.android.info.UserInfo;

/***
 * SDK 运行数据：当前 Activity、进行中的支付、用户及角色信息
 */
public class Brasaria_Entry_Model {

	public static Activity mActivity;

	private static Brasaria_Entry_Model instance;

	public ChargeInfo mChargeInfo;

	public UserInfo userInfo;

	public GameInfo mGameInfo;

	public static synchronized Brasaria_Entry_Model getInstance() {
		if (instance == null) instance = new Brasaria_Entry_Model();
		return instance;
	}
}
