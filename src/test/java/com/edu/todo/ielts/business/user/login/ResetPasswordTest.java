/*
 * Walks the forgot-password screen: number checks, the code step, password rules, and the password
 * stored on the stub backend. One test recreates the screen to check that the restored fragment is
 * reused rather than joined by a second. Another uses an unregistered number to reach the dialog
 * that leads to sign-in.
 */
package com.edu.todo.ielts.business.user.login;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.DialogInterface;
import android.view.View;
import android.widget.TextView;
import androidx.appcompat.app.AlertDialog;
import com.edu.todo.ielts.business.target.R;
import com.edu.todo.ielts.business.user.UserComponent;
import com.galdefen.writing.TestSupport;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class ResetPasswordTest extends TestSupport {

    /**
     * Forgot password: a +86 number needs 11 digits starting with 1; then the code and a password
     * of 6 to 20 letters or digits change it.
     */
    @Test
    public void resetPasswordOfRegisteredNumber() {
        // The null second argument registers the number with no password.
        registeredUser("+8613700000004", null);
        UserComponent.INSTANCE.startResetPassword(caller());
        RetrievalPasswordActivity activity =
                Robolectric.buildActivity(RetrievalPasswordActivity.class, startedIntents().get(0)).setup().get();
        // Lets the screen's initial main-looper work finish before its views are used.
        idle();
        View next = activity.findViewById(R.id.nextStepBtn);
        // Ten digits keep the button disabled. Eleven enable it, but a +86 number starting with 2
        // is still refused once tapped.
        type(activity, R.id.mobileNumberInput, "2370000000");
        assertFalse(next.isEnabled());
        type(activity, R.id.mobileNumberInput, "23700000000");
        assertTrue(next.isEnabled());
        click(activity, R.id.nextStepBtn);
        waitForToast("手机号格式错误");

        type(activity, R.id.mobileNumberInput, "13700000004");
        click(activity, R.id.nextStepBtn);
        waitForToast("验证码已发送，请注意查收");
        View submit = activity.findViewById(R.id.submitBtn);
        // The code issued by the stub backend for this number is read back and entered.
        type(activity, R.id.verificationCodeInput, server.state("codes").get("+8613700000004").getAsString());
        // Five characters is below the minimum of six, and a space is not a letter or digit, so
        // both leave submit disabled.
        for (String tooShortOrNotAlphanumeric : new String[]{"abc12", "abc 123"}) {
            type(activity, R.id.newPasswordInput, tooShortOrNotAlphanumeric);
            assertFalse(submit.isEnabled());
        }
        type(activity, R.id.newPasswordInput, "abc123");
        assertTrue(submit.isEnabled());
        click(activity, R.id.submitBtn);
        waitForToast("密码修改成功");
        assertTrue(activity.isFinishing());
        // The new password is checked on the stub backend's stored user, not only through the
        // toast.
        assertEquals("abc123", server.userByMobile("+8613700000004", false).get("password").getAsString());
    }

    /** Recreated, as on rotation: the restored screen is used, not joined by a second one. */
    @Test
    public void recreationKeepsOneScreen() {
        ActivityController<RetrievalPasswordActivity> controller =
                Robolectric.buildActivity(RetrievalPasswordActivity.class).setup();
        idle();
        // recreate tears the activity down and builds it again from saved state, as a rotation
        // would.
        controller.recreate();
        idle();
        // Exactly one fragment: the restored one, with no duplicate added on top.
        assertEquals(1, controller.get().getSupportFragmentManager().getFragments().size());
    }

    /** An unregistered number: the "该号码尚未注册" dialog, whose button opens login. */
    @Test
    public void unregisteredNumberOffersLogin() {
        RetrievalPasswordActivity activity =
                Robolectric.buildActivity(RetrievalPasswordActivity.class).setup().get();
        idle();
        type(activity, R.id.mobileNumberInput, "13700000005");
        click(activity, R.id.nextStepBtn);
        // The number is not registered, so any code will do; the failure is expected on submit.
        type(activity, R.id.verificationCodeInput, "123456");
        type(activity, R.id.newPasswordInput, "abc123");
        click(activity, R.id.submitBtn);
        waitUntil(() -> ShadowDialog.getLatestDialog() instanceof AlertDialog);
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals("该号码尚未注册",
                ((TextView) dialog.findViewById(androidx.appcompat.R.id.alertTitle)).getText().toString());
        startedIntents();
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        // The dialog's button leads to the one-key sign-in screen.
        assertEquals(ShanYanActivity.class.getName(), startedClasses().get(0));
    }
}
