package com.galdefen.lib.video.vod.cvplayer.entity;

/**
 * How far one video was watched. Positions and duration are in milliseconds.
 */
public interface ICVPlayRecord {
    long getCurrentPosition();

    long getDuration();

    long getMaxWatchPosition();

    boolean isCompleted();
}
