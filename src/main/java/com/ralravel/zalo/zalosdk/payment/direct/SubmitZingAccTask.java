/*
 * Checks the account name and password typed on the owner's screen and, when both are filled,
 * builds a javascript: URL that fills the web page's login form and calls its submit function.
 * execute returns either an error JSON or null. onCompleted passes an error to the adapter's
 * onPaymentComplete, or on null loads the stored script in the adapter's web view. payUrl carries
 * the script between the two calls, so onCompleted must follow the execute it answers.
 */
package com.ralravel.zalo.zalosdk.payment.direct;

import android.text.TextUtils;
import android.widget.EditText;

import com.ralravel.zalo.zalosdk.R;
import com.ralravel.zalo.zalosdk.util.Log;

import org.json.JSONException;
import org.json.JSONObject;

public class SubmitZingAccTask implements CommonPaymentAdapter.PaymentTask {

    public ZingCoinAdapter owner;
    /**
     * Set only when execute succeeds.
     */
    String payUrl;

    @Override
    public JSONObject execute() {
        JSONObject result = new JSONObject();
        String username = ((EditText) owner.owner.findViewById(R.id.zingme_acc)).getText().toString();
        String pass = ((EditText) owner.owner.findViewById(R.id.zingme_pass)).getText().toString();

        if(TextUtils.isEmpty(username)){
            try {
                // The error result keeps shouldStop false.
                result.put("resultCode", Integer.MIN_VALUE);
                result.put("errorStep", 2);
                result.put("shouldStop",false);
                result.put("resultMessage","Vui lòng nhập tên tài khoản!");
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }else if(TextUtils.isEmpty(pass)){
            try {
                result.put("resultCode", Integer.MIN_VALUE);
                result.put("errorStep", 2);
                result.put("shouldStop",false);
                result.put("resultMessage","Vui lòng nhập mật khẩu!");
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }else {

            //pre-process username and password: escape for JavaScript single-quoted strings
            username = username.replace("\\", "\\\\").replace("'", "\\'");
            // Backslashes are escaped before quotes, or the backslash added before a quote would
            // be doubled; a'b becomes a\'b.
            pass = pass.replace("\\", "\\\\").replace("'", "\\'");


            StringBuilder sb = new StringBuilder(256);
            sb.append("javascript:{");

            sb.append("document.getElementById('txtUsername').value='" + username + "';");
            sb.append("document.getElementById('txtPassword').value='" + pass + "';");

            sb.append("submitLogin();");

            sb.append("};");

            payUrl = sb.toString();
            Log.i("SubmitZingAccTask", "submitLogin");
            // Null tells onCompleted to load payUrl instead of reporting a result.
            result = null;
        }

        return result;
    }

    @Override
    public void onCompleted(JSONObject result) {
        if(result == null) {
            owner.webZingCoinBridge.loadUrl(payUrl);
        }else{
            owner.onPaymentComplete(result);
        }
    }
}
