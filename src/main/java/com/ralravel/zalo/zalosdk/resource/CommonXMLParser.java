/*
 * Loads payment resources from XML: a shared string file into StringResource and GlobalData, and
 * per-page field definitions into ZEditView objects placed on the current screen. One parser is
 * cached per page name, and its activity is replaced on every getInstance call, so loads use
 * whichever screen asked last. Files written by saveFile under files/zalosdk take precedence over
 * the copies in assets/zalosdk. A read error notifies the listener, if one is set, and is then
 * rethrown.
 */
package com.ralravel.zalo.zalosdk.resource;

import android.app.Activity;
import android.content.Context;
import android.util.Xml;
import android.view.ViewGroup;

import com.ralravel.zalo.zalosdk.R;
import com.ralravel.zalo.zalosdk.model.AbstractView;
import com.ralravel.zalo.zalosdk.model.ZEditView;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;
import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

/**
 * Reads the payment resources: the string file into StringResource, and a page's file into its
 * views. A fetched file (files/zalosdk/) replaces the one shipped in assets/zalosdk/. One parser
 * per page keeps that page's views.
 */
public class CommonXMLParser {

	public interface Listener {
		void onErrorLoading();
	}

	public static class Factory {
		List<AbstractView> views = new ArrayList<AbstractView>();

		public List<AbstractView> getListAbstractViews() {
			return views;
		}
	}

	static final String STRING_FILE = "zalosdk_strings.xml";
	/**
	 * Static cache keyed by page name; getInstance is synchronized because it both reads and
	 * inserts entries.
	 */
	static final Map<String, CommonXMLParser> parsers = new HashMap<String, CommonXMLParser>();

	Activity activity;
	String page;
	Listener listener;
	Factory factory = new Factory();

	public static synchronized CommonXMLParser getInstance(Activity activity, String page) {
		CommonXMLParser parser = parsers.get(page);
		if (parser == null) {
			parser = new CommonXMLParser();
			parser.page = page;
			parsers.put(page, parser);
		}
		// Set even for a cached parser, so later loads use the newest activity for files, assets
		// and findViewById.
		parser.activity = activity;
		return parser;
	}

	public void setListener(Listener listener) {
		this.listener = listener;
	}

	public Factory getFactory() {
		return factory;
	}

	public void loadStringFromXml() throws IOException, XmlPullParserException, JSONException {
		try {
			XmlPullParser parser = open(STRING_FILE);
			for (int event = parser.getEventType(); event != XmlPullParser.END_DOCUMENT; event = parser.next()) {
				if (event == XmlPullParser.START_TAG && "string".equals(parser.getName())) {
					String name = parser.getAttributeValue(null, "name");
					// Entries are added or replaced but never removed, so a name missing from a
					// newer file keeps its earlier value, and a repeated name ends with its last
					// value.
					StringResource.mapStringResource.put(name, parser.nextText());
				}
			}
			// Read after the loop, so it holds the value from the file just parsed, or the earlier
			// value if that file lacks it.
			GlobalData.bankOTPPattern = StringResource.mapStringResource.get("bankOTPPattern");
		} catch (IOException | XmlPullParserException e) {
			onError();
			throw e;
		}
	}

	/**
	 * Builds the page's views from its elements' attributes and adds them, in order, to the
	 * screen's zalosdk_page_container when it has one.
	 */
	public void loadViewFromXml() throws IOException, XmlPullParserException, JSONException {
		try {
			// Cleared first so that reloading a page replaces its view list instead of appending
			// to it.
			factory.views.clear();
			XmlPullParser parser = open(page + ".xml");
			for (int event = parser.getEventType(); event != XmlPullParser.END_DOCUMENT; event = parser.next()) {
				if (event == XmlPullParser.START_TAG && "ZEditView".equals(parser.getName())) {
					JSONObject json = new JSONObject();
					for (int i = 0; i < parser.getAttributeCount(); i++)
						json.put(parser.getAttributeName(i), parser.getAttributeValue(i));
					factory.views.add(new ZEditView(activity, json));
				}
			}
		} catch (IOException | XmlPullParserException e) {
			onError();
			throw e;
		}
		ViewGroup container = (ViewGroup) activity.findViewById(R.id.zalosdk_page_container);
		if (container != null) {
			for (AbstractView view : factory.views)
				container.addView(view.generateView());
		}
	}

	private void onError() {
		if (listener != null)
			listener.onErrorLoading();
	}

	private XmlPullParser open(String name) throws IOException, XmlPullParserException {
		File file = new File(activity.getFilesDir(), "zalosdk/" + name);
		// A saved copy wins over the asset of the same name; if neither exists, opening the asset
		// throws IOException.
		InputStream in = file.exists() ? new FileInputStream(file) : activity.getAssets().open("zalosdk/" + name);
		XmlPullParser parser = Xml.newPullParser();
		parser.setInput(in, "UTF-8");
		return parser;
	}

	public static void saveFile(Context context, String name, String content) throws IOException {
		File dir = new File(context.getFilesDir(), "zalosdk");
		dir.mkdirs();
		FileOutputStream out = new FileOutputStream(new File(dir, name));
		out.write(content.getBytes("UTF-8"));
		out.close();
	}
}
