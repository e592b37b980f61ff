package com.torsazo.wenwen.core.manager;

import android.content.Context;
import android.media.AudioManager;
import android.media.MediaPlayer;

import com.torsazo.streaming.util.LogUtil;
import com.torsazo.wenwen.core.WenwenApplication;
import com.torsazo.wenwen.core.entity.MediaPlayerParam;
import com.torsazo.wenwen.ui.music.CurrentMusicItem;
import com.torsazo.wenwen.ui.music.HomeMusicBarComponent;

import java.io.IOException;

/**
 * Plays one music answer item at a time from its res_url. Every status change goes through
 * CurrentMusicItem.refreshStatus, which fires events 20001 (answer lists) and 20002 (music bar).
 */
public class MediaPlayerManager {
    private static final String TAG = "MediaPlayerManager";

    private static MediaPlayerManager mediaPlayerManager = null;

    private MediaPlayer mediaPlayer = null;

    /**
     * Never null; it starts stopped with no item.
     */
    private CurrentMusicItem currentMusicItem = new CurrentMusicItem();

    private HomeMusicBarComponent currentHomeMusicBarComponent = null;

    public static synchronized void initializeInstance(Context context) {
        if (mediaPlayerManager == null) {
            LogUtil.i(TAG, "initialize media player manager");
            mediaPlayerManager = new MediaPlayerManager();
        }
    }

    /**
     * Releases the player without firing a status event.
     */
    public static synchronized void destoryInstance() {
        if (mediaPlayerManager != null) {
            LogUtil.i(TAG, "destory media player manager");
            mediaPlayerManager.releasePlayer();
            mediaPlayerManager.currentHomeMusicBarComponent = null;
            mediaPlayerManager = null;
        }
    }

    public static MediaPlayerManager getInstance() {
        if (mediaPlayerManager == null) {
            initializeInstance(WenwenApplication.AppContext);
        }
        return mediaPlayerManager;
    }

    public CurrentMusicItem getCurrentMusicItem() {
        return currentMusicItem;
    }

    public HomeMusicBarComponent getCurrentHomeMusicBarComponent() {
        return currentHomeMusicBarComponent;
    }

    public void setCurrentHomeMusicBarComponent(HomeMusicBarComponent homeMusicBarComponent) {
        this.currentHomeMusicBarComponent = homeMusicBarComponent;
    }

    /**
     * Another item (a different query or position) stops the current one, with a stopped event
     * for it, and starts loading the new one. The same item toggles: playing pauses, paused
     * resumes, stopped or failed plays again, and a click while loading is ignored.
     */
    public void onMediaPlayerActionButtonClick(MediaPlayerParam param) {
        if (currentMusicItem.needRefresh(param.item)) {
            releasePlayer();
            if (currentMusicItem.getStatus() != CurrentMusicItem.STATUS_STOPPED) {
                currentMusicItem.refreshStatus(CurrentMusicItem.STATUS_STOPPED);
            }
            currentMusicItem.refresh(param.item);
            play();
            return;
        }

        switch (currentMusicItem.getStatus()) {
            case CurrentMusicItem.STATUS_PLAYING:
                mediaPlayer.pause();
                currentMusicItem.refreshStatus(CurrentMusicItem.STATUS_PAUSED);
                break;
            case CurrentMusicItem.STATUS_PAUSED:
                mediaPlayer.start();
                currentMusicItem.refreshStatus(CurrentMusicItem.STATUS_PLAYING);
                break;
            case CurrentMusicItem.STATUS_LOADING:
                break;
            case CurrentMusicItem.STATUS_STOPPED:
            case CurrentMusicItem.STATUS_ERROR:
            default:
                play();
                break;
        }
    }

    /**
     * Stops and releases the player; the item stays as the current one, with status stopped.
     */
    public void stop() {
        releasePlayer();
        currentMusicItem.refreshStatus(CurrentMusicItem.STATUS_STOPPED);
    }

    /**
     * Loads the current item's res_url asynchronously; playback starts once it is prepared.
     */
    private void play() {
        String url = currentMusicItem.getMusicItem().answerItem.res_url;
        LogUtil.d(TAG, "play: " + url);
        if (mediaPlayer == null) {
            initMediaPlayer();
        }
        try {
            mediaPlayer.reset();
            mediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
            mediaPlayer.setDataSource(url);
            // Loading is announced before prepareAsync, so a quick prepared callback is not
            // overwritten by it.
            currentMusicItem.refreshStatus(CurrentMusicItem.STATUS_LOADING);
            mediaPlayer.prepareAsync();
        } catch (IllegalArgumentException e) {
            onPlayError(e);
        } catch (IllegalStateException e) {
            onPlayError(e);
        } catch (IOException e) {
            onPlayError(e);
        }
    }

    private void onPlayError(Exception e) {
        LogUtil.e(TAG, e.getMessage(), e);
        currentMusicItem.refreshStatus(CurrentMusicItem.STATUS_ERROR);
    }

    private void initMediaPlayer() {
        final MediaPlayer player = new MediaPlayer();
        player.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
            @Override
            public void onPrepared(MediaPlayer mp) {
                // A callback from a player released in the meantime is ignored.
                if (mp != mediaPlayer) {
                    return;
                }
                mp.start();
                currentMusicItem.refreshStatus(CurrentMusicItem.STATUS_PLAYING);
            }
        });
        player.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer mp) {
                if (mp != mediaPlayer) {
                    return;
                }
                currentMusicItem.refreshStatus(CurrentMusicItem.STATUS_STOPPED);
            }
        });
        player.setOnErrorListener(new MediaPlayer.OnErrorListener() {
            @Override
            public boolean onError(MediaPlayer mp, int what, int extra) {
                LogUtil.w(TAG, "media player error: " + what + "," + extra);
                if (mp == mediaPlayer) {
                    currentMusicItem.refreshStatus(CurrentMusicItem.STATUS_ERROR);
                }
                // Handled here, so the completion listener is not called as well.
                return true;
            }
        });
        mediaPlayer = player;
    }

    private void releasePlayer() {
        if (mediaPlayer != null) {
            mediaPlayer.release();
            mediaPlayer = null;
        }
    }
}
