// Stands in for the Meiqia customer-service SDK's chat screen: a plain page naming the client, no chat service is reached.
package com.meiqia.meiqiasdk.activity;

import android.app.Activity;
import android.os.Bundle;
import android.view.Gravity;
import android.widget.TextView;

import java.util.Map;

public class MQConversationActivity extends Activity {
    public static final String CUSTOMIZED_ID = "customizedId";
    public static final String CLIENT_INFO = "clientInfo";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        TextView text = new TextView(this);
        text.setGravity(Gravity.CENTER);
        Object info = getIntent().getSerializableExtra(CLIENT_INFO);
        String name = info instanceof Map ? String.valueOf(((Map<?, ?>) info).get("name")) : "";
        text.setText("在线客服\n" + name + "\n客服暂不在线，请稍后再试");
        setContentView(text);
    }
}
