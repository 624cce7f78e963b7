/*
 * Runs off the main thread: it sends the current version from VersionDataSource and the density
 * bucket to the resource server, and expects errorCode 0, a files object mapping names to
 * contents, and a new version. Each file goes through CommonXMLParser.saveFile before the version
 * is recorded, so a failure part-way leaves the old version and the next run asks again. A failed
 * request, a nonzero errorCode or any exception gives false.
 */
package com.ralravel.zalo.zalosdk.oauth;

import android.content.Context;
import android.os.AsyncTask;

import com.ralravel.zalo.zalosdk.common.DimensionHelper;
import com.ralravel.zalo.zalosdk.common.VersionDataSource;
import com.ralravel.zalo.zalosdk.http.HttpClientRequest;
import com.ralravel.zalo.zalosdk.resource.CommonXMLParser;

import java.util.Iterator;

import org.json.JSONObject;

/**
 * Fetches the payment resources (string and page files) newer than the current version, stores
 * them in place of the shipped ones and records their version. Answers whether it did.
 */
public class GetResourceTask extends AsyncTask<Void, Void, Boolean> {

	static final String RESOURCE_URL = "https://payinfo.example/resources";
	Context context;

	public GetResourceTask(Context context) {
		this.context = context;
	}

	@Override
	protected Boolean doInBackground(Void... params) {
		try {
			VersionDataSource datasource = new VersionDataSource(context);
			HttpClientRequest request = new HttpClientRequest(HttpClientRequest.Type.GET, RESOURCE_URL);
			request.addParams("version", datasource.getLastVersion());
			request.addParams("density", DimensionHelper.getDensity(context));
			JSONObject res = request.getJSON();
			// A missing errorCode reads as -1, so it counts as failure.
			if (res == null || res.optInt("errorCode", -1) != 0)
				return false;
			JSONObject files = res.getJSONObject("files");
			for (Iterator<String> it = files.keys(); it.hasNext();) {
				String name = it.next();
				CommonXMLParser.saveFile(context, name, files.getString(name));
			}
			// Reached only after every file is written; a missing version field throws and the
			// task answers false.
			datasource.saveVersion(res.getString("version"));
			return true;
		} catch (Exception e) {
			return false;
		}
	}
}
