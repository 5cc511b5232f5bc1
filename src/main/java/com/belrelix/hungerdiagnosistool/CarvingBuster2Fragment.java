/*
 * Runs the second, timed stage of the craving exercise: a five-minute countdown during which
 * tapping four dots and turning two rotating circles raise a four-digit score, after which the
 * third stage is loaded. onCreateView wires the views and listeners, starts the CountDownTimer,
 * takes a screen wake lock and adds an ad banner. The tap and rotation listeners update shared
 * counters and the score, then call checkCounts. checkCounts pays one-time bonuses, hides finished
 * controls and ends the stage early once every target is met. onResume and onPause create and
 * release the background MediaPlayer, and the "sound" and "vibrate" flags come from the same
 * preferences file the other stages use.
 */
package com.belrelix.hungerdiagnosistool;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.AssetFileDescriptor;
import android.media.MediaPlayer;
import android.media.MediaPlayer.OnCompletionListener;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.PowerManager;
import android.os.PowerManager.WakeLock;
import android.os.Vibrator;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.belrelix.hungerdiagnosistool.customviews.RotationControl;
import com.mobsandgeeks.ui.TypefaceTextView;

import java.util.Random;

public class CarvingBuster2Fragment extends Fragment
{

    private TypefaceTextView score1, score2, score3, score4, minutes, seconds;
    private RotationControl greenCircle, blueCircle;
    private ImageView dot1, dot2, dot3, dot4;
    /**
     * Running total that every handler adds to. updateScore turns it into the four digit labels,
     * so the labels change only when updateScore runs.
     */
    private int score = 0;
    /**
     * Green-circle checkpoints, each set when the reported angle enters one band. A turn counts
     * only when all five are true at once, and then all five are cleared together.
     */
    private boolean gCircleCheckPoint1 = false, gCircleCheckPoint2 = false, gCircleCheckPoint3 = false, gCircleCheckPoint4 = false, gCircleCheckPoint5 = false;
    private boolean bCircleCheckPoint1 = false, bCircleCheckPoint2 = false, bCircleCheckPoint3 = false, bCircleCheckPoint4 = false, bCircleCheckPoint5 = false;
    private Random random = new Random();
    /**
     * Taps per dot; checkCounts compares each one against 100.
     */
    private int dot1count = 0, dot2count = 0, dot3count = 0, dot4count = 0;
    /**
     * Completed turns per circle; checkCounts compares each one against 20.
     */
    private int gCount = 0, bCount = 0;
    /**
     * Guard flags so that each dot bonus (100) and circle bonus (500) is added, and its control
     * hidden, only once, even though the counts can keep growing.
     */
    private boolean dot1added100 = false, dot2added100 = false, dot3added100 = false, dot4added100 = false, gCircleAdded500 = false, bCircleAdded500 = false;
    /**
     * Playlist for the background player. onCompletion walks it by the index mCompleted, so its
     * length sets how many times a track is started before the player is released.
     */
    int[] myMusic = new int[]{R.raw.upbeat, R.raw.upbeat, R.raw.upbeat, R.raw.upbeat};

    // Store the current music that should be playing in a variable
    private int mCompleted = 0;
    private MediaPlayer mp;
    private SharedPreferences prefs;
    private CountDownTimer timer;
    private AdView mAdView;
    private RelativeLayout layout;
    private WakeLock wl;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        View view = inflater.inflate(R.layout.fragment_carving_buster2, container, false);

        // Uses the same preferences file as the other stages; read here for the "sound" and
        // "vibrate" flags.
        prefs = getActivity().getSharedPreferences("hungerdiagnosistoool",
                Context.MODE_PRIVATE);

        loadViewsFromFragment(view);
        manageListeners();

        // Counts down 300000 ms (five minutes) in 1000 ms ticks and updates the minute and second
        // labels. The early-finish path in checkCounts cancels it before loading the next stage.
        timer = new CountDownTimer(300000, 1000)
        {

            public void onTick(long millisUntilFinished)
            {
                // The cast binds before the divisions, so this is "0" followed by whole minutes.
                // For example, 299000 ms gives 299 s, and 299/60 = 4, shown as "04"; one leading
                // zero is enough because the count starts at 5 minutes.
                minutes.setText("0"+(int) millisUntilFinished / 1000 / 60);
                // Seconds within the current minute, padded to two digits: 65000 ms gives 65 % 60
                // = 5, shown as "05".
                int secondsCounter = (int) millisUntilFinished / 1000 % 60;
                if(secondsCounter > 9)
                    seconds.setText(""+secondsCounter);
                else
                    seconds.setText("0"+secondsCounter);
            }

            public void onFinish()
            {
                // Change fragment to third
                if (getActivity() != null )
                {
                    // The getActivity() null check above means a timer that ends after the
                    // fragment is detached does nothing; otherwise the stage switch is posted to
                    // the UI thread as a Runnable.
                    getActivity().runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            ((MainActivity)getActivity()).loadFragment(MainActivity.FRAGMENT_CARVING_BUSTER3);
                        }
                    });
                }
            }
        };
        timer.start();


        PowerManager pm = (PowerManager) getActivity().getSystemService(Context.POWER_SERVICE);
        // The timeout matches the timer length; leaving the screen earlier releases it in
        // onDestroyView.
        wl = pm.newWakeLock(PowerManager.FULL_WAKE_LOCK, "CARVINGBUSTER");
        wl.acquire(300000);

        // Reset in case this fragment instance builds its view again.
        score = 0;

        //Add a banner
        mAdView = new AdView(getActivity());
        mAdView.setAdSize(AdSize.BANNER);
        mAdView.setAdUnitId("ca-app-pub-0000000000000000/0000000000");
        mAdView.setAdListener(new AdListener() {
            @Override
            public void onAdLoaded() {
                Log.d("Emergency_home", "onAdLoaded");
            }
        });
        // The banner goes into the container that loadViewsFromFragment finds, so that method must
        // run first or layout would still be null here.
        layout.addView(mAdView);

        // Create ad request.
        AdRequest adRequest = new AdRequest.Builder()
                .addTestDevice(AdRequest.DEVICE_ID_EMULATOR)
                .addTestDevice("ca-app-pub-0000000000000000/0000000000")
                .build();

        // Begin loading the banner.
        mAdView.loadAd(adRequest);

        return view;
    }

    private void loadViewsFromFragment(View view)
    {
        score1 = (TypefaceTextView) view.findViewById(R.id.score1);
        score2 = (TypefaceTextView) view.findViewById(R.id.score2);
        score3 = (TypefaceTextView) view.findViewById(R.id.score3);
        score4 = (TypefaceTextView) view.findViewById(R.id.score4);
        minutes = (TypefaceTextView) view.findViewById(R.id.minutes_bnt);
        seconds = (TypefaceTextView) view.findViewById(R.id.seconds_bnt);

        greenCircle = (RotationControl) view.findViewById(R.id.green_circle);
        blueCircle = (RotationControl) view.findViewById(R.id.blue_circle);

        dot1 = (ImageView) view.findViewById(R.id.dot1);
        dot2 = (ImageView) view.findViewById(R.id.dot2);
        dot3 = (ImageView) view.findViewById(R.id.dot3);
        dot4 = (ImageView) view.findViewById(R.id.dot4);

        //Add ad banner
        layout = (RelativeLayout) view.findViewById(R.id.adView_CarvingBuster2);

    }

    private void manageListeners()
    {
        // Each dot adds its own fixed amount per tap (dot1 3, dot2 1, dot3 2, dot4 4), refreshes
        // the display, then counts the tap toward its 100-tap bonus.
        dot1.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v)
            {
                score = score + 3;
                updateScore();
                dot1count++;
                checkCounts();
            }
        });

        dot2.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v)
            {
                score = score + 1;
                updateScore();
                dot2count++;
                checkCounts();
            }
        });

        dot3.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v)
            {
                score = score + 2;
                updateScore();
                dot3count++;
                checkCounts();
            }
        });

        dot4.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v)
            {
                score = score + 4;
                updateScore();
                dot4count++;
                checkCounts();
            }
        });

        // On the green circle, checkpoints 1 to 4 are set in bands near 355, 270, 180 and 90
        // degrees. Each is cleared only when the angle goes back above its band (or, for
        // checkpoint 1, below 1). That lets them survive a sweep through decreasing angles.
        greenCircle.setRotationListener(new RotationControl.RotationListener() {
            @Override
            public void onAngleChanged(int currentAngle)
            {
               if(currentAngle > 350 && currentAngle < 360)
                    gCircleCheckPoint1 = true;
                else if(currentAngle < 1)
                   gCircleCheckPoint1 = false;
                if(currentAngle > 262 && currentAngle < 278)
                    gCircleCheckPoint2 = true;
                else if(currentAngle > 279)
                    gCircleCheckPoint2 = false;
                if(currentAngle > 170 && currentAngle < 188)
                    gCircleCheckPoint3 = true;
                else if(currentAngle > 189)
                    gCircleCheckPoint3 = false;
                if(currentAngle > 83 && currentAngle < 99)
                    gCircleCheckPoint4 = true;
                else if(currentAngle > 100)
                    gCircleCheckPoint4 = false;
                // Unlike the others, this checkpoint is recomputed on every call. A turn therefore
                // completes only at the moment the angle is below 15 (or exactly 360) while the
                // other four are still set. Example: 355, 270, 180, 90, then 10 sets each band in
                // turn and completes one turn at 10.
                if(currentAngle < 15 || currentAngle == 360)
                    gCircleCheckPoint5 = true;
                else
                    gCircleCheckPoint5 = false;

                if(gCircleCheckPoint1 && gCircleCheckPoint2 && gCircleCheckPoint3 && gCircleCheckPoint4 && gCircleCheckPoint5)
                {
                    gCount++;
                    checkCounts();
                    // Clearing after checkCounts forces the next turn to pass through every band
                    // again.
                    gCircleCheckPoint1 = false;
                    gCircleCheckPoint2 = false;
                    gCircleCheckPoint3 = false;
                    gCircleCheckPoint4 = false;
                    gCircleCheckPoint5 = false;
                    // nextInt(4) returns 0 to 3, so each turn is worth 10 to 13 points.
                    score = score + (random.nextInt(4) + 10);
                    updateScore();
                }
            }
        });

        // The blue circle mirrors the green one in the opposite direction. Its bands near 5, 90,
        // 180 and 270 degrees are cleared only when the angle drops below them.
        blueCircle.setRotationListener(new RotationControl.RotationListener() {
            @Override
            public void onAngleChanged(int currentAngle)
            {
                if(currentAngle > 1 && currentAngle < 10)
                    bCircleCheckPoint1 = true;
                else if(currentAngle < 1)
                    bCircleCheckPoint1 = false;
                if(currentAngle > 82 && currentAngle < 98)
                    bCircleCheckPoint2 = true;
                else if(currentAngle < 82)
                    bCircleCheckPoint2 = false;
                if(currentAngle > 170 && currentAngle < 188)
                    bCircleCheckPoint3 = true;
                else if(currentAngle < 170)
                    bCircleCheckPoint3 = false;
                if(currentAngle > 263 && currentAngle < 280)
                    bCircleCheckPoint4 = true;
                else if(currentAngle < 263)
                    bCircleCheckPoint4 = false;
                // Checkpoint 5 is recomputed on every call and is true only above 345. A sweep
                // such as 5, 90, 180, 270, 350 completes one turn at 350.
                if(currentAngle > 345 || currentAngle == 360)
                    bCircleCheckPoint5 = true;
                else
                    bCircleCheckPoint5 = false;

                // Same sequence as the green circle (count, check, clear, reward), but counted in
                // bCount.
                if(bCircleCheckPoint1 && bCircleCheckPoint2 && bCircleCheckPoint3 && bCircleCheckPoint4 && bCircleCheckPoint5)
                {
                    bCount++;
                    checkCounts();
                    bCircleCheckPoint1 = false;
                    bCircleCheckPoint2 = false;
                    bCircleCheckPoint3 = false;
                    bCircleCheckPoint4 = false;
                    bCircleCheckPoint5 = false;
                    score = score + (random.nextInt(4) + 10);
                    updateScore();
                }
            }
        });
    }

    /**
     * Called after every tap and every completed turn. Each threshold block fires once because of
     * its added flag: it plays the pottery sound, hides the finished control so it gets no more
     * input, adds the bonus and vibrates. The counts keep their values, so the final check can
     * still see them.
     */
    private void checkCounts()
    {

        if(dot1count >= 100 && !dot1added100)
        {
            ((MainActivity)getActivity()).playPotterySound();
            dot1.setVisibility(View.GONE);
            score += 100;
            dot1added100 = true;
            vibrate();
        }
        if(dot2count >= 100 && !dot2added100)
        {
            ((MainActivity)getActivity()).playPotterySound();
            dot2.setVisibility(View.GONE);
            score += 100;
            dot2added100 = true;
            vibrate();
        }
        if(dot3count >= 100 && !dot3added100)
        {
            ((MainActivity)getActivity()).playPotterySound();
            dot3.setVisibility(View.GONE);
            score += 100;
            dot3added100 = true;
            vibrate();
        }
        if(dot4count >= 100 && !dot4added100)
        {
            ((MainActivity)getActivity()).playPotterySound();
            dot4.setVisibility(View.GONE);
            score += 100;
            dot4added100 = true;
            vibrate();
        }
        // A circle needs 20 completed turns for its 500-point bonus.
        if(gCount >= 20 && !gCircleAdded500)
        {
            ((MainActivity)getActivity()).playPotterySound();
            greenCircle.setVisibility(View.GONE);
            score += 500;
            gCircleAdded500 = true;
            vibrate();
        }
        if(bCount >= 20 && !bCircleAdded500)
        {
            ((MainActivity)getActivity()).playPotterySound();
            blueCircle.setVisibility(View.GONE);
            score += 500;
            bCircleAdded500 = true;
            vibrate();
        }

        // Once all six targets are met before time runs out, the timer is cancelled first so that
        // its onFinish cannot also load the third stage.
        if(dot1count >= 100 && dot2count >= 100 && dot3count >= 100 && dot4count >= 100 && gCount >= 20 && bCount >= 20)
        {
            //Change fragment to third
            timer.cancel();
            ((MainActivity)getActivity()).loadFragment(MainActivity.FRAGMENT_CARVING_BUSTER3);
        }
    }

    private void updateScore()
    {
        // Splits score into decimal digits for the four labels. For example, 1234 gives thousands
        // 1, hundreds 2, decenas 3 (the tens digit) and units 4.
        int thousands = score/1000;
        int hundreds = (score - (thousands*1000))/100;
        int decenas = (score - (thousands*1000) - (hundreds*100))/10;
        int units = (score - (thousands*1000) - (hundreds*100) - (decenas*10));

        // Four labels can hold at most 9999, so any score of 10000 or more is shown as all nines.
        if(score < 10000)
        {
            score1.setText("" + thousands);
            score2.setText("" + hundreds);
            score3.setText("" + decenas);
            score4.setText("" + units);
        }
        else if(score > 0)
        {
            score1.setText("9");
            score2.setText("9");
            score3.setText("9");
            score4.setText("9");
        }

    }

    @Override
    public void onResume()
    {
        super.onResume();


        // A new player is created on every resume, because onPause releases the previous one and
        // sets the field to null.
        mp = MediaPlayer.create(getActivity(), myMusic[0]);

        // If music is on, start playing it
        if (prefs.getBoolean("sound", false))
        {
            // The completion listener chains the playlist. Each finished track advances
            // mCompleted, resets the player and prepares the next raw resource on the same player.
            // After the last entry, the player is released and the field is cleared.
            mp.setOnCompletionListener(new OnCompletionListener()
            {
                public void onCompletion(MediaPlayer mp)
                {
                    mCompleted++;
                    mp.reset();
                    // mCompleted only moves forward. Once it reaches myMusic.length, the else
                    // branch releases the player instead of loading another track.
                    if (mCompleted < myMusic.length)
                    {
                        try
                        {
                            AssetFileDescriptor afd = getResources()
                                    .openRawResourceFd(
                                            myMusic[mCompleted]);
                            if (afd != null)
                            {
                                // Set up the next audio file to play
                                mp.setDataSource(afd.getFileDescriptor(),
                                        afd.getStartOffset(), afd.getLength());
                                afd.close();
                                mp.prepare();
                                mp.start();

                            }
                        }
                        catch (Exception e)
                        {
                            e.printStackTrace();
                        }
                    }
                    else
                    // If you've completed all the music, release the media
                    // player
                    {
                        mp.release();
                        // Clears the fragment's field, not the listener parameter, so onPause sees
                        // null and does not stop or release a player that is already released.
                        CarvingBuster2Fragment.this.mp = null;
                    }
                }

            });

            // 1 - log10(4), about 0.398, applied to both channels.
            final float volume = 1.0F - (float) (Math.log(4) / Math.log(10));
            mp.setVolume(volume, volume);
            mp.start();
        }
        else
            mp.stop();
    }

    @Override
    public void onPause()
    {
        super.onPause();

        // Release the media player
        if (mp != null)
        {
            // Frees the player whenever the fragment leaves the foreground; onResume builds a
            // fresh one.
            mp.stop();
            mp.release();
            mp = null;
        }

    }

    @Override
    public void onDestroyView()
    {
        super.onDestroyView();
        // isHeld matters because the 300000 ms timeout may already have released the lock by the
        // time the view is destroyed.
        if (wl.isHeld())
            wl.release();
    }

    private void vibrate()
    {
        // Vibrates for one second, only when the "vibrate" preference is on; it defaults to off.
        if(prefs.getBoolean("vibrate", false))
        {
            Vibrator v = (Vibrator) getActivity().getSystemService(Context.VIBRATOR_SERVICE);
            v.vibrate(1000);
        }
    }

}
