package com.jalranix.android.course.courseintro;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.widget.TextView;

import com.edu.todo.ielts.service.R;
import com.galdefen.android.framework.link.AppActionHandler;
import com.galdefen.writing.TestSupport;
import com.google.android.material.tabs.TabLayout;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class VipCourseIntroTest extends TestSupport {

    @Test
    public void appLinkOpensVipIntroWhoseBuyButtonOpensTheShop() {
        login("13900000901");
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        assertTrue(AppActionHandler.handleInnerAction(host, Uri.parse("todoenapp://open/course/vip?id=V1001")));
        Intent link = shadowOf(app()).getNextStartedActivity();

        VipCourseIntroActivity vip = Robolectric.buildActivity(VipCourseIntroActivity.class, link).setup().get();
        TextView name = vip.findViewById(R.id.course_name);
        waitUntil(() -> name.getText().length() > 0);
        assertEquals("雅思写作精品课（Task 1+2）", name.getText().toString());
        TabLayout tabs = vip.findViewById(R.id.tab_layout);
        assertEquals(3, tabs.getTabCount());
        assertEquals("课程表", tabs.getTabAt(2).getText().toString());
        assertEquals(View.GONE, vip.findViewById(R.id.start_listener_class_button).getVisibility());

        vip.findViewById(R.id.buy_vip_parent).performClick();
        assertEquals(server.baseUrl() + "files/vip.html?type=W1", shadowOf(app()).getNextStartedActivity().getStringExtra("url"));
    }
}
