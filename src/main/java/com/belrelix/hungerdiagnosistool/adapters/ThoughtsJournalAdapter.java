/*
 * Feeds a list view one row per thought journal entry, showing its date, time, location label and
 * icon, thoughts and craving text. It follows the same pattern as the other adapters: a copied
 * list, a static inflater set by the constructor, and a ViewHolder kept in each row's tag. The
 * activity is kept so getView can load the location icons from its resources.
 */
package com.belrelix.hungerdiagnosistool.adapters;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.belrelix.hungerdiagnosistool.R;
import com.belrelix.hungerdiagnosistool.entities.ThoughtJournalEntry;
import com.mobsandgeeks.ui.TypefaceTextView;

import java.util.ArrayList;

public class ThoughtsJournalAdapter extends BaseAdapter
{
    private ArrayList<ThoughtJournalEntry> entries;
    private static LayoutInflater inflater=null;
    /**
     * Kept only to reach getResources() when picking the location icon.
     */
    private Activity act;
    public ThoughtsJournalAdapter(Activity act, ArrayList<ThoughtJournalEntry> entryList)
    {
        // A copy, so changes to the caller's list after construction do not reach this adapter.
        entries=new ArrayList<ThoughtJournalEntry>(entryList);
        inflater = (LayoutInflater)act.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        this.act=act;
    }


    public int getCount() {
        return entries.size();
    }

    public Object getItem(int position) {
        return entries.get(position);
    }

    public long getItemId(int position) {
        return position;
    }

    public View getView(int position, View convertView, ViewGroup parent) {
        View vi=convertView;
        ViewHolder holder;
        // Inflate and look up views only for a fresh row; a recycled row brings its holder in its
        // tag.
        if(convertView==null){
            vi = inflater.inflate(R.layout.listitem_journal_entry, parent,false);
            holder=new ViewHolder();
            holder.date= (TypefaceTextView) vi.findViewById(R.id.dateTextView);
            holder.time= (TypefaceTextView)vi.findViewById(R.id.timeTextView);
            holder.location=(TypefaceTextView)vi.findViewById(R.id.locationTextView);
            holder.thoughts=(TypefaceTextView)vi.findViewById(R.id.thoughtsTextView);
            holder.craving=(TypefaceTextView)vi.findViewById(R.id.carvingTextView);
            holder.locationIcon=(ImageView)vi.findViewById(R.id.loclocIcon);
            vi.setTag(holder);
        }
        else {
            holder = (ViewHolder) vi.getTag();
        }
        ThoughtJournalEntry entry=entries.get(position);
        // The same date value is formatted twice, with day/month/year in one field and hour:minute
        // in the other.
        holder.date.setText(entry.date.format("%d/%m/%Y"));
        holder.time.setText(entry.date.format("%H:%M"));

        // location codes: 1 = home, 2 = work, anything else = other
        if(entry.location==1) {
            // Every branch sets both label and icon, because a recycled row would otherwise keep
            // the previous entry's icon or text.
            holder.location.setText("HOME");
            holder.locationIcon.setImageDrawable(act.getResources().getDrawable(R.drawable.home_icon));
        }
        else if(entry.location==2) {
            holder.location.setText("WORK");
            holder.locationIcon.setImageDrawable(act.getResources().getDrawable(R.drawable.work_icon));
        }
        else
        {
            // Any code other than 1 or 2, including 0 or negative values, lands here.
            holder.location.setText("OTHER");
            holder.locationIcon.setImageDrawable(act.getResources().getDrawable(R.drawable.other_icon));
        }
        holder.thoughts.setText(entry.thoughts);
        holder.craving.setText(entry.craving);
        return vi;
    }


    public static class ViewHolder{

        public TypefaceTextView date;
        public TypefaceTextView time;
        public TypefaceTextView location;
        public TypefaceTextView thoughts;
        public TypefaceTextView craving;
        public ImageView locationIcon;

    }


}
