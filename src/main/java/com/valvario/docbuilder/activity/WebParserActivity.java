/*
 * Loads the page named by the "url" intent extra in a Tencent WebView and collects it page by page
 * into a local HTML document. After each load, injected JavaScript passes the page source back
 * through JsBridge, and the page count is read from it. Once the user starts parsing, parseTask
 * runs on a repeating timer. Each tick injects extraction scripts whose results come back
 * asynchronously through JsBridge into pageHtmlMap and styleMap, then moves whatever has already
 * arrived for the current page into pageBodyMap. When the last page is stored, or the user
 * confirms a partial result, createDoc writes the file and opens it.
 */
package com.valvario.docbuilder.activity;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Intent;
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
import com.google.android.gms.ads.MobileAds;
import com.valvario.docbuilder.R;
import app.task.SubmitTask;
import app.util.DebugLog;
import app.util.HtmlUtil;
import app.util.HttpFetcher;
import app.util.ShareHelper;
import com.tencent.smtt.export.external.interfaces.WebResourceRequest;
import com.tencent.smtt.export.external.interfaces.WebResourceResponse;
import com.tencent.smtt.sdk.ValueCallback;
import com.tencent.smtt.sdk.WebChromeClient;
import com.tencent.smtt.sdk.WebSettings;
import com.tencent.smtt.sdk.WebView;
import com.tencent.smtt.sdk.WebViewClient;

import com.google.android.gms.ads.AdSize;

import org.jsoup.Jsoup;
import org.jsoup.nodes.Document;
import org.jsoup.nodes.Element;
import org.jsoup.select.Elements;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Locale;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class WebParserActivity extends AppCompatActivity {


	public WebView webView;
	public Button createDocButton, parseButton;
	public TextView tipsText;

	/**
	 * Holds the html element's inner HTML from the latest showSource callback. It is null until
	 * the first load finishes, so the parse button refuses to start before then.
	 */
	public String pageSource;
	public boolean pageLoaded = false;
	public boolean parseFinished = false;
	public boolean parsing = false;
	public boolean active = true;
	/**
	 * Read from the page source by HtmlUtil.parseTotalPages, both on every load and again when
	 * parsing starts.
	 */
	public int totalPages = 0;
	/**
	 * One-based number of the next page to collect. It is kept when parsing stops, so a restart
	 * resumes where it left off.
	 */
	public int currentPage = 1;
	/**
	 * Delay between parseTask ticks. It drops to 1000 once scrollPosition reports "1" and is never
	 * raised again.
	 */
	public int intervalMs = 5000;
	/**
	 * Set by getStyleHtml on every 50th style id and consumed, then cleared, by the next parsePage
	 * call.
	 */
	public boolean pendingStyleRefresh = false;
	public boolean firstRun = true;

	public final Handler parseHandler = new Handler();
	/**
	 * Posts itself again with the current intervalMs whenever active is true, even while parsing
	 * is off, so the loop only ends through finish or onDestroy. Work happens only when the page
	 * is loaded, parsing is on and the result is not finished.
	 */
	public final Runnable parseTask = new Runnable() {
		// Created once and reused by every tick, which all run on the handler's thread.
		public final Calendar calendar = Calendar.getInstance(Locale.getDefault());
		public final SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy/MM/dd HH:mm:ss", Locale.getDefault());

		@Override
		public void run() {
			if (active) {
				calendar.setTimeInMillis(System.currentTimeMillis());
				String systemDateTime = dateFormat.format(calendar.getTime());
				DebugLog.log("formatTips===" + String.format("%s", systemDateTime));

				int scrollY = webView.getWebScrollY();
				int winHeight = webView.getHeight();
				int webViewContentHeight = webView.getContentHeight();

				DebugLog.log(String.format("wvTask.getWebScrollY()===%d,wvTask.getHeight()===%d,contentHeight==%d",
						scrollY, winHeight, webViewContentHeight));

				if (pageLoaded && parsing && !parseFinished) {
					DebugLog.log("===Parsing");
					parsePage();
				}
				// A new intervalMs set from JavaScript takes effect here, at the next scheduling.
				parseHandler.postDelayed(this, intervalMs);
			}

		}
	};


	public final Handler cssHandler = new Handler();


	//for styleText
	public final Runnable cssTask = new Runnable() {

		@Override
		public void run() {

			if (styleMap.containsKey("0")) {
				DebugLog.log("no css===");
				return;
			}

			Document document = Jsoup.parse(pageSource);
			Elements linkElements = document.getElementsByTag("link");
			String cssUrl = "";
			// Keeps the last link whose href starts with two slashes and contains "index", and
			// prefixes it with "https:".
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
				// With no matching link yet, posts a fresh background thread 5 seconds later. The
				// page source may have been replaced by a reload in the meantime.
				cssHandler.postDelayed(() -> new Thread(this).start(), 5000);
				return;
			}
			String css = HttpFetcher.fetch(cssUrl);
			DebugLog.log("cssText====" + css);
			// An empty fetch result stores nothing and schedules no retry.
			if (!css.equals("")) {
				styleMap.put("0", css);
			}
		}
	};

	/**
	 * Builds at once when every page is collected; otherwise asks before building from the pages
	 * gathered so far.
	 */
	private void onCreateDocClick(View v) {
		if (parseFinished) {
			createDoc();
		} else {
			showAskDialog();
		}
	}


	/**
	 * All three maps are keyed by the decimal page or style number as a string. pageBodyMap holds
	 * the cleaned body of each page, written once per page.
	 */
	public HashMap<String, String> pageBodyMap;
	/**
	 * Per-page CSS from getStyleHtml, plus key "0" for the stylesheet fetched by cssTask.
	 */
	public HashMap<String, String> styleMap;
	/**
	 * Raw page HTML posted by the injected script. A later post for the same page replaces the
	 * earlier one.
	 */
	public HashMap<String, String> pageHtmlMap;

	/**
	 * One parsing step per tick. The evaluateJavascript callbacks only log; page HTML reaches
	 * pageHtmlMap only when the script calls JsBridge.getPageHtml. The lookup below therefore sees
	 * only what arrived before this point. Example: tick one requests page 1 and finds nothing,
	 * tick two requests it again, finds the earlier result, stores it and moves on to page 2.
	 */
	public final void parsePage() {
		// 首次解析时注入初始化脚本
		if (firstRun) {
			firstRun = false;
			String initJS = HtmlUtil.buildLoadingScript();
			webView.loadUrl("javascript:" + initJS);
		}
		if (pendingStyleRefresh) {
			String refreshJS = HtmlUtil.buildMoreButtonScript(currentPage);
			webView.loadUrl("javascript:" + refreshJS);
			DebugLog.log("StyleID===50页数以后=====>>>");
			pendingStyleRefresh = false;
		}
		DebugLog.log("totalPageNumber=====" + totalPages);
		String closeDialogJS = HtmlUtil.buildCloseDialogScript();
		// Runs on every tick, including after currentPage has passed totalPages.
		webView.loadUrl("javascript:" + closeDialogJS);
		// Past the last page nothing more is requested, and parseFinished is only ever set on the
		// equality branch below.
		if (currentPage <= totalPages) {
			String pageHtmlJS = HtmlUtil.buildPageExtractScript(currentPage);
			DebugLog.log("create doc script======>" + pageHtmlJS);
			webView.evaluateJavascript("javascript:" + pageHtmlJS, new ValueCallback<String>() {
				@Override
				public void onReceiveValue(String value) {
					DebugLog.log("value====>" + value);
				}
			});
			String styleJS = HtmlUtil.buildStyleScript(currentPage);
			webView.evaluateJavascript("javascript:" + styleJS, new ValueCallback<String>() {
				@Override
				public void onReceiveValue(String value) {
					DebugLog.log("style====>" + value);
				}
			});
			DebugLog.log("pageHtmlJS====>" + pageHtmlJS);
			String pageHtml = pageHtmlMap.get("" + currentPage);
			if (HtmlUtil.containsHtml(pageHtml)) {
				DebugLog.log("currentPageNumber====>" + currentPage);
				String scrollPageByIdJS = HtmlUtil.buildScrollPageScript("" + currentPage);
				webView.evaluateJavascript("javascript:" + scrollPageByIdJS, new ValueCallback<String>() {
					@Override
					public void onReceiveValue(String value) {
						DebugLog.log("scrollPosition scrollPageByIdJS====>" + value);
					}
				});
				// Drops elements carrying the page's marker class, for example "__wm3" on page 3,
				// before the body is kept.
				Document pageDoc = Jsoup.parse(pageHtml);
				ArrayList<Element> markedElements = pageDoc.getElementsByClass("__wm" + currentPage);
				DebugLog.log("pageHtml====" + pageHtml);
				for (Element markedElement : markedElements) {
					markedElement.remove();
				}
				// Jsoup always builds a body element, so index 0 exists even for a bare fragment.
				String pageIdOuterHtml = pageDoc.getElementsByTag("body").get(0).outerHtml();
				DebugLog.log("pageIdOuterHtml====" + pageIdOuterHtml);
				// A page already in pageBodyMap is skipped, yet currentPage still advances below.
				if (!pageIdOuterHtml.equals("") && !pageBodyMap.containsKey("" + currentPage)) {
					DebugLog.log("page style===" + styleMap.get("" + currentPage));
					pageBodyMap.put("" + currentPage, pageIdOuterHtml);
					tipsText.setText(String.format(Locale.getDefault(), getString(R.string.parse_doc_tips), currentPage, totalPages));
					// Reaching the last page ends parsing, resets the button label and builds the
					// document without asking.
					if (currentPage == totalPages) {
						parseFinished = true;
						parseButton.setText(R.string.button_parse);
						tipsText.setText(String.format(Locale.getDefault(), getString(R.string.parse_doc_finished), currentPage, totalPages));
						createDoc();
					}
				}
				currentPage++;
			} else {
				DebugLog.log("无数据currentPageNumber====" + currentPage);
				// Only for pages after 50 that are not the last does a missing page trigger a
				// scroll to it; other pages just wait for the next tick.
				if (currentPage < totalPages && currentPage > 50) {
					String lateScrollJS = HtmlUtil.buildScrollToPageScript("" + currentPage);
					webView.evaluateJavascript("javascript:" + lateScrollJS, new ValueCallback<String>() {
						@Override
						public void onReceiveValue(String value) {
							DebugLog.log("50页以后===scrollPosition scrollPageByIdJS====>" + value);
						}
					});
				}
			}
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_web_parser);
		// Must follow setContentView, because initView looks up its views from that layout.
		initView();
		MobileAds.initialize(this, initializationStatus -> {
		});

		LinearLayout adLayout = findViewById(R.id.ad_layout);
		// A banner ad is created in code and added to ad_layout.
		AdView adView = new AdView(this);
		adView.setAdSize(AdSize.BANNER);
		adView.setAdUnitId("ca-app-pub-0000000000000000/0000000000");
		adLayout.addView(adView);
		AdRequest adRequest = new AdRequest.Builder().build();
		adView.loadAd(adRequest);
		FlurryAgent.logEvent("main_ads");
	}


	@Override
	public void finish() {
		// Clearing active first stops parseTask from posting itself again on its next run.
		active = false;
		super.finish();
	}

	@Override
	public void onDestroy() {
		// Pending ticks and cssTask retries are removed before the WebView is destroyed, since
		// parseTask reads the WebView.
		parseHandler.removeCallbacks(parseTask);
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
		// JavaScript is switched on again every time the screen returns, because every parsing
		// step depends on it.
		webView.getSettings().setJavaScriptEnabled(true);
	}


	/**
	 * Shows a confirmation for a partial build. It needs a loaded page and at least one stored
	 * body; otherwise a no_data toast is shown. The dialog text shows currentPage against
	 * totalPages.
	 */
	public final void showAskDialog() {

		if (!pageLoaded) {
			Toast.makeText(this, getString(R.string.no_data), Toast.LENGTH_LONG).show();
			return;
		}

		if (pageBodyMap.entrySet().size() == 0) {
			Toast.makeText(this, getString(R.string.no_data), Toast.LENGTH_LONG).show();
			return;
		}
		View dialogView = LayoutInflater.from(this).inflate(R.layout.dialog_ask, null, false);
		TextView askTitle = dialogView.findViewById(R.id.ask_title);
		askTitle.setText(R.string.ask_title);
		TextView askContent = dialogView.findViewById(R.id.ask_content);
		askContent.setText(String.format(Locale.getDefault(), getString(R.string.ask_content_tips), currentPage, totalPages));

		final Dialog askDialog = new Dialog(this, R.style.dialogRound);
		askDialog.setContentView(dialogView);

		Button askCancel = dialogView.findViewById(R.id.ask_cancel);
		askCancel.setOnClickListener(v -> askDialog.dismiss());

		Button askConfirm = dialogView.findViewById(R.id.ask_confirm);
		askConfirm.setOnClickListener(v -> onAskConfirmed(askDialog, v));
		askDialog.show();

	}

	private void onAskConfirmed(Dialog askDialog, View v) {
		createDoc();
		askDialog.dismiss();
	}

	@SuppressLint("SetJavaScriptEnabled")
	public final void initView() {

		// The maps are created before the bridge is registered, because JsBridge and the tasks
		// write to them.
		pageBodyMap = new HashMap<>();
		pageHtmlMap = new HashMap<>();
		styleMap = new HashMap<>();

		Toolbar toolbar = findViewById(R.id.toolbar);
		toolbar.setNavigationIcon(R.drawable.ic_menu_back);
		toolbar.setNavigationOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});

		final TextView tvTitle = findViewById(R.id.parse_doc_title);
		// The same URL is reused for reloads and passed to SuggestActivity.
		final String url = getIntent().getStringExtra("url");


		webView = findViewById(R.id.doc);

		webView.setKeepScreenOn(true);

		WebSettings webSetting = webView.getSettings();
		String ua = "Mozilla/5.0 (Linux; U; Android 8.1.0; zh-cn; BLA-AL00 Build/HUAWEIBLA-AL00) AppleWebKit/537.36 (KHTML, like Gecko) Version/4.0 Chrome/57.0.2987.132 MQQBrowser/8.9 Mobile Safari/537.36";
		webSetting.setUserAgentString(ua);

		webSetting.setSupportZoom(true);
		webSetting.setBuiltInZoomControls(true);
		webSetting.setDisplayZoomControls(true);

		webSetting.setBlockNetworkImage(false);
		webSetting.setLoadsImagesAutomatically(true); //支持自动加载图片
		webSetting.setDefaultTextEncodingName("utf-8"); //设置编码格式
		webSetting.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.NARROW_COLUMNS);
		webSetting.setUseWideViewPort(true); //设置webview推荐使用的窗口。设置为true
		webSetting.setLoadWithOverviewMode(true); //设置webview加载的页面的模式
		webSetting.setSavePassword(true);
		webSetting.setSaveFormData(true);// 保存表单数据
		webSetting.setGeolocationEnabled(true);
		webSetting.setUseWideViewPort(true);
		webSetting.setAllowFileAccess(true);
		webSetting.setSupportZoom(true);
		webSetting.setLoadWithOverviewMode(true);

		//不使用缓存
		webSetting.setCacheMode(WebSettings.LOAD_NO_CACHE);
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
			webSetting.setGeolocationDatabasePath(getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS).getAbsolutePath()); //设置定位的数据库路径
		} else {
			webSetting.setGeolocationDatabasePath(Environment.getDownloadCacheDirectory().getAbsolutePath());
		}
		webSetting.setDomStorageEnabled(true);//DomStorage缓存
		webSetting.setJavaScriptCanOpenWindowsAutomatically(true);//支持JS新打开
		webSetting.setJavaScriptEnabled(true);
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
			// 0：允许混合内容
			webSetting.setMixedContentMode(0);
		}
		webSetting.setMediaPlaybackRequiresUserGesture(false);


		webView.requestFocus();

		// Injected scripts reach the bridge as window.sourceObj. It is registered before loadUrl
		// so the first page can call it.
		webView.addJavascriptInterface(new JsBridge(), "sourceObj");

		webView.loadUrl(url);
		webView.setWebViewClient(new WebViewClient() {

			@Override
			public void onPageFinished(WebView view, String pageUrl) {
				super.onPageFinished(view, pageUrl);
				String title = webView.getTitle();
				if (title != null) {
					// Cuts the title at its last hyphen, so "Report - Site" becomes "Report ",
					// with the space kept. A title without a hyphen leaves the toolbar text
					// unchanged.
					if (title.contains("-")) {
						title = title.substring(0, title.lastIndexOf("-"));
						tvTitle.setText(title);
					}
				}

				pageLoaded = true;
				// 注意调用的JS方法名要对应上
				// 调用JsBridge的showSource()，传入页面的html
				webView.loadUrl("javascript:window.sourceObj.showSource(" +
						"document.getElementsByTagName('html')[0].innerHTML);");
				DebugLog.log("执行一次===");
				String scrollJS = HtmlUtil.buildScrollToLoadingScript();
				webView.loadUrl("javascript:" + scrollJS);
				active = true;
				// Removing first keeps a reload from leaving two parse loops running side by side.
				parseHandler.removeCallbacks(parseTask);
				parseHandler.postDelayed(parseTask, intervalMs);
				// Starts a SubmitTask with the URL and full title after every load that finishes.
				new SubmitTask(WebParserActivity.this, url, webView.getTitle()).start();
			}


			@Override
			public WebResourceResponse shouldInterceptRequest(WebView view, WebResourceRequest request) {
				WebResourceResponse response = super.shouldInterceptRequest(view, request);
				DebugLog.log("拦截的请求request.getUrl()====" + request.getUrl());
				return response;
			}


			@Override
			public boolean shouldOverrideUrlLoading(WebView webView, String url) {//使用WebView加载显示url
				// Returning false lets the WebView load the navigation itself instead of handing
				// it to another app.
				super.shouldOverrideUrlLoading(webView, url);
				return false;
			}

		});

		WebChromeClient chromeClient = new WebChromeClient() {
			@Override
			public void onProgressChanged(WebView view, int newProgress) {
			}
		};

		// 设置setWebChromeClient对象
		webView.setWebChromeClient(chromeClient);

		tipsText = findViewById(R.id.parse_tips);
		tipsText.setText(R.string.loading_page);

		createDocButton = findViewById(R.id.create_doc);
		createDocButton.setOnClickListener(v -> onCreateDocClick(v));

		parseButton = findViewById(R.id.parse);
		parseButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {

				if (pageLoaded && pageSource != null) {
					String buttonText = parseButton.getText().toString();
					// The button's state is its label: comparing it with the two string resources
					// decides between start and stop.
					if (buttonText.equals(getString(R.string.button_parse))) {
						parseButton.setText(getString(R.string.button_parse_stop));
						parsing = true;
						totalPages = HtmlUtil.parseTotalPages(pageSource);
						tipsText.setText(String.format(Locale.getDefault(), getString(R.string.parse_doc_tips), currentPage, totalPages));
						//styleText

						new Thread(cssTask).start();

					} else if (buttonText.equals(getString(R.string.button_parse_stop))) {
						parseButton.setText(getString(R.string.button_parse));
						// Stopping only clears parsing. Collected pages and currentPage remain for
						// a later restart.
						parsing = false;
					}
				} else {
					Toast.makeText(WebParserActivity.this, getString(R.string.no_loading), Toast.LENGTH_SHORT).show();
				}

			}
		});

		ImageView suggest = findViewById(R.id.suggest);
		suggest.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(WebParserActivity.this, SuggestActivity.class);
				intent.putExtra("url", url);
				startActivity(intent);
			}
		});
	}


	/**
	 * Builds the output from pageSource, styleMap and pageBodyMap. The pages stored so far are
	 * passed on as they are, so a partial build holds only those pages.
	 */
	public final void createDoc() {
		DebugLog.log("==create doc");

		Document document = Jsoup.parse(pageSource);

		String html = document.outerHtml();
		// Takes the first JSON-style title value, matched case-insensitively and non-greedily:
		// "title":"Q3 plan" gives "Q3 plan". With no match, the formatted current time is used.
		String re = "\"title\":\"(.*?)\"";
		String title;
		Pattern pattern = Pattern.compile(re, Pattern.CASE_INSENSITIVE);
		Matcher matcher = pattern.matcher(html);
		if (matcher.find()) {
			title = matcher.group(1);
		} else {
			title = ShareHelper.formatTime(System.currentTimeMillis());
		}

		String sdcardPathDir = getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS).getAbsolutePath();
		String newDocPathDir = sdcardPathDir + "/";

		// File.getName keeps only the text after the last separator, so a title "a/b" gives
		// "b.html". The full title is still passed as docName.
		String docFileName = new File(title + ".html").getName();
		String docPath = newDocPathDir + docFileName;

		HtmlUtil.buildPageHtml(document, docPath, title, styleMap, pageBodyMap);

		Intent intent = new Intent(this, OpenHtmlFileActivity.class);
		intent.putExtra("docPath", docPath);
		intent.putExtra("docName", title);
		intent.putExtra("ad", true);
		startActivity(intent);
	}

	/**
	 * JavaScript calls these methods off the main thread, which is why showSource posts its UI
	 * work with runOnUiThread.
	 */
	public final class JsBridge {

		// 定义JS需要调用的方法,被JS调用的方法必须加入@JavascriptInterface注解
		@JavascriptInterface
		public String getPageHtml(String pageHtml, int pageId) {
			DebugLog.log("页面ID===" + pageId + "====source=====>" + pageHtml);
			pageHtmlMap.put("" + pageId, pageHtml);
			return pageHtml;
		}


		@JavascriptInterface
		public String getStyleHtml(String css, int styleId) {
			DebugLog.log("StyleID===" + styleId + "====style=====>" + css);
			// Style ids 50, 100, 150 and so on mark a refresh for the next tick; id 0 never does.
			// Empty CSS is not stored.
			if (styleId > 0 && styleId % 50 == 0) {
				DebugLog.log("StyleID===50页数以后=====");
				pendingStyleRefresh = true;
			}
			if (!"".equals(css)) {

				styleMap.put("" + styleId, css);
			}
			return css;
		}


		@JavascriptInterface
		public String scrollPosition(String scrollPosition, int pageId) {

			DebugLog.log("scrollPosition===>" + scrollPosition + "====currentPageId===" + pageId);

			// Any positive page reporting "1" speeds up the parse loop for the rest of this
			// activity's life.
			if (pageId > 0 && scrollPosition.equals("1")) {
				intervalMs = 1000;
			}

			return scrollPosition;
		}

		@JavascriptInterface
		public void showSource(String html) {

			// A placeholder document triggers a reload of the original URL. Its HTML is still
			// stored below, and the next load replaces it.
			if (html.startsWith("<head></head><body>text/javascript</body>")) {
				DebugLog.log("reload....");
				runOnUiThread(() -> webView.loadUrl(getIntent().getStringExtra("url")));
			}

			pageSource = html;

			// The page count is recomputed from each new source, replacing any value set when
			// parsing started.
			totalPages = HtmlUtil.parseTotalPages(html);
			runOnUiThread(() -> tipsText.setText(String.format(Locale.getDefault(), getString(R.string.loaded_page), totalPages)));
			DebugLog.log("总共页数===" + totalPages);

		}

	}

}
