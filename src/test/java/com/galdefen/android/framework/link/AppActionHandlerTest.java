package com.galdefen.android.framework.link;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.net.Uri;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class AppActionHandlerTest {

    private final Activity activity = Robolectric.buildActivity(Activity.class).setup().get();

    @Test
    public void webLinkOpensTheBrowser() {
        AppActionHandler.handleInnerAction(activity, Uri.parse("https://example.com/page"));
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals("com.galdefen.android.browser.BrowserActivity", intent.getComponent().getClassName());
    }

    @Test
    public void appPathOpensItsScreenWithQueryExtras() {
        assertTrue(AppActionHandler.handleInnerAction(activity, Uri.parse("todoenapp://open/course/intro?id=42")));
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals("com.jalranix.android.course.courseintro.CourseIntroActivity", intent.getComponent().getClassName());
        assertEquals("42", intent.getStringExtra("id"));
    }

    @Test
    public void unknownPathOpensNothing() {
        assertFalse(AppActionHandler.handleInnerAction(activity, Uri.parse("todoenapp://open/no/such/page")));
        assertNull(shadowOf(activity).getNextStartedActivity());
    }
}
