package com.ralravel.zalo.zalosdk.http;

/**
 * The request form that the payment part uses: the query may already be in the URL, and a POST
 * may carry raw bytes (a photo) as its body.
 */
public class HttpClientRequestEx extends HttpClientRequest {

	public HttpClientRequestEx(Type type, String url) {
		super(type, url);
	}

	public void setBody(byte[] body) {
		this.body = body;
	}
}
