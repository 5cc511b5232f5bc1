/*
 * Feeds a list view one row per daily assessment, showing the date as day and month, five numeric
 * scores and a total taken from the entry's media(). The constructor copies the given list and
 * takes a layout inflater from the activity. getView inflates a row only when no recycled view is
 * passed in. It keeps that row's text views in a ViewHolder stored as the view's tag, then fills
 * them from the assessment at that position.
 */
package com.belrelix.hungerdiagnosistool.adapters;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.belrelix.hungerdiagnosistool.R;
import com.belrelix.hungerdiagnosistool.entities.DailyAssessment;
import com.mobsandgeeks.ui.TypefaceTextView;

import java.util.ArrayList;

public class DailyAssessmentToolAdapter extends BaseAdapter
{
    private ArrayList<DailyAssessment> assessments;
    /**
     * Static and shared by every instance; each constructor replaces it, so all adapters inflate
     * with the inflater from the activity passed most recently.
     */
    private static LayoutInflater inflater=null;
    public DailyAssessmentToolAdapter(Activity act, ArrayList<DailyAssessment> assessmentList)
    {
        // A new ArrayList is built from the caller's list, so later additions or removals there
        // are not seen here and getCount stays at the size at construction.
        assessments=new ArrayList<DailyAssessment>(assessmentList);
        inflater = (LayoutInflater)act.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }


    public int getCount() {
        return assessments.size();
    }

    public Object getItem(int position) {
        return assessments.get(position);
    }

    public long getItemId(int position) {
        return position;
    }

    public View getView(int position, View convertView, ViewGroup parent) {
        View vi=convertView;
        ViewHolder holder;
        // A null convertView means no row to recycle, so the layout is inflated and its views
        // looked up once; a recycled row reuses the holder from its tag.
        if(convertView==null){
            vi = inflater.inflate(R.layout.listitem_daily_assessment, parent,false);
            holder=new ViewHolder();
            holder.date= (TypefaceTextView) vi.findViewById(R.id.date);
            holder.numberEffort= (TypefaceTextView) vi.findViewById(R.id.effort);
            holder.numberExercise= (TypefaceTextView) vi.findViewById(R.id.exercise);
            holder.numberDrinking= (TypefaceTextView) vi.findViewById(R.id.waterIntake);
            holder.numberWater= (TypefaceTextView) vi.findViewById(R.id.water);
            holder.numberBeating= (TypefaceTextView) vi.findViewById(R.id.cravings);
            holder.numberTotal= (TypefaceTextView) vi.findViewById(R.id.total);
            vi.setTag(holder);
        }
        else {
            holder = (ViewHolder) vi.getTag();
        }
        DailyAssessment asses=assessments.get(position);
        holder.date.setText(asses.date.format("%d/%m"));
        // Concatenating with an empty string passes a String, so setText shows the number as text
        // rather than taking it as a numeric argument.
        holder.numberEffort.setText(asses.effort+"");
        holder.numberExercise.setText(asses.exercise+"");
        holder.numberDrinking.setText(asses.drinking+"");
        holder.numberWater.setText(asses.water+"");
        holder.numberBeating.setText(asses.beating+"");
        holder.numberTotal.setText(asses.media()+"");

        return vi;
    }


    /**
     * Caches a row's looked-up views so rebinding a recycled row skips findViewById.
     */
    public static class ViewHolder{

        public TypefaceTextView date;
        public TypefaceTextView numberEffort;
        public TypefaceTextView numberExercise;
        public TypefaceTextView numberDrinking;
        public TypefaceTextView numberWater;
        public TypefaceTextView numberBeating;
        public TypefaceTextView numberTotal;

    }
}
