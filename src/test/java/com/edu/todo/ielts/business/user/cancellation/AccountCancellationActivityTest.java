/*
 * Robolectric tests of the account cancellation screen for one logged-in phone number. setUp opens
 * the screen, checks the masked number in the tips and presses the cancel button, so each test
 * starts on the verification step titled 身份验证. The tests then drive the send-code link, the code
 * input and the confirm button, checking toasts, titles, whether the user is still logged in and
 * whether the test server still has the account.
 */
package com.edu.todo.ielts.business.user.cancellation;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.widget.EditText;
import android.widget.TextView;
import com.edu.todo.ielts.business.target.R;
import com.galdefen.writing.TestSupport;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class AccountCancellationActivityTest extends TestSupport {
    private static final String MOBILE = "13812345678";
    private AccountCancellationActivity activity;

    @Before
    public void setUp() {
        login(MOBILE);
        activity = Robolectric.buildActivity(AccountCancellationActivity.class).setup().get();
        // The tips show the number masked: the first 3 and last 4 digits stay, so 13812345678
        // shows as 138****5678.
        assertTrue(text(R.id.textTips).contains("138****5678"));
        activity.findViewById(R.id.btnCancellation).performClick();
        // Idling the main looper applies the step change before the title is read.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("身份验证", text(R.id.titleView));
    }

    @Test
    public void wrongCodeFailsRightCodeCancelsAndCloseOpensLogin() {
        activity.findViewById(R.id.countdownView).performClick();
        waitForToast("短信验证码发送成功");
        // The code the server generated for this number after the send.
        String code = server.state("codes").get(MOBILE).getAsString();
        EditText input = activity.findViewById(R.id.codeInputView);
        // Builds a code that surely differs from the real one: 111111 when the real code is
        // 000000, otherwise 000000.
        input.setText(code.equals("000000") ? "111111" : "000000");
        activity.findViewById(R.id.btnConfirm).performClick();
        waitForToast("注销失败请重试");
        assertTrue(userManager().isLogin());

        input.setText(code);
        activity.findViewById(R.id.btnConfirm).performClick();
        waitUntil(() -> "注销账号".equals(text(R.id.titleView)));
        // No account for the number on the server means the cancellation went through.
        assertNull(server.userByMobile(MOBILE, false));
        activity.findViewById(R.id.btnClose).performClick();
        assertTrue(activity.isFinishing());
        // Close after a successful cancellation has logged the user out and started the login
        // screen.
        assertFalse(userManager().isLogin());
        assertTrue(shadowOf(activity).getNextStartedActivity().getComponent().getClassName().endsWith("ShanYanActivity"));
    }

    @Test
    public void confirmNeedsSixCharactersAndASentCode() {
        EditText input = activity.findViewById(R.id.codeInputView);
        // Five characters keep confirm disabled; the sixth enables it.
        input.setText("12345");
        assertFalse(activity.findViewById(R.id.btnConfirm).isEnabled());
        input.setText("123456");
        assertTrue(activity.findViewById(R.id.btnConfirm).isEnabled());
        activity.findViewById(R.id.btnConfirm).performClick();
        // Confirm with six characters but no code sent is refused with a toast, and the screen
        // stays on the verification step with the account and login intact.
        assertEquals("请先获取验证码", latestToast());
        assertEquals("身份验证", text(R.id.titleView));
        assertTrue(server.userByMobile(MOBILE, false) != null && userManager().isLogin());
    }

    /** A send that the server refuses ends the countdown, so the link can ask for a new code. */
    @Test
    public void refusedSendLetsTheLinkAskAgain() {
        // Changes the stored account's phone on the server, so the send for MOBILE is refused, as
        // the failure toast below shows.
        server.userByMobile(MOBILE, false).addProperty("phone", "13800000000");
        TextView link = activity.findViewById(R.id.countdownView);
        link.performClick();
        waitForToast("短信验证码发送失败，请重新获取");
        // After the refused send the link reads 重新获取 and is clickable again, so the user can ask
        // for a new code.
        assertEquals("重新获取", link.getText().toString());
        assertTrue(link.isClickable());
    }

    private String text(int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }
}
