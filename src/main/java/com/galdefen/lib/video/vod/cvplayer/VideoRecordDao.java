package com.galdefen.lib.video.vod.cvplayer;

import com.galdefen.lib.video.vod.cvplayer.entity.ICVPlayId;
import com.galdefen.lib.video.vod.cvplayer.entity.ICVPlayRecord;

/**
 * Where the player reads and keeps the play record of each video. The record the player hands to
 * updatePlayRecord also implements {@link ICVPlayId}.
 */
public interface VideoRecordDao {
    ICVPlayRecord queryPlayRecord(ICVPlayId id);

    boolean updatePlayRecord(ICVPlayRecord playRecord);
}
