/*
 * Prints the visible view tree right after setup, before registration has finished. It then waits
 * up to ten seconds for a uid and prints it.
 */
package com.valvario.docbuilder;

import static com.valvario.docbuilder.TestSupport.waitFor;

import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import app.config.ApiEndpoints;
import app.config.AppUtil;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * Starts the app in its host, Robolectric: App from the manifest, then the launcher MainActivity,
 * which registers at the backend named by -Ddocbuilder.host. Prints what the screen shows.
 * Not part of the test suite; the README runs it with -Dtest=RunApp.
 */
@RunWith(RobolectricTestRunner.class)
public class RunApp {
    @Test
    public void run() throws Exception {
        System.out.println("backend: " + ApiEndpoints.HOST);
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Printed straight after setup, so the tree shows the screen before any background result
        // has been posted.
        print(main.getWindow().getDecorView(), "");
        waitFor(() -> AppUtil.hasUserInfo(main));
        System.out.println("registered: uid " + AppUtil.getUid(main));
    }

    private static void print(View view, String indent) {
        // An invisible or gone view is skipped together with all its children, so the output lists
        // only what the screen shows.
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        // A view without an id has a non-positive id and prints no name; the others print their
        // resource entry name.
        String name = view.getId() > 0 ? view.getResources().getResourceEntryName(view.getId()) : "";
        String text = view instanceof TextView ? " \"" + ((TextView) view).getText() + "\"" : "";
        System.out.println(indent + view.getClass().getSimpleName() + " " + name + text);
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                print(((ViewGroup) view).getChildAt(i), indent + "  ");
            }
        }
    }
}
