/*
 * Drives the one-key sign-in screen twice with a fixed phone number, checking where each pass
 * lands and which number is stored. Each pass logs out first, so the login call starts from a
 * signed-out state and the one-key screen is the first started intent.
 */
package com.edu.todo.ielts.business.user.login;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.edu.todo.ielts.business.target.ScoreTargetActivity;
import com.edu.todo.ielts.business.user.UserComponent;
import com.galdefen.android.framework.user.UserManager;
import com.galdefen.writing.TestSupport;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class OneKeyLoginTest extends TestSupport {

    /** One-key sign-in: a new number lands on the onboarding over home, a returning one on home. */
    @Test
    public void oneKeySignInOpensOnboardingForNewUserAndHomeForReturningUser() {
        System.setProperty("shanyan.phone", "13700000001");
        // The flag only chooses the expected screens. Nothing here registers the number, so the
        // second pass relies on the first pass's login having made it known.
        for (boolean newUser : new boolean[]{true, false}) {
            userManager().loginOut(UserManager.LogOutReason.BY_USER);
            UserComponent.INSTANCE.startLogin(caller());
            ShanYanActivity shanYan = Robolectric.buildActivity(ShanYanActivity.class, startedIntents().get(0))
                    .setup().get();
            waitUntil(() -> userManager().isLogin());
            idle();
            assertEquals(newUser ? homeAnd(ScoreTargetActivity.class) : homeAnd(), startedClasses());
            assertTrue(shanYan.isFinishing());
            assertEquals("+8613700000001", userManager().getUser().getPhone());
        }
    }
}
