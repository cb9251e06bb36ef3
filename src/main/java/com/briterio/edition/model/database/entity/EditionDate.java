/*
 * Holds one edition date with ISO 8601 start and end strings, and compares them with the current
 * time or turns them into epoch milliseconds.
 */
package com.briterio.edition.model.database.entity;

import co.selrania.android.orm.type.ISO8601Date;

import java.text.ParseException;
import java.util.Calendar;

public class EditionDate {
    public int id;
    public String name;
    public String title;
    public String subtitle;
    public String start_date;
    public String end_date;
    public String time_zone;
    /**
     * Defaults to 1 when no other value is assigned.
     */
    public float schedule_scale = 1f;


    /**
     * True only when the start is strictly before now; a null or unparsable start_date counts as
     * not started.
     */
    public boolean hasStarted() {
        if(start_date == null) {
            return false;
        }

        try {
            Calendar cal = ISO8601Date.ISO8601.toCalendar(start_date);
            return cal.before(Calendar.getInstance());
        } catch (ParseException e) {
            return false;
        }
    }

    /**
     * Same rule as hasStarted applied to end_date: null or unparsable means not ended.
     */
    public boolean hasEnded() {

        if(end_date == null) {
            return false;
        }

        try {
            Calendar cal = ISO8601Date.ISO8601.toCalendar(end_date);
            return cal.before(Calendar.getInstance());
        } catch (ParseException e) {
            return false;
        }
    }

    /**
     * Any exception, including a parse failure, returns 0, which is the same value as the epoch
     * itself.
     */
    public long getStartMillis() {
        try {
            Calendar cal = ISO8601Date.ISO8601.toCalendar(start_date);
            return cal.getTimeInMillis();
        } catch (Exception e)  {
            return 0;
        }
    }

    /**
     * Same as getStartMillis for end_date, returning 0 on any failure.
     */
    public long getEndMillis() {
        try {
            Calendar cal = ISO8601Date.ISO8601.toCalendar(end_date);
            return cal.getTimeInMillis();
        } catch (Exception e)  {
            return 0;
        }
    }

}
