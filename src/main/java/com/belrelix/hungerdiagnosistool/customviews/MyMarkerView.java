/*
 * Fills a chart marker with the selected entry's value and date. The constructor finds the two
 * text views in the given layout. refreshContent converts the value to the unit chosen by the
 * entry's measureType: the conversions divide by kilograms per pound or per stone, so the value is
 * treated as kilograms. It then turns the entry's yearmonthday digits into day, month name and
 * year.
 */
package com.belrelix.hungerdiagnosistool.customviews;

import android.content.Context;
import android.util.Log;

import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.utils.MarkerView;
import com.belrelix.hungerdiagnosistool.R;
import com.mobsandgeeks.ui.TypefaceTextView;

public class MyMarkerView extends MarkerView
{
	// kilograms in one stone and in one pound
    public static float KGSINONESTONE=6.350293f;
    /**
     * Pounds are found by dividing kilograms by this value.
     */
    public static float KGSINONELB=0.45359236f;


	
    private TypefaceTextView weightTxt;
    private TypefaceTextView dateTxt;
    public MyMarkerView(Context context, int layoutResource)
    {
        super(context, layoutResource);
        weightTxt=(TypefaceTextView) findViewById(R.id.marker_weight);
        dateTxt=(TypefaceTextView)findViewById(R.id.marker_date);
    }

    @Override
    public void refreshContent(Entry e, int dataSetIndex) 
    {
    	    Log.e("LEEMOS", "KILOS: "+e.getVal());
            String weightUnits= null;
            String weight=null;
            
            // Types 0 to 3 select percent, pounds, kilograms, or stones with pounds.
            switch(e.measureType)
            {
            //percentage
            case 0:
            weightUnits=" %";
            weight=e.getVal()+"";
            break;
            
            //LBS
            case 1:
            weightUnits=" LBs";
            weight=String.format("%.2f",e.getVal()/KGSINONELB); 
            break;
            
            //KGS
            case 2:
            weightUnits=" KGs";
            weight=String.format("%.2f",e.getVal());
            break;
            
            //STONE
            case 3:
            weightUnits=" STONES & LBs";
            // Whole stones come first, then the leftover kilograms become pounds; for 70 kg,
            // 70/6.350293 gives 11 stone, leaving 0.1468 kg, about 0.32 lb, which rounds to 0 and
            // shows "11.00".
            int stone=(int)(e.getVal()/KGSINONESTONE);
            float kilogram=e.getVal()-(stone*KGSINONESTONE);
            float lbs=kilogram/KGSINONELB;
            
            // Pounds that round to 14 make the next whole stone, so 11 st 13.7 lb shows "12.00".
            if(Math.round(lbs)==14) {
                stone++;
                lbs=0;
            }
           
            // The part after the dot is whole pounds, not a decimal fraction, so pounds under 10
            // get a leading zero: 11 st 3 lb shows "11.03" and 11 st 12 lb shows "11.12".
            if(Math.round(lbs)<10) {
                weight=stone+".0"+Math.round(lbs);
            }
            else{
                    weight=stone+"."+Math.round(lbs);
            }
            
            Log.e("LEEMOS STONES: "+stone,"LBs: "+lbs);
            break;
            
            }
            

            
            //set the date
            String year=e.yearmonthday.substring(0,4);
            String month= null;
            // yearmonthday is read as digits: characters 0–3 are the year, 4–5 the month and 6–7
            // the day, so month digits 03 give MARCH. A string shorter than 8 characters makes
            // substring throw, non-digit month characters make parseInt throw, and a month outside
            // 1–12 leaves month null.
            switch(Integer.parseInt(e.yearmonthday.substring(4,6))){
                case 1: month="JANUARY"; break;
                case 2: month="FEBRUARY"; break;
                case 3: month="MARCH"; break;
                case 4: month="APRIL"; break;
                case 5: month="MAY"; break;
                case 6: month="JUNE"; break;
                case 7: month="JULY"; break;
                case 8: month="AUGUST"; break;
                case 9: month="SEPTEMBER"; break;
                case 10: month="OCTOBER"; break;
                case 11: month="NOVEMBER"; break;
                case 12: month="DECEMBER"; break;
            }
            String day=e.yearmonthday.substring(6,8);
            weightTxt.setText(""+(weight!=null?weight:"")+weightUnits);
            dateTxt.setText(day+" "+month+" "+year);

        

    } 
}
