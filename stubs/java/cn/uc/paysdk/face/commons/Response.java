/* Stand-in for the UC pay SDK (a billing service, not served by any registry). */
package cn.uc.paysdk.face.commons;

public class Response {
	private final int type;
	private final String data;
	private String message;

	public Response(int type, String data) {
		this.type = type;
		this.data = data;
	}

	public int getType() {
		return type;
	}

	public String getData() {
		return data;
	}

	public void setMessage(String message) {
		this.message = message;
	}
}
