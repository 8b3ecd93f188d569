package brasaria.android.info;

/***
 * 用户信息（本渠道无登录，不会生成）
 */
public class UserInfo {

	private String userID;
	private String userName;

	public String getUserID() {
		return userID;
	}

	public String getUserName() {
		return userName;
	}
}
