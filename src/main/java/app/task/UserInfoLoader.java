/*
 * Logs the device in by posting its device-info JSON to the login endpoint on a worker thread and
 * saving the returned identity. Unlike the other tasks, this request sends only the data field,
 * with no common parameters and no signature. On result 0 the reply's fields travel as a String
 * array to UserInfoHandler. That handler stores the logged-in flag, uid, access key and access
 * token through AppUtil on its Looper's thread.
 */
package app.task;

import android.content.Context;
import android.os.Handler;
import android.os.Message;

import app.util.HttpFetcher;

import app.config.ApiEndpoints;
import app.config.AppUtil;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class UserInfoLoader extends Thread{
    public final Context context;
    public UserInfoHandler handler;

    public UserInfoLoader(Context context){
        this.context = context;
        handler = new UserInfoHandler(context);
    }

    @Override
    public void run() {
        super.run();
        Message message = handler.obtainMessage();

        try {
            JSONObject data = HttpFetcher.getDeviceInfo(context);
            HashMap<String, String> params = new HashMap<>();
            params.put("data", data.toString());
            String content = HttpFetcher.post(ApiEndpoints.LOGIN_URL, params);
            JSONObject dataObj = new JSONObject(content);
            int status = dataObj.getInt("result");
            if (status == 0) {
                // The order is a contract with handleMessage, which reads uid at 0, access_key at
                // 2 and access_token at 3; if any of the four fields is missing, getString throws
                // and nothing is stored.
                String[] userInfo = new String[]{dataObj.getString("uid"), dataObj.getString("points"), dataObj.getString("access_key"), dataObj.getString("access_token")};
                message.what = 0;
                message.obj = userInfo;
            } else {
                message.what = -1;
            }
            handler.sendMessage(message);
        } catch (JSONException e) {
            e.printStackTrace();
            message.what = -1;
        }
    }


    public static class UserInfoHandler extends Handler {
        public Context context;
        public UserInfoHandler(Context context){
            this.context = context;
        }
        @Override
        public void handleMessage(Message message) {
            super.handleMessage(message);
            if(message.what == 0){
                String[] userInfo = (String[])message.obj;
                AppUtil.setLoggedIn(context, true);
                AppUtil.setUid(context, userInfo[0]);
                AppUtil.setAccessKey(context, userInfo[2]);
                AppUtil.setAccessToken(context, userInfo[3]);
            }
        }
    }
}
