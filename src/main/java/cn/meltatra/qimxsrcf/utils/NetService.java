/*
 * Sends form fields as a POST body and returns the whole reply body in memory. The connection is
 * closed whether the call succeeds or throws, including when the status is not 200.
 */
package cn.meltatra.qimxsrcf.utils;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.Map;

public class NetService {

	/**
	 * 发送POST请求, 参数以表单形式提交
	 * 
	 * @return the reply body; a reply other than 200 throws
	 */
	public static byte[] sendPostRequest(String path, Map<String, String> params, String encoding)
			throws Exception {
		StringBuilder sb = new StringBuilder();
		if (params != null) {
			for (Map.Entry<String, String> entry : params.entrySet()) {
				if (sb.length() > 0) {
					sb.append('&');
				}
				String value = entry.getValue() == null ? "" : entry.getValue();
				// Only values are URL-encoded, keys go in as given, and pairs follow the map's
				// iteration order: {q="a b"} becomes q=a+b.
				sb.append(entry.getKey()).append('=').append(URLEncoder.encode(value, encoding));
			}
		}
		byte[] data = sb.toString().getBytes(encoding);
		HttpURLConnection conn = (HttpURLConnection) new URL(path).openConnection();
		try {
			// Connecting waits up to 10 s and each read up to 20 s before throwing.
			conn.setConnectTimeout(10000);
			conn.setReadTimeout(20000);
			conn.setRequestMethod("POST");
			conn.setDoOutput(true);
			conn.setUseCaches(false);
			conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=" + encoding);
			// The length counts the encoded bytes, not the characters of the body.
			conn.setRequestProperty("Content-Length", String.valueOf(data.length));
			OutputStream out = conn.getOutputStream();
			out.write(data);
			out.flush();
			out.close();
			if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
				throw new Exception("HTTP " + conn.getResponseCode() + " " + path);
			}
			InputStream in = conn.getInputStream();
			ByteArrayOutputStream bos = new ByteArrayOutputStream();
			byte[] buffer = new byte[4096];
			int len;
			while ((len = in.read(buffer)) != -1) {
				bos.write(buffer, 0, len);
			}
			in.close();
			return bos.toByteArray();
		} finally {
			conn.disconnect();
		}
	}
}
