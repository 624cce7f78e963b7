package com.ralravel.zalo.zalosdk.http;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;

import org.json.JSONObject;

/**
 * One request to an SDK server: GET sends the params in the query, POST as a form body (or in
 * the query, when a raw body is sent). getJSON
 * gives null when the request or the parse fails.
 */
public class HttpClientRequest {

	public enum Type {
		GET, POST
	}

	Type type;
	String url;
	StringBuilder params = new StringBuilder();
	byte[] body;

	public HttpClientRequest(Type type, String url) {
		this.type = type;
		this.url = url;
	}

	public void addParams(String key, String value) {
		try {
			if (params.length() > 0)
				params.append('&');
			params.append(URLEncoder.encode(key, "UTF-8")).append('=')
					.append(URLEncoder.encode(value == null ? "" : value, "UTF-8"));
		} catch (Exception e) {
		}
	}

	public JSONObject getJSON() {
		try {
			return new JSONObject(getText());
		} catch (Exception e) {
			return null;
		}
	}

	String getText() throws Exception {
		String target = url;
		if ((type == Type.GET || body != null) && params.length() > 0)
			target += (url.contains("?") ? "&" : "?") + params;
		HttpURLConnection con = (HttpURLConnection) new URL(target).openConnection();
		con.setConnectTimeout(15000);
		con.setReadTimeout(15000);
		if (type == Type.POST) {
			con.setRequestMethod("POST");
			con.setDoOutput(true);
			con.setRequestProperty("Content-Type", body != null ? "application/octet-stream"
					: "application/x-www-form-urlencoded");
			OutputStream os = con.getOutputStream();
			os.write(body != null ? body : params.toString().getBytes("UTF-8"));
			os.close();
		}
		InputStream in = con.getInputStream();
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		byte[] buf = new byte[4096];
		for (int n; (n = in.read(buf)) > 0;)
			out.write(buf, 0, n);
		in.close();
		return out.toString("UTF-8");
	}
}
