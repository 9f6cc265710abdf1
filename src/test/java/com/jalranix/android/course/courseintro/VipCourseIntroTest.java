/*
 * Opens the VIP course intro screen through an in-app link and through direct intents, and checks
 * its tabs, lessons and buy button. The second test adds another VIP course to the server data
 * before the activity loads: it copies the first course and changes the copy's id and name. The
 * buy button depends on the course's recommended VIP type. With one, it opens the shop page;
 * without one, it starts nothing.
 */
package com.jalranix.android.course.courseintro;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.edu.todo.ielts.service.R;
import com.galdefen.android.framework.link.AppActionHandler;
import com.galdefen.writing.TestSupport;
import com.google.android.material.tabs.TabLayout;
import com.google.gson.JsonObject;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class VipCourseIntroTest extends TestSupport {

    @Test
    public void appLinkOpensVipIntroWhoseBuyButtonOpensTheShop() {
        login("13900000901");
        // A plain host activity is enough for the link handler to start the next screen from.
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        assertTrue(AppActionHandler.handleInnerAction(host, Uri.parse("todoenapp://open/course/vip?id=V1001")));
        // Robolectric only records this intent, so it is built into the VIP screen below with the
        // link's extras.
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
        // The shop URL's type parameter follows the course data's recommended VIP type, which the
        // second test removes.
        assertEquals(server.baseUrl() + "files/vip.html?type=W1", shadowOf(app()).getNextStartedActivity().getStringExtra("url"));
    }

    private static Intent vip(String id) {
        return new Intent(app(), VipCourseIntroActivity.class).putExtra("id", id);
    }

    @Test
    public void aNewIntentShowsTheOtherCoursesLessonsAndNoShopLinkOpensNothing() {
        // A second VIP course, 302's, with no recommended VIP type.
        JsonObject other = server.data("CourseIntroApi").getAsJsonObject("vip").getAsJsonObject("V1001").deepCopy();
        other.remove("recommendVipType");
        other.getAsJsonObject("courseDetail").addProperty("id", 302);
        other.getAsJsonObject("courseDetail").addProperty("name", "写作批改VIP套餐");
        server.data("CourseIntroApi").getAsJsonObject("vip").add("V1002", other);

        ActivityController<VipCourseIntroActivity> controller = Robolectric.buildActivity(VipCourseIntroActivity.class, vip("V1001")).setup();
        VipCourseIntroActivity activity = controller.get();
        TextView name = activity.findViewById(R.id.course_name);
        waitUntil(() -> name.getText().length() > 0);
        // newIntent delivers V1002 to the same activity instance, so the name view held above must
        // update in place.
        controller.newIntent(vip("V1002"));
        waitUntil(() -> name.getText().toString().equals("写作批改VIP套餐"));
        ((ViewPager) activity.findViewById(R.id.view_pager)).setCurrentItem(2);
        // 302 has one lesson, 301 three.
        waitUntil(() -> {
            RecyclerView lessons = activity.findViewById(R.id.recycler_view);
            return lessons != null && lessons.getAdapter() != null && lessons.getAdapter().getItemCount() == 1;
        });

        activity.findViewById(R.id.buy_vip_parent).performClick();
        assertNull(shadowOf(app()).getNextStartedActivity());
    }
}
