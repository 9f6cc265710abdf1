/*
 * Logs in, opens the home screen, ends the user's sessions on the test server, then opens the
 * enrolled course list so it makes a request with the ended session. The test waits for the alert
 * dialog, checks that the user is logged out and the dialog's text, and clicks its positive button
 * to check which screen starts.
 */
package com.edu.todo.ielts.business.user;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.content.DialogInterface;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.edu.todo.ielts.business.user.login.ShanYanActivity;
import com.galdefen.android.framework.user.User;
import com.galdefen.writing.TestSupport;
import com.galdefen.writing.home.HomeActivity;
import com.jalranix.android.course.enrolllist.EnrolledCourseListActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

/** The account logs in on another device: the next call logs the user out here and offers login. */
@RunWith(RobolectricTestRunner.class)
public class LoginInvalidMonitorTest extends TestSupport {

    @Test
    public void otherDeviceLoginLogsOutAndOffersLogin() {
        User user = login("13812345678");
        Robolectric.buildActivity(HomeActivity.class).setup(); // home starts the monitor
        // The server drops this user's sessions, so the next request from the course list is
        // refused.
        server.endSessions(String.valueOf(user.getId()));
        Robolectric.buildActivity(EnrolledCourseListActivity.class).setup();
        // The refusal and the dialog come asynchronously, so the test polls until an AlertDialog
        // is showing.
        waitUntil(() -> ShadowDialog.getLatestDialog() instanceof AlertDialog && ShadowDialog.getLatestDialog().isShowing());

        assertFalse(userManager().isLogin());
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals("登录失效,请重新登录", ((TextView) dialog.findViewById(android.R.id.message)).getText().toString());
        // Called for its effect only; the class list read after the click is taken to start with
        // what that click opened.
        startedIntents();
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        assertEquals(ShanYanActivity.class.getName(), startedClasses().get(0));
    }
}
