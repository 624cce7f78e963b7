/*
 * Posts the bytes of an image file to the given url off the main thread, with accType as a
 * parameter, and passes the parsed JSON reply to the callback on the main thread. Any failure
 * along the way gives the callback null.
 */
package com.ralravel.zalo.zalosdk.payment.direct;

import android.app.Activity;
import android.os.AsyncTask;

import com.ralravel.zalo.zalosdk.http.HttpClientRequest;
import com.ralravel.zalo.zalosdk.http.HttpClientRequestEx;

import java.io.DataInputStream;
import java.io.File;
import java.io.FileInputStream;

import org.json.JSONObject;

/**
 * Uploads a card photo to the card-reading service and hands its JSON answer (null on failure) to
 * the callback on the main thread.
 */
public class SubmitPhotoTask extends AsyncTask<Void, Void, JSONObject> {

	public interface SubmitPhotoCallBack {
		/**
		 * Called once per task, with null when reading the file, sending it or parsing the reply
		 * failed.
		 */
		void onPhotoSubmitListener(JSONObject jsonData);
	}

	Activity activity;
	String filePath;
	int accType;
	String url;
	SubmitPhotoCallBack callBack;

	public SubmitPhotoTask(Activity activity, String filePath, int accType, String url,
			SubmitPhotoCallBack callBack) {
		this.activity = activity;
		this.filePath = filePath;
		this.accType = accType;
		this.url = url;
		this.callBack = callBack;
	}

	@Override
	protected JSONObject doInBackground(Void... params) {
		try {
			HttpClientRequestEx request = new HttpClientRequestEx(HttpClientRequest.Type.POST, url);
			request.addParams("accType", String.valueOf(accType));
			File file = new File(filePath);
			// The buffer is sized from the file's length and filled by readFully, which throws if
			// the file ends early; the catch below turns that into null.
			byte[] photo = new byte[(int) file.length()];
			DataInputStream in = new DataInputStream(new FileInputStream(file));
			in.readFully(photo);
			in.close();
			request.setBody(photo);
			return request.getJSON();
		} catch (Exception e) {
			return null;
		}
	}

	@Override
	protected void onPostExecute(JSONObject result) {
		callBack.onPhotoSubmitListener(result);
	}
}
