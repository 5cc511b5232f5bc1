/*
 * A journal entry made of craving text, a location code, free-text thoughts and a timestamp. It
 * inserts itself through the shared database helper. It orders by timestamp, so sorting a list of
 * entries puts the oldest first.
 */
package com.belrelix.hungerdiagnosistool.entities;

import android.text.format.Time;

import com.belrelix.hungerdiagnosistool.helpers.TooolsSQLiteHelper;

public class ThoughtJournalEntry implements Comparable<ThoughtJournalEntry>{
    public String craving;
    public int location;
    public String thoughts;
    public Time date;

    public ThoughtJournalEntry() {
        date = new Time();
    }

    public void store(){
        TooolsSQLiteHelper.instance().insertJournalEntry(this);
    }

    /**
     * Compares the two timestamps in milliseconds and returns 1 when this entry is later, -1 when
     * it is earlier and 0 when they are equal.
     */
    @Override
    public int compareTo(ThoughtJournalEntry another) {

        if(date.toMillis(true) > another.date.toMillis(true)){
            return 1;
        }else if (date.toMillis(true)<=another.date.toMillis(true)){
            if(date.toMillis(true)<another.date.toMillis(true)){
                return -1;
            }
        }
        return 0;
    }
}
