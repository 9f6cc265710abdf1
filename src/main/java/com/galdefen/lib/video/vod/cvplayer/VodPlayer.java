/*
 * Drives ExoPlayer over a list of CVPlayInfo entries and reports to one AbstractPlayerView.
 * play(index) reads the entry's record through VideoRecordDao, starts at resumePosition, and
 * restarts a main-thread loop that feeds onProgress and raises maxWatchPosition. saveRecord turns
 * the current position, duration, furthest position and completed flag into a PlayRecord for the
 * dao. The Player.Listener callbacks pass state, errors and video size on to the view. The
 * expected order is Builder.build, setVideoView, setPlayerList, then play, with destroy at the
 * end, after which the ExoPlayer is released and must not be used.
 */
package com.galdefen.lib.video.vod.cvplayer;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import androidx.annotation.NonNull;
import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleEventObserver;
import androidx.lifecycle.LifecycleOwner;

import com.galdefen.lib.video.vod.cvplayer.entity.CVPlayInfo;
import com.galdefen.lib.video.vod.cvplayer.entity.ICVPlayId;
import com.galdefen.lib.video.vod.cvplayer.entity.ICVPlayRecord;
import com.galdefen.lib.video.vod.cvplayer.playerview.AbstractPlayerView;
import com.google.android.exoplayer2.C;
import com.google.android.exoplayer2.ExoPlayer;
import com.google.android.exoplayer2.MediaItem;
import com.google.android.exoplayer2.PlaybackException;
import com.google.android.exoplayer2.Player;
import com.google.android.exoplayer2.ext.okhttp.OkHttpDataSourceFactory;
import com.google.android.exoplayer2.source.DefaultMediaSourceFactory;
import com.google.android.exoplayer2.upstream.DataSource;
import com.google.android.exoplayer2.upstream.DefaultDataSource;
import com.google.android.exoplayer2.video.VideoSize;

import java.util.ArrayList;
import java.util.List;

import okhttp3.OkHttpClient;

/**
 * Plays a list of recorded videos on ExoPlayer into an {@link AbstractPlayerView}. Each video starts
 * where its play record left it (from the start once it was completed); the record is written back
 * when playback pauses, completes, switches video or the player is destroyed. If built with a
 * LifecycleOwner context, playback pauses with it and goes on when it resumes.
 */
public class VodPlayer implements Player.Listener {
    /**
     * Period of the progress loop in milliseconds.
     */
    private static final long PROGRESS_INTERVAL = 500;

    private final ExoPlayer exoPlayer;
    private final VideoRecordDao videoRecordDao;
    /**
     * Bound to the main looper so progressTask touches the view and the player on the main thread.
     */
    private final Handler handler = new Handler(Looper.getMainLooper());
    private final List<CVPlayInfo> playList = new ArrayList<>();
    private LifecycleOwner lifecycleOwner;
    private AbstractPlayerView playerView;
    /**
     * Position in playList of the current video; -1 until the first play. saveRecord and play
     * check it against the list size.
     */
    private int index = -1;
    /**
     * Furthest position reached in the current video, in ms. It is reset to the start position in
     * play and only grows afterwards.
     */
    private long maxWatchPosition;
    /**
     * Set when playback reaches STATE_ENDED and cleared by play and resume. While set, saveRecord
     * stores the duration as the position, and play and destroy skip saving because the end record
     * was already written.
     */
    private boolean completed;
    private boolean resumeOnStart;

    /**
     * Reposts itself every PROGRESS_INTERVAL. Only removeCallbacks in play, which restarts it, and
     * in destroy stop it.
     */
    private final Runnable progressTask = new Runnable() {
        @Override
        public void run() {
            updateProgress();
            handler.postDelayed(this, PROGRESS_INTERVAL);
        }
    };

    private final LifecycleEventObserver lifecycleObserver = new LifecycleEventObserver() {
        @Override
        public void onStateChanged(@NonNull LifecycleOwner owner, @NonNull Lifecycle.Event event) {
            // Remembers whether the player was playing before the pause, so on return only a video
            // that was playing restarts. One the user had paused stays paused.
            if (event == Lifecycle.Event.ON_PAUSE) {
                resumeOnStart = exoPlayer.getPlayWhenReady();
                pause();
            } else if (event == Lifecycle.Event.ON_RESUME && resumeOnStart) {
                resumeOnStart = false;
                resume();
            }
        }
    };

    private VodPlayer(Builder builder) {
        // Network reads go through OkHttp when a client was given. Wrapping the chosen factory in
        // DefaultDataSource.Factory keeps file, asset and content URIs working while http(s) uses
        // the upstream.
        DataSource.Factory upstream = builder.okHttpClient != null
                ? new OkHttpDataSourceFactory(builder.okHttpClient, null)
                : new DefaultDataSource.Factory(builder.context);
        exoPlayer = new ExoPlayer.Builder(builder.context)
                .setMediaSourceFactory(new DefaultMediaSourceFactory(new DefaultDataSource.Factory(builder.context, upstream)))
                .build();
        exoPlayer.addListener(this);
        videoRecordDao = builder.videoRecordDao;
        // Pausing and resuming with the lifecycle only happens when the context itself is a
        // LifecycleOwner, such as a ComponentActivity. It is not looked up through wrappers.
        if (builder.context instanceof LifecycleOwner) {
            lifecycleOwner = (LifecycleOwner) builder.context;
            lifecycleOwner.getLifecycle().addObserver(lifecycleObserver);
        }
    }

    /**
     * The view must not be null. Its surface receives the video, and it gets this player back so
     * its buttons can call togglePlay, resume and seekTo.
     */
    public void setVideoView(AbstractPlayerView view) {
        playerView = view;
        exoPlayer.setVideoSurfaceView(view.getSurfaceView());
        view.attachPlayer(this);
    }

    /**
     * Replaces the entries but leaves index and the current video alone. Later play and saveRecord
     * calls check index against the new size.
     */
    public void setPlayerList(List<CVPlayInfo> list) {
        playList.clear();
        playList.addAll(list);
    }

    public void play(int index) {
        if (index < 0 || index >= playList.size()) {
            return;
        }
        // Saves the video being left, unless it ended and its record was already written. The
        // range check covers an index that a shorter list from setPlayerList left pointing past
        // the end.
        if (this.index >= 0 && this.index < playList.size() && !completed) {
            saveRecord();
        }
        this.index = index;
        CVPlayInfo info = playList.get(index);
        // CVPlayInfo serves as the ICVPlayId of the lookup. Without a dao every video starts at 0.
        long start = resumePosition(videoRecordDao == null ? null : videoRecordDao.queryPlayRecord(info));
        // A resumed video counts as watched up to where it restarts.
        maxWatchPosition = start;
        completed = false;
        exoPlayer.setMediaItem(MediaItem.fromUri(info.getUrl()), start);
        exoPlayer.prepare();
        exoPlayer.play();
        if (playerView != null) {
            playerView.onShowTitle(info.getTitle());
        }
        // Removing before posting keeps a single loop running when play is called again.
        handler.removeCallbacks(progressTask);
        handler.post(progressTask);
    }

    /**
     * Where a video starts: from the start if it has no record, was completed or was watched to its
     * end; otherwise where it was left.
     */
    static long resumePosition(ICVPlayRecord record) {
        // For example, position 30000 of duration 60000 resumes at 30000; position 60000 of 60000
        // starts at 0. A duration of 0 (unknown) skips the end check, so 30000 still resumes at
        // 30000.
        if (record == null || record.isCompleted()) {
            return 0;
        }
        long position = record.getCurrentPosition();
        if (position <= 0 || (record.getDuration() > 0 && position >= record.getDuration())) {
            return 0;
        }
        return position;
    }

    public void pause() {
        // Only pauses and saves while playing, so a second pause, such as the button followed by
        // ON_PAUSE, writes no second record.
        if (exoPlayer.getPlayWhenReady()) {
            exoPlayer.pause();
            saveRecord();
        }
    }

    public void resume() {
        // After the end, seeking to 0 replays. In STATE_IDLE, as after an error, the player is
        // prepared again, which is what the retry tap on the error message relies on.
        if (exoPlayer.getPlaybackState() == Player.STATE_ENDED) {
            exoPlayer.seekTo(0);
        } else if (exoPlayer.getPlaybackState() == Player.STATE_IDLE) {
            exoPlayer.prepare();
        }
        // Cleared so the next saveRecord writes a live position instead of the duration.
        completed = false;
        exoPlayer.play();
    }

    /**
     * Play or pause, as the play button does.
     */
    public void togglePlay() {
        // A player in STATE_ENDED still has playWhenReady true, so that case resumes, which means
        // replaying, rather than pausing.
        if (exoPlayer.getPlayWhenReady() && exoPlayer.getPlaybackState() != Player.STATE_ENDED) {
            pause();
        } else {
            resume();
        }
    }

    /**
     * Refreshes the view at once instead of waiting for the next tick. The target position also
     * counts toward maxWatchPosition.
     */
    public void seekTo(long position) {
        exoPlayer.seekTo(position);
        updateProgress();
    }

    public void destroy() {
        // Saves before release, while the player still reports its position. Clearing playerView
        // stops any further calls into the view.
        handler.removeCallbacks(progressTask);
        if (lifecycleOwner != null) {
            lifecycleOwner.getLifecycle().removeObserver(lifecycleObserver);
        }
        if (!completed) {
            saveRecord();
        }
        exoPlayer.removeListener(this);
        exoPlayer.release();
        playerView = null;
    }

    private long duration() {
        long duration = exoPlayer.getDuration();
        // ExoPlayer reports C.TIME_UNSET until the duration is known; 0 stands for unknown in the
        // view and the record.
        return duration == C.TIME_UNSET ? 0 : duration;
    }

    private void updateProgress() {
        long position = exoPlayer.getCurrentPosition();
        // Sampled every PROGRESS_INTERVAL, on seeks and on saves.
        maxWatchPosition = Math.max(maxWatchPosition, position);
        if (playerView != null) {
            playerView.onProgress(position, duration(), exoPlayer.getBufferedPercentage());
        }
    }

    private void saveRecord() {
        // Does nothing without a dao or a current video.
        if (videoRecordDao == null || index < 0 || index >= playList.size()) {
            return;
        }
        long duration = duration();
        // A completed video is stored as watched to its end, e.g. duration 600000 gives position
        // and maxWatchPosition 600000.
        long position = completed ? duration : exoPlayer.getCurrentPosition();
        maxWatchPosition = Math.max(maxWatchPosition, position);
        // PlayRecord carries the entry's play id, so the dao can read which video the record is
        // for.
        videoRecordDao.updatePlayRecord(new PlayRecord(playList.get(index).getPlayId(), position, duration, maxWatchPosition, completed));
    }

    @Override
    public void onPlaybackStateChanged(int playbackState) {
        if (playbackState == Player.STATE_ENDED) {
            // completed is set before updateProgress and saveRecord so the record written here has
            // position equal to duration and isCompleted true.
            completed = true;
            updateProgress();
            saveRecord();
        }
        if (playerView != null) {
            playerView.onPlayStateChange(playbackState, exoPlayer.getPlayWhenReady());
        }
    }

    @Override
    public void onPlayWhenReadyChanged(boolean playWhenReady, int reason) {
        if (playerView != null) {
            playerView.onPlayStateChange(exoPlayer.getPlaybackState(), playWhenReady);
        }
    }

    @Override
    public void onPlayerError(@NonNull PlaybackException error) {
        if (playerView != null) {
            // The message carries ExoPlayer's error code name and invites a tap, which
            // AbstractPlayerView turns into resume.
            playerView.onError("播放出错（" + error.getErrorCodeName() + "），点击重试");
        }
    }

    @Override
    public void onVideoSizeChanged(@NonNull VideoSize videoSize) {
        if (playerView != null) {
            playerView.onVideoSizeChange(videoSize.width, videoSize.height);
        }
    }

    /**
     * An immutable snapshot passed to the dao, implementing both the record and the id interface.
     */
    private static final class PlayRecord implements ICVPlayRecord, ICVPlayId {
        private final String playId;
        private final long currentPosition;
        private final long duration;
        private final long maxWatchPosition;
        private final boolean completed;

        PlayRecord(String playId, long currentPosition, long duration, long maxWatchPosition, boolean completed) {
            this.playId = playId;
            this.currentPosition = currentPosition;
            this.duration = duration;
            this.maxWatchPosition = maxWatchPosition;
            this.completed = completed;
        }

        @Override
        public String getPlayId() {
            return playId;
        }

        @Override
        public long getCurrentPosition() {
            return currentPosition;
        }

        @Override
        public long getDuration() {
            return duration;
        }

        @Override
        public long getMaxWatchPosition() {
            return maxWatchPosition;
        }

        @Override
        public boolean isCompleted() {
            return completed;
        }
    }

    /**
     * The context is required and is used for ExoPlayer and the data sources. The OkHttp client
     * and the dao are optional.
     */
    public static class Builder {
        private final Context context;
        private OkHttpClient okHttpClient;
        private VideoRecordDao videoRecordDao;

        public Builder(Context context) {
            this.context = context;
        }

        public Builder setOkHttpClient(OkHttpClient okHttpClient) {
            this.okHttpClient = okHttpClient;
            return this;
        }

        public Builder setVideoRecordDao(VideoRecordDao videoRecordDao) {
            this.videoRecordDao = videoRecordDao;
            return this;
        }

        public VodPlayer build() {
            return new VodPlayer(this);
        }
    }
}
