/*
 * Shared base for the app tests: it starts the backend before any application exists, clears
 * shared state around every test and offers two helpers. await drives the main looper until a
 * condition holds, for answers that come back from other threads, and texts gathers the visible
 * texts under a view. Subclasses rely on reset having run, so a fresh application never sees
 * preferences or API data left by the previous test.
 */
package com.sc.clgg;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.After;
import org.junit.Before;
import org.junit.BeforeClass;

import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import app.util.PrefsHelper;
import server.AppApi;
import server.BackendServer;

/** Starts the backend stand-in before the app; runs the main looper until the app's answers arrive. */
public abstract class AppTestBase {
    @BeforeClass
    public static void startServer() {
        // before the application is created: App.onCreate builds the base URLs from the server's address
        BackendServer.start();
    }

    /**
     * Runs both before and after each test, so a test starts clean even when the one before it
     * failed part way through.
     */
    @Before
    @After
    public void reset() throws Exception {
        // requests still in flight from the last test would answer into this one's application
        app.login.TestLogin.settle();
        AppApi.clear();
        // PrefsHelper keeps the preferences of the first context it saw; each test has a new application
        PrefsHelper.instance = null;
    }

    /** Runs the main looper until the condition holds (HTTP answers come from other threads), at most 30 s. */
    public static void await(BooleanSupplier condition) {
        // The deadline uses wall-clock time, so slow machines get the same 30 s however much
        // looper work each round does.
        long end = System.currentTimeMillis() + 30_000;
        while (true) {
            // The looper is idled before the condition is checked, so callbacks posted from worker
            // threads have already run when it is read.
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) return;
            if (System.currentTimeMillis() > end) throw new AssertionError("condition not reached in 30 s");
            try {
                // The short sleep gives the HTTP threads time to answer before the next round.
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    /** The texts of the shown TextViews under a view, in layout order. */
    public static List<String> texts(View view) {
        List<String> out = new ArrayList<>();
        // A view that is INVISIBLE or GONE is skipped together with its whole subtree, so text
        // under a hidden parent never shows up.
        if (view.getVisibility() != View.VISIBLE) return out;
        // Empty texts are left out, so a blank label does not add an empty string to the list.
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) out.add(((TextView) view).getText().toString());
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) out.addAll(texts(((ViewGroup) view).getChildAt(i)));
        }
        return out;
    }
}
