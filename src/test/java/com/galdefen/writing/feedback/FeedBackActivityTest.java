package com.galdefen.writing.feedback;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.widget.EditText;
import com.galdefen.stub.server.BackendServer;
import com.galdefen.writing.HomeTestSupport;
import com.galdefen.writing.R;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import fj.edittextcount.lib.FJEditTextCount;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.Set;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class FeedBackActivityTest {
    private BackendServer server;

    @Before
    public void setUp() {
        server = HomeTestSupport.startBackend();
        HomeTestSupport.login(server, "13812345678");
    }

    @After
    public void tearDown() {
        server.stop();
    }

    @Test
    public void typeTextAddPhotosAndSubmit() throws IOException {
        FeedBackActivity activity = Robolectric.buildActivity(FeedBackActivity.class).setup().get();
        activity.findViewById(R.id.zhibo).performClick();
        FJEditTextCount edit = activity.findViewById(R.id.fjEdit);
        EditText input = (EditText) edit.getChildAt(0);
        input.setText("x".repeat(350));
        assertEquals(300, edit.getText().length());
        input.setText("直播卡顿");
        assertTrue(HomeTestSupport.texts(edit).contains("4/300"));

        shadowOf((Application) RuntimeEnvironment.getApplication())
                .grantPermissions(Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        activity.findViewById(R.id.btnMuilt).performClick();
        ShadowActivity.IntentForResult picker = shadowOf(activity).getNextStartedActivityForResult();
        ArrayList<String> photos = new ArrayList<>();
        photos.add(photo(activity, "a.jpg"));
        photos.add(photo(activity, "b.jpg"));
        shadowOf(activity).receiveResult(picker.intent, Activity.RESULT_OK,
                new Intent().putStringArrayListExtra("select_result", photos));
        HomeTestSupport.waitUntil(() -> activity.getEvaluatePic().split(",").length == 2);

        activity.findViewById(R.id.bianji).performClick();
        HomeTestSupport.waitUntil(activity::isFinishing);
        JsonObject saved = server.state("home").getAsJsonArray("feedback").get(0).getAsJsonObject();
        assertEquals("2", saved.get("type").getAsString());
        assertEquals("直播卡顿", saved.get("content").getAsString());
        Set<String> pics = new HashSet<>();
        for (JsonElement pic : saved.getAsJsonArray("pics")) pics.add(pic.getAsString());
        assertEquals(2, pics.size());
        assertEquals(server.state("uploads").keySet(), pics);
    }

    @Test
    public void emptyTextIsRefused() {
        FeedBackActivity activity = Robolectric.buildActivity(FeedBackActivity.class).setup().get();
        activity.findViewById(R.id.bianji).performClick();
        assertEquals("反馈意见不能为空", HomeTestSupport.latestToast());
        assertFalse(activity.isFinishing());
        assertFalse(server.state("home").has("feedback"));
    }

    private static String photo(Activity activity, String name) throws IOException {
        File file = new File(activity.getCacheDir(), name);
        try (FileOutputStream out = new FileOutputStream(file)) {
            Bitmap.createBitmap(20, 20, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        return file.getAbsolutePath();
    }
}
