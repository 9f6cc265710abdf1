/*
 * Drives a paid course from its intro screen through a successful payment to the pay-success
 * screen, then checks what that screen offers. The billing flag and the event-bus registration are
 * process-wide state: the test sets both before the enroll click, and tearDown undoes them. The
 * PayBill events collected by onBill show that the payment flow has run before the test reads the
 * next started activity. The pay-success activity is then built by hand from that intent.
 */
package com.jalranix.android.course;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Dialog;
import android.content.Intent;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.edu.todo.ielts.service.R;
import com.galdefen.android.order.PayBill;
import com.galdefen.android.order.pay.BillingStandIn;
import com.galdefen.android.order.pay.result.PayResultEntity;
import com.galdefen.writing.TestSupport;
import com.jalranix.android.course.courseintro.CourseIntroActivity;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class PaySuccessTest extends TestSupport {
    private final List<PayBill> bills = new ArrayList<>();

    @Subscribe
    public void onBill(PayBill bill) {
        bills.add(bill);
    }

    @After
    public void tearDown() {
        // A static field outlives a single test, so it is set back to false here; otherwise a
        // later test in the same sandbox would start with purchases already marked paid.
        ReflectionHelpers.setStaticField(BillingStandIn.class, "paidForTest", false);
        // EventBus.getDefault() is one process-wide instance, so this test object is removed here;
        // registering the same subscriber again in a later test would otherwise fail.
        EventBus.getDefault().unregister(this);
    }

    @Test
    public void paidCourseOpensPaySuccessWithContactLinkAndCalendarOffer() {
        login("13900000104");
        calendar();
        EventBus.getDefault().register(this);
        // Set after login and calendar setup but before the activity is built, so the enroll click
        // below takes the paid path; CourseIntroTest's paid case runs without it, ends in an
        // unpaid toast and starts nothing.
        ReflectionHelpers.setStaticField(BillingStandIn.class, "paidForTest", true);
        Intent open = new Intent(app(), CourseIntroActivity.class).putExtra("id", "104");
        CourseIntroActivity intro = Robolectric.buildActivity(CourseIntroActivity.class, open).setup().get();
        waitUntil(() -> intro.findViewById(R.id.enrollButton) != null);
        // A course of type "2" has no consult button.
        assertEquals(null, intro.findViewById(R.id.consultLayout));

        intro.findViewById(R.id.enrollButton).performClick();
        // Waiting for the bill event gives the payment flow time to finish before the
        // started-activity queue is read.
        waitUntil(() -> !bills.isEmpty());
        Intent paid = shadowOf(app()).getNextStartedActivity();
        assertEquals(CoursePaySuccessActivity.class.getName(), paid.getComponent().getClassName());
        PayResultEntity result = paid.getParcelableExtra("result");
        assertEquals("104", result.getGoodsId());

        // Robolectric records started activities instead of launching them, so the success screen
        // is built here from the same intent, result extra included.
        CoursePaySuccessActivity page = Robolectric.buildActivity(CoursePaySuccessActivity.class, paid).setup().get();
        // The expected price text has a space after the currency sign.
        assertEquals("￥ 199", ((TextView) page.findViewById(R.id.price_text)).getText().toString());
        assertEquals("写作30天特训班", ((TextView) page.findViewById(R.id.course_name)).getText().toString());

        // The calendar offer, then the system permission request.
        Dialog offer = ShadowDialog.getLatestDialog();
        findByText(offer.getWindow().getDecorView(), "好的").performClick();
        AlertDialog notice = (AlertDialog) ShadowDialog.getLatestDialog();
        notice.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        ShadowActivity.PermissionsRequest request = shadowOf(page).getLastRequestedPermission();
        shadowOf(app()).grantPermissions(Manifest.permission.WRITE_CALENDAR, Manifest.permission.READ_CALENDAR);
        // The grant result array is all zeros, and zero is PackageManager.PERMISSION_GRANTED, so
        // each requested permission reads as granted, matching the grant just given to the shadow
        // application.
        page.onRequestPermissionsResult(request.requestCode, request.requestedPermissions,
                new int[request.requestedPermissions.length]);
        // The calendar is written only after the permission result, so the test polls until at
        // least one event row exists.
        waitUntil(() -> calendarRows("events").size() > 0);

        page.findViewById(R.id.join_assistant_button).performClick();
        assertEquals(server.baseUrl() + "files/wechat.html?course=104",
                shadowOf(app()).getNextStartedActivity().getStringExtra("url"));
    }
}
