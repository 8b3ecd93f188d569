/* Stand-in for the UC pay SDK (a billing service, not served by any registry). */
package cn.uc.paysdk.face.commons;

public interface SDKCallbackListener {
	void onSuccessful(int status, Response response);

	void onErrorResponse(SDKError error);
}
