/*
 * Hosts the app's screens as fragments swapped into one container, under a top bar with a logo, a
 * title and a back button, plus overlay popups that live in the activity layout and are shown or
 * hidden by changing their visibility. Fragment callbacks arrive through the implemented
 * interfaces and lead to loadFragment, which records the screen in curFrag, decides whether to add
 * a back-stack entry and refreshes the top bar through changeTitle. After back navigation, a
 * back-stack listener maps the fragment now on top back to a curFrag constant. "Don't show again"
 * choices are held in boolean fields until the popup's OK button is pressed, and are then written
 * to a private SharedPreferences file that also holds the sound and weight-tracker flags.
 */
package com.belrelix.hungerdiagnosistool;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v7.app.ActionBarActivity;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.google.android.vending.licensing.LicenseCheckerCallback;
import com.belrelix.hungerdiagnosistool.helpers.SoundPlayer;
import com.belrelix.hungerdiagnosistool.interfaces.CarvingBuster2Interface;
import com.belrelix.hungerdiagnosistool.interfaces.CarvingBuster3Interface;
import com.belrelix.hungerdiagnosistool.interfaces.CarvingBusterInterface;
import com.belrelix.hungerdiagnosistool.interfaces.DailyAssessmentToolInterface;
import com.belrelix.hungerdiagnosistool.interfaces.HungerDiagnosisTool2Interface;
import com.belrelix.hungerdiagnosistool.interfaces.HungerDiagnosisToolInterface;
import com.belrelix.hungerdiagnosistool.interfaces.MainFragmentInterface;
import com.belrelix.hungerdiagnosistool.interfaces.MyEntriesPressedInterface;
import com.belrelix.hungerdiagnosistool.interfaces.WeigthTracker2Interface;
import com.belrelix.hungerdiagnosistool.interfaces.WeigthTrackerInterface;
import com.mobsandgeeks.ui.TypefaceTextView;

/**
 * Every callback implemented here does one or more of three things: it calls loadFragment, makes a
 * popup visible, or starts another activity.
 */
public class MainActivity extends ActionBarActivity implements MainFragmentInterface, HungerDiagnosisToolInterface, HungerDiagnosisTool2Interface, CarvingBusterInterface, CarvingBuster3Interface, CarvingBuster2Interface, WeigthTrackerInterface, WeigthTracker2Interface, DailyAssessmentToolInterface, MyEntriesPressedInterface {

	/**
	 * Screen ids compared by loadFragment, changeTitle and the back-stack listener, so each must
	 * stay distinct; 1 is not used as a screen id. They are unrelated to the numbers carried in
	 * the launch intent's "fragment" extra and in continueButtonPressed.
	 */
	public static int FRAGMENT_THOUGHT_JOURNAL = 0;
	public static int FRAGMENT_USER_GUIDE = 2;
	public static int FRAGMENT_LETS_START = 3;
	public static int FRAGMENT_SETTINGS = 4;
	public static int FRAGMENT_HUNGER_DIAGNOSIS_TOOL = 5;
	public static int FRAGMENT_HUNGER_DIAGNOSIS_TOOL2 = 6;
	public static int FRAGMENT_CARVING_BUSTER = 7;
	public static int FRAGMENT_MINDFUL_EATING_TOOL = 8;
	public static int FRAGMENT_CARVING_BUSTER2 = 9;
	public static int FRAGMENT_WELLNESS_COACH = 10;
	public static int FRAGMENT_THOUGHT_JOURNAL2 = 11;
	public static int FRAGMENT_CARVING_BUSTER3 = 12;
	public static int FRAGMENT_MY_TRACKER_2 = 13;
	public static int FRAGMENT_DAYLY_ASSESSMENT_TOOL = 14;

	/**
	 * Ids for the two tracker screens that may be loaded as the first screen without a back-stack
	 * entry.
	 */
	public static int FRAGMENT_MY_TRACKER_3 = 15;
	public static int FRAGMENT_MY_TRACKER_4 = 16;
	
	private ImageView logo;
	private ImageButton backButton;
	private TypefaceTextView title;
	private ImageView bar_bg;
	
	// *** POP UPS *** //
	private RelativeLayout dialog;
	private TypefaceTextView dialogContent;
	private TypefaceTextView dialogOkButton;
	
	private RelativeLayout dialogCarving;
	private TypefaceTextView dialogCarvingOkButton;
	
	private RelativeLayout dialogThoughJournal;
	private TypefaceTextView dialogThoughJournalOkButton;
	
	private RelativeLayout dialogWeightInfo;
	private TypefaceTextView dialogWeightInfoOkButton;
	
	/**
	 * Check box for the craving popup; its state is held in dontShow and saved only when that
	 * popup's OK button is pressed.
	 */
	private ImageButton dontShowAgain;
	/**
	 * Shown by goToWeigthTracker2Fragment unless the "showPressToSavePopup" preference has been
	 * set to false.
	 */
	protected RelativeLayout dialogPressToSave;
	private TypefaceTextView dialogPressToSaveOkButton;
	
	private SharedPreferences prefs;
	
	private RelativeLayout dialogSettings;
	private TypefaceTextView dialogSettingsOkButton;
	private TypefaceTextView dialogSettingsCancelButton;
	
	private ImageButton dontShowAgainThoughts;
	private ImageButton dontShowAgainPressToSave;
	/**
	 * Its OK button saves "showPressToSavePopupFat" as false if its check box was ticked.
	 */
	protected RelativeLayout dialogPressToSaveFat;
	private TypefaceTextView dialogPressToSaveOkButtonFat;
	private ImageButton dontShowAgainPressToSaveFat;
	
	private TypefaceTextView dialogWeightOkButton;
	
	private RelativeLayout dialogPressToSaveGeneral;
	private TypefaceTextView dialogPressToSaveGeneralOkButton;
	private ImageButton dontShowAgainPressToSaveGeneral;
	
	private RelativeLayout dialogAssessment;
	private TypefaceTextView dialogAssessmentOkButton;
	private ImageButton dontShowAgainAssessment;
	
	/**
	 * True until the first Thought Journal, User Guide, main or Settings load, which replaces the
	 * container without a back-stack entry so that Back from that first screen leaves the
	 * activity. The tracker 3 and 4 loads read this flag but leave it set.
	 */
	private boolean initial = true;
	/**
	 * -1 means no screen has been loaded through loadFragment yet; loadFragment treats -1 like the
	 * main screen when it picks the gray bar background.
	 */
	protected int curFrag = -1;
	/**
	 * Pending check-box states for the popups. They start false on every activity creation and
	 * reach preferences only when the matching OK button is pressed.
	 */
	private boolean dontShow = false;
	private boolean dontShowThoughs = false;
	private boolean dontShowPressToSave = false;
	private boolean dontShowPressToSaveFat = false;
	private boolean dontShowPressToSaveGeneral = false;
	private boolean dontShowAssessment = false;

	public int bodyFatPercent = 0;
	public float weight = 0;

	public int measureTempValue = 1;
	/**
	 * loadFragment resets these three values to -1 each time Settings is opened.
	 */
	public int tempWeeks = -1;
	public int tempHeightMeas = -1;
	public int tempWeightMeas = -1;
	/**
	 * Never set true here; loadFragment clears it on every load except the two Thought Journal
	 * screens.
	 */
	protected boolean didComeFromHungerDiagnosisTool = false;

	protected boolean nextIsCarvingBuster = false;
	
	// Placeholder salt for the license check
	private static final byte[] SALT = new byte[20];
	
	/**
	 * Sets up the window, loads the layout and preferences, wires the views, and then chooses a
	 * first screen from the launch intent. The window setup has to come before super.onCreate and
	 * setContentView.
	 */
	@TargetApi(Build.VERSION_CODES.LOLLIPOP)
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		
		// The action bar overlays the content instead of pushing it down; features must be
		// requested before any content is set.
		getWindow().requestFeature(Window.FEATURE_ACTION_BAR_OVERLAY);
		// Anything above KITKAT_WATCH is Lollipop or later, where setStatusBarColor exists and the
		// TargetApi annotation applies; older devices get a fullscreen window with the status bar
		// hidden.
		if (Build.VERSION.SDK_INT > Build.VERSION_CODES.KITKAT_WATCH) {
			Window window = getWindow();
			window.setStatusBarColor(getResources().getColor(R.color.topbar_black));
			window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
		}
		else{
			getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
		}
		
		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.activity_main);
		
		// Every preference key read or written in this class lives in this one private file.
		prefs = getSharedPreferences("hungerdiagnosistoool", Context.MODE_PRIVATE);

		// Views must be found before listeners are attached and before loadFragment touches
		// bar_bg, title, logo and backButton.
		loadViewsFromLayout();
		
		manageListeners();
		
		addBackStackListener();
		
		
		
		// The "weighttracker" extra takes priority over the "fragment" extra and is honoured even
		// when the activity is being recreated. Because initial is still true, the tracker screen
		// is added without a back-stack entry.
		if(null != getIntent() && null != getIntent().getExtras() && getIntent().getExtras().getBoolean("weighttracker")){
			
			loadFragment(FRAGMENT_MY_TRACKER_3);
			
		    // The default of true means the general save popup appears until its check box has
		    // been ticked and confirmed.
		    if(prefs.getBoolean("showPressToSavePopupGeneral", true))
			    dialogPressToSaveGeneral.setVisibility(View.VISIBLE);
		}
		else{
		
			// On recreation the fragment manager restores the fragments by itself, so nothing is
			// loaded here and curFrag stays -1 until the next load or back-stack change.
			if (savedInstanceState == null) {
				if (null != getIntent().getExtras()) {
					boolean isTrackerEnabled = prefs.getBoolean("weighttrackerenabled", false);
					// If the extras lack a "fragment" key, getInt returns 0 and the Thought
					// Journal opens. Mapping: 1 is the tracker (or the settings prompt while the
					// tracker is disabled), 2 is User Guide, 3 is the main screen, 4 is Settings,
					// 5 mutes sound and loads no screen, and any other value does nothing.
					switch (getIntent().getExtras().getInt("fragment")) {
					case 0:
						loadFragment(FRAGMENT_THOUGHT_JOURNAL);
						break;
					case 1:
						if (!isTrackerEnabled) {
							showDialogForSettings();
						} else {
							loadFragment(FRAGMENT_MY_TRACKER_4);
						}
						break;
					case 2:
						loadFragment(FRAGMENT_USER_GUIDE);
						break;
					case 3:
						loadFragment(FRAGMENT_LETS_START);
						break;
					case 4:
						loadFragment(FRAGMENT_SETTINGS);
						break;
					case 5:
						// This local shadows the field but opens the same preferences file.
						SharedPreferences prefs = getSharedPreferences("hungerdiagnosistoool", Context.MODE_PRIVATE);
						// settingsModified is set together with the mute. commit writes
						// synchronously before the toast is shown.
						prefs.edit().putBoolean("sound", false).putBoolean("settingsModified", true).commit();
						Toast.makeText(this, "Sound muted, to unmute go to settings", Toast.LENGTH_LONG).show();
					}
				}
	
			}
		}
		
		Settings.Secure.getString(this.getContentResolver(),
                 Settings.Secure.ANDROID_ID); 
		doCheck();
		
	}
	
	
	/**
	 * Every popup is part of activity_main, so the popups overlay whichever fragment is in the
	 * container.
	 */
	private void loadViewsFromLayout() {
		logo = (ImageView) findViewById(R.id.topbar_logo);
		backButton = (ImageButton) findViewById(R.id.topbar_back_btn);
		title = (TypefaceTextView) findViewById(R.id.topbar_title);
		bar_bg = (ImageView) findViewById(R.id.topbar_bg);
		dialog = (RelativeLayout) findViewById(R.id.dialog);
		dialogContent = (TypefaceTextView) findViewById(R.id.maindialog_content);
		dialogOkButton = (TypefaceTextView) findViewById(R.id.ok_btn);
		dialogCarving = (RelativeLayout) findViewById(R.id.dialogCarving);
		dialogCarvingOkButton = (TypefaceTextView) findViewById(R.id.ok_btn_carving);
		dialogThoughJournal = (RelativeLayout) findViewById(R.id.dialogThoughJournal);
		dialogThoughJournalOkButton = (TypefaceTextView) findViewById(R.id.okThought_btn);
		dialogWeightInfo = (RelativeLayout) findViewById(R.id.dialogWeightInfo);
		dialogWeightInfoOkButton = (TypefaceTextView) findViewById(R.id.okWeight_btn);
		dialogPressToSave = (RelativeLayout) findViewById(R.id.dialogPressToSave);
		dialogPressToSaveOkButton = (TypefaceTextView) findViewById(R.id.dialogPressToSaveOkButton);
		dontShowAgain = (ImageButton) findViewById(R.id.dont_show_again_btn);
		dialogSettingsOkButton = (TypefaceTextView) findViewById(R.id.okSettings_btn);
		dialogSettingsCancelButton = (TypefaceTextView) findViewById(R.id.cancelSettings_btn);
		dialogSettings = (RelativeLayout) findViewById(R.id.dialogSettings);
		dontShowAgainThoughts = (ImageButton) findViewById(R.id.dont_show_again_thought_btn);
		dontShowAgainPressToSave = (ImageButton) findViewById(R.id.dont_show_again2_btn);
		dialogPressToSaveFat = (RelativeLayout) findViewById(R.id.dialogPressToSaveFat);
		dialogPressToSaveOkButtonFat = (TypefaceTextView) findViewById(R.id.dialogPressToSaveOkButtonFat);
		dontShowAgainPressToSaveFat = (ImageButton) findViewById(R.id.dont_show_again2_btnFat);
		dialogPressToSaveGeneral = (RelativeLayout) findViewById(R.id.dialogPressToSaveGeneral);
		dialogPressToSaveGeneralOkButton = (TypefaceTextView) findViewById(R.id.dialogPressToSaveOkButtonGeneral);
		dontShowAgainPressToSaveGeneral = (ImageButton) findViewById(R.id.dont_show_again2_btnGeneral);
		dialogAssessment = (RelativeLayout) findViewById(R.id.dialogAssessment);
		dialogAssessmentOkButton = (TypefaceTextView) findViewById(R.id.dialogAssessmentOkButton);
		dontShowAgainAssessment = (ImageButton) findViewById(R.id.dont_show_againAssessment);
	}
	
	/**
	 * Each listener plays the click sound first, which is silent unless the "sound" preference is
	 * true.
	 */
	private void manageListeners() {
		backButton.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				playClickSound();
				// Delegating to the system back action pops the back stack, which fires the
				// listener that resyncs curFrag and the title.
				onBackPressed();				
			}
		});	

		
		dialogOkButton.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				playClickSound();
				dialog.setVisibility(View.GONE);				
			}
		});	
		
		// This popup gates the second craving screen: confirming it saves the opt-out if ticked
		// and then always proceeds to that screen (see nextButtonPressed).
		dialogCarvingOkButton.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				playClickSound();
				dialogCarving.setVisibility(View.GONE);
				// For this key, true means skip the popup, the opposite polarity from the
				// "show..." keys below.
				if(dontShow)
					prefs.edit().putBoolean("dontShowCarvingDialog", true).commit();
				loadFragment(FRAGMENT_CARVING_BUSTER2);
			}
		});	
		
		dialogThoughJournalOkButton.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				playClickSound();
				dialogThoughJournal.setVisibility(View.GONE);
				// Writing false stops loadFragment from showing this popup on later Thought
				// Journal loads.
				if(dontShowThoughs)
					prefs.edit().putBoolean("showToughtsPopup", false).commit();
			}
		});	
		
		dialogWeightInfoOkButton.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				playClickSound();
				dialogWeightInfo.setVisibility(View.GONE);				
			}
		});	
		
		dialogPressToSaveOkButton.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				playClickSound();
				dialogPressToSave.setVisibility(View.GONE);	
				 if(dontShowPressToSave)
					prefs.edit().putBoolean("showPressToSavePopup", false).commit();
			}
		});	

		dialogPressToSaveOkButtonFat.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				playClickSound();
				dialogPressToSaveFat.setVisibility(View.GONE);	
				 if(dontShowPressToSaveFat)
					prefs.edit().putBoolean("showPressToSavePopupFat", false).commit();
			}
		});	
		
		// The logo reacts only on tracker screen 3, where it leads to the main screen; on the main
		// screen it is visible but inert.
		logo.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				playClickSound();
				if(curFrag == FRAGMENT_MY_TRACKER_3)
					loadFragment(FRAGMENT_LETS_START);		
			}
		});
		
		// Toggles the check box: the "disable" image marks the ticked state. On the first tap,
		// dontShow is false, so the icon becomes "disable" and dontShow becomes true; a second tap
		// restores both.
		dontShowAgain.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				playClickSound();
				if(!dontShow)
					dontShowAgain.setImageDrawable(getResources().getDrawable(R.drawable.disable));
				else
					dontShowAgain.setImageDrawable(getResources().getDrawable(R.drawable.carving_dialog_remember));
				
				dontShow = !dontShow;
				
			}
		});
		
		dontShowAgainThoughts.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				playClickSound();
				if(!dontShowThoughs)
					dontShowAgainThoughts.setImageDrawable(getResources().getDrawable(R.drawable.disable));
				else
					dontShowAgainThoughts.setImageDrawable(getResources().getDrawable(R.drawable.carving_dialog_remember));
				
				dontShowThoughs = !dontShowThoughs;
				
			}
		});
		
		dontShowAgainPressToSave.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				playClickSound();
				if(!dontShowPressToSave)
					dontShowAgainPressToSave.setImageDrawable(getResources().getDrawable(R.drawable.disable));
				else
					dontShowAgainPressToSave.setImageDrawable(getResources().getDrawable(R.drawable.carving_dialog_remember));
				
				dontShowPressToSave = !dontShowPressToSave;
				
			}
		});
		
		dontShowAgainPressToSaveFat.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				playClickSound();
				if(!dontShowPressToSaveFat)
					dontShowAgainPressToSaveFat.setImageDrawable(getResources().getDrawable(R.drawable.disable));
				else
					dontShowAgainPressToSaveFat.setImageDrawable(getResources().getDrawable(R.drawable.carving_dialog_remember));
				
				dontShowPressToSaveFat = !dontShowPressToSaveFat;
				
			}
		});
		
		// The settings prompt appears when the tracker is requested while disabled: OK goes to
		// Settings and Cancel returns to the main screen.
		dialogSettingsOkButton.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				playClickSound();
				dialogSettings.setVisibility(View.GONE);
				loadFragment(FRAGMENT_SETTINGS);
			}
		});	
		
		dialogSettingsCancelButton.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				playClickSound();
				dialogSettings.setVisibility(View.GONE);
				loadFragment(FRAGMENT_LETS_START);
			}
		});	
		
		dialogPressToSaveGeneralOkButton.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				playClickSound();
				dialogPressToSaveGeneral.setVisibility(View.GONE);	
				if(dontShowPressToSaveGeneral)
					prefs.edit().putBoolean("showPressToSavePopupGeneral", false).commit();
				
			}
		});	
		
		dontShowAgainPressToSaveGeneral.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				playClickSound();
				if(!dontShowPressToSaveGeneral)
					dontShowAgainPressToSaveGeneral.setImageDrawable(getResources().getDrawable(R.drawable.disable));
				else
					dontShowAgainPressToSaveGeneral.setImageDrawable(getResources().getDrawable(R.drawable.carving_dialog_remember));
				
				dontShowPressToSaveGeneral = !dontShowPressToSaveGeneral;
				
			}
		});
		
		dontShowAgainAssessment.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				playClickSound();
				if(!dontShowAssessment)
					dontShowAgainAssessment.setImageDrawable(getResources().getDrawable(R.drawable.disable));
				else
					dontShowAgainAssessment.setImageDrawable(getResources().getDrawable(R.drawable.carving_dialog_remember));
				
				dontShowAssessment = !dontShowAssessment;
				
			}
		});
		
		dialogAssessmentOkButton.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				playClickSound();
				dialogAssessment.setVisibility(View.GONE);	
				// Storing true here suppresses the popup, because loadFragment shows it only while
				// the value, which defaults to false, is still false.
				if(dontShowAssessment)
					prefs.edit().putBoolean("showAssessmentDialog", true).commit();
				
			}
		});	
		
	}
	
	/**
	 * Swaps the container to the screen for index and refreshes the top bar; an index matching no
	 * branch only updates curFrag, the background and the title area. Every transaction uses
	 * commitAllowingStateLoss, so calls made after state has been saved still go through.
	 */
	protected void loadFragment(int index) {
		// The background changes only on a transition: entering the main screen sets the colored
		// bar, and leaving the main screen or the -1 start sets the gray one. Example: curFrag -1
		// with index 5 gives gray; curFrag 3 with index 3 changes nothing.
		if(index == FRAGMENT_LETS_START  && curFrag != FRAGMENT_LETS_START)
			bar_bg.setImageDrawable(getResources().getDrawable(R.drawable.topbar_bg));
		else if(index != FRAGMENT_LETS_START && (curFrag == FRAGMENT_LETS_START || curFrag == -1))
			bar_bg.setImageDrawable(getResources().getDrawable(R.drawable.topbar_bg_gray));
		// The flag survives only a move to one of the Thought Journal screens.
		if(index != FRAGMENT_THOUGHT_JOURNAL && index != FRAGMENT_THOUGHT_JOURNAL2)
			didComeFromHungerDiagnosisTool = false;
		// curFrag must be set before changeTitle runs at the end, because changeTitle reads it.
		curFrag = index;
		FragmentManager fragmentManager = getSupportFragmentManager();
		
		if(index == FRAGMENT_THOUGHT_JOURNAL) {
			// The tip popup is made visible before the fragment swap; the default of true keeps it
			// showing until the user opts out.
			if(prefs.getBoolean("showToughtsPopup", true))
				showDialogForThoughtsJournal2();
			// The first root screen replaces without a back-stack entry and clears initial; every
			// later load of the same screen pushes an entry.
			if(initial) {
				initial = false;
				fragmentManager.beginTransaction().replace(R.id.fragmentContainer, new ThoughtJournalFragment(),"ThoughtJournal").commitAllowingStateLoss();
			}
			else
				fragmentManager.beginTransaction().replace(R.id.fragmentContainer, new ThoughtJournalFragment(),"ThoughtJournal").addToBackStack("ThoughtJournal").commitAllowingStateLoss();
		}
		else if(index == FRAGMENT_USER_GUIDE) {
			if(initial) {
				initial = false;
				fragmentManager.beginTransaction().replace(R.id.fragmentContainer, new UserGuideFragment(),"UserGuide").commitAllowingStateLoss();
			}
			else
				fragmentManager.beginTransaction().replace(R.id.fragmentContainer, new UserGuideFragment(),"UserGuide").addToBackStack("UserGuide").commitAllowingStateLoss();
		}
		else if(index == FRAGMENT_LETS_START) {
			if(initial) {
				initial = false;
				fragmentManager.beginTransaction().replace(R.id.fragmentContainer, new MainFragment(),"Main").commitAllowingStateLoss();
			}
			else
				fragmentManager.beginTransaction().replace(R.id.fragmentContainer, new MainFragment(),"Main").addToBackStack("Main").commitAllowingStateLoss();
		}
		else if(index == FRAGMENT_SETTINGS) {
			// Opening Settings discards any pending temp values.
			tempWeeks = -1;
			tempHeightMeas = -1;
			tempWeightMeas = -1;
			
			if(initial) {
				initial = false;
				fragmentManager.beginTransaction().replace(R.id.fragmentContainer, new SettingsFragment(),"Settings").commitAllowingStateLoss();
			}	
			else
				fragmentManager.beginTransaction().replace(R.id.fragmentContainer, new SettingsFragment(),"Settings").addToBackStack("Settings").commitAllowingStateLoss();
		}
		else if(index == FRAGMENT_HUNGER_DIAGNOSIS_TOOL) {
			fragmentManager.beginTransaction().replace(R.id.fragmentContainer, new HungerDiagnosisToolFragment(),"HungerDiagnosisTool").addToBackStack("HungerDiagnosisTool").commitAllowingStateLoss();
		}
		else if(index == FRAGMENT_HUNGER_DIAGNOSIS_TOOL2) {
			fragmentManager.beginTransaction().replace(R.id.fragmentContainer, new HungerDiagnosisTool2Fragment(),"HungerDiagnosisTool2").addToBackStack("HungerDiagnosisTool2").commitAllowingStateLoss();
		}
		else if(index == FRAGMENT_MINDFUL_EATING_TOOL) {
			// This popup has no opt-out and appears on every load of this screen.
			showDialogForMindfulEatingTool();
			fragmentManager.beginTransaction().replace(R.id.fragmentContainer, new MindFulEatingToolFragment(),"MindfulEating").addToBackStack("MindFulEating").commitAllowingStateLoss();
		}
		else if(index == FRAGMENT_CARVING_BUSTER) {
			fragmentManager.beginTransaction().replace(R.id.fragmentContainer, new CarvingBusterFragment(),"CarvingBuster").addToBackStack("CarvingBuster").commitAllowingStateLoss();
		}
		else if(index == FRAGMENT_CARVING_BUSTER2) {
			fragmentManager.beginTransaction().replace(R.id.fragmentContainer, new CarvingBuster2Fragment(),"CarvingBuster2").addToBackStack("CarvingBuster2").commitAllowingStateLoss();
		}
		else if(index == FRAGMENT_WELLNESS_COACH) {
			fragmentManager.beginTransaction().replace(R.id.fragmentContainer, new WellnessCoachFragment(),"WellnessCoach").addToBackStack("WellnessCoach").commitAllowingStateLoss();
		}
		else if(index == FRAGMENT_THOUGHT_JOURNAL2) {
			fragmentManager.beginTransaction().replace(R.id.fragmentContainer, new ThoughtJournal2Fragment(),"ThoughtJournal2").addToBackStack("ThoughtJournal2").commitAllowingStateLoss();
		}
		else if(index == FRAGMENT_CARVING_BUSTER3) {
			fragmentManager.beginTransaction().replace(R.id.fragmentContainer, new CarvingBuster3Fragment(),"CarvingBuster3").addToBackStack("CarvingBuster3").commitAllowingStateLoss();
		}
		else if(index == FRAGMENT_MY_TRACKER_2) {
			fragmentManager.beginTransaction().replace(R.id.fragmentContainer, new WeightTracker2Fragment(),"WeightTracker2").addToBackStack("WeightTracker2").commitAllowingStateLoss();
		}
		else if(index == FRAGMENT_DAYLY_ASSESSMENT_TOOL) {
			fragmentManager.beginTransaction().replace(R.id.fragmentContainer, new DaylyAssessmentToolFragment(),"DaylyAssessmentTool").addToBackStack("DaylyAssessmentTool").commitAllowingStateLoss();
			// The assessment popup appears while the stored value is false, which is also its
			// default.
			if(!prefs.getBoolean("showAssessmentDialog", false))
				showDialogForAssessmentTool();
		}
		else if(index == FRAGMENT_MY_TRACKER_3) {
			// initial is not cleared here, so after a launch straight into the tracker, a later
			// root load (for example the logo leading to the main screen) is still added without a
			// back-stack entry and is the one that clears initial.
			if(initial)
				fragmentManager.beginTransaction().replace(R.id.fragmentContainer, new WeightTracker3Fragment(),"WeightTracker3").commitAllowingStateLoss();
			else
				fragmentManager.beginTransaction().replace(R.id.fragmentContainer, new WeightTracker3Fragment(),"WeightTracker3").addToBackStack("WeightTracker3").commitAllowingStateLoss();
		}
		else if(index == FRAGMENT_MY_TRACKER_4) {
			if(initial)
				fragmentManager.beginTransaction().replace(R.id.fragmentContainer, new WeightTracker4Fragment(),"WeightTracker4").commitAllowingStateLoss();
			else
				fragmentManager.beginTransaction().replace(R.id.fragmentContainer, new WeightTracker4Fragment(),"WeightTracker4").addToBackStack("WeightTracker4").commitAllowingStateLoss();
		}
		
		// Runs for every index, including values that match no branch.
		changeTitle();
	}


	/**
	 * The main screen and tracker screen 3 show the logo and hide the title and back button; every
	 * other screen id shows a fixed title and the back button.
	 */
	private void changeTitle() {
		if(curFrag != FRAGMENT_LETS_START && curFrag != FRAGMENT_MY_TRACKER_3){
			title.setVisibility(View.VISIBLE);
			logo.setVisibility(View.GONE);
			backButton.setVisibility(View.VISIBLE);
			
			if(curFrag == FRAGMENT_SETTINGS)
				title.setText("Settings");
			else if(curFrag == FRAGMENT_THOUGHT_JOURNAL)
				title.setText("Thought Journal");
			else if(curFrag == FRAGMENT_USER_GUIDE)
				title.setText("User Guide");
			else if(curFrag == FRAGMENT_HUNGER_DIAGNOSIS_TOOL)
				title.setText("Hunger Diagnosis Tool");
			else if(curFrag == FRAGMENT_HUNGER_DIAGNOSIS_TOOL2)
				title.setText("Hunger Diagnosis Tool");
			else if(curFrag == FRAGMENT_MINDFUL_EATING_TOOL)
				title.setText("Mindful Eating Tool");
			else if(curFrag == FRAGMENT_CARVING_BUSTER)
				title.setText("Welcome to Craving Buster");
			else if(curFrag == FRAGMENT_CARVING_BUSTER3)
				title.setText("Craving Buster");
			else if(curFrag == FRAGMENT_CARVING_BUSTER2)
				title.setText("Let's Go!");
			else if(curFrag == FRAGMENT_WELLNESS_COACH)
				title.setText("Wellness Coach");
			else if(curFrag == FRAGMENT_THOUGHT_JOURNAL2)
				title.setText("Thought Journal");
			else if(curFrag == FRAGMENT_MY_TRACKER_2)
				title.setText("Input Screen");
			else if(curFrag == FRAGMENT_DAYLY_ASSESSMENT_TOOL)
				title.setText("Daily Assessment Tool");
			else if(curFrag == FRAGMENT_MY_TRACKER_4)
				title.setText("Weight Tracker");
		}
		else{
			title.setVisibility(View.GONE);
			logo.setVisibility(View.VISIBLE);
			backButton.setVisibility(View.GONE);
		}
		
		// Passing 0 removes the old LEFT_OF anchor before the new one is set, so the back button
		// sits left of the logo on the main screen and left of the title elsewhere.
		RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams)backButton.getLayoutParams();

		if(curFrag == FRAGMENT_LETS_START) {
			params.addRule(RelativeLayout.LEFT_OF, 0);
			params.addRule(RelativeLayout.LEFT_OF,R.id.topbar_logo);
			backButton.setLayoutParams(params);
		}
		else {
			params.addRule(RelativeLayout.LEFT_OF, 0);
			params.addRule(RelativeLayout.LEFT_OF,R.id.topbar_title);
			backButton.setLayoutParams(params);
		}
	}

	/**
	 * Menu codes from the main screen: 1 Mindful Eating, 2 Craving Buster, 3 Wellness Coach, 4
	 * Thought Journal, 5 tracker, 6 Daily Assessment, 7 Settings, 8 Hunger Diagnosis. Any other
	 * value does nothing.
	 */
	@Override
	public void continueButtonPressed(int index) {
		if(index == 7){
			loadFragment(FRAGMENT_SETTINGS);
		}
		else if(index == 8){
			loadFragment(FRAGMENT_HUNGER_DIAGNOSIS_TOOL);
		}
		else if(index == 1){
			loadFragment(FRAGMENT_MINDFUL_EATING_TOOL);
		}
		else if(index == 2){
			loadFragment(FRAGMENT_CARVING_BUSTER);
		}
		else if(index == 3){
			loadFragment(FRAGMENT_WELLNESS_COACH);
		}
		else if(index == 4){
			loadFragment(FRAGMENT_THOUGHT_JOURNAL);	
		}
		else if(index == 5){
			 // The tracker is off by default, so until "weighttrackerenabled" is set the user gets
			 // the settings prompt instead of the screen.
			 boolean isTrackerEnabled = prefs.getBoolean("weighttrackerenabled", false);
			if(!isTrackerEnabled){
				showDialogForSettings();
			}
			else{
				loadFragment(FRAGMENT_MY_TRACKER_4);
			}
					
		}		
		else if(index == 6){
			loadFragment(FRAGMENT_DAYLY_ASSESSMENT_TOOL);
		}
	}

	@Override
	public void letsBeginPressed() {
		loadFragment(FRAGMENT_HUNGER_DIAGNOSIS_TOOL2);
	}

	@Override
	public void accessJournalPressed() {
		loadFragment(FRAGMENT_THOUGHT_JOURNAL);		
	}

	@Override
	public void carvingBusterPressed() {
		loadFragment(FRAGMENT_CARVING_BUSTER);		
	}

	@Override
	public void mindfulEatingToolPressed() {
		loadFragment(FRAGMENT_MINDFUL_EATING_TOOL);
	}

	/**
	 * When the opt-out is saved, the screen opens directly; otherwise the craving popup appears
	 * and its OK button loads the same screen.
	 */
	@Override
	public void nextButtonPressed() {
		boolean dontShowDialog = prefs.getBoolean("dontShowCarvingDialog", false);
		if(dontShowDialog)
			loadFragment(FRAGMENT_CARVING_BUSTER2);
		else
			showDialogForCarvingBuster();
	}

	@Override
	public void replayButtonPressed() {
		loadFragment(FRAGMENT_CARVING_BUSTER2);
		
	}

	@Override
	public void exitButtonPressed() {
		loadFragment(FRAGMENT_LETS_START);
	}

	/**
	 * Advances the craving flow to its third screen with a back-stack entry.
	 */
	@Override
	public void timerElapsed() {
		loadFragment(FRAGMENT_CARVING_BUSTER3);	
	}

	/**
	 * The popup is made visible after the load has been requested, so it overlays the new input
	 * screen.
	 */
	@Override
	public void goToWeigthTracker2Fragment() {
		loadFragment(FRAGMENT_MY_TRACKER_2);
		// The press-to-save popup is made visible after the tracker input screen is requested,
		// unless the user opted out of it.
		if(prefs.getBoolean("showPressToSavePopup", true))
			dialogPressToSave.setVisibility(View.VISIBLE);
		
	}

	/**
	 * The graphs open as separate activities; curFrag and the back stack are left unchanged, and
	 * this activity stays beneath them.
	 */
	@Override
	public void goToWeigthGraphFragment() {
		Intent intent = new Intent(this, WeightGraphActivity.class);
  		startActivity(intent);
		
	}
	
	@Override
	public void goToFatGraphFragment() {
		Intent intent = new Intent(this, FatGraphActivity.class);
  		startActivity(intent);
		
	}

	/**
	 * The assessment history is also a separate activity rather than a fragment.
	 */
	@Override
	public void historyBtnPressed() {
		Intent intent = new Intent(this, DailyAssessmentToolActivity.class);
		startActivity(intent);
		
	}

	@Override
	public void myEntriesPressed() {
		loadFragment(FRAGMENT_THOUGHT_JOURNAL2);
		
	}


	/**
	 * Popups are only made visible here; each stays up until one of its own buttons hides it.
	 */
	private void showDialogForSettings() {
		
		dialogSettings.setVisibility(View.VISIBLE);
	}
		
	private void showDialogForMindfulEatingTool() {
		dialog.setVisibility(View.VISIBLE);
	}
	
	private void showDialogForCarvingBuster() {
		dialogCarving.setVisibility(View.VISIBLE);
	}
	
	protected void showDialogForThoughtsJournal2() {
		dialogThoughJournal.setVisibility(View.VISIBLE);
	}
	
	protected void showDialogForWeightTracker() {
		dialogWeightInfo.setVisibility(View.VISIBLE);
	}
	
	private void showDialogForAssessmentTool() {
		dialogAssessment.setVisibility(View.VISIBLE);
	}
	
	/**
	 * A successful result is forwarded only while Settings is on top, to the fragment found under
	 * the "Settings" tag used by loadFragment. Other successful results are ignored, and failed
	 * results are only logged.
	 */
	@Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
 
            if (resultCode == RESULT_OK) {
            	if(curFrag == FRAGMENT_SETTINGS){
		             SettingsFragment fragment = (SettingsFragment)getSupportFragmentManager().findFragmentByTag("Settings");
		             fragment.onActivityResult(requestCode, resultCode, data);
            	}
            }
            
            else
            	Log.e("NOT OK", "NOT OK");

    }
	
	/**
	 * Registered once in onCreate, so curFrag follows back presses as well as loads.
	 */
	private void addBackStackListener() {
		final FragmentManager fragmentManager = getSupportFragmentManager();
		// Fragments are identified by simple class name, so renaming a fragment class requires
		// changing the matching string here. An unrecognised name leaves curFrag as it was, but
		// the title is still refreshed.
		fragmentManager.addOnBackStackChangedListener(new FragmentManager.OnBackStackChangedListener() {
		    @Override
		    public void onBackStackChanged() {
		    	// Sync curFrag and the title bar with the fragment now on top
		    	Fragment fr = fragmentManager.findFragmentById(R.id.fragmentContainer);
		    	if(fr != null){
			    	Log.e("NAME",""+fr.getClass().getSimpleName());
			    	if(fr.getClass().getSimpleName().equals("CarvingBuster2Fragment")){
			    		curFrag = FRAGMENT_CARVING_BUSTER2;
			    	}
			    	else if(fr.getClass().getSimpleName().equals("CarvingBuster3Fragment")){
			    		curFrag = FRAGMENT_CARVING_BUSTER3;
			    	}
			    	else if(fr.getClass().getSimpleName().equals("CarvingBusterFragment")){
			    		curFrag = FRAGMENT_CARVING_BUSTER;
			    	}
			    	else if(fr.getClass().getSimpleName().equals("DaylyAssessmentToolFragment")){
			    		curFrag = FRAGMENT_DAYLY_ASSESSMENT_TOOL;
			    	}
			    	else if(fr.getClass().getSimpleName().equals("HungerDiagnosisTool2Fragment")){
			    		curFrag = FRAGMENT_HUNGER_DIAGNOSIS_TOOL2;
			    	}
			    	else if(fr.getClass().getSimpleName().equals("HungerDiagnosisToolFragment")){
			    		curFrag = FRAGMENT_HUNGER_DIAGNOSIS_TOOL;
			    	}
			    	else if(fr.getClass().getSimpleName().equals("MainFragment")){
			    		curFrag = FRAGMENT_LETS_START;
			    	}
			    	else if(fr.getClass().getSimpleName().equals("MindFulEatingToolFragment")){
			    		curFrag = FRAGMENT_MINDFUL_EATING_TOOL;
			    	}
			    	else if(fr.getClass().getSimpleName().equals("SettingsFragment")){
			    		curFrag = FRAGMENT_SETTINGS;
			    	}
			    	else if(fr.getClass().getSimpleName().equals("ThoughtJournal2Fragment")){
			    		curFrag = FRAGMENT_THOUGHT_JOURNAL2;
			    	}
			    	else if(fr.getClass().getSimpleName().equals("ThoughtJournalFragment")){
			    		curFrag = FRAGMENT_THOUGHT_JOURNAL;
			    	}
			    	else if(fr.getClass().getSimpleName().equals("UserGuideFragment")){
			    		curFrag = FRAGMENT_USER_GUIDE;
			    	}
			    	else if(fr.getClass().getSimpleName().equals("WeightTracker2Fragment")){
			    		curFrag = FRAGMENT_MY_TRACKER_2;
			    	}
			    	else if(fr.getClass().getSimpleName().equals("WeightTracker3Fragment")){
			    		curFrag = FRAGMENT_MY_TRACKER_3;
			    	}
			    	else if(fr.getClass().getSimpleName().equals("WellnessCoachFragment")){
			    		curFrag = FRAGMENT_WELLNESS_COACH;
			    	}
			    	else if(fr.getClass().getSimpleName().equals("WeightTracker4Fragment")){
			    		curFrag = FRAGMENT_MY_TRACKER_4;
			    	}
			    	
			    	changeTitle();
		    	}

		    }
		});
	}

	/**
	 * All three sound helpers are silent unless "sound" is true; the default is false.
	 */
	public void playXyloSound() {
		if(prefs.getBoolean("sound", false))
		SoundPlayer.getInstance().playXyloSound();		
	}

	public void playPotterySound() {
		if(prefs.getBoolean("sound", false))
		SoundPlayer.getInstance().playPotterySound();		
	}
	
	public void playClickSound() {
		if(prefs.getBoolean("sound", false))
		SoundPlayer.getInstance().playClickSound();		
	}
	
	/**
	 * Adds nothing beyond the superclass teardown.
	 */
	@Override
	protected void onDestroy() {
		super.onDestroy();
	}
	
	private void doCheck() {
	}
	
	/**
	 * License callbacks that do nothing once the activity is finishing. allow takes no further
	 * action, while dontAllow and applicationError each show a long toast and close the activity.
	 */
	private class MyLicenseCheckerCallback implements LicenseCheckerCallback {
		@Override
		public void allow(int policyReason) {
			if (isFinishing()) {
				// Don't update UI if Activity is finishing.
				return;
			}
		}

		@Override
		public void dontAllow(int policyReason) {
			if (isFinishing()) {
				// Don't update UI if Activity is finishing.
				return;
			}
			// The toast uses the activity as its context and is shown before finish() starts
			// teardown.
			Toast.makeText(MainActivity.this,
					"Weightless is not licensed. Please purchase it at Google Play!",
					Toast.LENGTH_LONG).show();
			MainActivity.this.finish();

		}

		@Override
		public void applicationError(int errorCode) {
			if (isFinishing()) {
				// Don't update UI if Activity is finishing.
				return;
			}
			// Handled like a denial: the user is told, and the activity closes.
			Toast.makeText(MainActivity.this,
					"There is a problem with Weightless license. Please contact us!",
					Toast.LENGTH_LONG).show();
			MainActivity.this.finish();
		}
	}
	
}
