/*
 * Lets screen tests supply a photo to PictureSelector without its UI. photo writes text into a
 * temporary .jpg. pick taps the screen's view, finds the picker activity it started, and hands a
 * result listing that file straight back to the activity.
 */
package app.login;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import com.luck.picture.lib.basic.PictureSelector;
import com.luck.picture.lib.entity.LocalMedia;
import com.luck.picture.lib.utils.DoubleUtils;

import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowSystemClock;

import java.io.File;
import java.io.IOException;
import java.lang.reflect.Field;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;

/** Test help for photo screens: answers the picker (PictureSelector) that a screen opened with a photo file. */
public class TestPhotos {
    /** A photo file whose text the recognition stand-ins read as "field=value" lines. */
    public static File photo(String name, String text) throws IOException {
        File file = File.createTempFile("photo-" + name, ".jpg");
        // The file holds plain UTF-8 text rather than image data.
        Files.write(file.toPath(), text.getBytes(StandardCharsets.UTF_8));
        return file;
    }

    /** Taps the view that opens the picker, then picks [file] there. */
    public static void pick(Activity activity, int id, File file) throws ReflectiveOperationException {
        // the picker ignores taps 600 ms apart on its own clock, which starts anew with each test
        Field last = DoubleUtils.class.getDeclaredField("lastClickTime");
        last.setAccessible(true);
        // Zeroing the static last tap time and then advancing the shadow clock a second puts this
        // tap well outside the 600 ms window.
        last.setLong(null, 0);
        ShadowSystemClock.advanceBy(Duration.ofSeconds(1));
        activity.findViewById(id).performClick();
        ShadowActivity shadow = shadowOf(activity);
        ShadowActivity.IntentForResult opened;
        // Skips any other activities the screen started on the way. If the picker never started,
        // opened ends up null and the loop throws.
        do opened = shadow.getNextStartedActivityForResult();
        while (!opened.intent.getComponent().getClassName().endsWith("PictureSelectorSupporterActivity"));
        LocalMedia media = new LocalMedia();
        media.setPath(file.getAbsolutePath());
        ArrayList<LocalMedia> list = new ArrayList<>();
        list.add(media);
        // putIntentResult packs the list into the picker's own result intent, which receiveResult
        // delivers to the activity as RESULT_OK.
        Intent result = PictureSelector.putIntentResult(list);
        shadow.receiveResult(opened.intent, Activity.RESULT_OK, result);
    }
}
