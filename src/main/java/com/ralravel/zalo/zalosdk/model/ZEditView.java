/*
 * Builds an Android EditText from a JSON field description and, when a digit format is given,
 * regroups the typed characters with a separator as the user types. The constructor reads every
 * setting from the JSON once. generateView must run before getEditText returns a view, and it
 * attaches one of two text watchers. Both watchers report to the two optional callbacks, which
 * must be set before typing for their events to be seen. The format watcher clears the field and
 * appends its own output, using a flag and the previous text to tell its rewrite apart from user
 * input and to put the caret back.
 */
package com.ralravel.zalo.zalosdk.model;

import android.app.Activity;
import android.graphics.Color;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.TypedValue;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.LinearLayout;

import com.ralravel.zalo.zalosdk.util.Log;

import org.json.JSONObject;

public class ZEditView extends AbstractView{

	/**
	 * Called with the view's param and whether the field now holds any non-blank text.
	 */
	public interface EditTextCallBack{
		public void onTextChange(String id, boolean isChange);
	}
	
	/**
	 * Receives the text after a change; with a digit format it arrives with the separators
	 * removed.
	 */
	public interface MatchingEncryptValueCallBack{
		public void onMatchListener(String matchingValue);
	}
	EditTextCallBack listener;
	MatchingEncryptValueCallBack matchingEncryptValueCallBackListener;
	
	public void setEditTextCallBack(EditTextCallBack listener) {
		this.listener = listener;
	}
	
	public void setMatchingEncryptValueCallBack(MatchingEncryptValueCallBack listener){
		this.matchingEncryptValueCallBackListener = listener;
	}
	
	public ZEditView(Activity owner, JSONObject json) {
		super(owner, json);
		label = json.optString("label", "");
		hint = json.optString("hint", "");
		// Booleans are read as strings, so only "true" in any letter case turns a flag on;
		// integers are parsed the same way, and a non-numeric value makes the constructor throw
		// NumberFormatException.
		require = Boolean.parseBoolean(json.optString("require", "false"));
		cache = Boolean.parseBoolean(json.optString("cache", "false"));
		encode = Boolean.parseBoolean(json.optString("encode", "false"));
		background = json.optString("background", "");
		imeOptions = Integer.parseInt(json.optString("imeOptions", "0"));
		inputType = Integer.parseInt(json.optString("inputType", "0"));
		maxLength = Integer.parseInt(json.optString("maxLength", "20"));
		padding = Integer.parseInt(json.optString("padding", "0"));
		layout_marginBottom = Integer.parseInt(json.optString("layout_marginBottom", "0"));
		layout_marginTop = Integer.parseInt(json.optString("layout_marginTop", "0"));
		singleLine = Boolean.parseBoolean(json.optString("singleLine", "false"));
		textSize = Integer.parseInt(json.optString("textSize", "13"));
		textStyle = Integer.parseInt(json.optString("textStyle", "0"));
		regex = json.optString("regex", "");
		// A missing value splits to a one-element array holding an empty string, never null.
		regexes	= json.optString("regexes", "").split(";");
		pattern = json.optString("pattern", "");
		// Null when absent or empty, otherwise the comma-separated list of rules that
		// ruleDigitIndex picks from.
		digitFormat = TextUtils.isEmpty(json.optString("digitFormat"))?null:json.optString("digitFormat").split(",");
		ruleDigitIndex = 0;
	}
	/**
	 * Set by the format watcher from the rule it last applied, and null until the first formatting
	 * pass.
	 */
	private String seperateChar;
	public String getSeperateChar() {
		return seperateChar;
	}
	public int getRuleDigitIndex() {
		return ruleDigitIndex;
	}

	/**
	 * Chooses which digitFormat rule the watcher uses on its next pass; an index outside the array
	 * makes that pass throw, which the watcher catches, leaving the text as typed.
	 */
	public void setRuleDigitIndex(int ruleDigitIndex) {
		this.ruleDigitIndex = ruleDigitIndex;
	}

	String label;
	String hint;
	boolean require;
	boolean cache;
	boolean encode;
	String background;
	int imeOptions;
	int inputType;
	int maxLength;
	int padding;
	int layout_marginBottom;
	int layout_marginTop;
	boolean singleLine;
	int textSize;
	int textStyle;
	String regex;
	String pattern;
	String[] regexes;
	String[] digitFormat;
	int ruleDigitIndex ;

	public String getLabel() {
		return label;
	}
	
	public String getPattern() {
		return pattern;
	}
	
	public String[] getRegexes() {
		return regexes;
	}

	public String[] getDigitFormat() {
		return digitFormat;
	}
	
	public boolean isEncode() {
		return encode;
	}
	
	public String getRegex() {
		return regex;
	}
	
	public EditText getEditText() {
		return editText;
	}
	
	public boolean isCache() {
		return cache;
	}
	public void isBackGroundColorModified(boolean isModified) {
		this.isBackGroundColorModified = isModified;
	}
	EditText editText;
	boolean isBackGroundColorModified = false;
	@Override
	public View generateView() {
		editText = new EditText(owner);
		editText.setTextColor(Color.parseColor("#292f33"));
		editText.setHint(hint);
		if(param != null) {
			editText.setTag(param);
		}
		// Looks the background up by drawable name in the app package; 0 means there is no such
		// drawable, so the default background stays.
		int resID = owner.getResources().getIdentifier(background, "drawable", owner.getPackageName());
		if(resID != 0) {
			editText.setBackgroundResource(resID);
		}
		
		// The no-extract flag is always added, so whatever imeOptions the JSON gives, the field is
		// not replaced by a full-screen input editor.
		editText.setImeOptions(imeOptions | EditorInfo.IME_FLAG_NO_EXTRACT_UI);
		if(inputType != 0 ) {
			editText.setInputType(inputType);
		}
		
		// The limit also counts the separators the format watcher inserts, because its append goes
		// through the same filter.
		editText.setFilters(new InputFilter[] {new InputFilter.LengthFilter(maxLength)});
		
		// convert dp values to pixels
		float density = owner.getResources().getDisplayMetrics().density;
		// Rounds to the nearest pixel: padding 5 at density 1.5 gives 7.5 + 0.5 = 8.
		int paddingInt = (int)(padding * density + 0.5f);
		editText.setPadding(paddingInt, paddingInt, paddingInt, paddingInt);
		
		// This local hides the inherited param used for the tag above; the watchers are built in
		// another method and still read the field.
		LinearLayout.LayoutParams  param = new LinearLayout.LayoutParams(width, height);
		int bottom = (int) (layout_marginBottom * density + 0.5f);
		int top = (int) (layout_marginTop * density + 0.5f);
		param.setMargins(0, top, 0, bottom);
		
		editText.setSingleLine(singleLine);
		editText.setTextSize(TypedValue.COMPLEX_UNIT_SP, textSize);
		editText.setTypeface(null, textStyle);
		
		editText.setLayoutParams(param);
		// Needs editText to exist, so it has to stay after the view is created.
		applyDigitFormat();
		return editText;
	}

	private void applyDigitFormat() {
		if(digitFormat != null && digitFormat.length > 0 ) {
			// A user edit passes through onTextChanged, which records the caret and the text, then
			// through afterTextChanged, which formats the text and rewrites the field; the
			// rewrite's clear and append re-enter both methods with isManulChange set.
			editText.addTextChangedListener(new TextWatcher() {
				
				// true while the watcher itself rewrites the formatted text
				private boolean isManulChange = false;
				private int selection = 0;
				private CharSequence lastCharSequence = "";
				@Override
				public void onTextChanged(CharSequence s, int start, int before,
						int count) {
					
					// The watcher's own clear keeps the last text, which the rewrite's caret shift
					// measures from.
					if(s.length() == 0) {
						if(!isManulChange)
							lastCharSequence =  new StringBuilder(s);
						return ;
					}
					try {
						if(!isManulChange) {
							// Caret after the inserted characters: typing one character at
							// position 4 gives 4 + 1 = 5.
							selection = start + count;
							lastCharSequence = new StringBuilder(s);
						}
						else {
							// Moves the caret forward by the number of characters the rewrite
							// added, then clamps it to the text; for example, 12345 with caret 5
							// becomes 1234-5, so 5 - 6 = -1 and the caret moves to 6, after the
							// last character.
							int selectionTmp = lastCharSequence.length() - s.length();
							if(selectionTmp < 0)
								selection += -selectionTmp;
							if(selection < 0)
								selection = 0;
							if(selection > s.length())
								selection = s.length();
							lastCharSequence = new StringBuilder(s);
						}
						 
							Log.d("MobileCardPaymentAdapter", "CharSequence: "+ s + " start: " + start + " before: " + before + " isManulChange: " + isManulChange);
					}catch(Exception ex) {
					}
				}
				
				@Override
				public void beforeTextChanged(CharSequence s, int start, int count,
						int after) {
				}
				
				@Override
				public void afterTextChanged(Editable s) {
					// Empty text, including the watcher's own clear, stops here, so neither
					// callback fires for it.
					if(s.toString().length() == 0)
						return;
					
					try {
						Log.d("MobileCardPaymentAdapter", "afterTextChanged : " + selection  + " isManulChange: " + isManulChange);
						// Second pass, coming from the watcher's own append: clearing the flag
						// lets the next user edit be formatted, then the caret is restored and the
						// formatted text is reported.
						if(isManulChange) {
							isManulChange = false;
							editText.setSelection(selection);
							if(listener!=null){
								listener.onTextChange(param, !TextUtils.isEmpty(s.toString().trim()));
							}
							if(matchingEncryptValueCallBackListener!= null){
								matchingEncryptValueCallBackListener.onMatchListener(s.toString().replaceAll(seperateChar, ""));
							}
							
							return;
						}
						// rule format: "<separator>:<group length>:<group length>..."
						String[] rule = digitFormat[ruleDigitIndex].split(":");
						seperateChar = rule[0];
						// Existing separators are removed first, so regrouping always starts from
						// the bare characters.
						String v = s.toString().replaceAll(seperateChar, "");
						String result = formatDigit(rule, v, seperateChar);
						
						// The flag must be set before clear and append, since both fire this
						// watcher again at once.
						isManulChange = true;
						editText.getText().clear();
						editText.append(result);
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			});
		}else{
			// Without a format rule, every change, including one that empties the field, goes
			// straight to both callbacks with the text unchanged.
			editText.addTextChangedListener(new TextWatcher(){

				@Override
				public void beforeTextChanged(CharSequence s, int start,
						int count, int after) {
				}

				@Override
				public void onTextChanged(CharSequence s, int start,
						int before, int count) {
				}

				@Override
				public void afterTextChanged(Editable s) {
					if(listener!= null){
						listener.onTextChange(param,  !TextUtils.isEmpty(s.toString().trim()));
					}
					if(matchingEncryptValueCallBackListener!= null){
						matchingEncryptValueCallBackListener.onMatchListener(s.toString());
					}
					
				}
				
			});
		}
	}

	/**
	 * Appends characters one by one and adds the separator each time a group count runs out, for
	 * every group but the last; the last rule entry is never read, so the final group takes all
	 * remaining characters, and rule -:4:4:4 on 123456789012 gives 1234-5678-9012.
	 */
	private String formatDigit(String[] rule, String v, String seperateChar) {
		char[] cs = v.toCharArray();
		int l = cs.length;
		
		StringBuilder sb = new StringBuilder();
		int j = 1;
		// A rule with no group entry makes this throw; the watcher catches it and the text stays
		// as typed.
		int indexj = Integer.parseInt(rule[j]);
		for(int i= 0; i < l ;i++) {
			indexj--;
			sb.append(cs[i]);
			
			if(indexj == 0 && j < rule.length-1) {
				sb.append(seperateChar);
				j++;
				if(j < rule.length-1)
					indexj = Integer.parseInt(rule[j]);
			}
		}
		// With 8 characters under -:4:4:4 the loop ends with 1234-5678-, and the step below
		// removes one character to give 1234-5678; the empty check stops an empty result from
		// matching, since there lastIndexOf gives -1 and -1 + 1 equals the length 0.
		String result = sb.toString();
		// drop a trailing separator
		if(result.lastIndexOf(seperateChar)+1 == result.length() && !TextUtils.isEmpty(result) )
			result = result.substring(0, result.length()-1);
		return result;
	}

	public String getHint() {
		return hint;
	}

	public void setHint(String hint) {
		this.hint = hint;
	}

	public boolean isRequire() {
		return require;
	}

	public void setRequire(boolean require) {
		this.require = require;
	}

}
