/*
 * Submits a url and title to the submit endpoint on a worker thread and only logs the outcome. run
 * signs the common parameters plus url and title, posts them and turns the reply's result into
 * message code 0 or -1. SubmitHandler, created in the constructor and so bound to the constructing
 * thread's Looper, logs only the success case.
 */
package app.task;

import android.content.Context;
import android.os.Handler;
import android.os.Message;

import app.util.DebugLog;
import app.util.HttpFetcher;

import app.config.ApiEndpoints;
import app.config.AppUtil;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class SubmitTask extends Thread {
    public final Context context;
    public final String url;
    public final String title;
    public SubmitHandler handler;

    public SubmitTask(Context context, String url, String title) {
        this.context = context;
        this.url = url;
        this.title = title;
        handler = new SubmitHandler(context);
    }

    @Override
    public void run() {
        super.run();
        Message message = handler.obtainMessage();

        try {
            HashMap<String, String> params = HttpFetcher.getCommonParams(context);
            params.put("url", this.url);
            params.put("title", this.title);

            String signKey = AppUtil.getSignKey(context);
            // Signed before sign is put into the map, the same order JsonPostTask uses.
            String sign = HttpFetcher.sign(signKey, params);
            params.put("sign", sign);

            String content = HttpFetcher.post(ApiEndpoints.SUBMIT_URL, params);
            JSONObject jsonObj = new JSONObject(content);
            int status = jsonObj.getInt("result");

            DebugLog.log("status===" + status);
            // Any nonzero result, like a parse failure below, yields -1, which the handler
            // ignores.
            if (status == 0) {
                message.what = 0;
            } else {
                message.what = -1;
            }
            handler.sendMessage(message);
            DebugLog.log(jsonObj.getString("msg"));
        } catch (JSONException e) {
            e.printStackTrace();
            message.what = -1;
            handler.sendMessage(message);
        }
    }

    public static class SubmitHandler extends Handler {
        public SubmitHandler(Context context) {

        }

        @Override
        public void handleMessage(Message message) {
            super.handleMessage(message);
            if (message.what == 0) {
                DebugLog.log("success");
            }
        }
    }
}
