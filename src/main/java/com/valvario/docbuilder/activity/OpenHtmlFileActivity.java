/*
 * Displays a local HTML file in the com.tencent.smtt.sdk WebView and can show an interstitial ad
 * on exit. onCreate reads the "docName", "docPath" and "ad" extras, sets up the WebView and loads
 * the path as a file URL. When the ad flag is set it calls loadAd, whose asynchronous callback
 * stores a loaded ad in interstitialAd. finish is overridden to show that ad, if one has arrived,
 * before closing. The full-screen callback clears the field once the ad is dismissed or fails to
 * show, so a used ad is not shown again.
 */
package com.valvario.docbuilder.activity;

import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.flurry.android.FlurryAgent;
import com.valvario.docbuilder.R;
import com.tencent.smtt.sdk.WebSettings;
import com.tencent.smtt.sdk.WebView;

import app.util.DebugLog;
import app.util.FileUtil;
import app.util.ShareHelper;

import com.google.android.gms.ads.AdError;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.FullScreenContentCallback;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.interstitial.InterstitialAd;
import com.google.android.gms.ads.interstitial.InterstitialAdLoadCallback;

import java.io.File;

public class OpenHtmlFileActivity extends AppCompatActivity {
    /**
     * Set from the "ad" extra and false when it is absent; when false no ad is loaded or shown.
     */
    public boolean adEnabled = false;

    /**
     * Null until loadAd's callback delivers an ad, and set back to null after a load failure, a
     * dismissal or a failed show.
     */
    public InterstitialAd interstitialAd;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_open_html_file);
        adEnabled = getIntent().getBooleanExtra("ad", false);
        ImageView back = findViewById(R.id.title_back);
        back.setOnClickListener(this::onBackClicked);
        TextView title = findViewById(R.id.title);
        // docName is only displayed and used as the share name; docPath is what gets loaded and
        // shared.
        title.setText(getIntent().getStringExtra("docName"));
        ImageView share = findViewById(R.id.title_share);
        String htmlFile = getIntent().getStringExtra("docPath");
        share.setOnClickListener(v -> shareHtmlFile(htmlFile, v));

        WebView wv = findViewById(R.id.html_content);
        WebSettings settings = wv.getSettings();
        // Fixed user agent string sent with every request this WebView makes.
        String ua = "Mozilla/5.0 (Linux; U; Android 8.1.0; zh-cn; BLA-AL00 Build/HUAWEIBLA-AL00) AppleWebKit/537.36 (KHTML, like Gecko) Version/4.0 Chrome/57.0.2987.132 MQQBrowser/8.9 Mobile Safari/537.36";
        settings.setUserAgentString(ua);
        settings.setSupportZoom(true);          //支持缩放
        settings.setBuiltInZoomControls(false);
        settings.setDisplayZoomControls(true);
        settings.setBlockNetworkImage(false);
        settings.setLoadsImagesAutomatically(true); //支持自动加载图片
        settings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.NARROW_COLUMNS);// 排版适应屏幕
        settings.setUseWideViewPort(true);
        settings.setLoadWithOverviewMode(true); //调整到适合webView的大小
        settings.setSavePassword(true);
        settings.setSaveFormData(true);
        settings.setGeolocationEnabled(false); // 地理位置

        settings.setUseWideViewPort(true);
        settings.setAllowFileAccess(true);               //支持通过URL打开文件系统下的文件
        settings.setSupportZoom(true);                   //支持缩放
        settings.setLoadWithOverviewMode(true);       //自适应显示，显示比例适应
        // LOAD_NO_CACHE makes the page load from its source each time rather than from the WebView
        // cache.
        settings.setCacheMode(WebSettings.LOAD_NO_CACHE);
        // On KitKat and newer the geolocation database path is the app's external Downloads
        // folder; older versions use the download cache directory.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            final String cacheDirPath = getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS).getAbsolutePath();
            settings.setGeolocationDatabasePath(cacheDirPath);
        } else {
            settings.setGeolocationDatabasePath(Environment.getDownloadCacheDirectory().getAbsolutePath());
        }
        settings.setDomStorageEnabled(true);        //开启DOM缓存模式
        settings.setJavaScriptCanOpenWindowsAutomatically(true);  //js可以打开窗口信息
        wv.loadUrl("file:///" + getIntent().getStringExtra("docPath"));
        // The detected encoding is only logged; loading does not use it.
        DebugLog.log("fileCode=====" + FileUtil.detectEncoding(new File(getIntent().getStringExtra("docPath"))));

        // interstitialAd is still null at this point, so the ad flag alone decides whether loading
        // starts.
        if (adEnabled && null == interstitialAd) {
            loadAd();
        }
        FlurryAgent.logEvent("html_file");
    }

    private void onBackClicked(View v) {
        finish();
    }

    private void shareHtmlFile(String htmlFile, View v) {
        // Shares the path captured in onCreate, under the current docName extra as display name.
        ShareHelper.shareFile(this, getString(R.string.share), htmlFile, getIntent().getStringExtra("docName"));
    }

    public final void showInterstitialAd() {
        if (null != interstitialAd) {
            // If the ad is still loading or failed to load, nothing is shown and the screen just
            // closes.
            interstitialAd.show(this);
        }
    }

    @Override
    public void finish() {
        // The show request comes first and super.finish runs right after it in the same call.
        if (adEnabled) {
            showInterstitialAd();
        }
        super.finish();
    }

    public void loadAd() {
        // The load runs asynchronously; its result arrives in exactly one of the two callbacks
        // below.
        InterstitialAd.load(
                this,
                "ca-app-pub-0000000000000000/0000000000",
                new AdRequest.Builder().build(),
                new InterstitialAdLoadCallback() {
                    @Override
                    public void onAdFailedToLoad(LoadAdError loadAdError) {
                        DebugLog.log(loadAdError.getMessage());
                        // Leaving the field null makes showInterstitialAd do nothing on finish.
                        interstitialAd = null;
                    }

                    @Override
                    public void onAdLoaded(InterstitialAd ad) {
                        // Stored here so finish can show it later.
                        interstitialAd = ad;
                        // drop the cached ad once it has been used or failed
                        ad.setFullScreenContentCallback(new FullScreenContentCallback() {
                            @Override
                            public void onAdDismissedFullScreenContent() {
                                interstitialAd = null;
                            }

                            @Override
                            public void onAdFailedToShowFullScreenContent(AdError adError) {
                                interstitialAd = null;
                            }

                            @Override
                            public void onAdShowedFullScreenContent() {
                            }
                        });
                    }
                });

    }


}
