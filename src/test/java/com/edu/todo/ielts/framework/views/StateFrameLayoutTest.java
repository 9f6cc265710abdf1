/*
 * Binds a state layout with one content view to a LiveViewData and checks which texts show as the
 * data moves through loading, loaded, loading again and empty.
 */
package com.edu.todo.ielts.framework.views;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.widget.TextView;

import com.edu.todo.ielts.framework.views.mvvm.LiveViewData;
import com.galdefen.writing.TestSupport;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Collections;

@RunWith(RobolectricTestRunner.class)
public class StateFrameLayoutTest extends TestSupport {

    @Test
    public void followsLiveViewDataThroughItsStates() {
        StateFrameLayout layout = new StateFrameLayout(app());
        TextView content = new TextView(layout.getContext());
        content.setText("content");
        layout.addView(content);
        LiveViewData<String> data = new LiveViewData<>();
        // The layout itself is the observer, registered with no lifecycle owner.
        data.observeForever(layout);

        data.setLoading();
        assertTrue(texts(layout).contains("加载中…"));

        data.setData("essay");
        assertEquals(Collections.singletonList("content"), texts(layout));

        // Once data has been shown, a later loading state keeps the content instead of covering
        // it.
        data.setLoading();
        assertEquals(Collections.singletonList("content"), texts(layout));

        data.setEmpty();
        assertTrue(texts(layout).contains("暂无数据"));
    }
}
