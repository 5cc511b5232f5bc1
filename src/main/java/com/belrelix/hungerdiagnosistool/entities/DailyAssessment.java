/*
 * Holds one day's five integer scores and its date, and saves itself through the shared database
 * helper. store adds a new row, and update rewrites the row whose date matches. date must be set
 * before either call, because the helper formats it.
 */
package com.belrelix.hungerdiagnosistool.entities;

import android.text.format.Time;

import com.belrelix.hungerdiagnosistool.helpers.TooolsSQLiteHelper;

public class DailyAssessment {

    public int effort;
    public int beating;
    public int exercise;
    public int drinking;
    public int water;

    //fecha
    public Time date;



    public void store() throws TooolsSQLiteHelper.TooolSQLiteException {
        TooolsSQLiteHelper.instance().insertDailyAssessment(this);
    }

    public void update() throws TooolsSQLiteHelper.TooolSQLiteException {
        TooolsSQLiteHelper.instance().updateDailyAssessment(this);
    }

    /**
     * Integer average that truncates. For example, scores 3, 4, 4, 5 and 5 sum to 21, and 21 / 5
     * gives 4, not 4.2.
     */
    public int media(){

        return ( effort + beating
                + exercise + drinking + water )  / 5;
    }


}
