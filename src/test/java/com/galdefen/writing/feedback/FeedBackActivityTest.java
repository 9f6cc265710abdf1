/*
 * Drives the feedback screen against the backend that TestSupport starts, with a user logged in
 * before each test. Each test builds the activity and fills the text field. It answers the photo
 * picker's recorded intent-for-result by hand, using JPEG files written to the cache directory,
 * and waits until the activity reports its uploaded picture paths. Then it submits and reads what
 * the backend stored under "home"/"feedback". The picker screen itself never runs: the add-photo
 * click only records an intent, and receiveResult replies as if the user had chosen files.
 */
package com.galdefen.writing.feedback;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.widget.EditText;
import com.galdefen.writing.TestSupport;
import com.galdefen.writing.R;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import fj.edittextcount.lib.FJEditTextCount;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

@RunWith(RobolectricTestRunner.class)
public class FeedBackActivityTest extends TestSupport {

    /**
     * Every request the screen makes carries this logged-in user; all three tests use the same
     * mobile.
     */
    @Before
    public void setUp() {
        login("13812345678");
    }

    @Test
    public void typeTextAddPhotosAndSubmit() throws IOException {
        FeedBackActivity activity = Robolectric.buildActivity(FeedBackActivity.class).setup().get();
        // Picks the feedback category; the saved entry is later expected to have type "2".
        activity.findViewById(R.id.zhibo).performClick();
        // FJEditTextCount wraps the input, and its first child is the EditText that holds the
        // text.
        FJEditTextCount edit = activity.findViewById(R.id.fjEdit);
        ((EditText) edit.getChildAt(0)).setText("直播卡顿");

        // The permissions are granted first, so the add-photo click is expected to start the
        // picker for a result, not ask for permissions.
        shadowOf(app()).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        activity.findViewById(R.id.btnMuilt).performClick();
        // Robolectric only records the started intent; receiveResult below delivers the chosen
        // paths to the activity as a picker result would.
        ShadowActivity.IntentForResult picker = shadowOf(activity).getNextStartedActivityForResult();
        ArrayList<String> photos = new ArrayList<>();
        photos.add(photo(activity, "a.jpg"));
        photos.add(photo(activity, "b.jpg"));
        shadowOf(activity).receiveResult(picker.intent, Activity.RESULT_OK,
                new Intent().putStringArrayListExtra("select_result", photos));
        // Uploads run asynchronously. getUploadedPics is a comma-separated string, so two parts
        // means both files have come back from the backend.
        waitUntil(() -> activity.getUploadedPics().split(",").length == 2);

        // bianji submits; the activity finishes once the backend has accepted the feedback.
        activity.findViewById(R.id.bianji).performClick();
        waitUntil(activity::isFinishing);
        // The first entry of the backend's feedback list, which is the only one this test makes.
        JsonObject saved = server.state("home").getAsJsonArray("feedback").get(0).getAsJsonObject();
        assertEquals("2", saved.get("type").getAsString());
        assertEquals("直播卡顿", saved.get("content").getAsString());
        // A set, so the order in which uploads finished doesn't matter.
        Set<String> pics = new HashSet<>();
        for (JsonElement pic : saved.getAsJsonArray("pics")) pics.add(pic.getAsString());
        assertEquals(2, pics.size());
        // The submitted pictures must be exactly the files the backend received, with none missing
        // and none extra.
        assertEquals(server.state("uploads").keySet(), pics);
    }

    @Test
    public void pickingAgainSendsOnlyTheNewSelection() throws IOException {
        FeedBackActivity activity = Robolectric.buildActivity(FeedBackActivity.class).setup().get();
        ((EditText) ((FJEditTextCount) activity.findViewById(R.id.fjEdit)).getChildAt(0)).setText("单词");
        shadowOf(app()).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        // Both files are written to the same cache paths as in the first test; photo overwrites a
        // file that already exists.
        pick(activity, photo(activity, "a.jpg"), photo(activity, "b.jpg"));
        waitUntil(() -> activity.getUploadedPics().split(",").length == 2);
        // b taken out in the picker: a alone comes back, and is uploaded again
        pick(activity, photo(activity, "a.jpg"));
        // The earlier two uploads are the first and second, so the re-upload of a is the third,
        // and its path holds "upload/3/".
        waitUntil(() -> activity.getUploadedPics().contains("upload/3/"));

        activity.findViewById(R.id.bianji).performClick();
        waitUntil(activity::isFinishing);
        // Only the latest selection is sent: one picture, from the third upload, not the two
        // earlier paths.
        JsonArray pics = server.state("home").getAsJsonArray("feedback").get(0).getAsJsonObject().getAsJsonArray("pics");
        assertEquals(1, pics.size());
        assertTrue(pics.get(0).getAsString().startsWith("files/upload/3/"));
    }

    @Test
    public void emptyTextIsRefused() {
        // No text is typed and no photo is picked.
        FeedBackActivity activity = Robolectric.buildActivity(FeedBackActivity.class).setup().get();
        activity.findViewById(R.id.bianji).performClick();
        // latestToast reads the toast without running the looper, so the refusal must be shown
        // synchronously within the click.
        assertEquals("反馈意见不能为空", latestToast());
        assertFalse(activity.isFinishing());
        // Nothing reached the backend: its "home" state has no feedback key at all.
        assertFalse(server.state("home").has("feedback"));
    }

    /**
     * Clicks add-photo, then answers the recorded picker intent with these paths under
     * "select_result". It does not wait for uploads.
     */
    private static void pick(Activity activity, String... paths) {
        activity.findViewById(R.id.btnMuilt).performClick();
        ShadowActivity.IntentForResult picker = shadowOf(activity).getNextStartedActivityForResult();
        shadowOf(activity).receiveResult(picker.intent, Activity.RESULT_OK,
                new Intent().putStringArrayListExtra("select_result", new ArrayList<>(Arrays.asList(paths))));
    }

    /**
     * Writes a 20×20 JPEG, quality 90, into the activity's cache directory and returns its
     * absolute path. Calling it again with the same name overwrites the same file.
     */
    private static String photo(Activity activity, String name) throws IOException {
        File file = new File(activity.getCacheDir(), name);
        try (FileOutputStream out = new FileOutputStream(file)) {
            Bitmap.createBitmap(20, 20, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        return file.getAbsolutePath();
    }
}
