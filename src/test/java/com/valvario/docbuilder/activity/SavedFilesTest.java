/*
 * Checks DownloadedFileActivity, which lists the files in the app's external Downloads folder,
 * opens each by type and deletes one or all through a long-press menu and a confirm dialog. It
 * also opens the about screen. setUp writes an HTML and a text file, the HTML one with a fixed
 * modification time, then starts the activity and has the list shadow lay out its rows. The
 * helpers find a row by its shown name and drive the delete flow.
 */
package com.valvario.docbuilder.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.Environment;
import android.text.format.Formatter;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.valvario.docbuilder.BuildConfig;
import com.valvario.docbuilder.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

@RunWith(RobolectricTestRunner.class)
public class SavedFilesTest {
    private File dir;
    private File html;
    private File txt;
    private DownloadedFileActivity activity;
    private ListView list;

    @Before
    public void setUp() throws Exception {
        dir = RuntimeEnvironment.getApplication().getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS);
        html = new File(dir, "Quarterly Report.html");
        Files.write(html.toPath(), "<html><body>report</body></html>".getBytes(StandardCharsets.UTF_8));
        // A fixed time keeps the shown date predictable; the expected text formats the same
        // millis.
        html.setLastModified(1765000000000L);
        txt = new File(dir, "notes.txt");
        Files.write(txt.toPath(), "notes".getBytes(StandardCharsets.UTF_8));
        activity = Robolectric.buildActivity(DownloadedFileActivity.class).setup().get();
        list = activity.findViewById(R.id.list_view);
        // populateItems lays the adapter's rows out as children; without it getChildAt returns
        // null.
        shadowOf(list).populateItems();
    }

    /**
     * Looks a row up by its file_name text, so the test does not rely on the list's order; rows
     * not laid out are skipped.
     */
    private int position(File file) {
        for (int i = 0; i < list.getCount(); i++) {
            if (list.getChildAt(i) != null
                    && ((TextView) list.getChildAt(i).findViewById(R.id.file_name)).getText().toString().equals(file.getName())) {
                return i;
            }
        }
        throw new AssertionError("not listed: " + file.getName());
    }

    private void longPressAndChoose(int position, int menuItem) {
        // Long-presses the row and picks a menu entry, 0 deleting that file and 1 deleting all. It
        // then confirms in the dialog that follows and lays the list out again so the count
        // reflects the change.
        list.getOnItemLongClickListener().onItemLongClick(list, list.getChildAt(position), position, position);
        AlertDialog menu = ShadowAlertDialog.getLatestAlertDialog();
        shadowOf(menu).clickOnItem(menuItem);
        ShadowDialog.getLatestDialog().findViewById(R.id.del_confirm).performClick();
        shadowOf(list).populateItems();
    }

    @Test
    public void listsTheSavedFilesAndOpensEach() {
        assertEquals(2, list.getCount());
        View row = list.getChildAt(position(html));
        assertEquals(Formatter.formatFileSize(activity, html.length()),
                ((TextView) row.findViewById(R.id.file_size)).getText().toString());
        // Time is shown as "yyyy-MM-dd HH:mm" in the default locale and time zone.
        assertEquals(new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.getDefault()).format(new Date(1765000000000L)),
                ((TextView) row.findViewById(R.id.file_time)).getText().toString());

        shadowOf(list).performItemClick(position(html));
        Intent opened = shadowOf(activity).getNextStartedActivity();
        assertEquals(OpenHtmlFileActivity.class.getName(), opened.getComponent().getClassName());
        assertEquals(html.getAbsolutePath(), opened.getStringExtra("docPath"));
        // The default true makes this check fail unless the list sends false explicitly.
        assertFalse(opened.getBooleanExtra("ad", true));

        shadowOf(list).performItemClick(position(txt));
        opened = shadowOf(activity).getNextStartedActivity();
        assertEquals(OpenFileActivity.class.getName(), opened.getComponent().getClassName());
        // Text files go to OpenFileActivity with the full path under "docName".
        assertEquals(txt.getAbsolutePath(), opened.getStringExtra("docName"));
    }

    @Test
    public void deletesOneFileFromDiskAndList() {
        longPressAndChoose(position(txt), 0);
        assertFalse(txt.exists());
        assertTrue(html.exists());
        assertEquals(1, list.getCount());
    }

    @Test
    public void deleteAllEmptiesTheFolderAndTheList() {
        // Delete all works from any row; 0 is just the first.
        longPressAndChoose(0, 1);
        // Both files are gone from disk, so the folder is empty.
        assertEquals(0, dir.listFiles().length);
        assertEquals(0, list.getCount());
    }

    @Test
    public void aboutShowsTheVersion() {
        activity.findViewById(R.id.title_about).performClick();
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(AboutActivity.class.getName(), intent.getComponent().getClassName());
        // The about screen is built from the very intent the title button started.
        AboutActivity about = Robolectric.buildActivity(AboutActivity.class, intent).setup().get();
        assertEquals(about.getString(R.string.version, BuildConfig.VERSION_NAME),
                ((TextView) about.findViewById(R.id.about_version)).getText().toString());
        about.findViewById(R.id.title_back).performClick();
        assertTrue(about.isFinishing());
    }
}
