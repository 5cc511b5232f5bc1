/*
 * Wraps a prebuilt SQLite file shipped in assets under the same name as the on-device database.
 * The first construction copies that file into the app's database path when no openable database
 * exists there. It then opens a read/write handle in the static mDataBase, which every instance
 * shares. A copy whose stored version is below DATABASE_VERSION is recopied and stamped. Entity
 * classes call instance() and then the table-specific methods for daily assessments, the thought
 * journal, wellness coach advice and the weight and body-fat trackers. Assessment and journal rows
 * are keyed by "%d/%m/%Y" date strings, and tracker rows by a yyyymmdd string.
 */
package com.belrelix.hungerdiagnosistool.helpers;

import android.app.Activity;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.database.sqlite.SQLiteOpenHelper;
import android.text.format.Time;
import android.util.Log;

import com.belrelix.hungerdiagnosistool.HungerApplication;
import com.belrelix.hungerdiagnosistool.entities.DailyAssessment;
import com.belrelix.hungerdiagnosistool.entities.ThoughtJournalEntry;
import com.belrelix.hungerdiagnosistool.entities.WeightDataUnit;

import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Random;

public class TooolsSQLiteHelper extends SQLiteOpenHelper {
    /**
     * Compared with the file's stored version in the constructor. Raising it makes the next
     * construction overwrite the device file with the asset copy, including rows added on the
     * device.
     */
    private static final int DATABASE_VERSION = 1;
    private static String DB_NAME = "hunger.sqlite";
    /**
     * Cache for instance(). insert() resets it to null, so the next instance() call builds a new
     * helper and reopens mDataBase.
     */
    private static TooolsSQLiteHelper sInstance = null;
    /**
     * Cache for writableInstance(). Both caches share the single static mDataBase, so building
     * either one closes and reopens the same handle.
     */
    private static TooolsSQLiteHelper sInstanceW = null;
    private static SQLiteDatabase mDataBase;
    /**
     * Set by writableInstance and never cleared. It only decides whether createDataBase creates
     * the missing file through getWritableDatabase or getReadableDatabase.
     */
    private static boolean writable = false;

    /**
     * createDataBase must run before openDataBase, because openDataBase opens with OPEN_READWRITE
     * and fails if no file exists yet.
     */
    private TooolsSQLiteHelper() {
        super(HungerApplication.getContext(), DB_NAME, null, DATABASE_VERSION);

        try {
            //Se comprueba si la BD ya fue copiada
            createDataBase();
            //si ya fue copiada se puede abrir
            openDataBase();

            // A stored version below DATABASE_VERSION (for example 0 against 1) triggers a fresh
            // copy from assets. The reopened file is then stamped with DATABASE_VERSION, so later
            // constructions skip this block.
            int version = mDataBase.getVersion();
            if (version < DATABASE_VERSION){
                try {
                    // Lets SQLiteOpenHelper create the database directory and file before
                    // copyDataBase writes to that path.
                    getWritableDatabase();
                    copyDataBase();
                    openDataBase();
                    mDataBase.setVersion(DATABASE_VERSION);

                } catch (IOException e) {
                    // Keeps the stored version below DATABASE_VERSION, so a later construction
                    // tries the copy again.
                    mDataBase.setVersion(version);
                    e.printStackTrace();
                }
            }
        } catch (IOException e) {
            e.printStackTrace();
        }

    }

    /**
     * Not synchronized. After any insert() this builds a fresh helper, whose constructor reruns
     * the existence check and reopens mDataBase.
     */
    public static TooolsSQLiteHelper instance() {
        if (sInstance == null) {
            sInstance = new TooolsSQLiteHelper();
        }

        return sInstance;
    }

    //nota, el instance writable es muy falto de pulcritud
    public static TooolsSQLiteHelper writableInstance() {
        // Set before construction, so a missing file is created through getWritableDatabase.
        writable = true;
        if (sInstanceW == null) {
            sInstanceW = new TooolsSQLiteHelper();
        }
        return sInstanceW;
    }

    /**
     * Copies only when checkDataBase reports that no database can be opened; an existing file is
     * kept.
     */
    private void createDataBase() throws IOException {

        boolean dbExist = checkDataBase();

        if (!dbExist) {
            if (!writable) {
                //Si no existe, esto sirve para crear una bd vacia
                getReadableDatabase();
            } else {
                getWritableDatabase();
            }
            try {
                copyDataBase();//Aqui se copia la base de datos a partir del assets
            } catch (IOException e) {
                // Error is not an IOException, so this escapes the constructor's catch and reaches
                // whoever called instance() or writableInstance().
                throw new Error("Error copying database");
            }
        }
    }

    /**
     * Tests for existence by opening the file read-only. A missing or unopenable file makes the
     * open throw, and the method returns false. A successful open is closed straight away.
     */
    private boolean checkDataBase() {

        SQLiteDatabase checkDB = null;

        try {
            String myPath = HungerApplication.getContext().getDatabasePath(DB_NAME).toString();
            checkDB = SQLiteDatabase.openDatabase(myPath, null, SQLiteDatabase.OPEN_READONLY);

        } catch (SQLiteException e) {
            e.printStackTrace();
        }

        if (checkDB != null) {
            checkDB.close();
        }

        return checkDB != null ? true : false;
    }

    /**
     * Copy the data base from asset directory to application data directory
     */
    public void copyDataBase() throws IOException {

        // Reads the asset with the same name as the database and overwrites any file at the device
        // path.
        InputStream myInput = HungerApplication.getContext().getAssets().open(DB_NAME);//1) opening stream of data base in assets
        String outFileName = HungerApplication.getContext().getDatabasePath(DB_NAME).toString();

        //Opening stream of data base in app data dir.
        OutputStream myOutput = new FileOutputStream(outFileName);

        // transfer bytes from the inputfile to the outputfile
        byte[] buffer = new byte[1024];
        int length;
        // read returns -1 at end of stream, so the loop stops there. Each pass writes only the
        // bytes actually read, which may be fewer than 1024 on the last chunk.
        while ((length = myInput.read(buffer)) > 0) {
            myOutput.write(buffer, 0, length);
        }

        // Close the streams
        myOutput.flush();
        myOutput.close();
        myInput.close();

    }

    /**
     * Open the database
     *
     * @throws SQLException
     */
    private void openDataBase() throws SQLException {

        String myPath = HungerApplication.getContext().getDatabasePath(DB_NAME).toString();
        // The handle being replaced is closed first, so each reopen does not leak a connection.
        if (mDataBase != null)
            mDataBase.close();
        // Opened read/write on the file path directly, not through SQLiteOpenHelper. That is why
        // onCreate and onUpgrade do not run for this handle.
        mDataBase = SQLiteDatabase.openDatabase(myPath, null, SQLiteDatabase.OPEN_READWRITE);

    }

    /**
     * Runs raw SQL with no bound arguments. The caller must close the returned Cursor.
     */
    public Cursor select(String sql) throws SQLException {
        return mDataBase.rawQuery(sql, null);
    }

    public void insert(String table, ContentValues values) throws SQLException {
        // setTransactionSuccessful before endTransaction makes the insert commit. Without it,
        // endTransaction would roll the insert back.
        mDataBase.beginTransaction();
        mDataBase.insert(table, null, values);
        mDataBase.setTransactionSuccessful();
        mDataBase.endTransaction();
        // Dropping the cached instance makes the next instance() call build a new helper, which
        // closes and reopens mDataBase.
        sInstance = null;
    }

    /**
     * The where string is inserted as given; a null where clause deletes every row.
     */
    public void delete(String table, String where) throws SQLException {
        mDataBase.delete(table, where, null);

    }
/**
 * Like delete, the where string is used as given, with no bound arguments.
 */
public void update(String table, ContentValues v, String where) {
        mDataBase.update(table,v,where,null);
    }

    //A raw mDataBase sql command like drop or create table(s)
    public void sqlCommand(String command) {
        // For statements that return no rows. The update methods below build their full SQL text
        // and pass it here.
        mDataBase.execSQL(command);
    }

    /**
     * Closes the shared handle first, then the helper's own connection.
     */
    @Override
    public synchronized void close() {

        if (mDataBase != null)
            mDataBase.close();

        super.close();

    }


    /**
     * Left empty because the schema and rows come from the copied asset file.
     */
    @Override
    public void onCreate(SQLiteDatabase db) {

    }

    /**
     * Only logs; no schema change happens here. Version changes are handled by the recopy in the
     * constructor.
     */
    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        Log.e("DATABASE", "ON UPGRADE");

    }


    ////--------------------------------------------

    //daily assessment tool

    public static class TooolSQLiteException extends Exception {

        /**
         * Declared by the DailyAssessment store and update methods; it carries only a message.
         */
        public TooolSQLiteException(String p_msg) {
            super(p_msg);
        }
    }

    /**
     * Column names must match the asset schema. The date is stored as a two-digit day, two-digit
     * month and four-digit year separated by slashes. assessmentForDate and updateDailyAssessment
     * look rows up by that same string.
     */
    public void insertDailyAssessment(DailyAssessment assessment) throws TooolSQLiteException {
        ContentValues v = new ContentValues();
        v.put("effort", assessment.effort);
        v.put("beating", assessment.beating);
        v.put("exercise", assessment.exercise);
        v.put("drinking", assessment.drinking);
        v.put("water", assessment.water);
        v.put("date", assessment.date.format("%d/%m/%Y"));
        Log.e("guardamos date", assessment.date.format("%d/%m/%Y"));
        insert("daily_assessment_tool", v);
    }

    /**
     * COUNT(*) returns exactly one row, so the loop reads a single value; the result stays 0 only
     * if no row comes back.
     */
    public int numberOfDailyAssessments() {
        int ret = 0;
        String sqlString = "SELECT COUNT(*) FROM daily_assessment_tool";

        Cursor cursor;
        cursor = select(sqlString);
        while (cursor.moveToNext()) {
            ret = cursor.getInt(0);
        }
        cursor.close();
        return ret;
    }

    /**
     * Gives obtainRandomAdvice its upper bound for the random id.
     */
    public int numberOfAdvices() {
        int ret = 0;
        String sqlString = "SELECT COUNT(*) FROM wellness_coach";

        Cursor cursor;
        cursor = select(sqlString);
        while (cursor.moveToNext()) {
            ret = cursor.getInt(0);
        }
        cursor.close();
        return ret;
    }

    /**
     * Binds the date as a query argument. The string must use the "%d/%m/%Y" form that
     * insertDailyAssessment writes.
     */
    public boolean alreadyHasAssessmentWithWithDate(String date) {

        int ret = 0;
        String sqlString = "SELECT COUNT(*) FROM daily_assessment_tool WHERE date = ?";

        Cursor cursor;
        cursor = mDataBase.rawQuery(sqlString, new String[]{date});
        while (cursor.moveToNext()) {
            ret = cursor.getInt(0);
        }
        cursor.close();
        return ret > 0 ? true : false;

    }

    //Nota, el formato del date deberá ser "%d/%m/%Y"
    public DailyAssessment assessmentForDate(String date) {
        // If no row matches, the caller gets all scores 0 and a null date. If several rows match,
        // the last one wins.
        DailyAssessment asses = new DailyAssessment();
        String sqlString = "SELECT * FROM daily_assessment_tool WHERE date = ?";
        Cursor cursor = mDataBase.rawQuery(sqlString, new String[]{date});


        while (cursor.moveToNext()) {

            Time time = new Time();
            // Splits the stored day/month/year text. One is subtracted from the month because Time
            // months are zero-based, so a month part of 03 becomes 2.
            String[] dates = cursor.getString(1).split("/");

            try {
                time.set((Integer.parseInt(dates[0])), (Integer.parseInt(dates[1]) - 1), Integer.parseInt(dates[2]));
            } catch (Exception e) {
                // On a parse failure the unset Time is still assigned below.
                e.printStackTrace();
            }
            asses.date = time;
            // Column indexes follow the asset table's column order: 0 beating, 1 date, 2 drinking,
            // 3 effort, 4 exercise, 6 water. Column 5 is not read.
            asses.effort = cursor.getInt(3);
            asses.beating = cursor.getInt(0);
            asses.exercise = cursor.getInt(4);
            asses.drinking = cursor.getInt(2);
            asses.water = cursor.getInt(6);

        }
        cursor.close();
        return asses;
    }

    /**
     * The SQL is built by string concatenation and matches the row by formatted date. If no row
     * has that date, nothing changes.
     */
    public void updateDailyAssessment(DailyAssessment asses) {

        String sqlString = "UPDATE daily_assessment_tool SET effort=" + asses.effort
                + ", beating=" + asses.beating + ", exercise=" + asses.exercise + ", drinking = " + asses.drinking + ",water = " + asses.water + "  WHERE date = '" + asses.date.format("%d/%m/%Y") + "'";

        sqlCommand(sqlString);

    }

    /**
     * Returns rows in table order, unsorted, with the same column mapping as assessmentForDate.
     */
    public ArrayList<DailyAssessment> getDailyAssessments() {

        ArrayList<DailyAssessment> assess = new ArrayList<DailyAssessment>();
        String sqlString = "SELECT * FROM daily_assessment_tool";

        Cursor cursor = select(sqlString);


        while (cursor.moveToNext()) {

            DailyAssessment asses = new DailyAssessment();

            Time time = new Time();
            String[] dates = cursor.getString(1).split("/");

            try {
                time.set((Integer.parseInt(dates[0])), (Integer.parseInt(dates[1]) - 1), Integer.parseInt(dates[2]));
            } catch (Exception e) {
                e.printStackTrace();
            }
            asses.date = time;
            asses.effort = cursor.getInt(3);
            asses.beating = cursor.getInt(0);
            asses.exercise = cursor.getInt(4);
            asses.drinking = cursor.getInt(2);
            asses.water = cursor.getInt(6);


            assess.add(asses);
        }
        cursor.close();
        return assess;
    }

    //thought journal entry
    public void insertJournalEntry(ThoughtJournalEntry entry) {
        ContentValues v = new ContentValues();
        v.put("craving", entry.craving);
        v.put("location", entry.location);
        v.put("thoughts", entry.thoughts);
        v.put("date", entry.date.format("%d/%m/%Y"));
        v.put("time", entry.date.format("%H:%M"));

        insert("thought_journal", v);
    }

    /**
     * Rebuilds each entry's Time from its date and time columns, then sorts the list ascending by
     * timestamp using ThoughtJournalEntry.compareTo.
     */
    public ArrayList<ThoughtJournalEntry> getJournalEntries() {

        ArrayList<ThoughtJournalEntry> entries = new ArrayList<ThoughtJournalEntry>();
        String sqlString = "SELECT * FROM thought_journal";

        Cursor cursor = select(sqlString);

        while (cursor.moveToNext()) {
            ThoughtJournalEntry entry = new ThoughtJournalEntry();

            Time time = new Time();
            String[] dates = cursor.getString(1).split("/");
            String[] times = cursor.getString(2).split(":");

            try {
                time.set((Integer.parseInt(dates[0])), (Integer.parseInt(dates[1]) - 1), Integer.parseInt(dates[2]));


            } catch (Exception e) {
                e.printStackTrace();
            }

            // Overwrites the date-only Time with seconds 0, minutes, hours, day, zero-based month
            // and year. A stored time of "14:05" gives hour 14 and minute 5. This parse sits
            // outside the try block, so malformed text throws from here.
            time.set(0, Integer.parseInt(times[1]), (Integer.parseInt(times[0])), Integer.parseInt(dates[0]), (Integer.parseInt(dates[1]) - 1), Integer.parseInt(dates[2]));
            entry.date = time;
            // Columns 3 to 5 hold location, thoughts and craving, in that order.
            entry.location = cursor.getInt(3);
            entry.thoughts = cursor.getString(4);
            entry.craving = cursor.getString(5);

            entries.add(entry);
        }
        cursor.close();
        if (entries != null && entries.size() > 0) {
            Collections.sort(entries);
        }
        return entries;
    }

    /**
     * Relies on advice ids running from 1 up to the row count. It returns null when no row has the
     * chosen id. With an empty table, nextInt(0) throws IllegalArgumentException.
     */
    public String obtainRandomAdvice()
    {
        Random r = new Random();
        // With 40 rows, nextInt returns 0 to 39, and adding 1 gives an id from 1 to 40.
        int val = r.nextInt(numberOfAdvices())+1;
        String advice = null;
        String sqlString = "SELECT advice FROM wellness_coach WHERE id = " + val ;
        Cursor cursor = select(sqlString);
        while (cursor.moveToNext()) {
            advice = cursor.getString(0);
        }
        cursor.close();
        return advice;
    }

    //a esta función se le pasa la fecha en formato yyyymmdd
    private boolean trackerAlreadyContainsDate(String day)
    {
        // True when at least one weight_tracker row already has that day key.
        int ret = 0;
        String sqlString = "SELECT COUNT(*) FROM weight_tracker WHERE yearmonthday = '" + day + "'";

        Cursor cursor;
        cursor = select(sqlString);
        while (cursor.moveToNext()) {
            ret = cursor.getInt(0);
        }
        cursor.close();
        return ret != 0 ? true : false;
    }
    /**
     * Keeps at most one body-fat row per calendar day. It inserts a row with measure 0 the first
     * time that day, and afterwards updates that row's value and timestamp.
     */
    public void storeFatBodyForToday(int fatbodypercent)
    {
        Calendar c = Calendar.getInstance();

        String month = null;
        // Calendar months are zero-based, so one is added, and single digits are padded. That
        // keeps the key at eight characters and makes it sort correctly as text.
        if((c.get(Calendar.MONTH) + 1)<10)
            month = "0"+(c.get(Calendar.MONTH)+1);
        else
            month = ""+(c.get(Calendar.MONTH)+1);

        String day = null;
        if(c.get(Calendar.DAY_OF_MONTH)<10)
            day = "0"+(c.get(Calendar.DAY_OF_MONTH));
        else
            day = ""+(c.get(Calendar.DAY_OF_MONTH));

        // Concatenates year, month and day. For example, month index 2 and day 7 give the year
        // followed by "0307".
        String yearmonthday = c.get(Calendar.YEAR)+ month+day;

        if(!fatTrackerAlreadyContainsDate(yearmonthday)) {
            ContentValues v = new ContentValues();
            v.put("yearmonthday", yearmonthday);
            v.put("value", fatbodypercent);
            v.put("date", c.getTimeInMillis());
            v.put("measure", 0);
            insert("fatbody_tracker", v);
        }else {

            String sqlString = "UPDATE fatbody_tracker SET value=" + fatbodypercent + ", date = " + c.getTimeInMillis()
                    + " WHERE yearmonthday = '" + yearmonthday + "'";

            sqlCommand(sqlString);

        }
    }
    /**
     * Same check as trackerAlreadyContainsDate, but against fatbody_tracker.
     */
    private boolean fatTrackerAlreadyContainsDate(String day)
    {
        int ret = 0;
        String sqlString = "SELECT COUNT(*) FROM fatbody_tracker WHERE yearmonthday = '" + day + "'";

        Cursor cursor;
        cursor = select(sqlString);
        while (cursor.moveToNext()) {
            ret = cursor.getInt(0);
        }
        cursor.close();
        return ret != 0 ? true : false;
    }

    /**
     * Column order is 0 date millis, 1 measure, 2 value (stored in kilos), 3 yearmonthday. Rows
     * come back unsorted.
     */
    public ArrayList<WeightDataUnit> getWeights() {

        ArrayList<WeightDataUnit> weights = new ArrayList<WeightDataUnit>();
        String sqlString = "SELECT * FROM weight_tracker";

        Cursor cursor = select(sqlString);

        while (cursor.moveToNext()) {
            WeightDataUnit w = new WeightDataUnit();

            w.date = cursor.getLong(0);

            w.measure = cursor.getInt(1);
            w.value = cursor.getFloat(2);
            w.yearmonthday = cursor.getString(3);


            weights.add(w);
        }
        cursor.close();

        return weights;
    }

    /**
     * Same layout as getWeights, but the value column is read as an int.
     */
    public ArrayList<WeightDataUnit> getBodyFats() {

        ArrayList<WeightDataUnit> fatbodys = new ArrayList<WeightDataUnit>();
        String sqlString = "SELECT * FROM fatbody_tracker";

        Cursor cursor = select(sqlString);

        while (cursor.moveToNext()) {
            WeightDataUnit w = new WeightDataUnit();

            w.date = cursor.getLong(0);

            w.measure = cursor.getInt(1);
            // getInt drops any fraction, so a stored 21.7 comes back as 21.
            w.value = cursor.getInt(2);
            w.yearmonthday = cursor.getString(3);


            fatbodys.add(w);
        }
        cursor.close();

        return fatbodys;
    }

    /**
     * Matches the exact stored millisecond timestamp. The new value is written as given, with no
     * unit conversion.
     */
    public void updateWeightForDate(long date, float newWeight) {

        String sqlString = "UPDATE weight_tracker SET value=" + newWeight
                + " WHERE date = " + date;

        sqlCommand(sqlString);

    }

    /**
     * measureType 1 = pounds, 2 = kilos, 3 = "stones.pounds", where "11" alone is 11 stones. The
     * value is always stored in kilos, and any other type stores 0. A comma is accepted as the
     * decimal separator, and unparsable text throws NumberFormatException.
     */
    public void storeWeightForToday(String weight, int measureType, Activity act)
    {
        // The yearmonthday key is built exactly as in storeFatBodyForToday.
        Calendar c = Calendar.getInstance();

        String month = null;
        if((c.get(Calendar.MONTH) + 1)<10)
            month = "0"+(c.get(Calendar.MONTH)+1);
        else
            month = ""+(c.get(Calendar.MONTH)+1);

        String day = null;
        if(c.get(Calendar.DAY_OF_MONTH)<10)
            day = "0"+(c.get(Calendar.DAY_OF_MONTH));
        else
            day = ""+(c.get(Calendar.DAY_OF_MONTH));



        String yearmonthday = c.get(Calendar.YEAR)+month+day;

        // Either inserts today's row or updates the existing one. Both branches convert the input
        // to kilos the same way.
        if(!this.trackerAlreadyContainsDate(yearmonthday)) {
            Log.e("guardamos", "peso string: " + weight);

            ContentValues v = new ContentValues();
            v.put("yearmonthday", yearmonthday);

            //Guardamos en kilos siempre, según la preferencia la pasamos a otra medida después de guardarla así
            float kilosWeight = 0;
            switch (measureType) {
                case 1:
                    // Replacing the comma lets text like "150,5" parse as 150.5.
                    float lbsWeight = Float.parseFloat(weight.replaceAll(",","."));

                    //Pasar de libras a kilos
                    kilosWeight = lbsWeight * ((HungerApplication) act.getApplication()).KGSINONELB;
                    break;
                case 2:
                    kilosWeight = Float.parseFloat(weight.replaceAll(",","."));

                    break;
                case 3:
                    float stones = Float.parseFloat(weight.replaceAll(",","."));

                    //Las libras se toman de lo que hay detras del punto, no de la parte decimal
                    String libsString = weight.contains(".") || weight.contains(",") ? weight.substring(weight.indexOf(".")+1, weight.length()) : "0";
                    // The stones part is the whole number before the point. The text after the
                    // point is read as whole pounds, so "11.10" means 11 stones 10 pounds, not
                    // 11.1 stones.
                    int stonesWTF = (int)stones;
                    int libs =  Integer.parseInt(libsString);
                    Log.e("guardamos","float stones: "+stonesWTF+ " float lbs: "+libs);
                    kilosWeight = stonesWTF * ((HungerApplication) act.getApplication()).KGSINONESTONE
                            + libs*((HungerApplication) act.getApplication()).KGSINONELB;

                    break;
            }

            Log.e("guardamos", "peso en kilos: " + kilosWeight);

            v.put("value", kilosWeight);//solo en kilos
            v.put("date", c.getTimeInMillis());
            // The insert branch records the unit the user typed, while the value column always
            // holds kilos.
            v.put("measure", measureType);

            insert("weight_tracker", v);

        }else
        {

            Log.e("actualizamos", "peso string: " + weight);
    float kilosWeight = 0;
    switch (measureType)
    {
        case 1:
            float lbsWeight = Float.parseFloat(weight.replaceAll(",","."));

            //Pasar de libras a kilos
            kilosWeight = lbsWeight * ((HungerApplication) act.getApplication()).KGSINONELB;
            break;
        case 2:
            kilosWeight = Float.parseFloat(weight.replaceAll(",","."));

            break;
        case 3:
            float stones = Float.parseFloat(weight.replaceAll(",","."));

            //Las libras se toman de lo que hay detras del punto, no de la parte decimal
            String libsString = weight.contains(".") || weight.contains(",") ? weight.substring(weight.indexOf(".")+1, weight.length()) : "0";
            int stonesWTF = (int)stones;
            int libs =  Integer.parseInt(libsString);
            Log.e("actualizamos","float stones: "+stonesWTF+ " float lbs: "+libs);
            kilosWeight = stonesWTF * ((HungerApplication) act.getApplication()).KGSINONESTONE
            + libs*((HungerApplication) act.getApplication()).KGSINONELB;

            break;
    }

            // Only the value and timestamp are updated; the row keeps the measure it was inserted
            // with.
            String sqlString = "UPDATE weight_tracker SET value=" + kilosWeight + ", date = " + c.getTimeInMillis()
                    + " WHERE yearmonthday = '" + yearmonthday + "'";

            sqlCommand(sqlString);

        }
    }

    /**
     * Like updateWeightForDate, this matches on the exact stored millisecond timestamp.
     */
    public void updateFatBodyForDate(long date, int newFatBody) {

        String sqlString = "UPDATE fatbody_tracker SET value=" + newFatBody
                + " WHERE date = " + date;

        sqlCommand(sqlString);

    }
    /**
     * Rewrites measure on every row. The stored kilo values do not change, so only the recorded
     * unit preference changes.
     */
    public void updateWeightsMeasure(int newMeasure) {

        String sqlString = "UPDATE weight_tracker SET measure="+newMeasure;

        sqlCommand(sqlString);

    }
}
