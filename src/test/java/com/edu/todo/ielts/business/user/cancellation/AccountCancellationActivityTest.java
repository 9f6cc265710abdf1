package com.edu.todo.ielts.business.user.cancellation;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Looper;
import android.widget.EditText;
import android.widget.TextView;
import com.edu.todo.ielts.business.target.R;
import com.edu.todo.ielts.business.user.UserComponent;
import com.galdefen.stub.server.BackendServer;
import com.galdefen.writing.HomeTestSupport;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class AccountCancellationActivityTest {
    private static final String MOBILE = "13812345678";
    private BackendServer server;
    private AccountCancellationActivity activity;

    @Before
    public void setUp() {
        server = HomeTestSupport.startBackend();
        HomeTestSupport.login(server, MOBILE);
        UserComponent.INSTANCE.init(RuntimeEnvironment.getApplication(), "YOUR_USER_APP_ID", "YOUR_USER_APP_SECRET");
        activity = Robolectric.buildActivity(AccountCancellationActivity.class).setup().get();
        assertTrue(text(R.id.textTips).contains("138****5678"));
        activity.findViewById(R.id.btnCancellation).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("身份验证", text(R.id.titleView));
    }

    @After
    public void tearDown() {
        server.stop();
    }

    @Test
    public void wrongCodeFailsRightCodeCancelsAndCloseOpensLogin() {
        activity.findViewById(R.id.countdownView).performClick();
        HomeTestSupport.waitUntil(() -> "短信验证码发送成功".equals(HomeTestSupport.latestToast()));
        String code = server.state("codes").get(MOBILE).getAsString();
        EditText input = activity.findViewById(R.id.codeInputView);
        input.setText(code.equals("000000") ? "111111" : "000000");
        activity.findViewById(R.id.btnConfirm).performClick();
        HomeTestSupport.waitUntil(() -> "注销失败请重试".equals(HomeTestSupport.latestToast()));
        assertTrue(HomeTestSupport.userManager().isLogin());

        input.setText(code);
        activity.findViewById(R.id.btnConfirm).performClick();
        HomeTestSupport.waitUntil(() -> "注销账号".equals(text(R.id.titleView)));
        assertNull(server.userByMobile(MOBILE, false));
        activity.findViewById(R.id.btnClose).performClick();
        assertTrue(activity.isFinishing());
        assertFalse(HomeTestSupport.userManager().isLogin());
        assertTrue(shadowOf(activity).getNextStartedActivity().getComponent().getClassName().endsWith("ShanYanActivity"));
    }

    @Test
    public void confirmNeedsSixCharactersAndASentCode() {
        EditText input = activity.findViewById(R.id.codeInputView);
        input.setText("12345");
        assertFalse(activity.findViewById(R.id.btnConfirm).isEnabled());
        input.setText("123456");
        assertTrue(activity.findViewById(R.id.btnConfirm).isEnabled());
        activity.findViewById(R.id.btnConfirm).performClick();
        assertEquals("请先获取验证码", HomeTestSupport.latestToast());
        assertEquals("身份验证", text(R.id.titleView));
        assertTrue(server.userByMobile(MOBILE, false) != null && HomeTestSupport.userManager().isLogin());
    }

    private String text(int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }
}
