/*
 * A bound service that loops an alarm sound on the alarm stream and restores the volume
 * afterwards. Clients bind, get the instance through MyBinder, then call playSound and later
 * stopSound. playSound runs only while allowPlay is true and clears it at once, so repeated calls
 * do nothing. stopSound resets the player, puts back the alarm volume saved in onCreate and sets
 * allowPlay again.
 */
package com.synemex.alarmservice;

import android.app.Service;
import android.content.Intent;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Binder;
import android.os.IBinder;
import android.util.Log;
import android.widget.Toast;

import java.io.IOException;
import java.util.concurrent.atomic.AtomicBoolean;

public class SoundService extends Service {
    private static final String TAG = "SoundService";
    private MediaPlayer mp;
    /**
     * Alarm stream volume read in onCreate, before playSound raises it to the maximum; stopSound
     * restores it.
     */
    private int userVolume;
    private AudioManager mAudioManager;
    private IBinder mBinder = new MyBinder();
    /**
     * Gate for playSound: true means a new sound may start.
     */
    private AtomicBoolean allowPlay = new AtomicBoolean(true);
    public SoundService() {

    }

    @Override
    public void onCreate() {
        super.onCreate();
        mp = new MediaPlayer();
        mAudioManager = (AudioManager) getSystemService(AUDIO_SERVICE);
        userVolume = mAudioManager.getStreamVolume(AudioManager.STREAM_ALARM);
        // The player made above is released before it is replaced.
        mp.release();
        mp = new MediaPlayer();
    }

    @Override
    public IBinder onBind(Intent intent) {
        return mBinder;
    }

    @Override
    public void onRebind(Intent intent) {
        super.onRebind(intent);
    }

    @Override
    public boolean onUnbind(Intent intent) {
        // Returning true asks the system to call onRebind when clients bind again after all have
        // unbound.
        return true;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if(mp != null){
            mp.release();
        }
    }

    public synchronized void playSound(String soundURI) {
        if(allowPlay.get()) {
            // Cleared before the attempt, so even a failed play blocks further calls until
            // stopSound.
            setAllowPlay(false);
            final Uri ringtoneUri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_RINGTONE);
            Uri alarmSound;
            try {
                // A null soundURI makes Uri.parse throw, which lands in the catch and selects the
                // default ringtone.
                alarmSound = Uri.parse(soundURI);
                if (alarmSound == null) {
                    alarmSound = ringtoneUri;
                }
            } catch (Exception e) {
                // Fall back to the default ringtone when the given sound cannot be parsed
                alarmSound = ringtoneUri;
            }
            try {
                if (mp == null) {
                    Log.e(TAG, "mp == null" + hashCode());
                } else {
                    if (!mp.isPlaying()) {
                        Log.e(TAG, "playsound"+hashCode());

                        // setDataSource needs an idle player, which is why stopSound calls reset
                        // after stop.
                        mp.setDataSource(this, alarmSound);
                        mp.setAudioStreamType(AudioManager.STREAM_ALARM);
                        mp.setLooping(true);
                        mp.prepare();
                        mp.start();
                    }
                }
            } catch (IOException | SecurityException | IllegalArgumentException | IllegalStateException e) {
                Toast.makeText(this, "Your alarm sound was unavailable.", Toast.LENGTH_LONG)
                        .show();
            }
            // Runs even when starting failed, so the alarm stream stays at maximum until
            // stopSound.
            mAudioManager.setStreamVolume(AudioManager.STREAM_ALARM,
                    mAudioManager.getStreamMaxVolume(AudioManager.STREAM_ALARM),
                    AudioManager.FLAG_PLAY_SOUND);
        }
    }
    public void setAllowPlay(boolean allowPlay){
        this.allowPlay.set(allowPlay);
    }
    public void stopSound() {
        if (mAudioManager != null) {
            mAudioManager.setStreamVolume(AudioManager.STREAM_ALARM, userVolume, AudioManager.FLAG_PLAY_SOUND);
            if(mp != null) {
                mp.stop();
                mp.reset();
            }
            setAllowPlay(true);
        }
    }

    public class MyBinder extends Binder {
        public SoundService getService(){
            return SoundService.this;
        }
    }
}
