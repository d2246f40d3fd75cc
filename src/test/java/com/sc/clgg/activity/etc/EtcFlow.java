/*
 * Shared helpers for the ETC screen tests, all run by Robolectric on the main looper. launch()
 * builds a screen and records its controller so that stopScreens() can tear it down after each
 * test; follow() turns a start request sent by one screen into a running screen. row() forces a
 * RecyclerView to lay out so the holder at a position exists, and type(), photo(), photoCell() and
 * listTexts() build on it. clearEtc() resets the EtcApi data and the app's tap guard before each
 * test, while later() and the reset inside photo() let repeated taps through the app's and the
 * picker's guards.
 */
package com.sc.clgg.activity.etc;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;

import androidx.recyclerview.widget.RecyclerView;

import com.luck.picture.lib.config.PictureConfig;
import com.luck.picture.lib.entity.LocalMedia;
import com.sc.clgg.AppTestBase;

import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;

/** Test help for the ETC screens: start a screen, reach form rows, take a "photo", confirm a picker. */
public class EtcFlow extends AppTestBase {
    @org.junit.Before
    public void clearEtc() throws ReflectiveOperationException {
        // Empties EtcApi so that data seeded by one test is never seen by the next.
        server.EtcApi.clear();
        // the double-tap guard keeps the last tap's time across tests, whose clocks start anew
        java.lang.reflect.Field last = app.login.ClickUtils.class.getDeclaredField("lastClickTime");
        last.setAccessible(true);
        // The field is static, so it is set with a null target.
        last.setLong(null, 0);
    }

    /**
     * Throws ClassCastException when the view with that id is not a TextView.
     */
    static String text(View row, int id) {
        return ((android.widget.TextView) row.findViewById(id)).getText().toString();
    }

    /** Lets the app's double-tap guard (ClickUtils) see a new tap. */
    static void later() {
        // Moves the main looper clock 3 s ahead and runs the tasks that fall due in that time,
        // delayed callbacks included.
        shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(3));
    }

    /**
     * Every controller from launch(), in start order; stopScreens() empties it after each test.
     */
    private static final java.util.List<org.robolectric.android.controller.ActivityController<?>> started = new ArrayList<>();

    static <T extends Activity> T launch(Class<T> screen, Intent intent) {
        // setup() takes the screen through create, start and resume and makes it visible.
        org.robolectric.android.controller.ActivityController<T> controller = Robolectric.buildActivity(screen, intent).setup();
        started.add(controller);
        return controller.get();
    }

    /** Stops this test's screens, so none of them still listens (EventBus) during the next test. */
    @org.junit.After
    public void stopScreens() {
        for (org.robolectric.android.controller.ActivityController<?> c : started)
            try {
                // A screen that has already finished may throw while stopping; that one is skipped
                // and the rest are still torn down.
                c.pause().stop().destroy();
            } catch (RuntimeException ignored) {
                // already finished
            }
        // Clearing the list keeps the next test from tearing these controllers down a second time.
        started.clear();
        // the stored session outlives the test (the preferences are cached by file), so log out
        new app.login.UserPrefs().clear();
    }

    /** Waits until the given screen has started the wanted one (earlier starts are skipped), then starts it with that intent. */
    static <T extends Activity> T follow(Activity from, Class<T> screen) {
        // A one-slot array holds the match, because the lambda can only capture effectively final
        // locals.
        Intent[] found = new Intent[1];
        await(() -> {
            // Drains every pending start request, and a later match overwrites an earlier one, so
            // the newest start of the wanted screen is used.
            for (Intent i; (i = shadowOf(from).getNextStartedActivity()) != null; )
                if (i.getComponent() != null && i.getComponent().getClassName().equals(screen.getName())) found[0] = i;
            return found[0] != null;
        });
        // The new screen gets the intent the app itself sent, so its extras are exactly what the
        // app put in.
        return launch(screen, found[0]);
    }

    /** The texts a list shows, row by row. */
    static java.util.List<String> listTexts(Activity activity, int listId) {
        java.util.List<String> out = new ArrayList<>();
        RecyclerView list = activity.findViewById(listId);
        // An absent adapter yields an empty list; otherwise every row's texts are appended in row
        // order.
        for (int i = 0; list.getAdapter() != null && i < list.getAdapter().getItemCount(); i++) out.addAll(texts(row(activity, listId, i)));
        return out;
    }

    static View row(Activity activity, int listId, int position) {
        return row(activity.getWindow().getDecorView(), listId, position);
    }

    static View row(View root, int listId, int position) {
        RecyclerView list = root.findViewById(listId);
        // Runs pending main-looper work so adapter changes are in place before the layout pass.
        ShadowLooper.idleMainLooper();
        list.scrollToPosition(position);
        // Measures 1080 px wide with unbounded height, so rows beyond one screen height also get
        // view holders.
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
        list.layout(0, 0, 1080, list.getMeasuredHeight());
        // Throws a NullPointerException when the position has no holder, for example when it lies
        // past the end of the list.
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    /** Types into a row's field the way a user does (the field takes focus first). */
    static void type(Activity activity, int listId, int position, int fieldId, String text) {
        EditText field = row(activity, listId, position).findViewById(fieldId);
        // Focus is taken before the edit and dropped after it, so focus-change listeners run as
        // they would after real typing.
        field.requestFocus();
        field.setText(text);
        field.clearFocus();
    }

    /** Taps a photo cell and picks a photo whose content is the given text (what the stand-in "recognises"). */
    static void photo(Activity activity, View cell, String content) throws Exception {
        // the picker ignores taps 600 ms apart on its own clock
        java.lang.reflect.Field last = com.luck.picture.lib.utils.DoubleUtils.class.getDeclaredField("lastClickTime");
        last.setAccessible(true);
        last.setLong(null, 0);
        // Together with the reset above, the extra second makes the picker's guard accept this
        // tap.
        org.robolectric.shadows.ShadowSystemClock.advanceBy(java.time.Duration.ofSeconds(1));
        cell.performClick();
        org.robolectric.shadows.ShadowActivity.IntentForResult opened;
        // Skips any other screens started for a result until the picker's request turns up.
        do opened = shadowOf(activity).getNextStartedActivityForResult();
        while (!opened.intent.getComponent().getClassName().endsWith("PictureSelectorSupporterActivity"));
        // The file holds the given text, not image data, and recognition reads that text.
        File file = File.createTempFile("photo", ".jpg");
        Files.write(file.toPath(), content.getBytes("UTF-8"));
        LocalMedia media = new LocalMedia();
        media.setPath(file.getPath());
        ArrayList<LocalMedia> picked = new ArrayList<>();
        picked.add(media);
        // Delivers the picked file as the picker's own successful result to the screen that asked
        // for it.
        shadowOf(activity).receiveResult(opened.intent, Activity.RESULT_OK, new Intent().putParcelableArrayListExtra(PictureConfig.EXTRA_RESULT_SELECTION, picked));
    }

    static View photoCell(Activity activity, int listId, int row, int index) {
        // The row itself is a RecyclerView of photo cells, and index picks the cell within it.
        return ((RecyclerView) row(activity, listId, row)).findViewHolderForAdapterPosition(index).itemView;
    }

    /** Confirms the picker shown last with its current (first) option. */
    static void pickFirst() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        // Clicks the first Button in the dialog's view tree; if there is none, button() returns
        // null and this throws.
        button(dialog.getWindow().getDecorView()).performClick();
        ShadowLooper.idleMainLooper();
    }

    /**
     * Depth-first search that returns the first Button it meets, or null when the tree holds none.
     */
    private static Button button(View view) {
        if (view instanceof Button) return (Button) view;
        if (view instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                Button b = button(((ViewGroup) view).getChildAt(i));
                if (b != null) return b;
            }
        return null;
    }
}
