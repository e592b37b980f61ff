/*
 * Plays a short bundled sound through a one-stream SoundPool on the notification stream, scaled to
 * the notification volume. The constructor builds the pool and loads the sound, and playTheBeep
 * rebuilds the pool if destorySoundPool has released it. Nothing plays while isPlay is false.
 * getInstance never creates the instance, so it returns null until initializeInstance has run.
 */
package com.torsazo.wenwen.core.manager;

import android.content.Context;
import android.media.AudioManager;
import android.media.SoundPool;

import com.torsazo.cmww2.R;
import com.torsazo.wenwen.core.WenwenApplication;

public class SoundPoolManager {
    private boolean isPlay = true;
    private static SoundPoolManager instance ;
    //专门为快速响应而设立的音效播放
    private SoundPool soundPool;
    private int soundCount;
    private float volumnRatio;

    public SoundPoolManager(){
        initMediaPlay();
    }

    public static void initializeInstance(Context context){
        if (instance == null) {
            synchronized (AppInfoManager.class) {
                if (instance == null) {
                    instance = new SoundPoolManager();
                }
            }
        }
    }

    public void isPlay(boolean needPlay){
        this.isPlay = needPlay;
    }

    public static synchronized void destoryInstance() {
        if (instance != null) {
            instance = null;
        }
    }

    public static SoundPoolManager getInstance() {
        return instance;
    }

    public void playTheBeep(){
        if(isPlay) {
            if (soundPool == null) {
                initMediaPlay();
            }
            // Priority 1, loop 0 so it plays once, and normal rate 1.0, with the same volume on
            // left and right.
            soundPool.play(soundCount, volumnRatio, volumnRatio, 1, 0, 1.0F);
        }
    }

    public void  initMediaPlay(){
        if(soundPool==null){
            soundPool = new SoundPool(1, AudioManager.STREAM_NOTIFICATION,0);
            // soundCount is the sound ID from load; SoundPool loads asynchronously, so a play
            // right after loading may be silent.
            soundCount = soundPool.load(WenwenApplication.AppContext,R.raw.open,1);
            updateTheVolumn();
        }
    }

    public void destorySoundPool(){
        if(soundPool!=null){
            soundPool.release();
            soundPool = null;
        }
    }

    public void updateTheVolumn(){
        AudioManager audioManager = (AudioManager) WenwenApplication.AppContext.getSystemService(Context.AUDIO_SERVICE);
        float audioMaxVolumn = (float) audioManager.getStreamMaxVolume(AudioManager.STREAM_NOTIFICATION);
        float audioCurrentVolumn = (float) audioManager.getStreamVolume(AudioManager.STREAM_NOTIFICATION);
        // The volume is read only here, for example current 3 of max 7 gives about 0.43; call it
        // again to follow later volume changes.
        volumnRatio = audioCurrentVolumn / audioMaxVolumn;
    }
}
