/*
 * Edits and applies the schedule for daily tip notifications. It shows a start and a cease time as
 * "HH:MM" text, picked with 24-hour TimePickerDialogs, plus enable, sound and vibrate switches.
 * All of these are reloaded from the shared "hungerdiagnosistoool" preferences on every resume.
 * Save turns both times into minutes past midnight and refuses unless cease is later than start.
 * It then stores everything and either enables BootReceiver and sets daily alarms, or cancels the
 * tip services' alarms and disables BootReceiver. The fragment must be hosted by MainActivity,
 * which its click handlers cast to for the click sound.
 */
package com.belrelix.hungerdiagnosistool;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.app.TimePickerDialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Vibrator;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.TimePicker;
import android.widget.Toast;

import com.material.widget.Switch;
import com.mobsandgeeks.ui.TypefaceTextView;

import java.util.Calendar;

public class WellnessCoachFragment extends Fragment {
    private TypefaceTextView startFrom, ceaseAfter;
    private Switch enable, sound, vibrate;
    private ImageButton saveButton, cancelButton;

    /**
     * These request codes, together with each intent's service class and action, identify the
     * alarms. Scheduling and cancelling must use the same values for cancel to match.
     */
    private int FIRST_PENDING_INTENT_REQ_CODE = 1;
    private int SECOND_PENDING_INTENT_REQ_CODE = 2;
    private int THIRD_PENDING_INTENT_REQ_CODE = 3;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        View v = inflater.inflate(R.layout.fragment_wellness_coach, container, false);
        loadViewsFromFragment(v);
        manageListeners();
        return v;
    }


    @Override
    public void onResume() {
        super.onResume();
        // Loading here rather than in onCreateView means that unsaved edits are replaced by the
        // stored values whenever the fragment resumes.
        loadFromSharedPrefs();
    }

    private void loadViewsFromFragment(View v) {
        startFrom = (TypefaceTextView) v.findViewById(R.id.startFrom);
        ceaseAfter = (TypefaceTextView) v.findViewById(R.id.ceaseAfter);
        enable = (Switch) v.findViewById(R.id.enableSwitch);
        sound = (Switch) v.findViewById(R.id.soundSwitch);
        vibrate = (Switch) v.findViewById(R.id.vibrateSwitch);
        saveButton = (ImageButton) v.findViewById(R.id.save_btn);
        cancelButton = (ImageButton) v.findViewById(R.id.cancel_btn);
    }

    private void manageListeners() {
        startFrom.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ((MainActivity)getActivity()).playClickSound();
                // The picker opens at the current time of day, not at the time already shown.
                Calendar mcurrentTime = Calendar.getInstance();
                int hour = mcurrentTime.get(Calendar.HOUR_OF_DAY);
                int minute = mcurrentTime.get(Calendar.MINUTE);
                TimePickerDialog mTimePicker;
                mTimePicker = new TimePickerDialog(getActivity(), new TimePickerDialog.OnTimeSetListener() {
                    public void onTimeSet(TimePicker timePicker, int selectedHour, int selectedMinute) {
                        // Zero-padding keeps the text exactly five characters, "HH:MM", which the
                        // fixed substring parsing on save depends on. For example, 7 and 5 become
                        // "07:05", and 14 and 30 become "14:30".
                        if (selectedMinute < 10){
                            if (selectedHour < 10) {
                                startFrom.setText("0" + selectedHour + ":0" + selectedMinute);
                            } else {
                                startFrom.setText(selectedHour + ":0" + selectedMinute);

                            }
                        } else {
                            if (selectedHour < 10) {
                                startFrom.setText("0" + selectedHour + ":" + selectedMinute);
                            } else {
                                startFrom.setText(selectedHour + ":" + selectedMinute);

                            }
                        }

                    }
                }, hour, minute, true);//Yes 24 hour time
                mTimePicker.setTitle("Select Time");
                mTimePicker.show();

            }
        });

        // Same picker and padding as the start time, writing to the cease field.
        ceaseAfter.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ((MainActivity)getActivity()).playClickSound();
                Calendar mcurrentTime = Calendar.getInstance();
                int hour = mcurrentTime.get(Calendar.HOUR_OF_DAY);
                int minute = mcurrentTime.get(Calendar.MINUTE);
                TimePickerDialog mTimePicker;
                mTimePicker = new TimePickerDialog(getActivity(), new TimePickerDialog.OnTimeSetListener() {
                    public void onTimeSet(TimePicker timePicker, int selectedHour, int selectedMinute) {
                        if (selectedMinute < 10){
                            if (selectedHour < 10) {
                                ceaseAfter.setText("0" + selectedHour + ":0" + selectedMinute);
                            } else {
                                ceaseAfter.setText(selectedHour + ":0" + selectedMinute);

                            }
                        } else {
                            if (selectedHour < 10) {
                                ceaseAfter.setText("0" + selectedHour + ":" + selectedMinute);
                            } else {
                                ceaseAfter.setText(selectedHour + ":" + selectedMinute);

                            }
                        }

                    }
                }, hour, minute, true);//Yes 24 hour time
                mTimePicker.setTitle("Select Time");
                mTimePicker.show();
            }


        });


        saveButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                vibrate();
                ((MainActivity)getActivity()).playClickSound();
                // Minutes past midnight from the fixed "HH:MM" positions: "09:30" gives 9*60+30 =
                // 570. Text in any other shape makes parseInt or substring throw.
                int startMinutes = Integer.parseInt(startFrom.getText().toString().substring(0,2)) * 60 + Integer.parseInt(startFrom.getText().toString().substring(3,5));
                int ceaseMinutes = Integer.parseInt(ceaseAfter.getText().toString().substring(0,2)) * 60 + Integer.parseInt(ceaseAfter.getText().toString().substring(3,5));;

                // A strict comparison means that equal times are refused. A window crossing
                // midnight is also refused: 22:00 to 01:00 gives 60 > 1320, which is false.
                if (ceaseMinutes > startMinutes) {
                    SharedPreferences sharedpreferences = getActivity().getSharedPreferences("hungerdiagnosistoool", Context.MODE_PRIVATE);
                    SharedPreferences.Editor editor = sharedpreferences.edit();
                    editor.putBoolean("wellnesscoach", enable.isChecked());
                    editor.putBoolean("wellnesscoachsound", sound.isChecked());
                    editor.putBoolean("wellnesscoachvibration", vibrate.isChecked());
                    editor.putString("wellnesscoachstartfrom", startFrom.getText().toString());
                    editor.putString("wellnesscoachceaseafter", ceaseAfter.getText().toString());
                    editor.commit();
                    // DONT_KILL_APP changes the receiver's enabled state without stopping the
                    // running process.
                    if (enable.isChecked()) {
                        ComponentName receiver = new ComponentName(getActivity(), BootReceiver.class);
                        PackageManager pm = getActivity().getPackageManager();

                        pm.setComponentEnabledSetting(receiver,
                                PackageManager.COMPONENT_ENABLED_STATE_ENABLED,
                                PackageManager.DONT_KILL_APP);

                        setupFirstNotif();
                    } else {
                        // AlarmManager.cancel removes only alarms whose PendingIntent matches
                        // these by request code and intent: the three tip services' alarms set
                        // here and by BootReceiver.
                        AlarmManager alarmManager = (AlarmManager) getActivity().getSystemService(Context.ALARM_SERVICE);
                        // Alarm matching ignores extras, so these intents need no "EXTRA" values.
                        // With FLAG_UPDATE_CURRENT an existing PendingIntent gets this intent's
                        // extras.
                        Intent myIntent = new Intent(getActivity(), NotifyService.class).setAction("ACTION1");
                        PendingIntent pendingIntent = PendingIntent.getService(getActivity(), FIRST_PENDING_INTENT_REQ_CODE, myIntent, PendingIntent.FLAG_UPDATE_CURRENT);
                        PendingIntent secondPendingIntent = PendingIntent.getService(getActivity(), SECOND_PENDING_INTENT_REQ_CODE, new Intent(getActivity(), NotifyService2.class).setAction("ACTION2"), PendingIntent.FLAG_UPDATE_CURRENT);
                        PendingIntent thirdPendingIntent = PendingIntent.getService(getActivity(), THIRD_PENDING_INTENT_REQ_CODE, new Intent(getActivity(), NotifyService3.class).setAction("ACTION3"), PendingIntent.FLAG_UPDATE_CURRENT);

                        alarmManager.cancel(pendingIntent);
                        alarmManager.cancel(secondPendingIntent);
                        alarmManager.cancel(thirdPendingIntent);

                        // Disabling the receiver stops it from receiving broadcasts until the
                        // coach is enabled again.
                        ComponentName receiver = new ComponentName(getActivity(), BootReceiver.class);
                        PackageManager pm = getActivity().getPackageManager();

                        pm.setComponentEnabledSetting(receiver,
                                PackageManager.COMPONENT_ENABLED_STATE_DISABLED,
                                PackageManager.DONT_KILL_APP);
                    }
                } else {
                    // Nothing is saved in this case, so the stored schedule stays as it was.
                    Toast.makeText(getActivity(), "Cease time should be always bigger than starting time!", Toast.LENGTH_LONG).show();
                }


            }
        });

        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                vibrate();
                ((MainActivity)getActivity()).playClickSound();
                // Discards unsaved edits by reloading the stored values.
                loadFromSharedPrefs();
            }
        });
    }

    /**
     * Sets two daily repeating alarms: NotifyService at the start time and NotifyService2 at the
     * cease time. It then confirms the window in a toast and hands control to the activity's Back
     * handling. Only the enable branch of save reaches it.
     */
    private void setupFirstNotif() {



       // One "now" is used for both comparisons, so both alarms are judged against the same
       // instant.
       Calendar now = Calendar.getInstance();


        Intent myIntent = new Intent(getActivity(), NotifyService.class);
        myIntent.putExtra("EXTRA", 0);
        myIntent.setAction("ACTION1");
        AlarmManager alarmManager = (AlarmManager) getActivity().getSystemService(Context.ALARM_SERVICE);
        // With flags 0, an existing matching PendingIntent is returned unchanged, extras included.
        PendingIntent pendingIntent = PendingIntent.getService(getActivity(), FIRST_PENDING_INTENT_REQ_CODE, myIntent, 0);

        // Today's date with the hour and minute set and seconds set to zero.
        Calendar calendar = Calendar.getInstance();
        calendar.set(Calendar.HOUR_OF_DAY, Integer.parseInt(startFrom.getText().toString().substring(0, 2)));
        calendar.set(Calendar.MINUTE, Integer.parseInt(startFrom.getText().toString().substring(3, 5)));
        calendar.set(Calendar.SECOND, 0);

        // A time already reached today moves to tomorrow. At 10:15 with a 09:00 start, the first
        // alarm fires tomorrow at 09:00 and then every INTERVAL_DAY.
        if (now.getTimeInMillis() >= calendar.getTimeInMillis()) {
            calendar.add(Calendar.DAY_OF_MONTH, 1);
        }

        // RTC_WAKEUP wakes the device at the wall-clock time. Setting an alarm with a matching
        // PendingIntent replaces any earlier one.
        alarmManager.setRepeating(AlarmManager.RTC_WAKEUP,  calendar.getTimeInMillis(), AlarmManager.INTERVAL_DAY, pendingIntent);


        Intent myIntent2 = new Intent(getActivity(), NotifyService2.class);
        myIntent2.putExtra("EXTRA", 1);
        myIntent2.setAction("ACTION2");
        PendingIntent pendingIntent2 = PendingIntent.getService(getActivity(), SECOND_PENDING_INTENT_REQ_CODE, myIntent2, 0);

        Calendar calendar2 = Calendar.getInstance();
         calendar2.set(Calendar.HOUR_OF_DAY, Integer.parseInt(ceaseAfter.getText().toString().substring(0, 2)));
        calendar2.set(Calendar.MINUTE, Integer.parseInt(ceaseAfter.getText().toString().substring(3, 5)));
        calendar2.set(Calendar.SECOND, 0);

        // Same rollover rule for the cease time. With cease at 21:00 and now at 22:00, it first
        // fires tomorrow.
        if (now.getTimeInMillis() >= calendar2.getTimeInMillis()) {
            calendar2.add(Calendar.DAY_OF_MONTH, 1);
        }

        alarmManager.setRepeating(AlarmManager.RTC_WAKEUP, calendar2.getTimeInMillis(), AlarmManager.INTERVAL_DAY, pendingIntent2);

        int startMinutes = Integer.parseInt(startFrom.getText().toString().substring(0,2)) * 60 + Integer.parseInt(startFrom.getText().toString().substring(3,5));
        int ceaseMinutes = Integer.parseInt(ceaseAfter.getText().toString().substring(0,2)) * 60 + Integer.parseInt(ceaseAfter.getText().toString().substring(3,5));;

        // Half the span between the two times. For 09:00 and 21:00: (540 - 1260) / 2 = -360.
        // Integer division truncates toward zero, so an odd span of 61 gives -30.
        int totalTime = (startMinutes - ceaseMinutes) / 2;

        // Save only gets here when cease is later than start, so the first result is negative and
        // is recomputed as positive. The example above becomes 360, which is 6 hours and 0
        // minutes.
        if (totalTime < 0){
            totalTime = (ceaseMinutes - startMinutes) / 2;
        }

        int hours = totalTime / 60;
        int minutes = totalTime % 60;


        Toast.makeText(getActivity(), "You will receive tips and advice between " + startFrom.getText() + " and " + ceaseAfter.getText(), Toast.LENGTH_LONG).show();

        // Back handling runs only after both alarms are set, so the enable path ends by leaving
        // through the activity. The disable path stays on this screen.
        getActivity().onBackPressed();
    }

    /**
     * Before any save, the switches show off and the window shows 09:00 to 21:00.
     */
    private void loadFromSharedPrefs() {
        SharedPreferences sharedpreferences = getActivity().getSharedPreferences("hungerdiagnosistoool", Context.MODE_PRIVATE);
        enable.setChecked(sharedpreferences.getBoolean("wellnesscoach", false));
        sound.setChecked(sharedpreferences.getBoolean("wellnesscoachsound", false));
        vibrate.setChecked(sharedpreferences.getBoolean("wellnesscoachvibration", false));
        startFrom.setText(sharedpreferences.getString("wellnesscoachstartfrom", "09:00"));
        ceaseAfter.setText(sharedpreferences.getString("wellnesscoachceaseafter", "21:00"));
    }

    private void vibrate(){
        // Reads the app-wide "vibrate" preference, not "wellnesscoachvibration". A missing key
        // means no vibration. When on, the pulse lasts 500 ms.
        boolean vibration = getActivity().getSharedPreferences("hungerdiagnosistoool", Context.MODE_PRIVATE).getBoolean("vibrate", false);
        if (vibration){
            Vibrator vibrator = (Vibrator) getActivity().getSystemService(android.content.Context.VIBRATOR_SERVICE);
            vibrator.vibrate(500);
        }
    }

}
