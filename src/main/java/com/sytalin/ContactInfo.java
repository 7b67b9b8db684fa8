/*
 * Plain holder for one record's display values: result and score texts, time, the sys, dia and
 * pulse strings, an id and colour ints, with no behaviour.
 */
package com.sytalin;

public class ContactInfo {
    /**
     * Eight HTML non-breaking spaces, used as padding in HTML text.
     */
    protected final static String space = "&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;";
    protected final static String time_PREFIX = "";

    protected String Bloodresult;
    protected String Pulseresult;
    protected String Score;
    protected String Score2;
    protected String time;
    protected String sys;
    protected String dia;
    protected String pulse;
    protected String id;
    protected String result;
    protected int TitleColor;
    protected int sysColor;
    protected int diaColor;
    protected int pulseColor;
}
