/* Stand-in for the UC game SDK (a sign-in and billing service, not served by any registry). */
package cn.uc.gamesdk.sa.iface.open;

public interface UCCallbackListener<T> {
	void callback(int code, T data);
}
