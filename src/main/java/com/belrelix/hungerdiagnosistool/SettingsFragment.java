/*
 * Settings screen fragment that lets the user edit a profile (name, age, picture), choose a weight
 * unit and a weigh-in interval, set a goal weight, a goal body fat and a reminder time, and toggle
 * sound and vibration. onCreateView binds the views, attaches the listeners, fills the form from
 * the "hungerdiagnosistoool" preferences and then applies any unsaved unit and interval choices
 * held on MainActivity, so the order of those calls matters. Goal weight and body fat are entered
 * on another fragment reached through the overlay buttons, and onResume copies the values saved
 * there back into the form. Save validates the form, converts the goal to kilograms, writes
 * everything to preferences and the tools database, and schedules a repeating AlarmManager
 * reminder. Profile pictures from the gallery or camera pass through a square crop, are stored in
 * app-private storage, and are reloaded in onResume and rotated by their EXIF orientation.
 */
package com.belrelix.hungerdiagnosistool;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.AlertDialog;
import android.app.PendingIntent;
import android.app.TimePickerDialog;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.graphics.Typeface;
import android.media.ExifInterface;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Vibrator;
import android.provider.MediaStore;
import android.support.v4.app.Fragment;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TimePicker;
import android.widget.Toast;

import com.belrelix.hungerdiagnosistool.helpers.TooolsSQLiteHelper;
import com.makeramen.RoundedImageView;
import com.material.widget.Switch;
import com.mobsandgeeks.ui.TypefaceTextView;
import com.soundcloud.android.crop.Crop;

import java.io.File;
import java.io.FileOutputStream;
import java.util.Calendar;

public class SettingsFragment extends Fragment {

    /**
     * Request codes: REQUEST_IMAGE_CAPTURE tags the camera intent and SELECT_PICTURE the gallery
     * chooser. onActivityResult dispatches on these and on the crop library's own request code.
     */
    public static final int REQUEST_IMAGE_CAPTURE = 2;
    public static final int SELECT_PICTURE = 1;
    /**
     * Host activity, cached in onCreateView. The listeners write unsaved choices to its
     * tempWeightMeas and tempWeeks fields, so those choices survive this fragment's view being
     * rebuilt.
     */
    private MainActivity act;

    private Switch soundSwitch;
    private Switch vibrateSwitch;

    private RoundedImageView userImageView;
    private ImageButton menu;
    private EditText nameEditText, ageEditText;
    private Button lbsButton, kilosButton, stoneButton;
    private TypefaceTextView goalweighTextView;
    private Button weeks1, weeks2, weeks3;
    private Button timeOverlay;
    private Button weightOverlay;
    private Button fatOverlay;
    private ImageButton saveButton, cancelButton;
    private ImageButton info;
    /**
     * Unit code 1 is pounds, 2 kilograms and 3 stone. Interval code 1, 2 or 3 gives a reminder
     * every 7, 14 or 28 days. selectedHeightMeasure is only read from and written to preferences
     * here.
     */
    private int selectedWeightMeasure = 1, selectedHeightMeasure = 1, selectedWeeks = 1;
    /**
     * initialUnitClick and initialWeeksClick let the first unit click and the first interval
     * click pass without writing to MainActivity, because those clicks come from loading saved
     * preferences, not from the user.
     */
    private boolean beginning = true , initialUnitClick = true, initialWeeksClick = true;
    private String selectedImagePath;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.fragment_settings, container, false);

        /**
         * Load Views from Layout
         */
        act = (MainActivity) getActivity();
        // The fragment object can outlive its view, so the first-click flags are reset each time a
        // view is built. loadDataFromSharedPrefs then uses them up with its own performClick
        // calls.
        initialUnitClick = true;
        initialWeeksClick = true;
        loadViewsFromLayout(view);

        /**
         * Managing Listeners
         */
        manageListeners();

        /**
         * Loading data from Shared Preferences
         */
        loadDataFromSharedPrefs();

        // Runs after the saved values are loaded, so a unit or interval picked earlier but not yet
        // saved (held on MainActivity, where -1 means none) overrides them.
        loadTemporalDataFromAct();

        // Added once per view here, not on every resume, so the watchers do not pile up.
        addTextWatchers();

        return view;
    }

    /**
     * Looks up each widget by id and gives the text fields and overlay buttons the light typeface
     * named by R.string.txtlight, loaded from the app's assets.
     */
    private void loadViewsFromLayout(View view) {

        userImageView = (RoundedImageView) view.findViewById(R.id.userImageView);
        menu = (ImageButton) view.findViewById(R.id.menu);

        nameEditText = (EditText) view.findViewById(R.id.name_edittext);
        nameEditText.setTypeface(Typeface.createFromAsset(getActivity().getAssets(), getResources().getString(R.string.txtlight)));

        ageEditText = (EditText) view.findViewById(R.id.age_edittext);
        ageEditText.setTypeface(Typeface.createFromAsset(getActivity().getAssets(), getResources().getString(R.string.txtlight)));

        timeOverlay = (Button) view.findViewById(R.id.time_overlay);
        weightOverlay = (Button) view.findViewById(R.id.weight_overlay);
        fatOverlay = (Button) view.findViewById(R.id.body_fat_overlay);
        info = (ImageButton) view.findViewById(R.id.info);

        fatOverlay.setTypeface(Typeface.createFromAsset(getActivity().getAssets(), getResources().getString(R.string.txtlight)));
        timeOverlay.setTypeface(Typeface.createFromAsset(getActivity().getAssets(), getResources().getString(R.string.txtlight)));
        weightOverlay.setTypeface(Typeface.createFromAsset(getActivity().getAssets(), getResources().getString(R.string.txtlight)));
        goalweighTextView = (TypefaceTextView) view.findViewById(R.id.goalweight_textview);

        lbsButton = (Button) view.findViewById(R.id.btn1);
        kilosButton = (Button) view.findViewById(R.id.btn2);
        stoneButton = (Button) view.findViewById(R.id.btn3);

        weeks1 = (Button) view.findViewById(R.id.weeks1);
        weeks2 = (Button) view.findViewById(R.id.weeks2);
        weeks3 = (Button) view.findViewById(R.id.weeks3);

        saveButton = (ImageButton) view.findViewById(R.id.save_btn);
        cancelButton = (ImageButton) view.findViewById(R.id.cancel_btn);

        soundSwitch = (Switch) view.findViewById(R.id.soundSwitch);
        vibrateSwitch = (Switch) view.findViewById(R.id.vibrateSwitch);

    }



    /**
     * The unit buttons and the interval buttons each act as a three-way segmented control. Every
     * click redraws all three backgrounds, so exactly one button shows the selected drawable.
     */
    private void manageListeners() {

        menu.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Index 0 opens a gallery chooser and any other index opens the camera, because
                // the dialog's "which" follows the order of this array.
                final CharSequence[] items = {"Pick from Gallery", "Take photo"};
                AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
                builder.setItems(items, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {

                        if (which == 0) {
                        /*
                         * Start Picture picker
                         */
                            Intent intent = new Intent();
                            intent.setType("image/*");
                            intent.setAction(Intent.ACTION_GET_CONTENT);
                            // Started through the activity rather than the fragment, with
                            // SELECT_PICTURE as the request code.
                            getActivity().startActivityForResult(Intent.createChooser(intent, "Select Picture"), SELECT_PICTURE);

                        } else {
                            Intent takePictureIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                            // resolveActivity returns null when no installed app handles image
                            // capture, and in that case nothing is started.
                            if (takePictureIntent.resolveActivity(getActivity().getPackageManager()) != null) {
                                startActivityForResult(takePictureIntent, REQUEST_IMAGE_CAPTURE);
                            }
                        }
                    }
                });
                AlertDialog dialog = builder.create();
                dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                dialog.show();
            }
        });

        lbsButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                setBackground(lbsButton, R.drawable.left_scale_selected);
                setBackground(kilosButton, R.drawable.central_scale);
                setBackground(stoneButton, R.drawable.right_scale);

                goalweighTextView.setText("LBs");
                selectedWeightMeasure = 1;

                // The first click after a view is built comes from loading preferences, so it is
                // not passed to MainActivity. Later clicks record the choice there, and
                // loadTemporalDataFromAct restores it when the view is rebuilt.
                if(!initialUnitClick) {
                    act.tempWeightMeas = selectedWeightMeasure;
                }else{
                    initialUnitClick= false;
                }
            }
        });

        kilosButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                setBackground(lbsButton, R.drawable.left_scale);
                setBackground(kilosButton, R.drawable.central_scale_selected);
                setBackground(stoneButton, R.drawable.right_scale);

                goalweighTextView.setText("KILOS");
                selectedWeightMeasure = 2;

                if(!initialUnitClick) {
                    act.tempWeightMeas = selectedWeightMeasure;
                }else{
                    initialUnitClick = false;
                }
            }
        });

        stoneButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                setBackground(lbsButton, R.drawable.left_scale);
                setBackground(kilosButton, R.drawable.central_scale);
                setBackground(stoneButton, R.drawable.right_scale_selected);

                goalweighTextView.setText("STONE");
                selectedWeightMeasure = 3;

                if(!initialUnitClick) {
                    act.tempWeightMeas = selectedWeightMeasure;
                }else{
                    initialUnitClick = false;
                }
            }
        });

        weeks1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                setBackground(weeks1, R.drawable.left_scale_selected);
                setBackground(weeks2, R.drawable.central_scale);
                setBackground(weeks3, R.drawable.right_scale);

                selectedWeeks = 1;

                // Same first-click rule as the unit buttons, using the separate initialWeeksClick
                // flag.
                if(!initialWeeksClick) {
                    act.tempWeeks = selectedWeeks;
                }else{
                    initialWeeksClick= false;
                }

            }
        });

        weeks2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                setBackground(weeks1, R.drawable.left_scale);
                setBackground(weeks2, R.drawable.central_scale_selected);
                setBackground(weeks3, R.drawable.right_scale);

                selectedWeeks = 2;

                if(!initialWeeksClick) {
                    act.tempWeeks = selectedWeeks;
                }else{
                    initialWeeksClick= false;
                }
            }
        });

        weeks3.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                setBackground(weeks1, R.drawable.left_scale);
                setBackground(weeks2, R.drawable.central_scale);
                setBackground(weeks3, R.drawable.right_scale_selected);

                selectedWeeks = 3;

                if(!initialWeeksClick) {
                    act.tempWeeks = selectedWeeks;
                }else{
                    initialWeeksClick= false;
                }
            }
        });

        timeOverlay.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // The picker opens at the current time, in 24-hour mode.
                Calendar mcurrentTime = Calendar.getInstance();
                int hour = mcurrentTime.get(Calendar.HOUR_OF_DAY);
                int minute = mcurrentTime.get(Calendar.MINUTE);
                TimePickerDialog mTimePicker;
                mTimePicker = new TimePickerDialog(getActivity(), new TimePickerDialog.OnTimeSetListener() {
                    @Override
                    public void onTimeSet(TimePicker timePicker, int selectedHour, int selectedMinute) {

                        // Both parts are zero-padded to two digits, which gives fixed "HH:MM"
                        // text: hour 7 and minute 5 become "07:05".
                        // setUpRemindersForWeightAndFatTracking relies on this format, reading
                        // characters 0-1 as the hour and 3-4 as the minute.
                        if (selectedMinute < 10) {
                            if (selectedHour < 10) {
                                timeOverlay.setText("0" + selectedHour + ":" + "0" + selectedMinute);
                            } else {
                                timeOverlay.setText(selectedHour + ":" + "0" + selectedMinute);
                            }
                        } else {
                            if (selectedHour < 10) {
                                timeOverlay.setText("0" + selectedHour + ":" + selectedMinute);
                            } else {
                                timeOverlay.setText(selectedHour + ":" + selectedMinute);
                            }
                        }
                    }
                }, hour, minute, true);//Yes 24 hour time
                mTimePicker.setTitle("Select Time");
                mTimePicker.show();

            }
        });


        weightOverlay.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // commit writes synchronously, so the flag is stored before the fragment switch.
                // The flag marks that the input screen was opened for weight (true) rather than
                // body fat, and the current unit is handed over through measureTempValue.
                SharedPreferences prefs = getActivity().getSharedPreferences("hungerdiagnosistoool", MainActivity.MODE_PRIVATE);
                prefs.edit().putBoolean("tempComeFromWeigthBTN", true ).commit();

                ((MainActivity) getActivity()).measureTempValue = selectedWeightMeasure;

                startIntentToInputScreen(true);
            }
        });

        fatOverlay.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                SharedPreferences prefs = getActivity().getSharedPreferences("hungerdiagnosistoool", MainActivity.MODE_PRIVATE);
                // Same as the weight overlay, but the flag is set to false to mark body fat.
                prefs.edit().putBoolean("tempComeFromWeigthBTN", false ).commit();

                ((MainActivity) getActivity()).measureTempValue = selectedWeightMeasure;

                startIntentToInputScreen(false);
            }
        });

        info.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                ((MainActivity) getActivity()).showDialogForWeightTracker();
            }
        });

        saveButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // The goal weight must be present because it is parsed below, and the time because
                // the reminder setup parses it.
                if (weightOverlay.getText() != null && weightOverlay.length() > 0 &&
                        timeOverlay.getText() != null && timeOverlay.getText().length() > 0) {

                    // Vibration feedback is given only once the goal weight and time checks pass.
                    vibrate();

                    SharedPreferences prefs = getActivity().getSharedPreferences("hungerdiagnosistoool", MainActivity.MODE_PRIVATE);

                    // The body fat goal must be filled in unless the body fat tracker is disabled.
                    // Otherwise the else branch shows a toast and nothing is saved.
                    if (prefs.getBoolean("bodyfattrackerdisabled", false)
                            || fatOverlay.getText()!=null && fatOverlay.getText().length()>0){


                    SharedPreferences.Editor editor = prefs.edit();
                    // Only the day of the month is stored as the tracker start, not the full date.
                    int day = Calendar.getInstance().get(Calendar.DAY_OF_MONTH);

                    editor.putBoolean("weighttrackerenabled", true);
                    editor.putString("username", nameEditText.getText().toString());
                    editor.putString("userage", ageEditText.getText().toString());
                    editor.putInt("userWeightMeasure", selectedWeightMeasure);
                    // The stored fat goal is the overlay text as shown, which onResume sets to
                    // "DISABLED" when the fat tracker is off.
                    editor.putString("userfatgoal", fatOverlay.getText().toString());
                    editor.putInt("userHeightMeasure", selectedHeightMeasure);
                    editor.putInt("userSelectedWeeks", selectedWeeks);
                    editor.putString("userWeightInTime", timeOverlay.getText().toString());
                    editor.putInt("weightTrackerStart", day);
                    editor.putBoolean("sound", soundSwitch.isChecked());
                    Log.d("soundSwitch.isChecked()", "soundSwitch.isChecked()" + prefs.getBoolean("sound", true));
                    editor.putBoolean("vibrate", vibrateSwitch.isChecked());

                    editor.putBoolean("settingsModified", true);

                    float convertedWeight = 0;
                    // Commas are replaced so that input with a decimal comma can be parsed,
                    // because Float.parseFloat accepts only a dot; text that is still not numeric
                    // makes the parse throw.
                    String weight = weightOverlay.getText().toString().replaceAll(",", ".");
                    // Converts the entered goal to kilograms, the unit in which it is stored.
                    // Pounds are multiplied by KGSINONELB, kilos are kept as entered, and stone is
                    // split as described below. An unknown unit code leaves the value at 0.
                    switch (selectedWeightMeasure) {
                        case 1:
                            float rule = Float.parseFloat(weight.replaceAll(",", "."));
                            convertedWeight = rule * ((HungerApplication) (act.getApplication())).KGSINONELB;
                            break;
                        case 2:
                            convertedWeight = Float.parseFloat(weight.replaceAll(",", "."));
                            break;
                        case 3:
                            // Stone input is read as "stones.pounds", not as a decimal. "11.4"
                            // gives stones = 11 and lbs = 4, so 11 * KGSINONESTONE + 4 *
                            // KGSINONELB. "11.10" gives lbs = 10, and "11" with no separator gives
                            // lbs = 0.
                            float weightStonesLbs = Float.parseFloat(weight.replaceAll(",", "."));
                            String libs = weight.contains(".") ? weight.substring(weight.indexOf(".") + 1, weight.length()) : "0";

                            int stones = (int) weightStonesLbs;
                            // The text after the dot must be an integer. For "11." the float parse
                            // gives 11, but the pound part is empty and Integer.parseInt throws.
                            int lbs = Integer.parseInt(libs);

                            convertedWeight = (stones * ((HungerApplication) (act.getApplication())).KGSINONESTONE) + (lbs * ((HungerApplication) (act.getApplication())).KGSINONELB);
                            break;

                        default:
                            break;
                    }
                    // Stored as a string; loadDataFromSharedPrefs parses it back and converts it
                    // to the chosen unit for display.
                    editor.putString("userweightgoal", "" + convertedWeight);

                        // Tells the tools database which weight unit is now in use.
                        TooolsSQLiteHelper.instance().updateWeightsMeasure(selectedWeightMeasure);


                    editor.apply();
                    editor.commit();


                    // Depends on the time text being present, which the check at the top
                    // guarantees, and on its "HH:MM" format.
                    setUpRemindersForWeightAndFatTracking();

                    // Reloads the form from the values just written, so the goal is shown again in
                    // the display format produced by loadDataFromSharedPrefs.
                    loadDataFromSharedPrefs();

                    Toast.makeText(getActivity(), "Saved!", Toast.LENGTH_LONG).show();


                    ((MainActivity)getActivity()).loadFragment(MainActivity.FRAGMENT_LETS_START);
                    }else{
                        Toast.makeText(getActivity(), "You should enter a value for Goal Fat Body " +
                                "% or disable it!", Toast.LENGTH_LONG).show();                    }
                } else {
                    Toast.makeText(getActivity(), "You should enter a value for Goal " +
                            "Weight to track your evolution!", Toast.LENGTH_LONG).show();
                }
            }
        });

        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                vibrate();


                // Discards edits by reloading the stored values. The first-click flags are already
                // used up by then, so the reload's performClick calls also overwrite
                // MainActivity's temporary unit and interval with the saved ones.
                loadDataFromSharedPrefs();
            }
        });
    }

    /**
     * Method to Load data from Shared pref apply previous values if exists
     */
    private void loadDataFromSharedPrefs() {

        SharedPreferences prefs = getActivity().getSharedPreferences("hungerdiagnosistoool", MainActivity.MODE_PRIVATE);

        if(prefs.getBoolean("sound", false)) {
            soundSwitch.setChecked(true);
        }else{
            soundSwitch.setChecked(false);
        }
        if(prefs.getBoolean("vibrate", false)){
            vibrateSwitch.setChecked(true);
        }else{
            vibrateSwitch.setChecked(false);
        }

        nameEditText.setText(prefs.getString("username", ""));
        ageEditText.setText(prefs.getString("userage", ""));
        // Defaults when nothing has been saved: stone, height code 2 and the 28-day interval.
        selectedWeightMeasure = prefs.getInt("userWeightMeasure", 3);
        selectedHeightMeasure = prefs.getInt("userHeightMeasure", 2);
        selectedWeeks = prefs.getInt("userSelectedWeeks", 3);

        // The stored goal is in kilograms and is shown in the selected unit, in the form save
        // parses back: pounds and kilos with two decimals, stones as "stones.pounds" of the goal
        // rounded to whole pounds. String.format uses the default locale and may print a comma,
        // which is why every parse of this value replaces commas first. A missing or empty value
        // fails to parse and leaves the field blank.
        try {
            float goalKgs = Float.parseFloat(prefs.getString("userweightgoal", "").replaceAll(",",".")); //weightgoal in KGS
            // Example: a goal that rounds to 158 pounds is shown in stone as 158 / 14 = 11 and 158
            // % 14 = 4, giving "11.4". Save reads that back as 11 stones and 4 pounds.
            int goalLbs = Math.round(goalKgs / ((HungerApplication) (act.getApplication())).KGSINONELB);
            weightOverlay.setText(selectedWeightMeasure == 3 ? goalLbs / 14 + "." + goalLbs % 14 : String.format("%.2f",
                    selectedWeightMeasure == 1 ? goalKgs / ((HungerApplication) (act.getApplication())).KGSINONELB : goalKgs));

        }catch(NumberFormatException e){
            e.printStackTrace();
            weightOverlay.setText("");
        }

        fatOverlay.setText(prefs.getString("userfatgoal", ""));
        timeOverlay.setText(prefs.getString("userWeightInTime", ""));

        // Clicking the buttons, rather than setting the fields directly, reuses the listeners to
        // redraw the selection and set the unit label. A stored code outside 1-3 clicks nothing
        // and leaves the matching first-click flag unused.
        switch (selectedWeeks) {
            case 1:
                weeks1.performClick();
                break;
            case 2:
                weeks2.performClick();
                break;
            case 3:
                weeks3.performClick();
                break;

        }

        // Units are clicked after the interval, and each group uses up its own first-click flag.
        switch (selectedWeightMeasure) {
            case 1:
                lbsButton.performClick(); //Will also set goalweigthText
                break;
            case 2:
                kilosButton.performClick();
                break;
            case 3:
                stoneButton.performClick();
                break;
        }
    }

    private void loadTemporalDataFromAct() {


        // These clicks come after loadDataFromSharedPrefs has used up the first-click flags, so
        // they also write the same value back to MainActivity.
        if(act.tempWeeks != -1){
            switch (act.tempWeeks) {
                case 1:
                    weeks1.performClick();
                    break;
                case 2:
                    weeks2.performClick();
                    break;
                case 3:
                    weeks3.performClick();
                    break;

            }
        }

        if(act.tempWeightMeas != -1) {
            switch (act.tempWeightMeas) {
                case 1:
                    lbsButton.performClick(); //Will also set goalweigthText
                    break;
                case 2:
                    kilosButton.performClick();
                    break;
                case 3:
                    stoneButton.performClick();
                    break;
            }
        }
    }


    private void addTextWatchers() {

        nameEditText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // A trailing newline from the Enter key moves focus to the age field and is
                // removed. The setText call runs this watcher again, but the text no longer ends
                // in a newline, so it stops there.
                if (s.length() > 0 && s.subSequence(s.length() - 1, s.length()).toString().equalsIgnoreCase("\n")) {
                    ageEditText.requestFocus();
                    nameEditText.setText(s.subSequence(0, s.length() - 1));
                }
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });

        ageEditText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Enter in the age field hides the soft keyboard, but the newline itself stays in
                // the text.
                if (s.length() > 0 && s.subSequence(s.length() - 1, s.length()).toString().equalsIgnoreCase("\n")) {

                    InputMethodManager in = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
                    in.hideSoftInputFromWindow(ageEditText.getApplicationWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
                }
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });

    }

    /**
     * Shows the matching press-to-save hint on MainActivity unless the user has turned it off
     * (both hints default to shown), then switches to the tracker input fragment where the value
     * is entered.
     */
    private void startIntentToInputScreen(boolean isWeight) {

        SharedPreferences prefs = getActivity().getSharedPreferences("hungerdiagnosistoool", MainActivity.MODE_PRIVATE);

        if (isWeight) {
            if (prefs.getBoolean("showPressToSavePopup", true)) {
                ((MainActivity) getActivity()).dialogPressToSave.setVisibility(View.VISIBLE);
            }
        } else {
            if (prefs.getBoolean("showPressToSavePopupFat", true)) {
                ((MainActivity) getActivity()).dialogPressToSaveFat.setVisibility(View.VISIBLE);
            }
        }
        ((MainActivity) getActivity()).loadFragment(MainActivity.FRAGMENT_MY_TRACKER_2);
    }

    private void setBackground(View view, int resID) {

        // View.setBackground exists from API 16 onward; older versions use the deprecated
        // setBackgroundDrawable with the same drawable.
        if(Build.VERSION.SDK_INT > Build.VERSION_CODES.ICE_CREAM_SANDWICH_MR1) {
            view.setBackground(getResources().getDrawable(resID));
        }else{
            view.setBackgroundDrawable(getResources().getDrawable(resID));
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        final MainActivity activity = (MainActivity) getActivity();
        SharedPreferences prefs = getActivity().getSharedPreferences("hungerdiagnosistoool", MainActivity.MODE_PRIVATE);


        // Runs on every resume, after onCreateView, so values entered on the tracker input
        // fragment replace the loaded ones. The fat field shows "DISABLED" or the saved integer
        // progress measure.
        if (prefs.getBoolean("bodyfattrackerdisabled", false)) {
            fatOverlay.setText("DISABLED");
        }else if(prefs.getBoolean("bodyFatProgressSaved", false)){
            fatOverlay.setText("" + prefs.getInt("bodyFatProgressMeasure", 0));
        }

        // A measure saved on the input screen replaces the goal weight text loaded from
        // preferences.
        if(prefs.getBoolean("ruleMeasureSaved", false)){

            try{
                String ruleMeasure = prefs.getString("ruleMeasure", "").replaceAll(",",".");
                // For stones, ruleMeasure is "stones.pounds" (a comma is accepted too). Both parts
                // are parsed as integers and rejoined, so "11.04" is shown as "11.4"; pounds and
                // kilos are shown as stored. A value with no separator throws and is caught,
                // leaving the field unchanged.
                int stones = Integer.parseInt(ruleMeasure.substring(0, ruleMeasure.indexOf(".")));
                int lbs = Integer.parseInt(ruleMeasure.substring(ruleMeasure.indexOf(".") + 1, ruleMeasure.length()));
                weightOverlay.setText(selectedWeightMeasure == 3 ? stones + "." + lbs : ruleMeasure);

            }catch (Exception e){
                e.printStackTrace();
            }
        }

        // The stored path is the private image directory plus "/profile.jpg", as written in
        // onActivityResult.
        selectedImagePath = prefs.getString("image", "");

        File imgFile = new File(selectedImagePath);
        if(imgFile.exists()){

            // Posted so that it runs later on the UI thread, when the image view's width and
            // height used for scaling are expected to be set.
            userImageView.post(new Runnable() {
                @Override
                public void run() {

                    Bitmap myBitmap = BitmapFactory.decodeFile(imgFile.getAbsolutePath());

                    try {
                        ExifInterface ei = new ExifInterface(imgFile.getPath());

                        // Rotates the bitmap by 90, 180 or 270 degrees to match the EXIF
                        // orientation tag. Any other value leaves it as decoded, and a failure to
                        // read the tag is only logged.
                        int orientation = ei.getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL);

                        switch (orientation) {
                            case ExifInterface.ORIENTATION_ROTATE_90:
                                Matrix matrix = new Matrix();
                                matrix.postRotate(90);
                                myBitmap = Bitmap.createBitmap(myBitmap, 0, 0, myBitmap.getWidth(), myBitmap.getHeight(), matrix, true);

                                break;

                            case ExifInterface.ORIENTATION_ROTATE_180:
                                Matrix matrix1 = new Matrix();
                                matrix1.postRotate(180);

                                myBitmap = Bitmap.createBitmap(myBitmap, 0, 0, myBitmap.getWidth(), myBitmap.getHeight(), matrix1, true);
                                break;

                            case ExifInterface.ORIENTATION_ROTATE_270:
                                Matrix matrix2 = new Matrix();
                                matrix2.postRotate(270);
                                myBitmap = Bitmap.createBitmap(myBitmap, 0, 0, myBitmap.getWidth(), myBitmap.getHeight(), matrix2, true);

                        }
                    }catch (Exception e){
                        e.printStackTrace();
                    }

                    // Scaled to the view's current size, so the picture fills the rounded view
                    // whatever its source dimensions.
                    userImageView.setImageBitmap(Bitmap.createScaledBitmap(myBitmap, userImageView.getWidth(), userImageView.getHeight(), true));
                }
            });
        }
    }



    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Cancelled or failed results are only logged.
        if (resultCode == Activity.RESULT_OK) {
            // A gallery pick is sent to a square crop written to "cropped" in the app's files
            // directory. The crop result arrives later with Crop.REQUEST_CROP.
            if (requestCode == SELECT_PICTURE) {

                Uri selectedImageUri = data.getData();
                Uri outputUri = Uri.fromFile(new File(getActivity().getFilesDir(), "cropped"));
                new Crop(selectedImageUri).output(outputUri).asSquare().start(getActivity());

            } else if (requestCode == Crop.REQUEST_CROP) {

                try {
                    // The crop output is decoded for immediate display. A failure here is only
                    // logged, and the picture is still saved below.
                    Bitmap bitmap = MediaStore.Images.Media.getBitmap(getActivity().getContentResolver(), Crop.getOutput(data));
                    userImageView.setImageBitmap(Bitmap.createScaledBitmap(bitmap, userImageView.getWidth(), userImageView.getHeight(), true));

                } catch (Exception e) {
                    e.printStackTrace();
                }

                SharedPreferences prefs = getActivity().getSharedPreferences("hungerdiagnosistoool", MainActivity.MODE_PRIVATE);
                // The cropped file is decoded again and copied to private storage.
                // saveToInternalSorage returns the directory, so "/profile.jpg" is appended to
                // form the path that onResume loads.
                prefs.edit().putString("image", saveToInternalSorage(BitmapFactory.decodeFile(Crop.getOutput(data).getPath())) + "/profile.jpg").commit();
            } else {
                // Any other successful request, such as REQUEST_IMAGE_CAPTURE, is handled like a
                // gallery pick: its data URI goes to the square crop.
                Uri selectedImageUri = data.getData();
                Uri outputUri = Uri.fromFile(new File(getActivity().getFilesDir(), "cropped"));
                new Crop(selectedImageUri).output(outputUri).asSquare().start(getActivity());
            }
        } else {
            Log.e("NOT OK", "NOT OK");
        }
    }

    /**
     * Writes the bitmap as PNG at quality 100 to profile.jpg in the app-private "imageDir"
     * directory, replacing any earlier picture. It returns the directory path, not the file path.
     */
    private String saveToInternalSorage(Bitmap bitmapImage) {

        ContextWrapper cw = new ContextWrapper(getActivity().getApplicationContext());

        File directory = cw.getDir("imageDir", Context.MODE_PRIVATE);

        File mypath = new File(directory, "profile.jpg");

        FileOutputStream fos = null;
        try {

            fos = new FileOutputStream(mypath);

            bitmapImage.compress(Bitmap.CompressFormat.PNG, 100, fos);

        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            // Closed here so that a failed compress does not leave the stream open.
            try {
                if (fos != null)
                    fos.close();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return directory.getAbsolutePath();
    }

    /**
     * Resolves a content URI to a file path through the MediaStore DATA column. It falls back to
     * the URI's own path when the query gives no cursor and returns null for a null URI.
     */
    public String getPath(Uri uri) {

        if (uri == null) {
            return null;
        }
        String[] projection = {MediaStore.MediaColumns.DATA};
        Cursor cursor = getActivity().managedQuery(uri, projection, null, null, null);
        if (cursor != null) {
            int column_index = cursor
                    .getColumnIndexOrThrow(MediaStore.MediaColumns.DATA);
            // Only the first row is read.
            cursor.moveToFirst();
            return cursor.getString(column_index);
        } else
            return uri.getPath();
    }

    /**
     * Schedules NotifyService4 with request code 0 and no flags. An equal intent yields a matching
     * PendingIntent, so setRepeating replaces the earlier alarm instead of adding a second one.
     */
    private void setUpRemindersForWeightAndFatTracking(){

        Intent myIntent = new Intent(getActivity(), NotifyService4.class);

        AlarmManager alarmManager = (AlarmManager) getActivity().getSystemService(Context.ALARM_SERVICE);
        PendingIntent pendingIntent = PendingIntent.getService(getActivity(), 0, myIntent, 0);
        Calendar calendar = Calendar.getInstance();
        // The trigger is today's date at the chosen hour and minute, with seconds set to zero. The
        // text must be in "HH:MM" form, otherwise the substring or parse throws.
        calendar.set(Calendar.HOUR_OF_DAY, Integer.parseInt(timeOverlay.getText().toString().substring(0, 2)));
        calendar.set(Calendar.MINUTE, Integer.parseInt(timeOverlay.getText().toString().substring(3, 5)));
        calendar.set(Calendar.SECOND, 0);

        if(selectedWeeks == 1){
            // Intervals are in milliseconds: 604,800,000 is 7 days (7 × 24 × 3,600,000) and
            // 1,209,600,000 is 14 days. An interval code outside 1-3 schedules nothing.
            alarmManager.setRepeating(AlarmManager.RTC_WAKEUP, calendar.getTimeInMillis(), 604_800_000, pendingIntent);
        }else if(selectedWeeks == 2) {
            alarmManager.setRepeating(AlarmManager.RTC_WAKEUP, calendar.getTimeInMillis(), 1_209_600_000, pendingIntent);
        }else if(selectedWeeks == 3){
            // 28 days
            alarmManager.setRepeating(AlarmManager.RTC_WAKEUP, calendar.getTimeInMillis(), 2_419_200_000L, pendingIntent);
        }

    }

    /**
     * Vibrates for 500 ms only when the stored vibrate preference is on, so a change to the switch
     * takes effect only after saving.
     */
    private void vibrate() {
        SharedPreferences prefs = getActivity().getSharedPreferences("hungerdiagnosistoool", MainActivity.MODE_PRIVATE);

        if (prefs.getBoolean("vibrate", false)) {
            Vibrator v = (Vibrator) getActivity().getSystemService(Context.VIBRATOR_SERVICE);
            v.vibrate(500);
        }
    }
}
