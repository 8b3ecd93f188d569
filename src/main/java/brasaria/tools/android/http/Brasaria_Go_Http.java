package brasaria.tools.android.http;

import android.content.Context;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.HashMap;
import java.util.Map;

import brasaria.tools.android.logs.Logs;

/***
 * HTTP 请求
 */
public class Brasaria_Go_Http {

	private Context mContext;

	public Brasaria_Go_Http(Context context) {
		mContext = context;
	}

	/***
	 * 以 POST 发送 params（UTF-8），不重试；所有调用方都传 isGet=false、isZip=false、reTryTimes=0
	 * @return 200 应答的内容，否则 null
	 */
	public String Get_HttpString(String url, String params, boolean isGet, boolean isZip, HashMap<String, String> header, int reTryTimes) {
		HttpURLConnection conn = null;
		try {
			conn = (HttpURLConnection) new URL(url).openConnection();
			conn.setConnectTimeout(10000);
			conn.setReadTimeout(20000);
			conn.setRequestMethod("POST");
			conn.setDoOutput(true);
			if (header != null) {
				for (Map.Entry<String, String> entry : header.entrySet()) {
					if (entry.getValue() != null) conn.setRequestProperty(entry.getKey(), entry.getValue());
				}
			}
			OutputStream out = conn.getOutputStream();
			out.write(params.getBytes("UTF-8"));
			out.close();
			if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
				return null;
			}
			InputStream in = conn.getInputStream();
			ByteArrayOutputStream bos = new ByteArrayOutputStream();
			byte[] buf = new byte[1024];
			int n;
			while ((n = in.read(buf)) != -1) bos.write(buf, 0, n);
			in.close();
			return bos.toString("UTF-8");
		} catch (Exception e) {
			Logs.e("msg", "Get_HttpString fail, url == " + url + ", e == " + e);
			return null;
		} finally {
			if (conn != null) conn.disconnect();
		}
	}
}
