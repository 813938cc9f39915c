/*
 * Sets up process-wide services once, when the application starts and before any activity runs.
 * AppUtil is initialized first, then analytics, then the X5 web core. Downloading the core is
 * allowed on any network, and listeners are registered before initX5Environment so that the
 * download and install events it triggers are logged. Every X5 callback here only writes to the
 * debug log; none of them changes state or blocks startup.
 */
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
        // Runs before everything else in onCreate, so the static AppUtil helpers that MainActivity
        // uses have been initialized with the application.
        AppUtil.init(this);

        new FlurryAgent.Builder().withLogEnabled(true).build(this, "YOUR_FLURRY_API_KEY");

        //允许在非wifi网络下载X5内核
        QbSdk.setDownloadWithoutWifi(true);

        // Registered before initX5Environment so that the download, install and progress reports
        // from that call reach this listener. The result codes are only logged and never acted on.
        QbSdk.setTbsListener(new TbsListener() {
            @Override
            public void onDownloadFinish(int result) {
                DebugLog.log("QbSdk onDownloadFinish -->下载X5内核完成：" + result);

            }

            @Override
            public void onInstallFinish(int result) {
                DebugLog.log("QbSdk onInstallFinish -->安装X5内核进度：" + result);
            }

            @Override
            public void onDownloadProgress(int progress) {
                DebugLog.log("QbSdk onDownloadProgress -->下载X5内核进度：" + progress);
            }
        });

        //预初始化
        QbSdk.PreInitCallback cb = new QbSdk.PreInitCallback() {
            // Only logged.
            @Override
            public void onViewInitFinished(boolean isX5Core) {
                //x5內核初始化完成的回调
                DebugLog.log("QbSdk 内核加载 " + isX5Core);
            }

            @Override
            public void onCoreInitFinished() {

            }
        };
        // Passes the application context rather than this, and returns without waiting. The core
        // finishes loading later and reports only through cb.
        QbSdk.initX5Environment(getApplicationContext(), cb);
    }
}
