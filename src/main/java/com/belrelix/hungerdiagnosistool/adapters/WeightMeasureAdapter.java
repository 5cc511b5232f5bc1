/*
 * Shows a list of num rows labelled 0 to num-1 with no backing data; each item is simply its
 * position. Only row 0 shows its overlay view. Rows are recycled through a ViewHolder stored in
 * the view's tag, as in the other adapters.
 */
package com.belrelix.hungerdiagnosistool.adapters;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.belrelix.hungerdiagnosistool.R;
import com.mobsandgeeks.ui.TypefaceTextView;

public class WeightMeasureAdapter extends BaseAdapter {
    private static LayoutInflater inflater = null;
    private Activity act;
    /**
     * Row count as passed to the constructor; zero gives an empty list.
     */
    private int num_items;



    public WeightMeasureAdapter(Activity act, int num) {
        inflater = (LayoutInflater) act.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        this.act=act;
        num_items=num;
    }

    @Override
    public int getCount() {
        return num_items;
    }

    @Override
    public Object getItem(int position) {
        // The item is the position itself, boxed as an Integer.
        return position;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View vi = convertView;
        ViewHolder holder;
        if (convertView == null) {
            vi = inflater.inflate(R.layout.listitem_rule, parent,false);
            holder = new ViewHolder();
            holder.number= (TypefaceTextView) vi.findViewById(R.id.number);
            holder.overlay=vi.findViewById(R.id.overlay);
            vi.setTag(holder);
        } else {
            holder = (ViewHolder) vi.getTag();
        }
        holder.number.setText(position + "");
        // Both branches are needed because a recycled view may have last been row 0 with its
        // overlay shown.
        if(position==0) holder.overlay.setVisibility(View.VISIBLE);
        else holder.overlay.setVisibility(View.GONE);
        return vi;
    }


    public static class ViewHolder {

        public TypefaceTextView number;
        public View overlay;
    }
}
