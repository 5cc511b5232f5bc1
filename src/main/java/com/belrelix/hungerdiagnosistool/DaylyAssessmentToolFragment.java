/*
 * Collects five daily scores and saves them as today's assessment, either inserting a new record
 * or updating the existing one. On each save click, the date label is reset to the current day,
 * and its day/month/year text is used to check whether today already has an assessment. Each field
 * is parsed as an integer and must be between 1 and 10. Empty or non-numeric text and out-of-range
 * values all end in the same "invalid inputs" message, while database errors get their own
 * message. Click sounds and the switch to the history screen go through the host activity, which
 * must be a MainActivity or the casts throw ClassCastException.
 */
package com.belrelix.hungerdiagnosistool;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Typeface;
import android.os.Bundle;
import android.os.Vibrator;
import android.support.v4.app.Fragment;
import android.text.format.Time;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.Toast;

import com.belrelix.hungerdiagnosistool.entities.DailyAssessment;
import com.belrelix.hungerdiagnosistool.helpers.TooolsSQLiteHelper;
import com.belrelix.hungerdiagnosistool.helpers.TooolsSQLiteHelper.TooolSQLiteException;
import com.mobsandgeeks.ui.TypefaceTextView;

public class DaylyAssessmentToolFragment extends Fragment {
	
	/**
	 * Score fields, each expected to hold a whole number from 1 to 10 when saved.
	 */
	private EditText beatingEditText;
	private EditText drinkingEditText;
	private EditText effortEditText;
	private EditText exerciseEditText;
	private EditText waterEditText;
	/**
	 * Besides being displayed, its text is the key for the "already has today's assessment" lookup
	 * in the save handler.
	 */
	private TypefaceTextView date;
	private ImageButton saveBtn;
	private ImageButton cancelBtn;
	private ImageButton historyBtn;
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState){
		// attachToRoot is false because the fragment manager adds the returned view to the
		// container itself.
		View view = inflater.inflate(R.layout.fragment_daily_assessment_tool, container, false);
		loadViewsFromFragment(view);
		manageListeners();
		// The shown date is set when the view is built and moved on to the day of the click by
		// save, whose record takes the time of the click.
		Time now = new Time();
		now.setToNow();
		date.setText(now.format("%d/%m/%Y"));
		// Clearing the fields means a rebuilt view always starts with an empty form.
		beatingEditText.setText("");
		drinkingEditText.setText("");
		effortEditText.setText("");
		exerciseEditText.setText("");
		waterEditText.setText("");
		return view;
	}

	private void loadViewsFromFragment(View view) {
		date 				 	= (TypefaceTextView) 	view.findViewById(R.id.date_title_strong);
		effortEditText 			= (EditText) view.findViewById(R.id.effort_edittext);
		// Every field gets the font asset whose path is held in the txtlight string resource, and
		// a new Typeface is created for each field.
		effortEditText.setTypeface(Typeface.createFromAsset(getActivity().getAssets(),getResources().getString(R.string.txtlight)));
		beatingEditText 		= (EditText) view.findViewById(R.id.beating_edittext);
		beatingEditText.setTypeface(Typeface.createFromAsset(getActivity().getAssets(),getResources().getString(R.string.txtlight)));
		exerciseEditText		= (EditText) view.findViewById(R.id.exercise_edittext);
		exerciseEditText.setTypeface(Typeface.createFromAsset(getActivity().getAssets(),getResources().getString(R.string.txtlight)));
		drinkingEditText 		= (EditText) view.findViewById(R.id.drinking_edittext);
		drinkingEditText.setTypeface(Typeface.createFromAsset(getActivity().getAssets(),getResources().getString(R.string.txtlight)));
		waterEditText 			= (EditText) view.findViewById(R.id.water_edittext);
		waterEditText.setTypeface(Typeface.createFromAsset(getActivity().getAssets(),getResources().getString(R.string.txtlight)));
		saveBtn 				= (ImageButton) view.findViewById(R.id.save_btn);
		cancelBtn 				= (ImageButton) view.findViewById(R.id.cancel_btn);
		historyBtn 				= (ImageButton) view.findViewById(R.id.history_btn);
	
	}
	
	private void manageListeners() {
		saveBtn.setOnClickListener(new OnClickListener(){
			@Override
			public void onClick(View v) {
				vibrate();
				((MainActivity)getActivity()).playClickSound();
				Time today = new Time();
				today.setToNow();
				// The label is refreshed before the lookup, so a form opened late one day and
				// saved after midnight is checked against the new day.
				date.setText(today.format("%d/%m/%Y"));
				// A false result takes the insert path; a true result falls to the else branch,
				// which updates instead.
				if(!TooolsSQLiteHelper.instance().alreadyHasAssessmentWithWithDate(date.getText().toString())){
					try {
						DailyAssessment asses = new DailyAssessment();
						// parseInt throws NumberFormatException for a blank field, letters, or a
						// number too large for int, such as "99999999999"; the generic catch
						// reports it as invalid input.
						asses.beating 	= Integer.parseInt(beatingEditText.getText().toString());
						asses.drinking 	= Integer.parseInt(drinkingEditText.getText().toString());
						asses.effort 	= Integer.parseInt(effortEditText.getText().toString());
						asses.exercise 	= Integer.parseInt(exerciseEditText.getText().toString());
						asses.water 	= Integer.parseInt(waterEditText.getText().toString());
						Time now 		= new Time();
						now.setToNow();
						asses.date		= now;
						// Each score must be between 1 and 10 inclusive, so 0 or 11 fails; the
						// date was assigned just above, so that part of the test always holds.
						if(asses.beating > 0 && asses.beating < 11 &&
								asses.drinking 	> 0 && asses.drinking 	< 11 &&
								asses.effort 	> 0	&& asses.effort 	< 11 &&
								asses.exercise 	> 0 && asses.exercise 	< 11 &&
								asses.water 	> 0 && asses.water 		< 11 &&
								asses.date!=null) {
							// A TooolSQLiteException from here goes to the first catch, which must
							// stay ahead of the generic Exception catch.
							asses.store();
							Toast.makeText(getActivity(), "Saved successfully", Toast.LENGTH_LONG).show();
							// The fields are cleared, and the screen moves to history, only after
							// a successful insert.
							beatingEditText.setText("");
							drinkingEditText.setText("");
							effortEditText.setText("");
							exerciseEditText.setText("");
							waterEditText.setText("");
							vibrate();
							((MainActivity)getActivity()).playClickSound();
							((MainActivity)getActivity()).historyBtnPressed();

						}else{
							// Thrown only so that out-of-range values reach the same "invalid
							// inputs" message as unparsable text.
							throw new Exception();
						}
					} catch (TooolSQLiteException e1) {
						e1.printStackTrace();
						Toast.makeText(getActivity(), "Unable to save assessment", Toast.LENGTH_LONG).show();
					}catch (Exception e2){
						e2.printStackTrace();
						Toast.makeText(getActivity(), "Invalid inputs. "
								+ "Only numbers between 1 and 10", Toast.LENGTH_LONG).show();
					}
				}else{
					try {
						// The same parsing and range checks as the insert path; the new object is
						// passed to update rather than store.
						DailyAssessment asses = new DailyAssessment();
						asses.beating 	= Integer.parseInt(beatingEditText.getText().toString());
						asses.drinking 	= Integer.parseInt(drinkingEditText.getText().toString());
						asses.effort 	= Integer.parseInt(effortEditText.getText().toString());
						asses.exercise 	= Integer.parseInt(exerciseEditText.getText().toString());
						asses.water 	= Integer.parseInt(waterEditText.getText().toString());
						Time now 		= new Time();
						now.setToNow();
						asses.date		= now;
						if(asses.beating > 0 && asses.beating < 11 &&
								asses.drinking 	> 0 && asses.drinking 	< 11 &&
								asses.effort 	> 0	&& asses.effort 	< 11 &&
								asses.exercise 	> 0 && asses.exercise 	< 11 &&
								asses.water 	> 0 && asses.water 		< 11 &&
								asses.date!=null) {
							
							asses.update();
							// Unlike an insert, an update keeps the typed values in the fields and
							// stays on this screen.
							Toast.makeText(getActivity(), "Assessment for today updated!", Toast.LENGTH_LONG).show();
						}else{
							throw new Exception();
						}
					} catch (TooolSQLiteException e1) {
						e1.printStackTrace();
						Toast.makeText(getActivity(), "Unable to update assessment", Toast.LENGTH_LONG).show();
					}catch (Exception e2){
						e2.printStackTrace();
						Toast.makeText(getActivity(), "Invalid inputs. "
								+ "Only numbers between 1 and 10", Toast.LENGTH_LONG).show();
					}
				}
			}
		});
		
		// Cancel only gives the vibration and sound feedback; it leaves the fields as they are.
		cancelBtn.setOnClickListener(new OnClickListener(){
			@Override
			public void onClick(View v) {
				vibrate();
				((MainActivity)getActivity()).playClickSound();
			}
		});
		
		historyBtn.setOnClickListener(new OnClickListener(){
			@Override
			public void onClick(View v) {
				vibrate();
				((MainActivity)getActivity()).playClickSound();
				((MainActivity)getActivity()).historyBtnPressed();
			}
		});
	}

	private void vibrate() {
		// Same preferences file as the sound setting; vibration stays off unless the "vibrate" key
		// was stored as true.
		SharedPreferences settings = getActivity().getSharedPreferences("hungerdiagnosistoool", Context.MODE_PRIVATE);
		if(settings.getBoolean("vibrate", false)){
			((Vibrator) getActivity().getSystemService(Context.VIBRATOR_SERVICE)).vibrate(500);
		}
	}
}
