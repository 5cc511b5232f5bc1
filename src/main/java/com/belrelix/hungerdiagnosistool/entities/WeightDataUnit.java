/*
 * Plain record for one weight or body-fat reading, filled from a database row.
 */
package com.belrelix.hungerdiagnosistool.entities;

public class WeightDataUnit {

    public long date;
    public int measure;
    public float value;
    public String yearmonthday;
}
