/*
 * A screen for logging one thought-journal entry: the user types a craving and thoughts, picks
 * Home, Work or Other from a three-row dropdown, and can change the date and time shown as text.
 * On save, the text in the date, time and dropdown label views is parsed back into a Time and a
 * location code, and a ThoughtJournalEntry is stored. onCreateView binds the views first and then
 * attaches the listeners, because every handler reads those fields. When the host activity says
 * the user came from the hunger diagnosis tool, the cancel button becomes a continue button that
 * moves to another tool.
 */
package com.belrelix.hungerdiagnosistool;

import android.app.DatePickerDialog;
import android.app.TimePickerDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Typeface;
import android.os.Bundle;
import android.os.Vibrator;
import android.support.v4.app.Fragment;
import android.text.format.Time;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TimePicker;
import android.widget.Toast;

import com.belrelix.hungerdiagnosistool.entities.ThoughtJournalEntry;
import com.mobsandgeeks.ui.TypefaceTextView;

import java.util.Calendar;

public class ThoughtJournalFragment extends Fragment {
    private RelativeLayout dropdown2;
    private RelativeLayout dropdown3;
    private ImageButton cancelBtn, updateBtn, myEntriesBtn;
    private TypefaceTextView dropdownContent;
    private ImageView dropdown;
    private EditText cravingEditText, thoughtsEditText;
    /**
     * True while the Work and Other rows (dropdown2, dropdown3) are visible. The main dropdown
     * flips it, and picking either row clears it.
     */
    private boolean showingDropDown = false;
    private TypefaceTextView dateContainer, timeContainer;
    private ImageView icon, downArrow;
    /**
     * Set once in onCreateView when arriving from the hunger diagnosis tool. It makes the cancel
     * button navigate instead of clearing the text fields.
     */
    private boolean special = false;


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.fragment_though_journal, container, false);
        // Must run before manageListeners, since the listeners are registered on the fields filled
        // here.
        loadViewsFromFragment(view);
        manageListeners();
        // The flag is read only when the view is created, so a later change on the activity has no
        // effect until the view is rebuilt.
        if(((MainActivity) getActivity()).didComeFromHungerDiagnosisTool){
            cancelBtn.setImageDrawable(getResources().getDrawable(R.drawable.lowportion_continue_btn));
            special = true;
        }
        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Each resume overwrites both fields with the current moment, so a date or time picked
        // before leaving the screen is replaced. The formats give two-digit day/month/year and
        // 24-hour HH:MM, the same layout the save handler splits on.
        Time now = new Time();
        now.setToNow();
        dateContainer.setText(now.format("%d/%m/%Y"));
        timeContainer.setText(now.format("%H:%M"));
    }


    private void loadViewsFromFragment(View view) {
        dateContainer = (TypefaceTextView) view.findViewById(R.id.dateContainer);
        timeContainer = (TypefaceTextView) view.findViewById(R.id.timeContainer);
        thoughtsEditText = (EditText) view.findViewById(R.id.thoughts_edittext);
        thoughtsEditText.setTypeface(Typeface.createFromAsset(getActivity().getAssets(), getResources().getString(R.string.txtlight)));
        cravingEditText = (EditText) view.findViewById(R.id.craving_edittext);
        cravingEditText.setTypeface(Typeface.createFromAsset(getActivity().getAssets(), getResources().getString(R.string.txtlight)));
        updateBtn = (ImageButton) view.findViewById(R.id.update_btn);
        cancelBtn = (ImageButton) view.findViewById(R.id.cancel_btn);
        myEntriesBtn = (ImageButton) view.findViewById(R.id.myentries_btn);
        dropdown = (ImageView) view.findViewById(R.id.locationContainer);
        dropdown2 = (RelativeLayout) view.findViewById(R.id.dropdown2);
        dropdown3 = (RelativeLayout) view.findViewById(R.id.dropdown3);
        dropdownContent = (TypefaceTextView) view.findViewById(R.id.dropdownText);
        icon = (ImageView) view.findViewById(R.id.icon);
        downArrow = (ImageButton) view.findViewById(R.id.down_arrow);
    }

    private void manageListeners() {
        updateBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                vibrate();
                ((MainActivity) getActivity()).playClickSound();
                // Both text fields must hold at least one character, otherwise nothing is stored.
                if (cravingEditText.getText() == null || cravingEditText.getText().length() <= 0 || thoughtsEditText.getText() == null || thoughtsEditText.getText().length() <= 0) {
                    Toast.makeText(getActivity(), "Invalid inputs", Toast.LENGTH_LONG).show();
                    return;
                }

                ThoughtJournalEntry entry = new ThoughtJournalEntry();
                entry.craving = cravingEditText.getText().toString();
                entry.thoughts = thoughtsEditText.getText().toString();
                int loc;
                // The visible label decides the stored code: "Home" gives 1, "Work" gives 2, and
                // any other text gives 3.
                if(dropdownContent.getText().equals("Home"))loc = 1;
                else if(dropdownContent.getText().equals("Work"))loc = 2;
                else loc = 3;
                entry.location = loc;
                Time time = new Time();
                // The time string splits into hour and minute and the date string into day, month
                // and year. Time.set takes (second, minute, hour, monthDay, month, year) with
                // zero-based months, so "07/03/…" becomes monthDay 7 and month 2. If parsing
                // throws, the stack trace is printed and the entry is still stored with time as it
                // stands.
                String[] dates = dateContainer.getText().toString().split("/");
                String[] times = timeContainer.getText().toString().split(":");
                try {
                    time.set(0, Integer.parseInt(times[1]), Integer.parseInt(times[0]),
                            Integer.parseInt(dates[0]), Integer.parseInt(dates[1]) - 1, Integer.parseInt(dates[2]));
                } catch (Exception e) {
                    e.printStackTrace();
                }
                entry.date = time;
                entry.store();
                Toast.makeText(getActivity(), "Saved successfully!", Toast.LENGTH_LONG).show();
            }
        });

        // In normal mode this clears both inputs. In special mode it asks the activity to load
        // either the craving buster or the mindful eating tool, chosen by the activity's
        // nextIsCarvingBuster flag.
        cancelBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                vibrate();
                ((MainActivity) getActivity()).playClickSound();
                if(!special) {
                    thoughtsEditText.setText("");
                    cravingEditText.setText("");
                }else{
                    if(((MainActivity) getActivity()).nextIsCarvingBuster)
                        ((MainActivity) getActivity()).loadFragment(MainActivity.FRAGMENT_CARVING_BUSTER);
                    else
                        ((MainActivity) getActivity()).loadFragment(MainActivity.FRAGMENT_MINDFUL_EATING_TOOL);
                }
            }
        });


        // Only gives feedback and hands the request to the activity, which decides what to show.
        myEntriesBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                vibrate();
                ((MainActivity) getActivity()).playClickSound();
                ((MainActivity) getActivity()).myEntriesPressed();
            }
        });

        // Both branches reset the label and icon to Home. Opening the list, or closing it without
        // picking a row, therefore leaves Home selected.
        dropdown.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ((MainActivity) getActivity()).playClickSound();
                if (!showingDropDown) {
                    dropdownContent.setText("Home");
                    icon.setImageDrawable(getResources().getDrawable(R.drawable.home_icon));
                    dropdown2.setVisibility(View.VISIBLE);
                    dropdown3.setVisibility(View.VISIBLE);
                } else {
                    icon.setImageDrawable(getResources().getDrawable(R.drawable.home_icon));
                    dropdownContent.setText("Home");
                    dropdown2.setVisibility(View.GONE);
                    dropdown3.setVisibility(View.GONE);
                }
                showingDropDown = !showingDropDown;
            }
        });

        // Picking Work works only while the list is open. It hides both rows and clears the open
        // flag so the next dropdown tap opens the list again.
        dropdown2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ((MainActivity) getActivity()).playClickSound();
                if (showingDropDown) {
                    icon.setImageDrawable(getResources().getDrawable(R.drawable.work_icon));
                    dropdownContent.setText("Work");
                    dropdown2.setVisibility(View.GONE);
                    dropdown3.setVisibility(View.GONE);
                    showingDropDown = !showingDropDown;
                }
            }
        });

        // Same as the Work row but selects Other; the order in which the two rows are hidden does
        // not matter.
        dropdown3.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ((MainActivity) getActivity()).playClickSound();
                if (showingDropDown) {
                    icon.setImageDrawable(getResources().getDrawable(R.drawable.other_icon));
                    dropdownContent.setText("Other");
                    dropdown3.setVisibility(View.GONE);
                    dropdown2.setVisibility(View.GONE);
                    showingDropDown = !showingDropDown;
                }
            }
        });

        timeContainer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                ((MainActivity) getActivity()).playClickSound();
                // The picker always starts at the current clock time, not at the time already
                // shown in the field.
                Calendar mcurrentTime = Calendar.getInstance();
                final int hour = mcurrentTime.get(Calendar.HOUR_OF_DAY);
                final int minute = mcurrentTime.get(Calendar.MINUTE);
                TimePickerDialog mTimePicker = new TimePickerDialog(getActivity(), new TimePickerDialog.OnTimeSetListener() {
                    @Override
                    public void onTimeSet(TimePicker timePicker, int selectedHour, int selectedMinute) {
                        // Pads hour and minute to two digits so the save handler's split on ":"
                        // parses cleanly. For example, 9 and 5 give "09:05", and 14 and 30 give
                        // "14:30".
                        if(selectedMinute < 10) {
                            if(selectedHour < 10) timeContainer.setText("0" + selectedHour + ":0" + selectedMinute);
                            else timeContainer.setText("" + selectedHour + ":0" + selectedMinute);
                        }
                        else {
                            if(selectedHour < 10) timeContainer.setText("0" + selectedHour + ":" + selectedMinute);
                            else timeContainer.setText("" + selectedHour + ":" + selectedMinute);
                        }
                    }
                }, hour, minute, true);//Yes 24 hour time
                mTimePicker.setTitle("Select Time");
                mTimePicker.show();

            }
        });

        dateContainer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ((MainActivity) getActivity()).playClickSound();
                // The dialog opens on today's date regardless of the date currently displayed.
                Calendar mcurrentTime = Calendar.getInstance();
                final int day = mcurrentTime.get(Calendar.DAY_OF_MONTH);
                final int month = mcurrentTime.get(Calendar.MONTH);
                final int year = mcurrentTime.get(Calendar.YEAR);

                DatePickerDialog dialog = new DatePickerDialog(getActivity(), new DatePickerDialog.OnDateSetListener() {
                    @Override
                    public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
                        String day, month;
                        // The picker's month is zero-based, so one is added before display and the
                        // save handler subtracts it again. For example, day 4 and monthOfYear 0
                        // give "04/01/" followed by the year.
                        if (dayOfMonth < 10) day = "0" + dayOfMonth;
                        else day = "" + dayOfMonth;
                        if (monthOfYear + 1 < 10)
                            month = "0" + (monthOfYear + 1);
                        else month = "" + (monthOfYear + 1);
                        dateContainer.setText(day + "/" + month + "/" + year);
                    }
                }, year, month, day);
                dialog.show();


            }
        });
    }

    /**
     * Vibrates for 500 ms only when the "vibrate" preference is true, and it defaults to false
     * when unset. The save, cancel and my-entries buttons call it; the dropdown, date and time
     * taps do not.
     */
    private void vibrate(){
        SharedPreferences sp = getActivity().getSharedPreferences("hungerdiagnosistoool", Context.MODE_PRIVATE);
        if(sp.getBoolean("vibrate", false)){
            Vibrator v = (Vibrator) getActivity().getSystemService(Context.VIBRATOR_SERVICE);
            v.vibrate(500);
        }
    }

}
