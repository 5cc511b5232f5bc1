/*
 * Shows the app's home screen and routes the user from it to the sections hosted by MainActivity.
 * onCreate styles the window, binds the views and attaches click listeners. Unless the user has
 * changed settings, it also stores sound and vibrate as on. Each onResume reloads the profile
 * image and username from the shared "hungerdiagnosistoool" preferences, then animates the logo.
 * The navigation buttons play a click sound, but only when the "sound" preference is true. Each
 * then starts MainActivity with a "fragment" extra that names the section. The mute button stores
 * sound off in the same preferences that the other screens read.
 */
package com.belrelix.hungerdiagnosistool;

import android.animation.ObjectAnimator;
import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.media.ExifInterface;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.provider.Settings;
import android.support.v7.app.ActionBarActivity;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.Toast;

import com.google.android.vending.licensing.LicenseCheckerCallback;
import com.belrelix.hungerdiagnosistool.helpers.SoundPlayer;
import com.belrelix.hungerdiagnosistool.helpers.TooolsGeneralHelper;
import com.makeramen.RoundedImageView;
import com.mobsandgeeks.ui.TypefaceTextView;

import java.io.File;

public class WelcomeActivity extends ActionBarActivity {
    private ImageView logo, welcomeTo;
    private ImageButton thoughtJournal, myTracker, userGuide, letsGetStarted, settings, mute;
    private ImageView userImageView;
    private TypefaceTextView hi, name;



    private static final byte[] SALT = new byte[] {
            0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0,
            0, 0, 0, 0, 0, 0, 0, 0, 0
    };

    public static final String BASE64_PUBLIC_KEY = "YOUR_BASE64_PUBLIC_KEY";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // requestFeature must run before setContentView below; Android throws if a window feature
        // is requested after content has been added. The overlay lets the action bar float over
        // the layout.
        getWindow().requestFeature(Window.FEATURE_ACTION_BAR_OVERLAY);
        // Greater than KITKAT_WATCH means API 21 or later, where setStatusBarColor exists. The
        // color only takes effect with FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS set. Older devices
        // instead hide the status bar by going fullscreen.
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.KITKAT_WATCH)  {
            getWindow().setStatusBarColor(getResources().getColor(R.color.darker_green));
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
        } else {
            getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        }
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_welcome);
        loadViewsFromLayout();
        manageListeners();


        // Until "settingsModified" is true, every creation sets sound and vibrate back to true.
        // The mute button sets it too, so a mute stays until it is changed in settings.
        SharedPreferences settings = WelcomeActivity.this.getSharedPreferences("hungerdiagnosistoool", Activity.MODE_PRIVATE);
        // A missing key reads as false, so a first launch always takes the reset branch.
        boolean settingsModifedByUser = settings.getBoolean("settingsModified", false);
        if (!settingsModifedByUser) {
            // commit writes synchronously, so both values are on disk before the buttons can read
            // "sound".
            settings.edit().putBoolean("sound", true).commit();
            settings.edit().putBoolean("vibrate", true).commit();
        }


        //licensing

        String deviceId = Settings.Secure.getString(
                getContentResolver(), Settings.Secure.ANDROID_ID);



        doCheck();




    }

    private void doCheck() {
    }

    /**
     * Each of the three methods returns early while the activity is finishing. dontAllow and
     * applicationError show a long toast and close the activity. allow leaves the screen as it is.
     */
    private class MyLicenseCheckerCallback implements LicenseCheckerCallback {

        public void allow(int policyReason) {
            if (isFinishing()) {
                // Don't update UI if Activity is finishing.
                return;
            }
            // Should allow user access.

        }

        public void dontAllow(int policyReason) {
            if (isFinishing()) {
                // Don't update UI if Activity is finishing.
                return;
            }
            // Should not allow access.
            Toast.makeText(WelcomeActivity.this, "Weightless is not licensed. Please purchase it at Google Play!", Toast.LENGTH_LONG).show();
            finish();
        }

        public void applicationError(int errorCode) {
            if (isFinishing()) {
                // Don't update UI if Activity is finishing.
                return;
            }
            Toast.makeText(WelcomeActivity.this, "There is a problem with Weightless license. Please contact us!", Toast.LENGTH_LONG).show();

            finish();
        }
    }

    /**
     * Each cast must match the widget type declared in activity_welcome, or a ClassCastException
     * is thrown at startup. userImageView is cast to RoundedImageView but kept in an ImageView
     * field.
     */
    private void loadViewsFromLayout() {
        thoughtJournal = (ImageButton)findViewById(R.id.myjorunal_btn);
        myTracker = (ImageButton)findViewById(R.id.mytracker_btn);
        userGuide = (ImageButton)findViewById(R.id.howdoesitwork_btn);
        letsGetStarted = (ImageButton)findViewById(R.id.letsgetstarted_btn);
        settings = (ImageButton)findViewById(R.id.settings_btn);
        mute = (ImageButton)findViewById(R.id.mute_btn);
        logo = (ImageView) findViewById(R.id.weightless_app_logo);
        welcomeTo = (ImageView) findViewById(R.id.welcomeTo);
        userImageView = (RoundedImageView) findViewById(R.id.userImageView);
        hi = (TypefaceTextView)findViewById(R.id.hi);
        name = (TypefaceTextView)findViewById(R.id.name);
    }

    @Override
    public void onResume() {
        super.onResume();

        // Runs on every resume, so a changed image path or username from another screen shows when
        // the user returns here.
        loadDataFromSharedPrefs();

        // The logo starts at welcomeTo's vertical position. After 400 ms it slides up 12 dp over
        // one second. On a density-2 screen 12 dp is 24 px, so a start of 300 px ends at 276 px.
        logo.setY(welcomeTo.getY());
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                // The start Y is read when the delayed runnable fires, not when it is posted.
                ObjectAnimator inAnim = ObjectAnimator.ofFloat(logo, "y", logo.getY(), logo.getY()-TooolsGeneralHelper.convertDpToPixel(12, WelcomeActivity.this));
                inAnim.setDuration(1000);
                inAnim.start();
            }
        },400);
    }

    private void loadDataFromSharedPrefs() {

        SharedPreferences settings = WelcomeActivity.this.getSharedPreferences("hungerdiagnosistoool", Activity.MODE_PRIVATE);
        // A missing "image" key gives an empty path. The image view is shown only when the stored
        // path names an existing file.
        String selectedImagePath = settings.getString("image","");

        final File imgFile = new  File(selectedImagePath);
        if(imgFile.exists()){
            userImageView.setVisibility(View.VISIBLE);


            // post defers the decode to a later UI-thread message. By then the view normally has a
            // width and height, and the scaling below depends on them.
            userImageView.post(new Runnable() {
                public void run() {
                    Bitmap myBitmap = BitmapFactory.decodeFile(imgFile.getAbsolutePath());
                    ExifInterface exif;
                    try {
                        // Any failure reading EXIF is caught and printed, and the bitmap is then
                        // shown unrotated.
                        exif = new ExifInterface(imgFile.getPath());
                        // Mirrored or transposed values fall through to default and stay
                        // unrotated.
                        int orientation = exif.getAttributeInt(
                                ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL);
                        switch(orientation) {

                            // Rotation builds a new bitmap, and filtering is on. For 90 and 270
                            // degrees the dimensions swap: a 400x300 photo becomes 300x400.
                            case ExifInterface.ORIENTATION_ROTATE_90:
                                Matrix matrix90 = new Matrix();
                                matrix90.postRotate(90);
                                myBitmap = Bitmap.createBitmap(myBitmap, 0, 0, myBitmap.getWidth(), myBitmap.getHeight(), matrix90, true);
                                break;
                            case ExifInterface.ORIENTATION_ROTATE_180:
                                Matrix matrix180 = new Matrix();
                                matrix180.postRotate(180);
                                myBitmap = Bitmap.createBitmap(myBitmap, 0, 0, myBitmap.getWidth(), myBitmap.getHeight(), matrix180, true);
                                break;
                            case ExifInterface.ORIENTATION_ROTATE_270:
                                Matrix matrix270 = new Matrix();
                                matrix270.postRotate(270);
                                myBitmap = Bitmap.createBitmap(myBitmap, 0, 0, myBitmap.getWidth(), myBitmap.getHeight(), matrix270, true);
                                break;


                            default:
                                break;
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    try {
                        // Scales to exactly the view's size, so the aspect ratio is not kept. If
                        // decoding returned null or the view has zero size, the call throws. The
                        // exception is logged and the view keeps its previous content.
                        userImageView.setImageBitmap(Bitmap.createScaledBitmap(myBitmap, userImageView.getWidth(), userImageView.getHeight(), true));
                    }catch (Exception e) {
                        e.printStackTrace();
                        Log.d("welcome = ImageView ", "ImageView welcome =" + e);

                    }
                }
            });

        }
        else{

            userImageView.setVisibility(View.GONE);

        }

        // An empty or missing username hides both the greeting and the name, so "hi" never appears
        // alone.
        if (!settings.getString("username","").equals("")) {
            name.setText(settings.getString("username", ""));
            hi.setVisibility(View.VISIBLE);
            name.setVisibility(View.VISIBLE);
        } else {
            hi.setVisibility(View.GONE);
            name.setVisibility(View.GONE);
        }
    }

    /**
     * One Intent is shared by all five buttons. Each click overwrites the "fragment" extra before
     * startActivity, so a later click never carries an earlier choice.
     */
    private void manageListeners() {
        final Intent intent  = new Intent(this, MainActivity.class);

        thoughtJournal.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
               playClickSound();
                intent.putExtra("fragment", MainActivity.FRAGMENT_THOUGHT_JOURNAL);
                startActivity(intent);
            }
        });

        myTracker.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                playClickSound();
                // Passes the number 1 as the fragment extra, where the other buttons use
                // MainActivity constants.
                intent.putExtra("fragment", 1);
                startActivity(intent);
            }
        });

        userGuide.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                playClickSound();
                intent.putExtra("fragment", MainActivity.FRAGMENT_USER_GUIDE);
                startActivity(intent);
            }
        });

        letsGetStarted.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                playClickSound();
                intent.putExtra("fragment", MainActivity.FRAGMENT_LETS_START);
                startActivity(intent);
            }
        });

        settings.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                playClickSound();
                intent.putExtra("fragment", MainActivity.FRAGMENT_SETTINGS);
                startActivity(intent);
            }
        });

        mute.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                SharedPreferences settings = WelcomeActivity.this.getSharedPreferences("hungerdiagnosistoool", Activity.MODE_PRIVATE);
                // Both keys go in one commit. Setting "settingsModified" stops onCreate from
                // turning sound back on at the next launch.
                settings.edit().putBoolean("sound", false).putBoolean("settingsModified", true).commit();
                Toast.makeText(WelcomeActivity.this, "Sound muted, to unmute go to settings", Toast.LENGTH_LONG).show();
            }
        });


    }

    /**
     * The preference is read on every click, so a mute takes effect at once. A missing "sound" key
     * means silence, because the default here is false.
     */
    public void playClickSound(){
        SharedPreferences settings = WelcomeActivity.this.getSharedPreferences("hungerdiagnosistoool", Activity.MODE_PRIVATE);

        boolean sound = settings.getBoolean("sound", false);
        if (sound)
            SoundPlayer.getInstance().playClickSound();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

    }
}
