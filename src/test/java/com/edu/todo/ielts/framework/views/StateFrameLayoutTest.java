package com.edu.todo.ielts.framework.views;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.edu.todo.ielts.framework.views.mvvm.LiveViewData;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class StateFrameLayoutTest {

    /** The texts of the visible text views, buttons included. */
    private static List<String> shown(View view) {
        List<String> texts = new ArrayList<>();
        if (view.getVisibility() != View.VISIBLE) return texts;
        if (view instanceof TextView) texts.add(((TextView) view).getText().toString());
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) texts.addAll(shown(((ViewGroup) view).getChildAt(i)));
        }
        return texts;
    }

    private static Button button(View view) {
        if (view instanceof Button) return (Button) view;
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                Button b = button(((ViewGroup) view).getChildAt(i));
                if (b != null) return b;
            }
        }
        return null;
    }

    @Test
    public void followsLiveViewDataThroughItsStates() {
        StateFrameLayout layout = new StateFrameLayout(RuntimeEnvironment.getApplication());
        TextView content = new TextView(layout.getContext());
        content.setText("content");
        layout.addView(content);
        int[] reloads = {0};
        layout.setOnReloadListener(v -> reloads[0]++);
        LiveViewData<String> data = new LiveViewData<>();
        data.observeForever(layout);

        data.setLoading();
        assertTrue(shown(layout).contains("加载中…"));
        assertFalse(data.isLoadSuccess());

        data.setData("essay");
        assertEquals(Collections.singletonList("content"), shown(layout));
        assertTrue(data.isLoadSuccess());

        data.setLoading();
        assertEquals(Collections.singletonList("content"), shown(layout));

        data.setEmpty();
        assertTrue(shown(layout).contains("暂无数据"));

        data.setError("服务器错误");
        assertTrue(shown(layout).containsAll(List.of("服务器错误", "重新加载")));

        data.setNetError();
        assertTrue(shown(layout).contains("网络连接失败，请检查网络"));
        button(layout).performClick();
        assertEquals(1, reloads[0]);
    }
}
