/*
 * Opens saved files in OpenFileActivity and OpenHtmlFileActivity and checks what they show and
 * share, plus FileUtil's encoding detection. Each test writes a file into the app's external files
 * folder and starts the activity with its path in an extra. It then clicks share and reads the
 * content Uri out of the chooser's inner intent. The Before method clears FileProvider's cache
 * first, so those Uris are built from this run's folders.
 */
package com.valvario.docbuilder.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.webkit.WebView;
import android.widget.TextView;

import androidx.core.content.FileProvider;

import com.valvario.docbuilder.R;

import app.util.FileUtil;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.lang.reflect.Field;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Map;

/** Reading a saved text file and a saved HTML file, and sharing them. */
@RunWith(RobolectricTestRunner.class)
public class ReadFileTest {
    /** FileProvider keeps the folders it saw first, and each test here has new ones. */
    @Before
    public void forgetFileProviderRoots() throws Exception {
        // sCache is a private static field of the androidx FileProvider; if it is absent,
        // getDeclaredField throws and every test here fails in setup.
        Field cache = FileProvider.class.getDeclaredField("sCache");
        cache.setAccessible(true);
        ((Map<?, ?>) cache.get(null)).clear();
    }

    private static File write(String folder, String name, String content) throws Exception {
        // getExternalFilesDir creates the folder when it is missing, so the write below has a
        // parent.
        File file = new File(RuntimeEnvironment.getApplication().getExternalFilesDir(folder), name);
        Files.write(file.toPath(), content.getBytes(StandardCharsets.UTF_8));
        return file;
    }

    private static Uri sharedUri(android.app.Activity activity) {
        // Share is expected to start a chooser; the shared file's Uri sits in EXTRA_STREAM of the
        // intent wrapped in EXTRA_INTENT.
        Intent chooser = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        return ((Intent) chooser.getParcelableExtra(Intent.EXTRA_INTENT)).getParcelableExtra(Intent.EXTRA_STREAM);
    }

    @Test
    public void textFileShowsContentPathAndNameAndShares() throws Exception {
        File file = write(Environment.DIRECTORY_DOCUMENTS, "Annual Report.txt", "line one\r\nline two");
        // The text screen takes the full path in "docName", unlike the HTML screen's "docPath".
        OpenFileActivity activity = Robolectric.buildActivity(OpenFileActivity.class,
                new Intent().putExtra("docName", file.getAbsolutePath())).setup().get();

        // Each shown line ends in "\n": "line one\r\nline two" becomes "line one\nline two\n".
        assertEquals("line one\nline two\n", ((TextView) activity.findViewById(R.id.open_file)).getText().toString());
        assertEquals(activity.getString(R.string.file_path, file.getAbsolutePath()),
                ((TextView) activity.findViewById(R.id.file_path)).getText().toString());
        assertEquals("Annual Report.txt", ((TextView) activity.findViewById(R.id.title)).getText().toString());

        activity.findViewById(R.id.title_share).performClick();
        Uri uri = sharedUri(activity);
        assertEquals("content", uri.getScheme());
        // The Uri comes from the app's FileProvider authority, with the Documents folder mapped to
        // the "/documents/" root.
        assertEquals("com.valvario.docbuilder.fileprovider", uri.getAuthority());
        assertTrue(uri.getPath(), uri.getPath().startsWith("/documents/"));
    }

    @Test
    public void htmlFileLoadsAndClosesAfterTheAdFails() throws Exception {
        File file = write(Environment.DIRECTORY_DOWNLOADS, "Quarterly Report.html", "<html><body>季度报告</body></html>");
        OpenHtmlFileActivity activity = Robolectric.buildActivity(OpenHtmlFileActivity.class, new Intent()
                .putExtra("docPath", file.getAbsolutePath())
                .putExtra("docName", "Quarterly Report")
                .putExtra("ad", true)).setup().get();

        WebView webView = (WebView) ((com.tencent.smtt.sdk.WebView) activity.findViewById(R.id.html_content)).getView();
        // getAbsolutePath() already starts with "/", so the loaded URL has four slashes after
        // "file:".
        assertEquals("file:///" + file.getAbsolutePath(), shadowOf(webView).getLastLoadedUrl());
        assertEquals("Quarterly Report", ((TextView) activity.findViewById(R.id.title)).getText().toString());

        activity.findViewById(R.id.title_share).performClick();
        // Downloads maps to the "/downloads/" root, and the file name keeps its space.
        assertEquals("/downloads/Quarterly Report.html", sharedUri(activity).getPath());

        // With interstitialAd still null, back is expected to finish the screen directly.
        assertNull(activity.interstitialAd);
        activity.findViewById(R.id.title_back).performClick();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void detectEncodingNamesUtf8AndNullForAMissingFile() throws Exception {
        File file = write(Environment.DIRECTORY_DOWNLOADS, "zh.html",
                "<html><body>这是一份用来检测编码的中文文档，包含足够多的汉字。</body></html>");
        // Enough multibyte text is written for detection to name "UTF-8"; a missing file gives
        // null rather than an exception.
        assertEquals("UTF-8", FileUtil.detectEncoding(file));
        assertNull(FileUtil.detectEncoding(new File(file.getParent(), "missing.html")));
    }
}
