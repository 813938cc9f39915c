/*
 * Posts a JSON payload to the data endpoint on a worker thread and shows the server's reply as a
 * toast. run adds the payload to the common parameters, signs them, posts them and reads result
 * and msg from the reply. The reply goes to a ToastHandler made in the constructor, so it runs on
 * the constructing thread's Looper, where it hides the progress bar and toasts the text.
 */
package app.task;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.Toast;

import app.util.HttpFetcher;

import app.config.ApiEndpoints;
import app.config.AppUtil;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class JsonPostTask extends Thread {

    public final ToastHandler handler;
    public final JSONObject data;
    public final Context context;

    public JsonPostTask(Context context, ProgressBar queryBar, JSONObject data) {
        this.data = data;
        this.handler = new ToastHandler(context, queryBar);
        this.context = context;
    }

    @Override
    public void run() {
        Message message = Message.obtain();
        try {
            // 加签
            HashMap<String, String> params = HttpFetcher.getCommonParams(context);
            params.put("data", data.toString());
            String signKey = AppUtil.getSignKey(context);
            // The signature is computed over the map before sign is added, so the sign value never
            // covers itself.
            params.put("sign", HttpFetcher.sign(signKey, params));
            String content = HttpFetcher.post(ApiEndpoints.DATA_URL, params);
            JSONObject dataObj = new JSONObject(content);
            int status = dataObj.getInt("result");
            String msg =dataObj.getString("msg");
            // Only result 0 maps to code 0; any other value becomes -1, and the server's msg is
            // shown in both cases.
            if (status == 0) {
                message.what = 0;
            } else {
                message.what = -1;
            }
            message.obj = msg;
            handler.sendMessage(message);
        } catch (JSONException e) {
            e.printStackTrace();
            // A reply that is not JSON or lacks result or msg becomes code -2 with fixed text.
            message.what = -2;
            message.obj = "Network Error!";
            handler.sendMessage(message);
        }
    }


    public static class ToastHandler extends Handler {
        public final Context context;
        public final ProgressBar progressBar;

        public ToastHandler(Context context, ProgressBar queryBar) {

            this.context = context;
            this.progressBar = queryBar;
        }

        @Override
        public void handleMessage(Message message) {
            super.handleMessage(message);
            // The bar is hidden for every code, and all three branches show the same long toast of
            // message.obj.
            progressBar.setVisibility(View.GONE);

            String text = (String) message.obj;
            if (message.what == 0) {
                Toast.makeText(context, text, Toast.LENGTH_LONG).show();
            } else if (message.what == -1) {
                Toast.makeText(context, text, Toast.LENGTH_LONG).show();
            } else {
                Toast.makeText(context, text, Toast.LENGTH_LONG).show();
            }

        }
    }
}
