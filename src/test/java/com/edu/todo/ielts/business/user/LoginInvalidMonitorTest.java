package com.edu.todo.ielts.business.user;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.DialogInterface;
import android.os.Looper;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;

import com.blankj.utilcode.util.Utils;
import com.galdefen.android.framework.HostConfigManager;
import com.galdefen.android.framework.net.HttpResult;
import com.galdefen.android.framework.net.RetrofitProvider;
import com.galdefen.android.framework.user.User;
import com.galdefen.android.framework.user.UserManager;
import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.function.BooleanSupplier;

import io.reactivex.Single;
import retrofit2.http.GET;

/** A response saying the account logged in elsewhere logs the user out and shows the dialog. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class LoginInvalidMonitorTest {

    interface AnyApi {
        @GET("any")
        Single<HttpResult<Object>> any();
    }

    private HttpServer server;

    @After
    public void stop() {
        server.stop(0);
        System.clearProperty("app.host");
    }

    private static void idleUntil(BooleanSupplier condition) throws InterruptedException {
        long deadline = System.currentTimeMillis() + 5000;
        while (!condition.getAsBoolean() && System.currentTimeMillis() < deadline) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
    }

    @Test
    public void otherDeviceLoginLogsOutAndOffersLogin() throws Exception {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", exchange -> {
            byte[] body = "{\"code\":\"A000401\",\"msg\":\"您的账号已在其他设备登录\",\"success\":false}"
                    .getBytes(StandardCharsets.UTF_8);
            exchange.sendResponseHeaders(200, body.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(body);
            }
        });
        server.start();
        String host = "http://127.0.0.1:" + server.getAddress().getPort() + "/";
        System.setProperty("app.host", host);
        AppCompatActivity activity = Robolectric.buildActivity(AppCompatActivity.class).setup().get();
        Utils.init(activity.getApplication());
        UserComponent.INSTANCE.init(activity.getApplication(), "YOUR_USER_APP_ID", "YOUR_USER_APP_SECRET");
        HostConfigManager.init(activity);
        UserManager userManager = UserManager.getInstance(activity);
        userManager.login(UserManager.LoginType.PASSWORD,
                new User(7, "token-7", "学员", null, null, false, 0L, new User.Vip(0, null)));
        LoginInvalidMonitor.Companion.startMonitor(activity);

        RetrofitProvider.Companion.getInstance(activity).getService(host, AnyApi.class).any().subscribe((r, e) -> { });
        idleUntil(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());

        assertFalse(userManager.isLogin());
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals("登录失效,请重新登录", ((TextView) dialog.findViewById(android.R.id.message)).getText().toString());
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(shadowOf(activity).getNextStartedActivity().getComponent().getClassName()
                .endsWith(".ShanYanActivity"));
    }
}
