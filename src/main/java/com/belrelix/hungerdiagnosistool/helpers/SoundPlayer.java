/*
 * A lazily created singleton that builds one SoundPool, loads five raw sound resources into it
 * once and plays them on request. The constructor picks the builder API on levels above
 * KITKAT_WATCH and the legacy two-stream constructor below that. It also asks the AudioManager for
 * speaker output. Setup or playback failures are printed and swallowed, so a failure leaves the
 * app silent rather than crashing. Callers only use getInstance() and the play methods.
 */
package com.belrelix.hungerdiagnosistool.helpers;

import android.content.Context;
import android.media.AudioAttributes;
import android.media.AudioManager;
import android.media.SoundPool;
import android.os.Build;

import com.belrelix.hungerdiagnosistool.HungerApplication;
import com.belrelix.hungerdiagnosistool.R;

/**
 * Helper which plays the different sounds needed on the app
 * 1. Sound when clicking a button
 * 2. Sound when receiving a coach message
 */
public class SoundPlayer {

    /**
     * Owns every loaded sample; each play call goes through it.
     */
    private SoundPool mSoundPool;
    private AudioManager mAudioManager;
    /**
     * The sample IDs returned by load; the play methods pass them back to mSoundPool.
     */
    private int computerClickID;
    private int potteryClickID;
    private int xyloClickID;
    private int notifID;
    private int musicID;
    /**
     * Created on the first getInstance call and reused afterwards.
     */
    private static SoundPlayer instance;
    /**
     * Runs once per process, through getInstance.
     */
    private SoundPlayer(){
        try{
        //Set up sound player
          if(Build.VERSION.SDK_INT > Build.VERSION_CODES.KITKAT_WATCH){//
                // New version
                AudioAttributes audioAttrib = new AudioAttributes.Builder()
                        .setUsage(AudioAttributes.USAGE_GAME)
                        .setContentType(AudioAttributes.CONTENT_TYPE_SONIFICATION)
                        .build();

                mSoundPool = new SoundPool.Builder()
                        .setAudioAttributes(audioAttrib)
                        .build();

            }else{
                // Old version
                mSoundPool = new SoundPool(2, AudioManager.STREAM_MUSIC, 0);

            }
            // Fetched from the application context, so it is not tied to any activity.
            mAudioManager = (AudioManager)HungerApplication.getContext().getSystemService(Context.AUDIO_SERVICE);

            //Set actual audios
            computerClickID = mSoundPool.load(HungerApplication.getContext(), R.raw.computer, 1);
            // load returns at once with a sample ID while decoding continues. A play call made
            // before decoding finishes may produce no sound.
            xyloClickID = mSoundPool.load(HungerApplication.getContext(), R.raw.xylo, 1);
            potteryClickID = mSoundPool.load(HungerApplication.getContext(), R.raw.pottery, 1);
           musicID = mSoundPool.load(HungerApplication.getContext(), R.raw.upbeat, 1);
            notifID = mSoundPool.load(HungerApplication.getContext(),R.raw.notif_sound,1);
           //Define speaker as primary output
           mAudioManager.setSpeakerphoneOn(true);

           //Load all sound efects

           mAudioManager.loadSoundEffects();


        } catch (Exception e) {
            // If any step above throws, the later IDs stay 0 and mSoundPool may still be null. The
            // play methods then catch the resulting exception themselves.
            e.printStackTrace();
        }
    }

    /**
     * Not synchronized. The lazy creation assumes calls come from a single thread, such as the UI
     * thread.
     */
    public static SoundPlayer getInstance(){

        if(instance == null){
            instance = new SoundPlayer();
        }

        return instance;
    }

    public void playClickSound() {
        try {
            // Left and right volume 0.99, priority 1, loop 0 (play once), rate 1f (normal speed).
            // The other play methods use the same settings.
            mSoundPool.play(computerClickID, 0.99f, 0.99f, 1, 0, 1f);
        } catch (Exception e){
            e.printStackTrace();
        }
    }

    public void playPotterySound() {
        try {
            mSoundPool.play(potteryClickID, 0.99f, 0.99f, 1, 0, 1f);
        } catch (Exception e){
            e.printStackTrace();
        }
    }

    public void playXyloSound() {
        try {
            mSoundPool.play(xyloClickID, 0.99f, 0.99f, 1, 0, 1f);
        } catch (Exception e){
            e.printStackTrace();
        }
    }

    public void playNotifSound() {
        try {
            mSoundPool.play(notifID, 0.99f, 0.99f, 1, 0, 1f);
        } catch (Exception e){
            e.printStackTrace();
        }
    }
}
