package com.galdefen.lib.video.vod.cvplayer.entity;

/**
 * Identifies one video, so play records can be kept per video.
 */
public interface ICVPlayId {
    String getPlayId();
}
