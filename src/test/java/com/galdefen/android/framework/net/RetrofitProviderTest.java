package com.galdefen.android.framework.net;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Looper;

import com.blankj.utilcode.util.Utils;
import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.concurrent.atomic.AtomicReference;

import io.reactivex.Single;
import io.reactivex.android.schedulers.AndroidSchedulers;
import retrofit2.http.GET;

/** HttpResult's success and error envelopes through RetrofitProvider, whose calls run on io. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class RetrofitProviderTest {

    public static class Word {
        String text;
    }

    interface WordApi {
        @GET("word")
        Single<HttpResult<Word>> word();

        @GET("missing")
        Single<HttpResult<Word>> missing();
    }

    private HttpServer server;

    @Before
    public void start() throws Exception {
        Utils.init(RuntimeEnvironment.getApplication());
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", exchange -> {
            String body = exchange.getRequestURI().getPath().equals("/word")
                    ? "{\"code\":\"A000000\",\"msg\":\"成功\",\"data\":{\"text\":\"essay\"},\"success\":true}"
                    : "{\"code\":\"A000404\",\"msg\":\"没有这个词\",\"data\":null,\"success\":false}";
            byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
            exchange.sendResponseHeaders(200, bytes.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(bytes);
            }
        });
        server.start();
    }

    @After
    public void stop() {
        server.stop(0);
    }

    /** The result, observed on the main thread, and the thread the call ran on. */
    private static <T> T await(Single<T> single, AtomicReference<Thread> callThread) throws Exception {
        AtomicReference<T> result = new AtomicReference<>();
        single.doOnSuccess(v -> callThread.set(Thread.currentThread()))
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(result::set);
        long deadline = System.currentTimeMillis() + 5000;
        while (result.get() == null && System.currentTimeMillis() < deadline) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        return result.get();
    }

    @Test
    public void successAndErrorEnvelopes() throws Exception {
        String host = "http://127.0.0.1:" + server.getAddress().getPort() + "/";
        WordApi api = RetrofitProvider.Companion.getInstance(RuntimeEnvironment.getApplication())
                .getService(host, WordApi.class);
        AtomicReference<Thread> callThread = new AtomicReference<>();

        HttpResult<Word> ok = await(api.word(), callThread);
        assertTrue(ok.isSuccess());
        assertEquals("essay", ok.getData().text);
        assertNotEquals(Looper.getMainLooper().getThread(), callThread.get());

        HttpResult<Word> error = await(api.missing(), callThread);
        assertFalse(error.isSuccess());
        assertEquals("A000404", error.getCode());
        assertEquals("没有这个词", new HttpResultException(error).getMessage());
    }
}
