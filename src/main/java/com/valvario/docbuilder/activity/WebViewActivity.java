/*
 * Drives a WebView-based capture of a paged online document and writes it out as a local HTML
 * file. The page loads in the WebView, a JavaScript bridge hands back the full source to count
 * pages, and a repeating handler task then pulls one page's body and styles per tick into maps
 * keyed by page number. A background task fetches a shared stylesheet. Once the last page is
 * stored, or on user confirmation for a partial capture, createDocument hands the parsed source
 * and the maps to HtmlUtil and opens the result in a viewer activity.
 */
package com.valvario.docbuilder.activity;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.webkit.JavascriptInterface;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.flurry.android.FlurryAgent;
import com.google.android.gms.ads.AdView;
import com.valvario.docbuilder.R;

import app.task.SubmitTask;
import app.util.DebugLog;
import app.util.HtmlUtil;
import app.util.HttpFetcher;
import app.util.ShareHelper;

import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.MobileAds;

import org.jsoup.Jsoup;
import org.jsoup.nodes.Document;
import org.jsoup.nodes.Element;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Locale;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class WebViewActivity extends AppCompatActivity {
    public TextView parseTipsView;
    public WebView webView;
    public Button createDocButton;
    public Button parseButton;
    /**
     * Lifecycle flags shared by the UI thread, the repeating parse task and the bridge: loaded is
     * set when the page finishes, parsing follows the parse button, parseFinished is set once the
     * last page is stored, and active is cleared by finish() to stop the parse loop rescheduling
     * itself.
     */
    public boolean loaded = false;
    public boolean parseFinished = false;
    public boolean parsing = false;
    public boolean active = true;

    public String sourceHtml;

    /**
     * Filled from the page source by HtmlUtil.parseTotalPages; currentPage starts at 1 and only
     * moves forward when a page's html has been captured.
     */
    public int totalPages = 0;
    public int currentPage = 1;
    /**
     * Starts at 2000 ms but the bridge's scrollPosition can lower it to 1000 ms; nothing here
     * raises it back.
     */
    public int scrollDelay = 2000;//滚动加载间隔时间/ms

    /**
     * Set by the bridge when a style report arrives for a page number that is a multiple of 50,
     * and consumed once by the next parsePage call.
     */
    public boolean needStyleScroll = false;
    public boolean firstRun = true;

    public HashMap<String, String> pageBodyMap; //每页的部分html代码
    /**
     * Unlike pageBodyMap, this holds the raw html the bridge reports for each page, before ad
     * elements are stripped; keys are the page number as a decimal string.
     */
    public HashMap<String, String> pageHtmlMap; //每页的部分html代码
    /**
     * Besides per-page entries from the bridge, the key "0" holds the stylesheet fetched by
     * cssTask.
     */
    public HashMap<String, String> pageStyleMap;//每页的样式代码



    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_web_view);
        // initView must run before the ad setup because it inflates nothing but wires every view
        // this activity later touches, including the WebView that starts loading at once.
        initView();
        MobileAds.initialize(this, initializationStatus -> {
        });
        LinearLayout adLayout = findViewById(R.id.ad_layout);
        AdView mAdView = new AdView(this);
        mAdView.setAdSize(AdSize.BANNER);
        mAdView.setAdUnitId("ca-app-pub-0000000000000000/0000000000");
        adLayout.addView(mAdView);
        mAdView.loadAd(new AdRequest.Builder().build());
        FlurryAgent.logEvent("main_ads");

    }

    @Override
    public void onDestroy() {
        // Stops the repeating parse loop and any pending stylesheet retry so neither touches the
        // WebView after it is destroyed below.
        handler.removeCallbacks(parseTask);
        cssHandler.removeCallbacksAndMessages(null);
        if (webView != null) {
            webView.destroy();
        }
        super.onDestroy();
    }

    @Override
    public void onPause() {
        super.onPause();
        webView.onPause();
        webView.getSettings().setLightTouchEnabled(false);
    }

    @SuppressLint("SetJavaScriptEnabled")
    @Override
    public void onResume() {
        super.onResume();
        webView.onResume();
        // JavaScript is re-enabled on every resume so the injected scripts and bridge calls keep
        // working after the activity returns to the foreground.
        webView.getSettings().setJavaScriptEnabled(true);
    }

    @Override
    public void finish() {
        // Clearing active makes parseTask stop rescheduling itself at its next run.
        active = false;
        super.finish();
    }

    @SuppressLint("SetJavaScriptEnabled")
    public final void initView() {
        pageBodyMap = new HashMap<>();
        pageHtmlMap = new HashMap<>();
        pageStyleMap = new HashMap<>();

        Toolbar mToolbar = findViewById(R.id.toolbar);
        mToolbar.setNavigationIcon(R.drawable.ic_menu_back);
        mToolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        TextView titleView = findViewById(R.id.parse_doc_title);
        // The target page address comes from the launching intent; it is reused for the suggest
        // screen and the submit tasks.
        String url = getIntent().getStringExtra("url");
        webView = findViewById(R.id.doc);
        webView.setKeepScreenOn(true);
        WebSettings webViewSettings = webView.getSettings();
        webViewSettings.setSupportZoom(true);
        webViewSettings.setBuiltInZoomControls(true);
        webViewSettings.setDisplayZoomControls(true);
        webViewSettings.setBlockNetworkImage(false);
        webViewSettings.setLoadsImagesAutomatically(true);
        webViewSettings.setDefaultTextEncodingName("utf-8");
        webViewSettings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.NARROW_COLUMNS);
        webViewSettings.setUseWideViewPort(true);
        webViewSettings.setLoadWithOverviewMode(true);
        webViewSettings.setSavePassword(true);
        webViewSettings.setSaveFormData(true);
        webViewSettings.setGeolocationEnabled(true);
        webViewSettings.setUseWideViewPort(true);
        webViewSettings.setAllowFileAccess(true);
        webViewSettings.setSupportZoom(true);
        webViewSettings.setLoadWithOverviewMode(true);
        webViewSettings.setCacheMode(WebSettings.LOAD_NO_CACHE);
        webViewSettings.setGeolocationDatabasePath(getApplicationContext().getDir("database", Context.MODE_PRIVATE).getPath());
        webViewSettings.setDomStorageEnabled(true);
        webViewSettings.setJavaScriptCanOpenWindowsAutomatically(true);
        webViewSettings.setJavaScriptEnabled(true);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            webViewSettings.setMixedContentMode(WebSettings.MIXED_CONTENT_ALWAYS_ALLOW);
        }
        webViewSettings.setMediaPlaybackRequiresUserGesture(false);
        webView.requestFocus();
        // Registers the bridge under the name sourceObj, which every injected script uses to push
        // source, page html, style and scroll results back into this activity.
        webView.addJavascriptInterface(new SourceBridge(), "sourceObj");
        webView.loadUrl(url);
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageFinished(WebView view, String pageUrl) {
                super.onPageFinished(view, pageUrl);
                String docTitle = webView.getTitle();
                // Keeps everything before the last dash, e.g. "A-B - Site" becomes "A-B "; a title
                // with no dash leaves the view untouched.
                if (docTitle != null && docTitle.contains("-")) {
                    docTitle = docTitle.substring(0, docTitle.lastIndexOf("-"));
                    titleView.setText(docTitle);
                }
                // 获取Html资源
                loaded = true;
                // Sends the innerHTML of the root element to SourceBridge.showSource, which stores
                // it and derives totalPages from it.
                webView.loadUrl("javascript:window.sourceObj.showSource(document.getElementsByTagName('html')[0].innerHTML);");
                DebugLog.log("执行一次===");
                String scrollJS = HtmlUtil.buildScrollToLoadingScript();
                webView.loadUrl("javascript:" + scrollJS);
                active = true;
                // Removing before posting keeps a single parse loop even when onPageFinished fires
                // more than once, for example on redirects.
                handler.removeCallbacks(parseTask);
                handler.postDelayed(parseTask, scrollDelay);
                new SubmitTask(WebViewActivity.this,url,webView.getTitle()).start();

            }

            @Override
            public WebResourceResponse shouldInterceptRequest(WebView view,
                                                              WebResourceRequest request) {
                return super.shouldInterceptRequest(view, request);
            }

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                super.shouldOverrideUrlLoading(view, url);
                return false;
            }
        });

        webView.setWebChromeClient(new WebChromeClient() {
            @Override
            public void onProgressChanged(WebView view, int newProgress) {
            }
        });
        parseTipsView = findViewById(R.id.parse_tips);
        parseTipsView.setText(R.string.loading_page);
        createDocButton = findViewById(R.id.create_doc);
        createDocButton.setOnClickListener(this::onCreateDocClick);
        parseButton = findViewById(R.id.parse);
        parseButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Parsing needs both the finished page and the source html from the bridge, since
                // the page count is read from that source.
                if (loaded && sourceHtml != null) {
                    String parseText = parseButton.getText().toString();
                    if (parseText.equals(getString(R.string.button_parse))) {
                        parseButton.setText(getString(R.string.button_parse_stop));
                        parsing = true;
                        // Stopping only clears parsing; currentPage and the maps are kept, so
                        // pressing the button again resumes from the page it stopped at.
                        totalPages = HtmlUtil.parseTotalPages(sourceHtml);
                        parseTipsView.setText(String.format(Locale.getDefault(),
                                getString(R.string.parse_doc_tips), currentPage, totalPages));
                        // The stylesheet is fetched over the network, so cssTask runs on its own
                        // thread rather than the UI thread.
                        new Thread(cssTask).start();
                    } else if (parseText.equals(getString(R.string.button_parse_stop))) {
                        parseButton.setText(getString(R.string.button_parse));
                        parsing = false;
                    }
                } else {
                    Toast.makeText(WebViewActivity.this, getString(R.string.no_loading), Toast.LENGTH_SHORT).show();
                }
            }
        });
        ImageView suggest = findViewById(R.id.suggest);
        suggest.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(WebViewActivity.this, SuggestActivity.class);
                intent.putExtra("url", url);
                startActivity(intent);
            }
        });
    }


    /**
     * Offers a partial document: it asks only when at least one cleaned page body exists, showing
     * how far parsing got, and confirming builds the document from whatever pages are stored.
     */
    public final void showAskDialog() {
        if (loaded && pageBodyMap.entrySet().size() != 0) {
            View view = LayoutInflater.from(this).inflate(R.layout.dialog_ask, null, false);
            ((TextView) view.findViewById(R.id.ask_title))
                    .setText(R.string.ask_title);
            ((TextView) view.findViewById(R.id.ask_content))
                    .setText(String.format(Locale.getDefault(), getString(R.string.ask_content_tips), currentPage ,totalPages));
            Dialog alertDialog = new Dialog(this, R.style.dialogRound);
            alertDialog.setContentView(view);
            Button cancelButton = view.findViewById(R.id.ask_cancel);
            cancelButton.setOnClickListener(v -> alertDialog.dismiss());
            Button confirmButton = view.findViewById(R.id.ask_confirm);
            confirmButton.setOnClickListener(v -> onAskConfirm(alertDialog, v));
            alertDialog.show();
        } else {
            Toast.makeText(this, getString(R.string.no_data), Toast.LENGTH_LONG).show();
        }
    }

    /**
     * A finished capture is written straight away; otherwise the user is asked whether to write
     * the partial one.
     */
    private void onCreateDocClick(View view) {
        if (parseFinished) {
            createDocument();
        } else {
            showAskDialog();
        }
    }

    private void onAskConfirm(Dialog dialog, View v) {
        createDocument();
        dialog.dismiss();
    }

    /**
     * Builds the output path from a title found in the source, writes the document through
     * HtmlUtil, opens it in the viewer and reports the event with the app version.
     */
    public final void createDocument() {
        DebugLog.log("==create doc");
        Document doc = Jsoup.parse(sourceHtml);
        String htmlText = doc.outerHtml();
        // Takes the first "title":"..." pair in the serialized page; the lazy group stops at the
        // first closing quote, so escaped quotes inside the title cut it short.
        Matcher m = Pattern.compile("\"title\":\"(.*?)\"", Pattern.CASE_INSENSITIVE).matcher(htmlText);
        String title = null;
        if (m.find()) {
            title = m.group(1);
            if ("".equals(title)) {
                title = ShareHelper.formatTime(System.currentTimeMillis());
            }
        }
        if (title == null) {
            title = ShareHelper.formatTime(System.currentTimeMillis());
        }
        String docDir = getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS).getAbsolutePath() + "/";
        // File.getName keeps only the last path segment, so a title like "Notes/Q1" becomes "Q1"
        // and the file is saved as Q1.html in the downloads folder.
        String fileName = new File(title).getName();
        if (fileName.isEmpty()) {
            fileName = ShareHelper.formatTime(System.currentTimeMillis());
        }
        String docPath = docDir + fileName + ".html";
        HtmlUtil.buildPageHtml(doc, docPath, title, pageStyleMap, pageBodyMap);
        Intent intent = new Intent(this, OpenHtmlFileActivity.class);
        intent.putExtra("docPath", docPath);
        intent.putExtra("docName", title);
        intent.putExtra("ad", true);
        startActivity(intent);
        String url = getIntent().getStringExtra("url");
        // Stays "0.0" when the package lookup fails, so the submitted label is then "0.0-"
        // followed by the WebView title.
        String versionName = "0.0";
        PackageManager packageManager = getPackageManager();
        try {
            PackageInfo pi = packageManager.getPackageInfo(getPackageName(), 0);
            versionName = pi.versionName;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        new SubmitTask(this, url, versionName+"-"+webView.getTitle()).start();
    }

    /**
     * Created on the UI thread, so parseTask and every WebView call it makes run on the main
     * looper.
     */
    public final Handler handler = new Handler();

    public final Runnable parseTask = new Runnable() {
        // Both fields only serve the timestamp written to the debug log on each tick.
        public final Calendar calendar = Calendar.getInstance(Locale.getDefault());
        public final SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy/MM/dd HH:mm:ss", Locale.getDefault());

        @Override
        public void run() {
            // Once active is false the task neither parses nor reposts itself, which ends the
            // loop.
            if (active) {
                calendar.setTimeInMillis(System.currentTimeMillis());
                DebugLog.log("formatTips===" + String.format("%s", dateFormat.format(calendar.getTime())));
                int wvTaskScrollY = webView.getScrollY();
                int wvHeight = webView.getHeight();
                int wvContentHeight = webView.getContentHeight();
                DebugLog.log(String.format("wvTask.getWebScrollY()===%d,wvTask.getHeight()===%d,contentHeight==%d",
                        wvTaskScrollY, wvHeight, wvContentHeight));
                // Each tick handles at most one page; ticks while not parsing only log and
                // reschedule.
                if (loaded && parsing) {
                    if (!parseFinished) {
                        DebugLog.log("===Parsing");
                        // 当前滚动到的页数
                        parsePage();
                    }
                }
                // Reposted with the current scrollDelay, so a lowered delay takes effect from the
                // next tick.
                handler.postDelayed(this, scrollDelay);
            }
        }
    };

    public final Handler cssHandler = new Handler();

    /**
     * Runs on a worker thread: it locates the page's stylesheet link, downloads it and stores it
     * under key "0"; with no matching link it retries every 5 seconds.
     */
    public final Runnable cssTask = new Runnable() {
        @Override
        public void run() {
            if (!pageStyleMap.containsKey("0")) {
                DebugLog.log("fileHtml====" + sourceHtml);

                Document doc = Jsoup.parse(sourceHtml);
                ArrayList<Element> linkElements = doc.getElementsByTag("link");
                String cssUrl = "";
                for (Element e : linkElements) {
                    String href = e.attr("href");
                    DebugLog.log("href=====" + href);
                    int index = href.indexOf("index");
                    if (href.startsWith("//") && index != -1) {
                        DebugLog.log("href====>>>" + href);
                        cssUrl = "https:" + href;
                    }
                }
                if (cssUrl.equals("")) {
                    // cssHandler belongs to the main looper, so the retry is posted there and then
                    // starts a fresh worker thread, keeping the download off the UI thread.
                    cssHandler.postDelayed(() -> new Thread(this).start(), 5000);
                    return;
                }
                String cssText = HttpFetcher.fetch(cssUrl);
                DebugLog.log("cssText====" + cssText);
                // An empty download leaves key "0" absent, so a later run of cssTask would try
                // again.
                if (!cssText.equals("")) {
                    pageStyleMap.put("0", cssText);
                }

            } else {
                DebugLog.log("no css===");
            }
        }
    };

    /**
     * Runs one parse step for currentPage: it injects helper scripts, reads whatever html the
     * bridge has stored for that page, strips ad elements and saves the body, advancing only when
     * data was there.
     */
    public final void parsePage() {
        // The loading script is injected once per activity, on the first parse tick.
        if (firstRun) {
            firstRun = false;
            String loadingJS = HtmlUtil.buildLoadingScript();
            webView.loadUrl("javascript:" + loadingJS);
        }
        if (needStyleScroll) { //50页以后，加载更多样式
            String buildMoreButtonStyleJS = HtmlUtil.buildMoreButtonScript(currentPage);
            webView.loadUrl("javascript:" + buildMoreButtonStyleJS);
            DebugLog.log("StyleID===50页数以后=====>>>");
            needStyleScroll = false;
        }
        DebugLog.log("totalPageNumber=====" + totalPages);
        String closeDialogJS = HtmlUtil.buildCloseDialogScript();
        webView.loadUrl("javascript:" + closeDialogJS);
        // Past the last page nothing is extracted; parseFinished normally stops the calls before
        // that.
        if (currentPage <= totalPages) {
            String pageHtmlJS = HtmlUtil.buildPageExtractScript(currentPage);
            DebugLog.log("create doc script======>" + pageHtmlJS);

            // These callbacks only log the returned value; the page html and styles are read from
            // the maps that the bridge fills.
            webView.evaluateJavascript("javascript:" + pageHtmlJS, new ValueCallback<String>() {
                @Override
                public void onReceiveValue(String value) {
                    DebugLog.log("value====>" + value);
                }
            });
            String styleHtmlJS = HtmlUtil.buildStyleScript(currentPage);
            webView.evaluateJavascript("javascript:" + styleHtmlJS, new ValueCallback<String>() {
                @Override
                public void onReceiveValue(String value) {
                    DebugLog.log("style====>" + value);
                }
            });
            DebugLog.log("pageHtmlJS====>" + pageHtmlJS);
            String currentPageString = "" + currentPage;
            String pageHtml = pageHtmlMap.get(currentPageString);
            // Without html for this page, currentPage stays put and the same page is tried again
            // on the next tick.
            if (HtmlUtil.containsHtml(pageHtml)) {
                // 只处理当前滚动的页码的数据，这是我们解析的目标数据
                DebugLog.log("currentPageNumber====>" + currentPage);
                String scrollPageByIdJS = HtmlUtil.buildScrollPageScript(currentPageString);
                webView.evaluateJavascript("javascript:" + scrollPageByIdJS, new ValueCallback<String>() {
                    @Override
                    public void onReceiveValue(String value) {
                        DebugLog.log("scrollPosition scrollPageByIdJS====>" + value);
                    }
                });
                Element doc = Jsoup.parse(pageHtml);
                // Elements with class "__wm" plus the page number, e.g. "__wm3" for page 3, are
                // removed before the body is kept.
                ArrayList<Element> adElements = doc.getElementsByClass("__wm" + currentPage);
                DebugLog.log("pageHtml====" + pageHtml);
                for (Element e : adElements) {
                    e.remove();
                }
                String pageIdOuterHtml = doc.getElementsByTag("body").get(0).outerHtml();
                DebugLog.log("pageIdOuterHtml====" + pageIdOuterHtml);
                // A page already in pageBodyMap is not overwritten, yet currentPage still advances
                // below.
                if (!pageIdOuterHtml.equals("") && !pageBodyMap.containsKey(currentPageString)) {
                    DebugLog.log("page style===" + pageStyleMap.get(currentPageString));
                    pageBodyMap.put(currentPageString, pageIdOuterHtml);
                    parseTipsView.setText(String.format(Locale.getDefault(), getString(R.string.parse_doc_tips), currentPage, totalPages));
                    // Storing the last page ends the capture and writes the document at once,
                    // without the confirmation dialog.
                    if (currentPage == totalPages) {
                        parseFinished = true;
                        parseButton.setText(R.string.button_parse);
                        parseTipsView.setText(String.format(Locale.getDefault(),
                                getString(R.string.parse_doc_finished), currentPage, totalPages));
                        createDocument();
                    }
                }
                currentPage++;
            } else {
                DebugLog.log("无数据currentPageNumber====" + currentPage);
                if (currentPage < totalPages) {
                    // Past page 50, a page with no data gets an extra scroll script aimed at that
                    // page, but only while it is not the last page.
                    if (currentPage > 50) {//滚动到50页后
                        String scrollPageByIdJS = HtmlUtil.buildScrollToPageScript(currentPageString);
                        webView.evaluateJavascript("javascript:" + scrollPageByIdJS, new ValueCallback<String>() {
                            @Override
                            public void onReceiveValue(String value) {
                                DebugLog.log("50页以后===scrollPosition scrollPageByIdJS====>" + value);
                            }
                        });
                    }
                }
            }
        }
    }


    /**
     * Methods called from page JavaScript through the name sourceObj; they run on a WebView
     * background thread, so UI updates are posted with runOnUiThread.
     */
    public final class SourceBridge {
        @JavascriptInterface
        public void showSource(String html) {
            sourceHtml = html;
            // Recomputing the page count here lets the loaded tip show the total before parsing
            // starts.
            totalPages = HtmlUtil.parseTotalPages(sourceHtml);
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    parseTipsView.setText(String.format(Locale.getDefault(), getString(R.string.loaded_page), totalPages));
                }
            });
            DebugLog.log("总共页数===" + totalPages);
        }

        @JavascriptInterface
        public String getPageHtml(String html, int currentPageId) {
            DebugLog.log("页面ID===" + currentPageId + "====source=====>" + html);
            // Keyed by the page id as a string, so a later report for the same page replaces the
            // earlier html.
            pageHtmlMap.put(currentPageId + "", html);
            return html;
        }

        @JavascriptInterface
        public String getStyleHtml(String html, int styleID) {
            DebugLog.log("StyleID===" + styleID + "====style=====>" + html);
            // Page ids 50, 100, 150 and so on set needStyleScroll, making the next parsePage
            // inject the more-button script; id 0 never does.
            if (styleID > 0 && styleID % 50 == 0) {
                DebugLog.log("StyleID===50页数以后=====");
                needStyleScroll = true;
            }
            // Empty style reports are ignored, so an existing entry for that page is not cleared.
            if (!"".equals(html)) {
                pageStyleMap.put(styleID + "", html);
            }
            return html;
        }

        @JavascriptInterface
        public String scrollPosition(String value, int currentPageId) {
            DebugLog.log("scrollPosition===>" + value + "====currentPageId===" + currentPageId);
            // A result of "1" for any positive page id shortens the parse interval to 1000 ms for
            // the rest of the session.
            if (currentPageId > 0) {
                if (value.equals("1")) {
                    scrollDelay = 1000;
                }
            }
            return value;
        }

    }

}
