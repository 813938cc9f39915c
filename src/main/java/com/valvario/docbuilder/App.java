package com.valvario.docbuilder;

import android.app.Application;
import android.content.Context;

import com.flurry.android.FlurryAgent;
import com.tencent.smtt.sdk.QbSdk;
import com.tencent.smtt.sdk.TbsListener;

import app.config.AppUtil;
import app.util.DebugLog;

public class App extends Application {
    @Override
    public void attachBaseContext(Context base) {
        super.attachBaseContext(base);
    }

    @Override
    public void onCreate() {
        super.onCreate();
        AppUtil.init(this);

        new FlurryAgent.Builder().withLogEnabled(true).build(this, "YOUR_FLURRY_API_KEY");

        //允许在非wifi网络下载X5内核
        QbSdk.setDownloadWithoutWifi(true);

        // Registered before initX5Environment so progress from any X5 core download it starts gets
        // logged.
        QbSdk.setTbsListener(new TbsListener() {
            @Override
            public void onDownloadFinish(int i) {
                DebugLog.log("QbSdk onDownloadFinish -->下载X5内核完成：" + i);

            }

            @Override
            public void onInstallFinish(int i) {
                DebugLog.log("QbSdk onInstallFinish -->安装X5内核进度：" + i);
            }

            @Override
            public void onDownloadProgress(int i) {
                DebugLog.log("QbSdk onDownloadProgress -->下载X5内核进度：" + i);
            }
        });

        //预初始化
        QbSdk.PreInitCallback cb = new QbSdk.PreInitCallback() {
            // arg0 reports whether the X5 core loaded for web views; it is only logged.
            @Override
            public void onViewInitFinished(boolean arg0) {
                //x5內核初始化完成的回调
                DebugLog.log("QbSdk 内核加载 " + arg0);
            }

            @Override
            public void onCoreInitFinished() {

            }
        };
        // Runs last, after the listener and the non-wifi download flag are in place.
        QbSdk.initX5Environment(getApplicationContext(), cb);
    }
}
