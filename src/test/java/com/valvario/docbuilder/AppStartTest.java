/*
 * Checks the app's first start under Robolectric. The application object must be App, MainActivity
 * must put an AdView in the banner slot, and registration must happen exactly once, storing a sign
 * key and a token. A second launch with the stored uid must not register again.
 */
package com.valvario.docbuilder;

import static com.valvario.docbuilder.TestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.widget.LinearLayout;

import com.google.android.gms.ads.AdView;

import app.backend.BackendServer;
import app.config.AppUtil;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class AppStartTest {
    @Test
    public void firstStartRegistersOnceAndShowsTheBannerSlot() throws Exception {
        BackendServer backend = TestSupport.backend();
        // Counts earlier registrations first, because the server is shared by every test in the
        // process and may already hold some.
        int registrations = backend.records(BackendServer.LOGIN_PATH).size();
        assertTrue(RuntimeEnvironment.getApplication() instanceof App);

        MainActivity.isInstall = false;
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        LinearLayout adLayout = main.findViewById(R.id.ad_layout);
        assertTrue(adLayout.getChildAt(0) instanceof AdView);

        waitFor(() -> AppUtil.hasUserInfo(main));
        assertEquals(registrations + 1, backend.records(BackendServer.LOGIN_PATH).size());
        assertFalse(AppUtil.getSignKey(main).isEmpty());
        assertFalse(AppUtil.getAccessToken(main).isEmpty());

        // the next process starts MainActivity again: the stored uid keeps it from registering
        MainActivity.isInstall = false;
        Robolectric.buildActivity(MainActivity.class).setup();
        // Registration runs off the main thread, so the test waits before checking that no new
        // request arrived.
        Thread.sleep(500);
        assertEquals(registrations + 1, backend.records(BackendServer.LOGIN_PATH).size());
    }
}
