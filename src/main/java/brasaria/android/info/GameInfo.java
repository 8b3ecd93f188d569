package brasaria.android.info;

/***
 * 游戏角色信息
 */
public class GameInfo {

	private String gameServerId;
	private String roleId;
	private String roleName;

	public String getGameServerId() {
		return gameServerId;
	}

	public String getRoleId() {
		return roleId;
	}

	public String getRoleName() {
		return roleName;
	}
}
