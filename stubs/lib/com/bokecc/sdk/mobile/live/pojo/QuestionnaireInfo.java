// Stands in for the CC (bokecc) live-video SDK's questionnaire data: a questionnaire the room publishes.
package com.bokecc.sdk.mobile.live.pojo;

public class QuestionnaireInfo {
    private final String id;
    private final String title;

    public QuestionnaireInfo(String id, String title) {
        this.id = id;
        this.title = title;
    }

    public String getId() {
        return id;
    }

    public String getTitle() {
        return title;
    }
}
