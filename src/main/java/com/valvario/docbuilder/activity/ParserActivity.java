/*
 * Loads the URL from the "url" extra into a WebView, collects its content page by page through a
 * JavaScript bridge named "sourceObj", and writes the collected pages to one HTML file. After each
 * page load, onPageFinished starts a repeating timer on timerHandler that calls parsePage every
 * scrollDelay ms while parsing is on. parsePage runs scripts in the page, and the bridge callbacks
 * store each page's HTML in pageSources and its style in styles, keyed by the page number as a
 * string. parsePage then moves each page's cleaned body into pageContents, and createDocument
 * hands all three maps' data to HtmlUtil.buildPageHtml and opens the resulting file.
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
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.flurry.android.FlurryAgent;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.valvario.docbuilder.R;
import com.tencent.smtt.export.external.interfaces.WebResourceRequest;
import com.tencent.smtt.export.external.interfaces.WebResourceResponse;
import com.tencent.smtt.sdk.ValueCallback;
import com.tencent.smtt.sdk.WebChromeClient;
import com.tencent.smtt.sdk.WebSettings;
import com.tencent.smtt.sdk.WebView;
import com.tencent.smtt.sdk.WebViewClient;

import app.task.SubmitTask;
import app.util.DebugLog;
import app.util.HtmlUtil;
import app.util.HttpFetcher;
import app.util.ShareHelper;

import com.google.android.gms.ads.AdSize;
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

public class ParserActivity extends AppCompatActivity {

  /**
   * Raw HTML per page, written by getPageHtml from the page's JavaScript and read by parsePage on
   * the main thread; a later call for the same page overwrites the earlier entry.
   */
  public HashMap<String, String> pageSources;
  /**
   * Cleaned body HTML per page, filled only by parsePage; a non-empty map is what lets
   * showAskDialog offer to build a partial document.
   */
  public HashMap<String, String> pageContents;
  /**
   * Style text per page from getStyleHtml, plus key "0" for the stylesheet fetched by cssTask; the
   * whole map is passed to HtmlUtil.buildPageHtml.
   */
  public HashMap<String, String> styles;

  public WebView webView;
  public Button parseButton;
  public Button createButton;
  public TextView tipsView;

  /**
   * Inner HTML of the html element, set by showSource after a page load; it stays null until then,
   * and the parse button refuses to start while it is null.
   */
  public String sourceHtml;

  /**
   * parsePage is called only while pageFinished and parsing are true and parseFinished is false.
   */
  public boolean pageFinished = false;
  public boolean parseFinished = false;
  public boolean parsing = false;

  /**
   * Cleared in finish so progressTask stops rescheduling itself.
   */
  public boolean running = true;

  /**
   * Taken from HtmlUtil.parseTotalPages; while it is 0, parsePage never asks for a page, because
   * currentPageNumber starts at 1.
   */
  public int totalPageNumber = 0;
  /**
   * The 1-based number of the next page to collect; parsePage advances it only once that page's
   * HTML has arrived.
   */
  public int currentPageNumber = 1;

  /**
   * Timer period in ms; scrollPosition can lower it to 1000, and nothing in this class raises it
   * again.
   */
  public int scrollDelay = 2000;

  // set when the style of a page that is a multiple of 50 arrives; parsePage then runs the load-more script
  public boolean pendingStyleRefresh = false;
  /**
   * Makes parsePage run the loading script only on its first call.
   */
  public boolean isFirstExecute = true;

  /**
   * Created on the main thread, so progressTask and parsePage run there and may touch views
   * directly.
   */
  public final Handler timerHandler = new Handler();

  /**
   * Timer body: on each tick it reschedules itself while running is true and calls parsePage only
   * when loading has finished and parsing is on but not yet finished. The formatted time and the
   * scroll measurements go only to the log.
   */
  public final Runnable progressTask = new Runnable() {

    public final Calendar calendar = Calendar.getInstance(Locale.getDefault());
    public final SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy/MM/dd HH:mm:ss",
        Locale.getDefault());

    @Override public void run() {
      if (running) {

        calendar.setTimeInMillis(System.currentTimeMillis());
        String formatTips = String.format("%s", dateFormat.format(calendar.getTime()));
        DebugLog.log("formatTips===" + formatTips);

        int scrollY = webView.getScrollY();
        int webHeight = webView.getHeight();
        int contentHeight = webView.getContentHeight();

        DebugLog.log(
            String.format("wvTask.getWebScrollY()===%d,wvTask.getHeight()===%d,contentHeight==%d",
                scrollY, webHeight, contentHeight));

        if (pageFinished && parsing && !parseFinished) {
          DebugLog.log("===Parsing");
          parsePage();
        }

        // scrollDelay is read again on each tick, so a change made by scrollPosition applies to
        // the next delay.
        timerHandler.postDelayed(this, scrollDelay);
      }
    }
  };

  public final Handler cssHandler = new Handler();
  /**
   * Runs on a worker thread because HttpFetcher.fetch makes a network request. It scans the link
   * tags in sourceHtml for an href that starts with "//" and contains "index". The last such href
   * wins and gets "https:" prepended. If none is found it tries again after 5000 ms on a new
   * thread. If one is found, non-empty fetched text is stored under "0". Once "0" is present, the
   * task only logs.
   */
  public final Runnable cssTask = new Runnable() {
    @Override public void run() {
      if (!styles.containsKey("0")) {
        DebugLog.log("fileHtml====" + sourceHtml);
        Document document = Jsoup.parse(sourceHtml);
        ArrayList<Element> mElements = document.getElementsByTag("link");
        String cssUrl = "";
        for (Element element : mElements) {
          String href = element.attr("href");
          DebugLog.log("href=====" + href);

          int index = href.indexOf("index");
          if (href.startsWith("//") && index != -1) {
            DebugLog.log("href====>>>" + href);
            cssUrl = "https:" + href;
          }
        }

        if (cssUrl.equals("")) {
          // The delayed Runnable starts a fresh thread so the network fetch stays off the main
          // thread.
          cssHandler.postDelayed(() -> new Thread(this).start(), 5000);
        } else {
          String cssText = HttpFetcher.fetch(cssUrl);
          DebugLog.log("cssText====" + cssText);
          if (!cssText.equals("")) {
            styles.put("0", cssText);
          }
        }
      } else {
        DebugLog.log("no css===");
      }
    }
  };

  /**
   * Methods reached from page JavaScript as window.sourceObj; they are not called on the main
   * thread, which is why showSource updates the view through runOnUiThread.
   */
  public final class SourceBridge {

    /**
     * Called by the script injected in onPageFinished with the page's full inner HTML; it sets
     * sourceHtml and recomputes totalPageNumber from it.
     */
    @JavascriptInterface public void showSource(String html) {
      sourceHtml = html;
      totalPageNumber = HtmlUtil.parseTotalPages(sourceHtml);

      runOnUiThread(new Runnable() {
        @Override public void run() {
          tipsView.setText(
              String.format(Locale.getDefault(), getString(R.string.loaded_page), totalPageNumber));
        }
      });

      DebugLog.log("\u603b\u5171\u9875\u6570===" + totalPageNumber);
    }

    /**
     * Stores the HTML under the page number as a string, e.g. page 7 under "7", and returns it
     * unchanged as the script's result.
     */
    @JavascriptInterface public String getPageHtml(String html, int page) {
      DebugLog.log("\u9875\u9762ID===" + page + "====source=====>" + html);
      pageSources.put("" + page, html);
      return html;
    }

    /**
     * Empty style text is not stored. A positive multiple of 50 (50, 100, but not 0) sets
     * pendingStyleRefresh, so the next parsePage runs the load-more script for currentPageNumber.
     */
    @JavascriptInterface public String getStyleHtml(String html, int page) {
      DebugLog.log("StyleID===" + page + "====style=====>" + html);

      if (page > 0 && page % 50 == 0) {
        DebugLog.log("StyleID===50\u9875\u6570\u4ee5\u540e=====");
        pendingStyleRefresh = true;
      }

      if (!"".equals(html)) {
        styles.put("" + page, html);
      }
      return html;
    }

    @JavascriptInterface public String scrollPosition(String result, int pageId) {
      DebugLog.log("scrollPosition===>" + result + "====currentPageId===" + pageId);
      // Only the result "1" for a positive page id lowers the timer period; any other value leaves
      // scrollDelay unchanged.
      if (pageId > 0 && result.equals("1")) {
        scrollDelay = 1000;
      }

      return result;
    }
  }

  /**
   * Creates the three maps before the bridge is registered or any page loads, so bridge callbacks
   * never see null maps. It configures the WebView, registers SourceBridge as "sourceObj", loads
   * the url extra and wires the buttons.
   */
  @SuppressLint("SetJavaScriptEnabled") public final void initView() {

    this.pageContents = new HashMap<>();
    this.pageSources = new HashMap<>();
    this.styles = new HashMap<>();

    Toolbar toolbar = findViewById(R.id.toolbar);

    toolbar.setNavigationIcon(R.drawable.ic_menu_back);

    toolbar.setNavigationOnClickListener(new View.OnClickListener() {
      @Override public void onClick(View view) {
        finish();
      }
    });

    final TextView titleView = findViewById(R.id.parse_doc_title);

    // Also passed to SubmitTask and to SuggestActivity.
    final String url = getIntent().getStringExtra("url");

    webView = findViewById(R.id.doc);

    webView.setKeepScreenOn(true);

    WebSettings ws = webView.getSettings();

    ws.setSupportZoom(true);
    ws.setBuiltInZoomControls(true);
    ws.setDisplayZoomControls(true);

    ws.setBlockNetworkImage(false);
    ws.setLoadsImagesAutomatically(true);

    ws.setDefaultTextEncodingName("utf-8");
    ws.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.NARROW_COLUMNS);

    ws.setUseWideViewPort(true);
    ws.setLoadWithOverviewMode(true);

    ws.setSavePassword(true);
    ws.setSaveFormData(true);

    ws.setGeolocationEnabled(true);

    ws.setUseWideViewPort(true);

    ws.setAllowFileAccess(true);
    ws.setSupportZoom(true);
    ws.setLoadWithOverviewMode(true);

    ws.setCacheMode(WebSettings.LOAD_NO_CACHE);

    String databasePath = getApplicationContext().getDir("database", Context.MODE_PRIVATE).getPath();
    ws.setGeolocationDatabasePath(databasePath);
    // enable DOM storage
    ws.setDomStorageEnabled(true);
    // enable JavaScript
    ws.setJavaScriptCanOpenWindowsAutomatically(true);

    ws.setJavaScriptEnabled(true);
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
      ws.setMixedContentMode(0);
    }
    ws.setMediaPlaybackRequiresUserGesture(false);

    webView.requestFocus();

    // Registered before loadUrl so scripts in the first loaded page can already reach
    // window.sourceObj.
    webView.addJavascriptInterface(new SourceBridge(), "sourceObj");

    webView.loadUrl(url);

    webView.setWebViewClient(new WebViewClient() {

      // Runs after every page load. It marks loading done, asks the page for its full source
      // through showSource and runs the scroll script. It then restarts the timer; removing
      // pending callbacks first keeps repeated loads from stacking timers.
      @Override public void onPageFinished(WebView view, String loadedUrl) {
        super.onPageFinished(view, loadedUrl);
        String title = webView.getTitle();
        // The title is cut at the last '-', so "Report - Site" shows as "Report " with the
        // trailing space kept; a title without '-' leaves the view unchanged.
        if (title != null && title.contains("-")) {
          int index = title.lastIndexOf("-");
          title = title.substring(0, index);
          titleView.setText(title);
        }

        pageFinished = true;

        String getAllSourceJS = "javascript:window.sourceObj.showSource("
            + "document.getElementsByTagName('html')[0].innerHTML);";
        webView.loadUrl(getAllSourceJS);

        DebugLog.log("\u6267\u884c\u4e00\u6b21===");

        String scrollBottomJS = HtmlUtil.buildScrollToLoadingScript();
        webView.loadUrl("javascript:" + scrollBottomJS);

        running = true;
        timerHandler.removeCallbacks(progressTask);
        timerHandler.postDelayed(progressTask, scrollDelay);

        new SubmitTask(ParserActivity.this, url, webView.getTitle()).start();
      }

      @Override public WebResourceResponse shouldInterceptRequest(WebView view,
          WebResourceRequest request) {

        return super.shouldInterceptRequest(view, request);
      }

      // Returning false lets the WebView load the navigation itself.
      @Override public boolean shouldOverrideUrlLoading(WebView view, String url) {
        super.shouldOverrideUrlLoading(view, url);
        return false;
      }
    });

    webView.setWebChromeClient(new WebChromeClient() {
      @Override public void onProgressChanged(WebView view, int newProgress) {
      }
    });

    tipsView = findViewById(R.id.parse_tips);
    tipsView.setText(R.string.loading_page);

    createButton = findViewById(R.id.create_doc);
    createButton.setOnClickListener(view -> onCreateClick(view));

    parseButton = findViewById(R.id.parse);
    parseButton.setOnClickListener(new View.OnClickListener() {
      @Override public void onClick(View view) {
        // Parsing needs both the finished load and the source delivered by showSource.
        if (!pageFinished || sourceHtml == null) {

          Toast.makeText(ParserActivity.this, getString(R.string.no_loading), Toast.LENGTH_SHORT)
              .show();
          return;
        }

        // The button's own label holds the toggle state. Starting sets parsing, recomputes the
        // page count and starts cssTask. Stopping only clears parsing, so collected pages and
        // currentPageNumber are kept and a restart resumes where it stopped.
        String tag = parseButton.getText().toString();
        if (tag.equals(getString(R.string.button_parse))) {
          parseButton.setText(getString(R.string.button_parse_stop));
          parsing = true;
          totalPageNumber = HtmlUtil.parseTotalPages(sourceHtml);
          tipsView.setText(
              String.format(Locale.getDefault(), getString(R.string.parse_doc_tips), currentPageNumber,
                  totalPageNumber));
          new Thread(cssTask).start();
        } else if (tag.equals(getString(R.string.button_parse_stop))) {
          parseButton.setText(getString(R.string.button_parse));
          parsing = false;
        }
      }
    });

    final ImageView suggest = findViewById(R.id.suggest);
    suggest.setOnClickListener(new View.OnClickListener() {
      @Override public void onClick(View view) {

        Intent intent = new Intent(ParserActivity.this, SuggestActivity.class);
        intent.putExtra("url", url);
        startActivity(intent);
      }
    });
  }

  /**
   * After a complete parse the document is built directly; otherwise the user is asked whether to
   * build from the pages collected so far.
   */
  private void onCreateClick(View view) {
    if (parseFinished) {
      createDocument();
    } else {
      showAskDialog();
    }
  }

  public final void showAskDialog() {
    // Nothing is offered until at least one page has been moved into pageContents.
    if (!pageFinished || pageContents.entrySet().size() == 0) {
      Toast.makeText(this, getString(R.string.no_data), Toast.LENGTH_LONG).show();
      return;
    }

    final Dialog dialog;
    final View dialogView = LayoutInflater.from(ParserActivity.this)
        .inflate(R.layout.dialog_ask, null, false);
    final TextView askTitleView = dialogView.findViewById(R.id.ask_title);
    final TextView askContentView = dialogView.findViewById(R.id.ask_content);
    dialog = new Dialog(ParserActivity.this, R.style.dialogRound);
    dialog.setContentView(dialogView);
    askTitleView.setText(R.string.ask_title);
    // The text shows the progress as currentPageNumber of totalPageNumber.
    askContentView.setText(String.format(Locale.getDefault(), getString(R.string.ask_content_tips),
        currentPageNumber, totalPageNumber));

    final Button cancelButton = dialogView.findViewById(R.id.ask_cancel);
    cancelButton.setOnClickListener(view1 -> dialog.dismiss());

    final Button confirmButton = dialogView.findViewById(R.id.ask_confirm);
    confirmButton.setOnClickListener(view1 -> confirmCreate(dialog, view1));
    dialog.show();
  }

  private void confirmCreate(Dialog dialog, View view) {
    createDocument();
    dialog.dismiss();
  }

  /**
   * Builds the output file from the loaded source and the collected maps, then opens it in
   * OpenHtmlFileActivity.
   */
  public final void createDocument() {
    DebugLog.log("==create doc");

    Document doc = Jsoup.parse(sourceHtml);

    String html = doc.outerHtml();

    // Non-greedy group: it captures up to the first closing quote of the first "title":"..." pair;
    // matching ignores case.
    String pattern = "\"title\":\"(.*?)\"";

    String title;

    Pattern r = Pattern.compile(pattern, Pattern.CASE_INSENSITIVE);
    Matcher m = r.matcher(html);

    if (m.find()) {
      title = m.group(1);
      // A missing or empty title falls back to the current time formatted by ShareHelper.
      if ("".equals(title)) {
        title = ShareHelper.formatTime(System.currentTimeMillis());
      }
    } else {
      title = ShareHelper.formatTime(System.currentTimeMillis());
    }

    String saveDirPath = getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS).getAbsolutePath();
    saveDirPath += "/";

    // getName keeps only the last path segment, so a title "a/b" gives the file name "b.html".
    String fileName = new File(title).getName();
    String docSavePath = saveDirPath + fileName + ".html";

    HtmlUtil.buildPageHtml(doc, docSavePath, title, styles, pageContents);

    Intent intent = new Intent(this, OpenHtmlFileActivity.class);
    intent.putExtra("docPath", docSavePath);
    intent.putExtra("docName", title);
    intent.putExtra("ad", true);
    startActivity(intent);

    String url = getIntent().getStringExtra("url");

    PackageManager pm = getPackageManager();
    String versionName;
    try {
      PackageInfo pi = pm.getPackageInfo(getPackageName(), 0);
      versionName = pi.versionName;
    } catch (PackageManager.NameNotFoundException e) {
      e.printStackTrace();
      // If the package lookup fails, "0.0" is sent as the version.
      versionName = "0.0";
    }
    // Sends the source URL with "versionName-title", e.g. "1.2-Report".
    new SubmitTask(ParserActivity.this, url, versionName + "-" + webView.getTitle()).start();
  }

  /**
   * Called on each timer tick while parsing. It runs the one-time loading script, an optional
   * load-more script and the close-dialog script. Then, if pages remain, it asks the page for the
   * current page's HTML and style, which arrive later through the bridge. If that page's HTML is
   * already stored, the page is cleaned and stored once and currentPageNumber advances; otherwise
   * the page is retried on the next tick.
   */
  public final void parsePage() {

    if (isFirstExecute) {
      isFirstExecute = false;
      String loadingViewHideJS = HtmlUtil.buildLoadingScript();
      webView.loadUrl("javascript:" + loadingViewHideJS);
    }

    if (pendingStyleRefresh) {
      String refreshJS = HtmlUtil.buildMoreButtonScript(currentPageNumber);
      webView.loadUrl("javascript:" + refreshJS);

      DebugLog.log("StyleID===50\u9875\u6570\u4ee5\u540e=====>>>");
      pendingStyleRefresh = false;
    }

    DebugLog.log("totalPageNumber=====" + totalPageNumber);

    String closeDialogJS = HtmlUtil.buildCloseDialogScript();
    webView.loadUrl("javascript:" + closeDialogJS);

    // Once every page is past, only the scripts above keep running on each tick.
    if (currentPageNumber > totalPageNumber) {
      return;
    }

    String pageHtmlJS = HtmlUtil.buildPageExtractScript(currentPageNumber);

    DebugLog.log("create doc script======>" + pageHtmlJS);
    // The callbacks only log; the page data comes back through getPageHtml and getStyleHtml.
    webView.evaluateJavascript("javascript:" + pageHtmlJS, new ValueCallback<String>() {
      @Override public void onReceiveValue(String value) {
        DebugLog.log("value====>" + value);
      }
    });

    String styleHtmlJS = HtmlUtil.buildStyleScript(currentPageNumber);

    webView.evaluateJavascript("javascript:" + styleHtmlJS, new ValueCallback<String>() {
      @Override public void onReceiveValue(String value) {
        DebugLog.log("style====>" + value);
      }
    });

    DebugLog.log("pageHtmlJS====>" + pageHtmlJS);

    // evaluateJavascript is asynchronous, so this read sees HTML delivered on earlier ticks, and a
    // page is usually stored one tick after it was first requested.
    String pageHtml = pageSources.get("" + currentPageNumber);
    if (HtmlUtil.containsHtml(pageHtml)) {

      DebugLog.log("currentPageNumber====>" + currentPageNumber);
      String scrollPageByIdJS = HtmlUtil.buildScrollPageScript("" + currentPageNumber);

      webView.evaluateJavascript("javascript:" + scrollPageByIdJS, new ValueCallback<String>() {
        @Override public void onReceiveValue(String value) {
          DebugLog.log("scrollPosition scrollPageByIdJS====>" + value);
        }
      });

      Element doc = Jsoup.parse(pageHtml);

      // Removes elements carrying the page-specific class, e.g. "__wm3" on page 3, before the body
      // is taken.
      ArrayList<Element> markedElements = doc.getElementsByClass("__wm" + currentPageNumber);
      DebugLog.log("pageHtml====" + pageHtml);
      for (Element element : markedElements) {
        element.remove();
      }

      String bodyOuterHtml = doc.getElementsByTag("body").get(0).outerHtml();
      DebugLog.log("pageIdOuterHtml====" + bodyOuterHtml);

      // The containsKey check stores each page only once, even if the page is seen again;
      // currentPageNumber still advances.
      if (!bodyOuterHtml.equals("") && !pageContents.containsKey("" + currentPageNumber)) {

        String style = styles.get("" + currentPageNumber);
        DebugLog.log("page style===" + style);

        pageContents.put("" + currentPageNumber, bodyOuterHtml);
        tipsView.setText(String.format(Locale.getDefault(), getString(R.string.parse_doc_tips),
            currentPageNumber, totalPageNumber));

        // Storing the last page sets parseFinished, which stops progressTask from calling
        // parsePage, and builds the document without asking.
        if (currentPageNumber == totalPageNumber) {
          parseFinished = true;
          parseButton.setText(R.string.button_parse);
          tipsView.setText(
              String.format(Locale.getDefault(), getString(R.string.parse_doc_finished),
                  currentPageNumber, totalPageNumber));

          createDocument();
        }
      }

      currentPageNumber++;
    } else {
      DebugLog.log("\u65e0\u6570\u636ecurrentPageNumber====" + currentPageNumber);
      // Only pages 51 up to one before the last get the scroll-to-page script when their HTML has
      // not yet arrived.
      if (currentPageNumber < totalPageNumber && currentPageNumber > 50) {

        String scrollPageByIdJS;
        scrollPageByIdJS = HtmlUtil.buildScrollToPageScript("" + currentPageNumber);

        webView.evaluateJavascript("javascript:" + scrollPageByIdJS, new ValueCallback<String>() {
          @Override public void onReceiveValue(String value) {
            DebugLog.log("50\u9875\u4ee5\u540e===scrollPosition scrollPageByIdJS====>" + value);
          }
        });
      }
    }
  }

  /**
   * Clearing running before finishing keeps progressTask from posting itself again.
   */
  @Override public void finish() {
    running = false;
    super.finish();
  }

  @Override public void onCreate(Bundle savedInstanceState) {

    super.onCreate(savedInstanceState);
    setContentView(R.layout.activity_parser);

    initView();

    MobileAds.initialize(this, initializationStatus -> {
    });

    LinearLayout adLayout = findViewById(R.id.ad_layout);

    AdView mAdView = new AdView(this);
    mAdView.setAdSize(AdSize.BANNER);
    mAdView.setAdUnitId("ca-app-pub-0000000000000000/0000000000");

    //add the dynamically created adView to the LinearLayout specified in your layout xml
    adLayout.addView(mAdView);

    AdRequest adRequest = new AdRequest.Builder().build();
    mAdView.loadAd(adRequest);

    FlurryAgent.logEvent("main_ads");
  }

  /**
   * Removes the pending timer and cssTask retry callbacks before destroying the WebView, so no
   * queued task reaches a destroyed view.
   */
  @Override public void onDestroy() {
    timerHandler.removeCallbacks(progressTask);
    cssHandler.removeCallbacksAndMessages(null);
    if (webView != null) {
      webView.destroy();
    }
    super.onDestroy();
  }

  @Override public void onPause() {
    super.onPause();
    webView.onPause();
    webView.getSettings().setLightTouchEnabled(false);
  }

  /**
   * Turns JavaScript back on when the activity resumes, alongside resuming the WebView.
   */
  @SuppressLint("SetJavaScriptEnabled") @Override public void onResume() {
    super.onResume();
    webView.onResume();
    webView.getSettings().setJavaScriptEnabled(true);
  }
}
