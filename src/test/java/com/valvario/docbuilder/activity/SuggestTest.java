/*
 * Checks that SuggestActivity sends trimmed feedback with the page URL to the test backend and
 * shows the backend's answer, and that blank text is refused locally. Sending runs off the main
 * thread: the progress view is visible right after the click and the tests poll until it is gone.
 */
package com.valvario.docbuilder.activity;

import static com.valvario.docbuilder.TestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.View;
import android.widget.EditText;

import com.valvario.docbuilder.R;
import com.valvario.docbuilder.TestSupport;

import app.backend.BackendServer;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.util.List;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class SuggestTest {
    private SuggestActivity open() {
        return Robolectric.buildActivity(SuggestActivity.class,
                new Intent().putExtra("url", "https://wk.baidu.com/view/abc?x=1")).setup().get();
    }

    @Test
    public void feedbackIsSignedSentAndAnswered() throws Exception {
        BackendServer backend = TestSupport.backend();
        SuggestActivity activity = open();
        TestSupport.register(activity);
        // Records on the backend may outlast one test, so only the entry added after this count is
        // examined.
        int before = backend.records(BackendServer.DATA_PATH).size();

        ((EditText) activity.findViewById(R.id.content)).setText("  Page 3 is missing  ");
        activity.findViewById(R.id.submit).performClick();
        assertEquals(View.VISIBLE, activity.findViewById(R.id.submit_progress).getVisibility());
        waitFor(() -> activity.findViewById(R.id.submit_progress).getVisibility() == View.GONE);

        // The toast shows the backend's reply text.
        assertEquals("Thanks for your feedback", ShadowToast.getTextOfLatestToast());
        List<Map<String, String>> records = backend.records(BackendServer.DATA_PATH);
        assertEquals(before + 1, records.size());
        // The record's "data" is a JSON string holding content and url.
        JSONObject data = new JSONObject(records.get(before).get("data"));
        assertEquals("Page 3 is missing", data.getString("content"));
        assertEquals("https://wk.baidu.com/view/abc?x=1", data.getString("url"));
    }

    @Test
    public void emptyFeedbackPostsNothing() {
        SuggestActivity activity = open();
        ((EditText) activity.findViewById(R.id.content)).setText("   ");
        activity.findViewById(R.id.submit).performClick();
        assertEquals(activity.getString(R.string.submit_empty), ShadowToast.getTextOfLatestToast());
        // Blank text never starts a send: no progress view, and the button stays enabled.
        assertEquals(View.GONE, activity.findViewById(R.id.submit_progress).getVisibility());
        assertTrue(activity.findViewById(R.id.submit).isEnabled());
    }

    @Test
    public void unregisteredFeedbackShowsTheBackendsAnswer() throws Exception {
        // The backend runs but this activity was not registered, so the backend's refusal text is
        // shown as the toast.
        TestSupport.backend();
        SuggestActivity activity = open();
        ((EditText) activity.findViewById(R.id.content)).setText("hello");
        activity.findViewById(R.id.submit).performClick();
        waitFor(() -> activity.findViewById(R.id.submit_progress).getVisibility() == View.GONE);
        assertEquals("unknown uid", ShadowToast.getTextOfLatestToast());
    }
}
