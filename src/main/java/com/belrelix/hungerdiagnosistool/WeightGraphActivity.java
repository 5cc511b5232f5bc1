/*
 * Shows the stored weights as a line chart, one point per record labelled day/month, and lets the
 * user correct the value of a tapped point. onCreate sets up the window, views, listeners and an
 * ad banner, then reads the weights and styles the chart; onResume styles the axis labels and
 * builds the dataset through setData. Selecting a point stores its position in indexSelected, puts
 * its value converted to the record's unit into the text field, recolours the circles and slides
 * in an edit bar. Tapping the bar opens the input box, and OK or a typed newline runs updateValue,
 * which converts back, saves by date, reloads the list and rebuilds the chart. A goal weight kept
 * in shared preferences adds a dashed limit line and widens the y range.
 */
package com.belrelix.hungerdiagnosistool;

import android.animation.ObjectAnimator;
import android.annotation.SuppressLint;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Build;
import android.os.Bundle;
import android.support.v7.app.ActionBarActivity;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.github.mikephil.charting.charts.BarLineChartBase.BorderPosition;
import com.github.mikephil.charting.charts.LineChart;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.data.LineData;
import com.github.mikephil.charting.data.LineDataSet;
import com.github.mikephil.charting.interfaces.OnChartValueSelectedListener;
import com.github.mikephil.charting.utils.ColorTemplate;
import com.github.mikephil.charting.utils.LimitLine;
import com.github.mikephil.charting.utils.XLabels;
import com.github.mikephil.charting.utils.XLabels.XLabelPosition;
import com.github.mikephil.charting.utils.YLabels;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.belrelix.hungerdiagnosistool.customviews.MyMarkerView;
import com.belrelix.hungerdiagnosistool.entities.WeightDataUnit;
import com.belrelix.hungerdiagnosistool.helpers.SoundPlayer;
import com.belrelix.hungerdiagnosistool.helpers.TooolsGeneralHelper;
import com.belrelix.hungerdiagnosistool.helpers.TooolsSQLiteHelper;
import com.mobsandgeeks.ui.TypefaceTextView;

import java.util.ArrayList;

public class WeightGraphActivity extends ActionBarActivity implements OnChartValueSelectedListener
{
	private LineChart mChart;
	private ArrayList<WeightDataUnit> weights;
	private LineDataSet set1;
	private ImageButton backBtn;
	private RelativeLayout editDialog,editContainer;
	private TypefaceTextView okButton;
	private MyMarkerView mv;
	private EditText newValueEditText;
	private int indexSelected;

	private boolean showingEditIndiator=false;
	private boolean zoomed=false;
	private RelativeLayout layout;
	private AdView mAdView;

	private TypefaceTextView dialogMessage,dialogUnits;
	
	@SuppressLint("NewApi")
	@Override
	protected void onCreate(Bundle savedInstanceState) 
	{
		
		// Window features must be requested before any content is set, so this comes ahead of
		// super.onCreate and setContentView.
		getWindow().requestFeature(Window.FEATURE_ACTION_BAR_OVERLAY);
		//Checks the os version to target the statusbar==================================================================
		if(Build.VERSION.SDK_INT>Build.VERSION_CODES.KITKAT_WATCH)
		{
			// Reached only on API 21 and later, where status bar colouring exists; the added flag
			// lets the window paint the bar so the colour is shown.
			getWindow().setStatusBarColor(getResources().getColor(R.color.topbar_black));
			getWindow().addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
		}
		else
		{
	        // Older versions hide the status bar entirely instead.
	        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
	        		WindowManager.LayoutParams.FLAG_FULLSCREEN);
		}
		//===============================================================================================================
		
	    super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_weight_graph);

		// Views must be found before listeners are attached to them, and mChart must exist before
		// loadDataFromDatabase styles it.
		loadViewsFromLayout();
		manageListeners();

		
		//============ GETTING BANNER=============================================
		mAdView = new AdView(this);
		mAdView.setAdSize(AdSize.BANNER);
		mAdView.setAdUnitId("ca-app-pub-XXXXXXXXXXXXXXXX/NNNNNNNNNN");
		mAdView.setAdListener(new AdListener()
		{
		    @Override
		    public void onAdLoaded()
		    {
		        Log.d("Emergency_home","onAdLoaded");
		    }
		});
		
	      // Gets the layout and adds the banner to it
	      layout = (RelativeLayout)findViewById(R.id.adView_weight);
	    
	      // The banner is added in code into the container found just above rather than declared
	      // in the layout.
	      layout.addView(mAdView);
	      
	      
	      // Requests from the emulator are marked as test requests.
	      AdRequest adRequest = new AdRequest.Builder()
		  .addTestDevice(AdRequest.DEVICE_ID_EMULATOR)
		  .addTestDevice("ca-app-pub-XXXXXXXXXXXXXXXX/NNNNNNNNNN")
		  .build();
	      
	      
	      mAdView.loadAd(adRequest);
	      
		  //=============================================================================
	      loadDataFromDatabase();
	      
	      
	      // Starts with the edit bar hidden without animation; it slides in only after a point is
	      // selected.
	      showEditContainer(false,false);
	}
	@Override
	public void onResume()
	{
		super.onResume();

		// Label styling and the dataset are redone on every resume, using the weights list already
		// in memory.
		XLabels xl = mChart.getXLabels();
		xl.setPosition(XLabelPosition.BOTTOM);
		xl.setTypeface(Typeface.createFromAsset(this.getAssets(),getResources().getString(R.string.txtlight)));
		xl.setTextSize(getResources().getDimension(R.dimen.eightpoints));
		xl.setSpaceBetweenLabels(3);
		xl.setTextColor(Color.WHITE);
		
		YLabels yl = mChart.getYLabels();
		yl.setTypeface(Typeface.createFromAsset(this.getAssets(),getResources().getString(R.string.txtlight)));
		yl.setTextSize(getResources().getDimension(R.dimen.eightpoints));
		yl.setTextColor(Color.WHITE);
		
		
		
		
		//Filling data
		if(weights!=null && weights.size()>0)
		{
			// Finds the largest value; the first entry seeds maxValue so the result does not
			// depend on the starting 0.
			float maxValue=0;
	        int aux=0;
	        for (WeightDataUnit unit: weights) 
	        {
	        	if(aux==0)
	        		maxValue=unit.value;
	        	else
	        	{
	        		if(unit.value>maxValue)
                		maxValue=unit.value;
	        	}
	               
	            aux++;
	        }
			setData(weights.size(), maxValue+10);
		}
	}	
	private void loadViewsFromLayout()
	{
		mChart= (LineChart)findViewById(R.id.chart);
		backBtn=(ImageButton)findViewById(R.id.back_btn);
		editDialog=(RelativeLayout)findViewById(R.id.edit_dialog_container);
		editContainer=(RelativeLayout)findViewById(R.id.dialogChangeValue);
		okButton=(TypefaceTextView)findViewById(R.id.dialogPressToSaveOkButton);
		newValueEditText=(EditText)findViewById(R.id.newvalue_edittext);
		dialogMessage=(TypefaceTextView)findViewById(R.id.maindialogPress_content);
		dialogUnits=(TypefaceTextView)findViewById(R.id.dialogUnit);
		

	}
	private void manageListeners()
	{
		mChart.setOnChartValueSelectedListener(this);
		backBtn.setOnClickListener(new View.OnClickListener()
		{

			@Override
			public void onClick(View v) 
			{
				playClickSound();
				finish();								
			}
		});
		// Relies on indexSelected set by the last selection; before any selection it is 0, the
		// first record.
		editDialog.setOnClickListener(new View.OnClickListener()
		{
			
			@Override
			public void onClick(View v) 
			{
				playClickSound();
				// Builds "day/month" from characters 6-7 and 4-5 of yearmonthday, e.g. "20150314"
				// gives "14/03". The string must be at least 8 characters long.
				String dayMonth=weights.get(indexSelected).yearmonthday.substring(6,8)+"/"+weights.get(indexSelected).yearmonthday.substring(4,6);
				
				dialogMessage.setText(String.format(getResources().getString(R.string.change_value),dayMonth));

				
				String units=null;
				if(weights!=null && weights.size()>0)
				{
					// The unit label is taken from the selected entry, whose measure updateValue uses.
					WeightDataUnit unit=weights.get(indexSelected);
					// Measure codes 1, 2 and 3 mean pounds, kilograms and stones-and-pounds,
					// matching the conversions in onValueSelected and updateValue.
					switch (unit.measure) 
					{
					case 1: {units="LBs";
						}break;
					case 2: {units="KGs";
						}break;
					case 3: {units="Stones & LBs";
						}break;
					}
				}
				dialogUnits.setText(""+units);
				
				// The unit label and message are filled before the input box is shown so it never
				// appears with stale text.
				showDialogToChangeValue();
			}
		});
		okButton.setOnClickListener(new View.OnClickListener() 
		{
			
			@Override
			public void onClick(View v) 
			{
				playClickSound();
				// The input box is hidden first, so it closes whether or not the new value parses.
				editContainer.setVisibility(View.GONE);
				updateValue();
			}
		});
		newValueEditText.addTextChangedListener(new TextWatcher() 
		{
			
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) 
			{
				
				// A newline typed at the end of the text submits, as if OK were pressed. The
				// newline is left in the text; updateValue trims it off.
				if (s.length() > 0 && s.subSequence(s.length() - 1, s.length()).toString().equalsIgnoreCase("\n")) 
				{
					okButton.performClick();
				}
				
			}
			
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
				
			}
			
			@Override
			public void afterTextChanged(Editable s) {
				
			}
		});
	}

	private void loadDataFromDatabase()
	{
		// Chart styling below runs only when at least one weight exists.
		weights=TooolsSQLiteHelper.instance().getWeights();
		if(weights!=null && weights.size()>0)
		{
		
			mChart.setDrawLegend(false);

			mChart.setStartAtZero(false);
			mChart.setDrawYValues(false);
			mChart.setDrawBorder(true);
			mChart.setBorderPositions(new BorderPosition[]{BorderPosition.BOTTOM,BorderPosition.LEFT,BorderPosition.RIGHT,BorderPosition.TOP});
			mChart.setBorderColor(getResources().getColor(R.color.dark_green));
			
			mChart.setDescription("");

			mChart.setNoDataTextDescription("No weights added!");

			// disable value highlighting
			mChart.setHighlightEnabled(false);

			// enable touch gestures
			mChart.setTouchEnabled(true);
			

			// enable scaling and dragging
			mChart.setDragEnabled(true);
			mChart.setScaleEnabled(true);

			mChart.setDrawGridBackground(true);
			mChart.setDrawVerticalGrid(false);
	        mChart.setDrawHorizontalGrid(true);

	        mChart.setDescriptionTypeface(Typeface.createFromAsset(this.getAssets(),getResources().getString(R.string.txtlight)));
			// The size is converted from dp so the text scales with screen density.
			mChart.setDescriptionTextSize(TooolsGeneralHelper.convertDpToPixel(35,this));
			
			mChart.setPinchZoom(true);
			mChart.setCircleOffset(TooolsGeneralHelper.convertDpToPixel(2.0f,this));
			
			
			mChart.setDrawMarkerViews(true);
		    
			// custom marker view centred above the selected entry
			mv = new MyMarkerView(this, R.layout.mymarkerview);
			mv.setOffsets(-mv.getMeasuredWidth() / 2, -mv.getMeasuredHeight());			
			 mChart.setMarkerView(mv);

			mChart.setUnit(" Kg"); // appended to every value
			
			
		
			mChart.setBackgroundColor(getResources().getColor(R.color.dark_green));
		}	

	}
	
	/**
	 * count must not exceed weights.size(). Each entry's x index is its position in weights, which
	 * onValueSelected reads back into indexSelected, so chart order and list order must stay the
	 * same.
	 */
	private void setData(int count, float range) 
	{
		ArrayList<String> xVals = new ArrayList<String>();
		for (int i = 0; i < count; i++) 
		{
			xVals.add(weights.get(i).yearmonthday.substring(6,8)+"/"+weights.get(i).yearmonthday.substring(4,6));
		}

		ArrayList<Entry> yVals = new ArrayList<Entry>();

		for (int i = 0; i < count; i++)
		{
			// The entry also carries the record's date string and measure code; onValueSelected
			// reads measureType to pick the display unit.
			yVals.add(new Entry(weights.get(i).yearmonthday,weights.get(i).measure,weights.get(i).value, i));
		}

		// create a dataset and give it a type
		set1 = new LineDataSet(yVals, "DataSet 1");
		set1.setColor(getResources().getColor(R.color.yellow));
		
		// One colour per point, all the same here; onValueSelected rebuilds the array to pick out
		// the selected point.
		int[] triangle_colors =new int[weights.size()];
		
		int aux=0;
		for(WeightDataUnit wdu: weights)
		{
			triangle_colors[aux]=ColorTemplate.getHoloBlue();
			aux++;
		}
		
		set1.setCircleColors(triangle_colors);
		set1.setLineWidth(2f);
		
		set1.setCircleSize(TooolsGeneralHelper.convertDpToPixel(5.0f,getApplicationContext()));

		ArrayList<LineDataSet> dataSets = new ArrayList<LineDataSet>();
		dataSets.add(set1); // add the datasets

		// create a data object with the datasets
		LineData data = new LineData(xVals, dataSets);

		//add a horizontal limit line showing the user goal
		SharedPreferences prefs=getSharedPreferences("hungerdiagnosistoool",MODE_PRIVATE);
		// An empty or missing goal skips the limit line; commas are swapped for dots so "72,5" is
		// read as 72.5.
		String goal = prefs.getString("userweightgoal","");
		if(goal!=null && !goal.equals(""))//the goal is provided by the user
		{
			float goalW=Float.parseFloat(goal.replaceAll(",", "."));

			LimitLine ll = new LimitLine(goalW);
			ll.setLineColor(Color.RED);
			ll.setDrawValue(true);
			ll.setLineWidth(TooolsGeneralHelper.convertDpToPixel(1.0f,this));
			ll.enableDashedLine(TooolsGeneralHelper.convertDpToPixel(10.0f,this),TooolsGeneralHelper.convertDpToPixel(2.0f,this), 10.0f);
			data.addLimitLine(ll);
		}
		
		
		// No redraw is requested here because setData is handed new data right after.
		calculateMaxMin(false);
		
		
		// set data
		mChart.animateX(1000);
		mChart.setScaleX(1);
		mChart.setScaleY(1);
		
		
		// Starts with twice the horizontal zoom and none vertically, centred on pixel (100,100).
		// The chart keeps its zoom across calls, so it is zoomed only the first time.
		if(!zoomed)
		{
			mChart.zoom(2, 1, 100, 100);
			zoomed=true;
		}
	    // Data is set last, after the zoom and limit line are prepared.
	    mChart.setData(data);
	}
	@Override
	public void onValueSelected(Entry e, int dataSetIndex)
	{
		// The x index equals the record's position in weights, as built in setData.
		indexSelected=e.getXIndex();
		String convertedValue=null;
		switch (e.measureType) 
		{
			// Values are divided by KGSINONELB to show pounds, and kilograms are shown as stored,
			// both with two decimals.
			case 1: {convertedValue=String.format("%.2f", (e.getVal()/((HungerApplication)getApplication()).KGSINONELB));
				}break;
			case 2: {convertedValue=String.format("%.2f", (e.getVal()));
				}break;
			case 3: {
				//here we do not consider the sum of porcents of stone and lbs should go to the next stone but still it works		
					int stones=(int)(e.getVal()/((HungerApplication)getApplication()).KGSINONESTONE);
					float kgsFloat=e.getVal()-(stones*((HungerApplication)getApplication()).KGSINONESTONE);
					int lbs=(int)(kgsFloat/((HungerApplication)getApplication()).KGSINONELB);
					convertedValue=""+(stones+"."+lbs);
				}break;
		}
		
		newValueEditText.setText(""+convertedValue);
		
		// The selected point gets a reddish circle and every other point the default blue.
		int[] triangle_colors =new int[weights.size()];
		
		int aux=0;
		for(WeightDataUnit wdu: weights)
		{
			if(aux==e.getXIndex())
			{
				triangle_colors[aux]=Color.rgb(200,90,90);
			}
			else
				triangle_colors[aux]=ColorTemplate.getHoloBlue();
			
			aux++;
			set1.setCircleColors(triangle_colors);
			// Calling this again while the bar is already shown does not restart the slide,
			// because showingEditIndiator is already true.
			showEditContainer(true,true);
		}
	}
	@Override
	public void onNothingSelected() 
	{
		// Restores the default colour on every point and slides the edit bar away.
		int[] triangle_colors =new int[weights.size()];
		
		int aux=0;
		for(WeightDataUnit wdu: weights)
		{
			triangle_colors[aux]=ColorTemplate.getHoloBlue();
			aux++;
		}
		
		set1.setCircleColors(triangle_colors);
		showEditContainer(false,true);
	}
	
	
	private void showDialogToChangeValue()
	{
		editContainer.setVisibility(View.VISIBLE);
	}
	/**
	 * Converts the typed text from the selected record's unit back to the stored unit, saves it,
	 * reloads all weights and redraws. Any parse error or failure in the save or reload is caught
	 * and reported as invalid input, leaving the stored value and chart unchanged.
	 */
	private void updateValue()
	{
		try
		{
			// Trimming drops the newline that the text watcher submits on, and commas become dots,
			// so "75,4\n" becomes "75.4".
			String weight=newValueEditText.getText().toString().trim().replaceAll(",", ".");
			float convertedWeight=0;
			
			int measureType=weights.get(indexSelected).measure;
			switch (measureType) 
			{
				// Pounds are multiplied by KGSINONELB, the inverse of the display conversion in
				// onValueSelected.
				case 1: {convertedWeight=Float.parseFloat(weight)*((HungerApplication)getApplication()).KGSINONELB;
					}break;
				case 2: {convertedWeight=Float.parseFloat(weight.replaceAll(",", "."));
					}break;
				case 3: {
						//here we do not consider the sum of porcents of stone and lbs should go to the next stone but still it works		
	
						float weightStonesLbs=Float.parseFloat(weight.replaceAll(",", "."));
						// The text after the dot is read as a whole number of pounds, so "12.8"
						// means 12 st 8 lb, and "12" with no dot means 12 st 0 lb.
						String libs=weight.contains(".")?weight.substring(weight.indexOf(".")+1, weight.length()):"0";
						// Tracing "12.10": parseFloat gives 12.1, stones is 12, libs is "10" and
						// lbs is 10, so the saved value is 12 stones plus 10 pounds. Text with two
						// dots fails parseFloat and ends in the catch.
						int stones=(int)weightStonesLbs;
						int lbs=Integer.parseInt(libs);
						
						convertedWeight=(stones*((HungerApplication)getApplication()).KGSINONESTONE)+(lbs*((HungerApplication)getApplication()).KGSINONELB);
					}break;
				}
			
			
			// The record is found by its date, not by its position, so the reload below may
			// reorder the list.
			TooolsSQLiteHelper.instance().updateWeightForDate(weights.get(indexSelected).date, convertedWeight);
			//refreshing
			weights=TooolsSQLiteHelper.instance().getWeights();
			if(weights!=null && weights.size()>0)
			{
			
			    
			    float maxValue=0;
		        int aux=0;
		        for (WeightDataUnit unit: weights) 
		        {
		        	if(aux==0)
		        		maxValue=unit.value;
		        	else
		        	{
		        		if(unit.value>maxValue)
	                		maxValue=unit.value;
		        	}
		               
		            aux++;
		        }
		        //update also the max y range
		        setData(weights.size(), maxValue);

			// Recomputes the y range after setData and asks the chart to redraw with it.
			calculateMaxMin(true);
			Toast.makeText(this,"Value updated!", Toast.LENGTH_LONG).show();
			}			
		}
		catch(Exception e)
		{
			e.printStackTrace();
			Toast.makeText(this,"Invalid input!", Toast.LENGTH_LONG).show();
		}		
	}
	/**
	 * Slides the edit bar in from above or back out by animating its y position. Showing without
	 * animation does nothing. Hiding animates only when the bar is currently shown and otherwise
	 * moves it at once. showingEditIndiator tracks the state so repeated calls do not replay a
	 * slide.
	 */
	private void showEditContainer(boolean show,boolean animate)
    {
    	if(show && animate)
        {
        	if(!showingEditIndiator)
        	{
        		{
	    			// Moves from one bar height above the top to 0, so the bar slides down into
	    			// view.
	    			ObjectAnimator inAnim = ObjectAnimator.ofFloat(editDialog, "y", -editDialog.getHeight(),0);
	    			inAnim.setDuration(250);
					inAnim.start();
        		}
        	}
        	showingEditIndiator=true;
        }
        else
        {
			if((!show))
			{
	        	if(animate && showingEditIndiator)
	        	{
		        		ObjectAnimator inAnim = ObjectAnimator.ofFloat(editDialog, "y",0,-editDialog.getHeight());
		    			inAnim.setDuration(250);
						inAnim.start();
	        	}
	        	else//hides not animated
				{
					// Posting waits until the view has been laid out; before layout getHeight
					// returns 0, and the bar would not move off screen.
					editDialog.post(new Runnable()
					{
						
						@Override
						public void run()
						{
							editDialog.setY(-editDialog.getHeight());
						}
					});
					
				}
				showingEditIndiator=false;
			}

        }
    }
	
	/**
	 * Sets the visible y range to span every weight and the goal, with 5 below and 10 above. For
	 * example, weights 70 and 75 with goal 65 give a range of 60 to 85. The defaults 0 and 200
	 * remain only when weights is empty.
	 */
	private void calculateMaxMin(boolean invalidate)
	{
		float minY=0,maxY=200;
		       
		
		int auxx=0;
		for (WeightDataUnit unit: weights) 
        {
        	if(auxx==0)
        	{
        		minY=unit.value;
        		maxY=unit.value;
        	}
        	else
        	{
        		if(minY>unit.value)
        			minY=unit.value;
        		
        		if(maxY<unit.value)
	                maxY=unit.value;
        	}
               
            auxx++;
        }

		SharedPreferences prefs=getSharedPreferences("hungerdiagnosistoool",MODE_PRIVATE);
		String goal=prefs.getString("userweightgoal","");
		if(goal!=null && !goal.equals(""))//the goal widens the range only when set
		{
		    // Float.parseFloat throws on a goal that is still not a number after the comma swap.
		    float goalW=Float.parseFloat(goal.replaceAll(",", "."));
			if(goalW<minY)
				minY=goalW;
			if(goalW>maxY)
				maxY=goalW;
		}
		
		mChart.setYRange(minY-5, maxY+10,invalidate);
	}
	/**
	 * Plays the click only when the "sound" preference is true; a missing preference counts as
	 * off.
	 */
	public void playClickSound()
	{
		SharedPreferences prefs=getSharedPreferences("hungerdiagnosistoool",MODE_PRIVATE);
		if(prefs.getBoolean("sound", false))
    	{
			SoundPlayer.getInstance().playClickSound();    		
    	}
	}
}
