/*
 * Drives the three parser screens through Robolectric and checks the HTML file they build. A
 * Screen starts an activity with the document URL and finds its platform WebView, unwrapping the
 * wrapper view when the layout uses one. It also takes the object registered as "sourceObj" and
 * watches the tips line for updates made off the main thread. A test then ends the load through
 * the WebViewClient, answers the source request and clicks parse. It feeds each page's HTML and
 * style through the bridge, letting the main looper's clock run so the parse timer takes them. A
 * full run ends with a saved file, an open-file intent and a submit record on the shared test
 * backend.
 */
package com.valvario.docbuilder.activity;

import static com.valvario.docbuilder.TestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.text.Editable;
import android.text.TextWatcher;
import android.webkit.WebView;
import android.widget.TextView;

import com.valvario.docbuilder.R;
import com.valvario.docbuilder.TestSupport;

import app.backend.BackendServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.FutureTask;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.time.Duration;

/**
 * Parsing a document into one HTML file, on each of the three parser screens. Robolectric's web
 * view runs no page, so the test plays the page: it ends the load through the WebViewClient and
 * answers through the "sourceObj" bridge as the injected scripts would.
 */
@RunWith(RobolectricTestRunner.class)
public class ParseJobTest {
    static final String URL = "https://wenku.baidu.com/view/Quarterly-Report?fr=share";
    /**
     * The source the page reports once loaded. The pageData totalPageNum "3" is the count in every
     * tip, and its title "Quarterly Report", not the longer <title> text, names the saved file.
     * The reader-container's already rendered first page, text "cached", must never reach the
     * file.
     */
    static final String SOURCE = "<head><title>Quarterly Report - Docs</title></head><body>"
            + "<script>var pageData={\"totalPageNum\":\"3\",\"title\":\"Quarterly Report\"};</script>"
            + "<div class=\"reader-container\"><div id=\"pageNo-1\" class=\"reader-page\" data-page-no=\"1\"><p>cached</p></div></div>"
            + "</body>";
    /**
     * Page bodies handed over one by one through getPageHtml; the "__wm2" div on page two is a
     * watermark the saved file must not contain.
     */
    static final String[] PAGES = {
            "<p>Page one text</p>",
            "<p>Page two text</p><div class=\"__wm2\">WATERMARK</div>",
            "<p>Page three text</p>"};

    /** One parser screen, and the page played through its web view's hooks. */
    static class Screen {
        final ActivityController<? extends Activity> controller;
        final Activity activity;
        final WebView webView;
        /**
         * The object the activity registered under "sourceObj"; page() calls its methods by
         * reflection, so their names and parameter types must stay as page() expects.
         */
        final Object bridge;
        /** Texts that the tips line was given off the main thread. */
        final List<String> tipsOffMainThread = new ArrayList<>();

        Screen(Class<? extends Activity> type) {
            // setup() runs create, start and resume, so the activity has already asked the web
            // view for URL when the constructor returns.
            controller = Robolectric.buildActivity(type, new Intent().putExtra("url", URL)).setup();
            activity = controller.get();
            Object doc = activity.findViewById(R.id.doc);
            // The doc view is either a platform WebView or the wrapper class, whose getView()
            // gives the platform view that Robolectric's shadow records loads and interfaces for.
            webView = doc instanceof WebView ? (WebView) doc : (WebView) ((com.tencent.smtt.sdk.WebView) doc).getView();
            bridge = shadowOf(webView).getJavascriptInterface("sourceObj");
            ((TextView) activity.findViewById(R.id.parse_tips)).addTextChangedListener(new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                }

                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {
                    // Only changes made on another thread are kept; page() asserts there are none,
                    // so the activity must move tips updates back to the main thread.
                    if (Looper.myLooper() != Looper.getMainLooper()) {
                        tipsOffMainThread.add(s.toString());
                    }
                }

                @Override
                public void afterTextChanged(Editable s) {
                }
            });
        }

        void page(String method, Object... args) throws Exception {
            // showSource takes the source alone; every other bridge method here takes the HTML and
            // the page number, e.g. getPageHtml(PAGES[0], 1).
            Class<?>[] types = method.equals("showSource") ? new Class<?>[]{String.class} : new Class<?>[]{String.class, int.class};
            Method call = bridge.getClass().getMethod(method, types);
            // the web view calls its bridge on a thread of its own
            FutureTask<Object> onBridgeThread = new FutureTask<>(() -> call.invoke(bridge, args));
            new Thread(onBridgeThread).start();
            // get() waits for the call and rethrows anything it threw, wrapped in
            // ExecutionException, so a failing bridge method fails the test.
            onBridgeThread.get();
            // Runs whatever the bridge call posted to the main looper, so the assertions that
            // follow see its UI changes.
            shadowOf(Looper.getMainLooper()).idle();
            assertEquals(List.of(), tipsOffMainThread);
        }

        void loaded() throws Exception {
            // Tells the client the page finished, then answers with the source as the injected
            // script would; the loaded_page tip is expected only after both.
            shadowOf(webView).getWebViewClient().onPageFinished(webView, URL);
            page("showSource", SOURCE);
        }

        /** The screen's handlers: the parse timer's and the stylesheet retry's. */
        List<Handler> handlers() throws Exception {
            List<Handler> handlers = new ArrayList<>();
            // getFields() lists only public fields, inherited ones included, so a Handler the
            // destroy test should cover must be a public field.
            for (Field field : activity.getClass().getFields()) {
                if (field.getType() == Handler.class) {
                    handlers.add((Handler) field.get(activity));
                }
            }
            return handlers;
        }

        /** Starts parsing, and waits until the stylesheet task, finding no link, has queued its retry. */
        void parseUntilStylesheetRetry() throws Exception {
            click(R.id.parse);
            // cssHandler must be a public field of the activity; hasMessages(0) looks for a queued
            // message with what 0, which the retry is expected to use.
            Handler css = (Handler) activity.getClass().getField("cssHandler").get(activity);
            waitFor(() -> css.hasMessages(0));
        }

        /** The page shows page n; the timer's next run takes it. */
        void scrollTo(int n) throws Exception {
            page("getPageHtml", PAGES[n - 1], n);
            // Page n's style is scoped to "#pageNo-n", e.g. "#pageNo-2
            // .reader-parent{margin:2px}", so the file check can tell the pages' styles apart by
            // margin.
            page("getStyleHtml", "#pageNo-" + n + " .reader-parent{margin:" + n + "px}", n);
            // Advances the paused main looper's clock by five seconds, running every post due in
            // that span; the parse timer must fire within it to take the page.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
        }

        String text(int id) {
            return ((TextView) activity.findViewById(id)).getText().toString();
        }

        void click(int id) {
            activity.findViewById(id).performClick();
        }
    }

    static File savedFile(Activity activity) {
        // Saved under pageData's title plus ".html" in the app's external Downloads folder.
        return new File(activity.getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS), "Quarterly Report.html");
    }

    void parsesAllPagesIntoOneFile(Class<? extends Activity> type) throws Exception {
        // The backend must be up before the screen starts; the last step waits for its submit
        // record carrying URL.
        BackendServer backend = TestSupport.backend();
        Screen screen = new Screen(type);
        TestSupport.register(screen.activity);
        assertEquals(URL, shadowOf(screen.webView).getLastLoadedUrl());
        screen.loaded();
        // Expects the URL cut just before its "-Report?fr=share" tail, not either of the
        // document's titles.
        assertEquals("https://wenku.baidu.com/view/Quarterly", screen.text(R.id.parse_doc_title));
        // The loaded_page tip is formatted with the page count 3 from pageData.
        assertEquals(screen.activity.getString(R.string.loaded_page, 3), screen.text(R.id.parse_tips));

        screen.click(R.id.parse);
        // While parsing, the parse button reads as a stop button.
        assertEquals(screen.activity.getString(R.string.button_parse_stop), screen.text(R.id.parse));
        for (int n = 1; n <= 3; n++) {
            screen.scrollTo(n);
            // After the third page the progress tip is already replaced by the finished one, so
            // only pages one and two are checked here.
            if (n < 3) {
                assertEquals(screen.activity.getString(R.string.parse_doc_tips, n, 3), screen.text(R.id.parse_tips));
            }
        }
        assertEquals(screen.activity.getString(R.string.parse_doc_finished, 3, 3), screen.text(R.id.parse_tips));
        assertEquals(screen.activity.getString(R.string.button_parse), screen.text(R.id.parse));

        File file = savedFile(screen.activity);
        String html = new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8);
        int one = html.indexOf("Page one text");
        int two = html.indexOf("Page two text");
        int three = html.indexOf("Page three text");
        // one > 0 proves the text is present and not at the very start; the chain then fixes the
        // page order.
        assertTrue(html, one > 0 && one < two && two < three);
        // The watermark div from page two is stripped.
        assertFalse(html.contains("WATERMARK"));
        // Pages come only from getPageHtml, never from the rendered page in the source.
        assertFalse(html.contains("cached"));
        // Each page keeps its pageNo-n wrapper, which its scoped style needs.
        assertTrue(html.contains("id=\"pageNo-3\""));
        assertTrue(html.indexOf("margin:1px") < html.indexOf("margin:3px"));
        // The <title> is pageData's title, not the source's "Quarterly Report - Docs".
        assertTrue(html.contains("<title>Quarterly Report</title>"));

        // Finishing opens the saved file at once with the ad flag set; files opened from the saved
        // list carry false instead.
        Intent opened = shadowOf(screen.activity).getNextStartedActivity();
        assertEquals(OpenHtmlFileActivity.class.getName(), opened.getComponent().getClassName());
        assertEquals(file.getAbsolutePath(), opened.getStringExtra("docPath"));
        assertEquals("Quarterly Report", opened.getStringExtra("docName"));
        assertTrue(opened.getBooleanExtra("ad", false));

        // Polls, as the submit record can arrive after the file is opened.
        waitFor(() -> backend.records(BackendServer.SUBMIT_PATH).stream().anyMatch(r -> URL.equals(r.get("url"))));
    }

    @Test
    public void parserActivityParsesAllPagesIntoOneFile() throws Exception {
        parsesAllPagesIntoOneFile(ParserActivity.class);
    }

    @Test
    public void webParserActivityParsesAllPagesIntoOneFile() throws Exception {
        parsesAllPagesIntoOneFile(WebParserActivity.class);
    }

    @Test
    public void webViewActivityParsesAllPagesIntoOneFile() throws Exception {
        parsesAllPagesIntoOneFile(WebViewActivity.class);
    }

    @Test
    public void stoppedPartWayCreateAsksThenWritesThePagesSoFar() throws Exception {
        Screen screen = new Screen(ParserActivity.class);
        // With nothing parsed, create_doc only toasts no_data; with no source yet, parse only
        // toasts no_loading.
        screen.click(R.id.create_doc);
        assertEquals(screen.activity.getString(R.string.no_data), ShadowToast.getTextOfLatestToast());
        screen.click(R.id.parse);
        assertEquals(screen.activity.getString(R.string.no_loading), ShadowToast.getTextOfLatestToast());

        screen.loaded();
        // Start, take page one, then stop by clicking parse again, which brings the label back to
        // parse.
        screen.click(R.id.parse);
        screen.scrollTo(1);
        screen.click(R.id.parse);
        assertEquals(screen.activity.getString(R.string.button_parse), screen.text(R.id.parse));
        // With pages taken but parsing stopped short of the total, create_doc asks before writing.
        screen.click(R.id.create_doc);

        Dialog ask = ShadowDialog.getLatestDialog();
        // One page of three taken gives the prompt 2 and 3 as its arguments.
        assertEquals(screen.activity.getString(R.string.ask_content_tips, 2, 3),
                ((TextView) ask.findViewById(R.id.ask_content)).getText().toString());
        // Nothing is written until the prompt is confirmed, and then only the pages taken so far.
        assertFalse(savedFile(screen.activity).exists());
        ask.findViewById(R.id.ask_confirm).performClick();
        String html = new String(Files.readAllBytes(savedFile(screen.activity).toPath()), StandardCharsets.UTF_8);
        assertTrue(html.contains("Page one text"));
        assertFalse(html.contains("Page two text"));
    }

    @Test
    public void stylesheetRetryFetchesOffTheMainThread() throws Exception {
        for (Class<? extends Activity> type : List.of(ParserActivity.class, WebParserActivity.class, WebViewActivity.class)) {
            // Port 0 gets a free loopback port for each screen type; the try closes the server
            // after each round.
            try (ServerSocket stylesheetHost = new ServerSocket(0, 5, InetAddress.getLoopbackAddress())) {
                List<Socket> fetches = new CopyOnWriteArrayList<>();
                // Accepts one connection, records it and never replies, so a stylesheet fetch
                // blocks until that socket is closed.
                new Thread(() -> {
                    try {
                        fetches.add(stylesheetHost.accept()); // and never answers
                    } catch (Exception e) {
                        // closed
                    }
                }).start();
                Screen screen = new Screen(type);
                screen.loaded();
                screen.parseUntilStylesheetRetry();
                // The next source carries a protocol-relative link to that host, which the queued
                // retry should try to fetch.
                screen.page("showSource", SOURCE.replace("<head>",
                        "<head><link rel=\"stylesheet\" href=\"//127.0.0.1:" + stylesheetHost.getLocalPort() + "/index.css\">"));

                long start = System.currentTimeMillis();
                shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
                // Five seconds of looper time must pass in under five real seconds; a fetch made
                // on the main thread would block on the silent host and fail this.
                assertTrue(type.getSimpleName(), System.currentTimeMillis() - start < 5000);
                // The fetch must still happen, on some other thread.
                waitFor(() -> !fetches.isEmpty());
                // Releases the blocked fetch before the next screen type.
                fetches.get(0).close();
            }
        }
    }

    @Test
    public void destroyedWithoutFinishLeavesNoTimerOrRetryQueued() throws Exception {
        for (Class<? extends Activity> type : List.of(ParserActivity.class, WebParserActivity.class, WebViewActivity.class)) {
            Screen screen = new Screen(type);
            screen.loaded();
            screen.parseUntilStylesheetRetry();
            // Pause, stop and destroy without finish(); every public Handler must then hold no
            // message with what 0, neither the parse timer nor the stylesheet retry.
            screen.controller.pause().stop().destroy();
            for (Handler handler : screen.handlers()) {
                assertFalse(type.getSimpleName(), handler.hasMessages(0));
            }
        }
    }

    @Test
    public void feedbackIconOpensSuggestWithTheUrl() {
        Screen screen = new Screen(WebParserActivity.class);
        // The feedback icon passes the document URL on to the suggest screen.
        screen.click(R.id.suggest);
        Intent started = shadowOf(screen.activity).getNextStartedActivity();
        assertEquals(SuggestActivity.class.getName(), started.getComponent().getClassName());
        assertEquals(URL, started.getStringExtra("url"));
    }
}
