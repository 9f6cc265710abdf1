/*
 * Exercises three ways into the account from the login screens: a code sent to the phone, the area
 * code picker, and password login. Each screen is built from the intent the previous one started.
 * Results between screens are handed back to the caller by the test itself. The stub backend's
 * state is read to learn the code it issued, and shared helpers wait for toasts and background
 * work.
 */
package com.edu.todo.ielts.business.user.login;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;
import com.edu.todo.ielts.business.target.R;
import com.edu.todo.ielts.business.user.UserComponent;
import com.edu.todo.ielts.business.user.login.tools.CountryActivity;
import com.edu.todo.ielts.business.user.login.tools.CountrySortModel;
import com.edu.todo.ielts.business.user.login.tools.SideBar;
import com.galdefen.writing.TestSupport;
import java.time.Duration;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class PhoneLoginTest extends TestSupport {

    /**
     * One-key not available: the phone page opens; the code the backend "sent" logs in, after a
     * wrong one showed the error and cleared the input; login needs exactly 6 characters.
     */
    @Test
    public void codeLoginWhenOneKeyIsNotAvailable() {
        registeredUser("+8613700000002", null);
        // With one-key sign-in marked unavailable, the one-key screen has to start the login
        // screen on its own, so the test waits for that start instead of causing it.
        System.setProperty("shanyan.available", "false");
        UserComponent.INSTANCE.startLogin(caller());
        Robolectric.buildActivity(ShanYanActivity.class, startedIntents().get(0)).setup();
        // peekNextStartedActivity looks without removing, so the intent is still there for
        // startedIntents to read next.
        waitUntil(() -> shadowOf(app()).peekNextStartedActivity() != null);
        Intent loginIntent = startedIntents().get(0);
        assertEquals(LoginActivity.class.getName(), loginIntent.getComponent().getClassName());
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class, loginIntent).setup().get();

        type(login, R.id.mobileNumberInput, "13700000002");
        click(login, R.id.getCodeBtn);
        Intent codeIntent = startedIntents().get(0);
        // The number was typed without a prefix, and the default area code travels separately in
        // this extra.
        assertEquals("+86", codeIntent.getStringExtra("areaCode"));
        VerificationCodeActivity verify =
                Robolectric.buildActivity(VerificationCodeActivity.class, codeIntent).setup().get();
        waitForToast("验证码已发送，请注意查收");
        // The stub backend keeps the issued code under the full number, so the real code is read
        // from it rather than guessed.
        String code = server.state("codes").get("+8613700000002").getAsString();
        TextView resend = verify.findViewById(R.id.resendVerificationCode);
        assertFalse(resend.isEnabled());
        assertTrue(resend.getText().toString().endsWith("s后重新发送"));

        View loginBtn = verify.findViewById(R.id.loginBtn);
        // Five characters, one short of six, must leave the button disabled.
        type(verify, R.id.verificationCodeInput, code.substring(0, 5));
        assertFalse(loginBtn.isEnabled());
        // Any six characters enable the button, so a value is chosen that cannot match the issued
        // code: 222222 when the code happens to be 111111, otherwise 111111.
        type(verify, R.id.verificationCodeInput, code.equals("111111") ? "222222" : "111111");
        assertTrue(loginBtn.isEnabled());
        click(verify, R.id.loginBtn);
        waitForToast("验证码错误");
        // A rejected code clears the field, and that in turn disables the button again.
        assertEquals("", ((TextView) verify.findViewById(R.id.verificationCodeInput)).getText().toString());
        assertFalse(loginBtn.isEnabled());

        type(verify, R.id.verificationCodeInput, code);
        click(verify, R.id.loginBtn);
        waitUntil(verify::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(verify).getResultCode());
        // The verification screen's result is delivered to the login screen by hand; only then
        // does login finish and open home.
        shadowOf(login).receiveResult(codeIntent, Activity.RESULT_OK, null);
        idle();
        assertTrue(userManager().isLogin());
        assertTrue(login.isFinishing());
        assertEquals(homeAnd(), startedClasses());
    }

    /**
     * The area code picker: pinyin order with a letter header on each group's first row, the side
     * bar jumps to a letter, and the choice comes back as name and number (any number then goes).
     */
    @Test
    public void countryPickerSortsByPinyinAndReturnsTheChoice() {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        click(login, R.id.areaCode);
        Intent pick = startedIntents().get(0);
        CountryActivity country = Robolectric.buildActivity(CountryActivity.class, pick).setup().get();
        ListView list = country.findViewById(R.id.country_lv_list);
        ListAdapter adapter = list.getAdapter();
        // previous holds the last row's letter; row 0 always differs from its starting value, so
        // row 0 must show a header.
        String previous = "";
        int firstZ = -1;
        for (int i = 0; i < adapter.getCount(); i++) {
            String letter = ((CountrySortModel) adapter.getItem(i)).getSortLetters();
            assertTrue(letter.compareTo(previous) >= 0);
            View header = adapter.getView(i, null, list).findViewById(R.id.country_catalog);
            // A header shows exactly where the letter changes, that is, on each group's first row.
            assertEquals(!letter.equals(previous), header.getVisibility() == View.VISIBLE);
            if (firstZ < 0 && letter.equals("Z")) firstZ = i;
            previous = letter;
        }
        // The first Z row should be Chile, whose pinyin starts with Z.
        assertEquals("智利", ((CountrySortModel) adapter.getItem(firstZ)).getCountryName());

        // Runs pending main-looper work for 100 ms so the side bar has been laid out before its
        // height is read.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        SideBar sideBar = country.findViewById(R.id.country_sidebar);
        // With the bar split into 26 equal letter bands, 25.5/26 of its height is the middle of
        // the last band, Z. For example, a 520-pixel bar gives y = 510.
        float zY = sideBar.getHeight() * 25.5f / 26;
        sideBar.dispatchTouchEvent(MotionEvent.obtain(0, SystemClock.uptimeMillis(), MotionEvent.ACTION_DOWN, 5, zY, 0));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        // The jump must scroll away from the top and bring the first Z row into view.
        assertTrue(list.getFirstVisiblePosition() > 0);
        assertTrue(list.getFirstVisiblePosition() <= firstZ && firstZ <= list.getLastVisiblePosition());

        list.performItemClick(adapter.getView(firstZ, null, list), firstZ, firstZ);
        assertTrue(country.isFinishing());
        // The picker's own result code and intent are passed to the login screen, as the system
        // would do.
        shadowOf(login).receiveResult(pick, shadowOf(country).getResultCode(), shadowOf(country).getResultIntent());
        assertEquals("智利(+56)", ((TextView) login.findViewById(R.id.areaCode)).getText().toString());
        // Outside +86 the 11-digit rule does not apply, so five digits already enable the code
        // button.
        type(login, R.id.mobileNumberInput, "98765");
        assertTrue(login.findViewById(R.id.getCodeBtn).isEnabled());
    }

    /** Password login: a wrong password shows the error, the right one logs in and opens home. */
    @Test
    public void passwordLogin() {
        // Registered with a password, unlike the code test's null.
        registeredUser("+8613700000003", "abc123");
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        type(login, R.id.mobileNumberInput, "13700000003");
        // One character off from the registered password.
        type(login, R.id.passwordInput, "abc124");
        click(login, R.id.passwordLoginBtn);
        waitForToast("账号或密码错误");
        assertFalse(userManager().isLogin());

        type(login, R.id.passwordInput, "abc123");
        click(login, R.id.passwordLoginBtn);
        waitUntil(login::isFinishing);
        assertTrue(userManager().isLogin());
        assertEquals(homeAnd(), startedClasses());
    }
}
