/*
 * Holder of one stored record as nine strings, each set once by the constructor and read through a
 * matching getter, with no setters; Serializable lets it be written with Java serialization, e.g.
 * as an Intent extra.
 */
package com.sytalin.Streamline;

import java.io.Serializable;

public class Item implements Serializable{

    private String id;
    private String datetime;
    private String risk;
    private String high_pressure;
    private String low_pressure;
    private String heartbeat;
    private String symptoms_state;
    private String pulse_disserence;//脈壓差
    private String symptoms_state_id;

    /**
     * Arguments are stored positionally in declaration order, so callers must pass id, datetime,
     * risk, high_pressure, low_pressure, heartbeat, symptoms_state, pulse_disserence, then
     * symptoms_state_id; nothing is checked or converted.
     */
    public Item (String id,String datetime,String risk,String high_pressure, String low_pressure, String heartbeat, String symptoms_state,String pulse_disserence, String symptoms_state_id) {
        this.id = id;
        this.datetime = datetime;
        this.risk = risk;
        this.high_pressure = high_pressure;
        this.low_pressure = low_pressure;
        this.heartbeat = heartbeat;
        this.symptoms_state = symptoms_state;
        this.pulse_disserence = pulse_disserence;
        this.symptoms_state_id = symptoms_state_id;
    }
    //無參數法
    public String getId(){return this.id;}
    public String getDatetime(){return this.datetime;}
    public String getRisk(){return this.risk;}
    public String gethigh_pressure(){return this.high_pressure;}
    public String getlow_pressure(){return this.low_pressure;}
    public String getheartbeat(){return this.heartbeat;}
    public String getsymptoms_state(){return this.symptoms_state;}
    public String getpulse_disserence(){return this.pulse_disserence;}
    public String getsymptoms_state_id(){return this.symptoms_state_id;}
}
