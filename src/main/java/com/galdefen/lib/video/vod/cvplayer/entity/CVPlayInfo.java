package com.galdefen.lib.video.vod.cvplayer.entity;

/**
 * One entry of the play list: title shown on the player, id of the video and its url.
 */
public class CVPlayInfo implements ICVPlayId {
    private final String title;
    private final String id;
    private final String url;

    public CVPlayInfo(String title, String id, String url) {
        this.title = title;
        this.id = id;
        this.url = url;
    }

    public String getTitle() {
        return title;
    }

    public String getId() {
        return id;
    }

    public String getUrl() {
        return url;
    }

    @Override
    public String getPlayId() {
        return id;
    }
}
