package brasaria.android.callback;

/***
 * SDK 初始化、登录、注销、切换账号及退出游戏的回调
 */
public interface Brasaria_CallBackListener {

	public void Brasaria_LogoutSuccess();

	public void Brasaria_LogoutFail(int code);

	public void Brasaria_LoginSuccess(String tokenId, String data);

	public void Brasaria_LoginFail(int code);

	public void Brasaria_InitSuccess();

	public void Brasaria_InitFail(int code);

	public void Brasaria_ExitGame();

	public void Brasaria_SwitchingAccount(boolean success, String tokenId, String userInfo);
}
