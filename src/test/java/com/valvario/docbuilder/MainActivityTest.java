/*
 * Drives MainActivity under Robolectric through its link input, storage permission prompt,
 * clipboard pickup, result panel and download. Each test gets a fresh activity, grants storage
 * only where the path needs it, and checks views, toasts and the next started activity. Downloads
 * come from a local server made by TestSupport.serve, and waitFor runs the main looper until the
 * background download posts its state.
 */
package com.valvario.docbuilder;

import static com.valvario.docbuilder.TestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.valvario.docbuilder.activity.DownloadedFileActivity;
import com.valvario.docbuilder.activity.OpenFileActivity;
import com.valvario.docbuilder.activity.ParserActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.HashMap;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
    private ActivityController<MainActivity> controller;
    private MainActivity main;

    @Before
    public void setUp() {
        // Set before building, so the value is already in place while the activity is created.
        MainActivity.isInstall = true;
        controller = Robolectric.buildActivity(MainActivity.class).setup();
        main = controller.get();
    }

    private void grantStorage() {
        // Grants both storage permissions through Robolectric's application shadow, so the
        // activity's permission check passes without a prompt.
        shadowOf(main.getApplication()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE);
    }

    private void copy(String text) {
        ClipboardManager clipboard = (ClipboardManager) main.getSystemService(Context.CLIPBOARD_SERVICE);
        clipboard.setPrimaryClip(ClipData.newPlainText("link", text));
        // Pausing and resuming repeats what happens when the user returns to the app, and idling
        // runs whatever the activity posted to the main looper in response.
        controller.pause().resume();
        shadowOf(Looper.getMainLooper()).idle();
    }

    private String text(int id) {
        return ((TextView) main.findViewById(id)).getText().toString();
    }

    @Test
    public void enteredLinkStartsTheParser() {
        grantStorage();
        EditText input = main.findViewById(R.id.parserInput);
        // A link with a query is accepted and passed unchanged as the url extra.
        input.setText("https://wenku.baidu.com/view/0a1b2c3d.html?fr=search");
        main.findViewById(R.id.parserBtn).performClick();

        Intent started = shadowOf(main).getNextStartedActivity();
        assertEquals(ParserActivity.class.getName(), started.getComponent().getClassName());
        assertEquals("https://wenku.baidu.com/view/0a1b2c3d.html?fr=search", started.getStringExtra("url"));
    }

    @Test
    public void linkWithoutAcceptedPrefixShowsTheTip() {
        grantStorage();
        ((EditText) main.findViewById(R.id.parserInput)).setText(" https://wk.baidu.com/view/abc");
        main.findViewById(R.id.parserBtn).performClick();

        assertEquals(View.VISIBLE, main.findViewById(R.id.url_tips).getVisibility());
        assertEquals(main.getString(R.string.text_search_input_tips), text(R.id.url_tips));
        assertEquals(null, shadowOf(main).getNextStartedActivity());
    }

    @Test
    public void parseWithoutPermissionAsksAndDenialToasts() {
        ((EditText) main.findViewById(R.id.parserInput)).setText("https://wk.baidu.com/view/abc?x=1");
        main.findViewById(R.id.parserBtn).performClick();

        // Without a grant, clicking parse requests storage permissions with write second in the
        // array. Robolectric records the prompt as a started activity, which is consumed here, and
        // no parser follows it.
        assertEquals(Manifest.permission.WRITE_EXTERNAL_STORAGE, shadowOf(main).getLastRequestedPermission().requestedPermissions[1]);
        assertEquals(PackageManager.ACTION_REQUEST_PERMISSIONS, shadowOf(main).getNextStartedActivity().getAction());
        assertEquals(null, shadowOf(main).getNextStartedActivity());
        // One denied permission out of two is enough for the refusal toast.
        main.onRequestPermissionsResult(shadowOf(main).getLastRequestedPermission().requestCode,
                shadowOf(main).getLastRequestedPermission().requestedPermissions,
                new int[]{PackageManager.PERMISSION_GRANTED, PackageManager.PERMISSION_DENIED});
        assertEquals(main.getString(R.string.refuse), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void grantAtTheParsePromptParsesAndACancelledPromptOnlyToasts() {
        ((EditText) main.findViewById(R.id.parserInput)).setText("https://wk.baidu.com/view/abc?x=1");
        main.findViewById(R.id.parserBtn).performClick();
        int requestCode = shadowOf(main).getLastRequestedPermission().requestCode;
        shadowOf(main).getNextStartedActivity();
        // An empty result, as when the prompt is dismissed, also gives only the refusal toast.
        main.onRequestPermissionsResult(requestCode, new String[0], new int[0]);
        assertEquals(main.getString(R.string.refuse), ShadowToast.getTextOfLatestToast());

        grantStorage();
        // Once both permissions are granted under the same request code, the parser starts with
        // the link typed before the prompt.
        main.onRequestPermissionsResult(requestCode, shadowOf(main).getLastRequestedPermission().requestedPermissions,
                new int[]{PackageManager.PERMISSION_GRANTED, PackageManager.PERMISSION_GRANTED});
        Intent started = shadowOf(main).getNextStartedActivity();
        assertEquals(ParserActivity.class.getName(), started.getComponent().getClassName());
        assertEquals("https://wk.baidu.com/view/abc?x=1", started.getStringExtra("url"));
    }

    @Test
    public void clipboardFillsTheInputOnlyWithAViewLinkAndQuery() {
        // A link without a query leaves the input empty; one with a query is copied in whole,
        // surrounding text included.
        copy("https://wk.baidu.com/view/abc");
        assertEquals("", text(R.id.parserInput));

        copy("Look: https://wk.baidu.com/view/abc?share=1");
        assertEquals("Look: https://wk.baidu.com/view/abc?share=1", text(R.id.parserInput));
    }

    @Test
    public void clearIconShowsWithTextAndClearsIt() {
        View clear = main.findViewById(R.id.search_clear);
        // The clear icon follows the text: hidden while the input is empty, shown once it has
        // text. Clicking it empties the input and hides the icon again.
        assertEquals(View.GONE, clear.getVisibility());
        ((EditText) main.findViewById(R.id.parserInput)).setText("abc");
        assertEquals(View.VISIBLE, clear.getVisibility());

        clear.performClick();
        assertEquals("", text(R.id.parserInput));
        assertEquals(View.GONE, clear.getVisibility());
    }

    private void showResult(String downloadUrl) {
        HashMap<String, String> data = new HashMap<>();
        data.put("doc_name", "Annual Report");
        data.put("doc_upload_time", "2026-12-01");
        data.put("doc_content", "First lines of the report");
        data.put("download_url", downloadUrl);
        // Calls setResult directly with the keys the result panel reads, without going through the
        // parser.
        main.setResult(data);
    }

    @Test
    public void resultDownloadsAsTextAndOpens() throws Exception {
        grantStorage();
        // The 26-character line times 200 gives 5200 bytes, served in 1024-byte chunks, so the
        // body arrives in six writes.
        byte[] body = "Annual report, whole text\n".repeat(200).getBytes(StandardCharsets.UTF_8);
        showResult(TestSupport.serve("/report.txt", 200, body, 1024, 0));
        assertEquals(View.VISIBLE, main.findViewById(R.id.content_layout).getVisibility());
        assertEquals("Annual Report", text(R.id.doc_title));
        assertEquals(main.getString(R.string.text_upload_date, "2026-12-01"), text(R.id.doc_date));
        assertEquals("First lines of the report", text(R.id.doc_content));

        Button download = main.findViewById(R.id.downloadBtn);
        download.performClick();
        // The button shows the open-file label only after the download has finished. The request's
        // query must carry the app version.
        waitFor(() -> download.getText().toString().equals(main.getString(R.string.open_file)));
        assertTrue(TestSupport.lastQuery, TestSupport.lastQuery.contains("version=" + BuildConfig.VERSION_NAME));
        // The .txt is expected in the app's external Documents folder, named after the document.
        File saved = new File(main.getExternalFilesDir(Environment.DIRECTORY_DOCUMENTS), "Annual Report.txt");
        assertEquals(new String(body, StandardCharsets.UTF_8), new String(Files.readAllBytes(saved.toPath()), StandardCharsets.UTF_8));
        assertEquals(View.GONE, main.findViewById(R.id.downloading_progress_bar).getVisibility());

        // A second click on the same button now opens the file, passing its absolute path in the
        // docName extra.
        download.performClick();
        Intent started = shadowOf(main).getNextStartedActivity();
        assertEquals(OpenFileActivity.class.getName(), started.getComponent().getClassName());
        assertEquals(saved.getAbsolutePath(), started.getStringExtra("docName"));
    }

    @Test
    public void downloadAnsweredOtherThan200Fails() throws Exception {
        grantStorage();
        // A 404 reply must show the download-failed tip and restore the button's label.
        showResult(TestSupport.serve("/missing.txt", 404, new byte[1], 1, 0));
        Button download = main.findViewById(R.id.downloadBtn);
        download.performClick();
        waitFor(() -> text(R.id.doc_tips).equals(main.getString(R.string.download_failed)));
        assertEquals(main.getString(R.string.download_btn), download.getText().toString());
    }

    @Test
    public void cancelStopsTheDownload() throws Exception {
        grantStorage();
        // 200 chunks of 1024 bytes with 20 ms pauses take about four seconds, so the download is
        // still running when the cancel click comes.
        byte[] body = new byte[200 * 1024];
        showResult(TestSupport.serve("/slow.txt", 200, body, 1024, 20));
        Button download = main.findViewById(R.id.downloadBtn);
        ProgressBar progress = main.findViewById(R.id.downloading_progress_bar);
        download.performClick();
        waitFor(() -> progress.getProgress() > 0);

        // Clicking the button during a download cancels it at once, showing the cancel tip and the
        // download label.
        download.performClick();
        assertEquals(main.getString(R.string.download_canceled), text(R.id.doc_tips));
        assertEquals(main.getString(R.string.download_btn), download.getText().toString());
        File saved = new File(main.getExternalFilesDir(Environment.DIRECTORY_DOCUMENTS), "Annual Report.txt");
        // The file size is read twice, 300 ms apart, after the main looper has run. Equal sizes
        // that are below the full body show the writing stopped.
        Thread.sleep(300);
        shadowOf(Looper.getMainLooper()).idle();
        long length = saved.length();
        Thread.sleep(300);
        assertEquals(length, saved.length());
        assertTrue(length < body.length);
        assertEquals(main.getString(R.string.download_btn), download.getText().toString());
    }

    @Test
    public void errorResultReenablesParsingAndCloseHidesTheResult() {
        // Disabled first, so the test shows that an error result turns parsing back on.
        main.findViewById(R.id.parserBtn).setEnabled(false);
        main.setErrorResult("Document not found");
        assertEquals("Document not found", text(R.id.url_tips));
        assertTrue(main.findViewById(R.id.parserBtn).isEnabled());

        // This url is never fetched; close must hide the panel and clear the title.
        showResult("http://127.0.0.1:1/x");
        main.findViewById(R.id.closeBtn).performClick();
        assertEquals(View.GONE, main.findViewById(R.id.content_layout).getVisibility());
        assertEquals("", text(R.id.doc_title));
    }

    @Test
    public void filesButtonOpensTheSavedFiles() {
        grantStorage();
        // Storage is granted first, and with it the files button opens the saved-files screen.
        main.findViewById(R.id.file_btn).performClick();
        assertEquals(DownloadedFileActivity.class.getName(),
                shadowOf(main).getNextStartedActivity().getComponent().getClassName());
    }
}
