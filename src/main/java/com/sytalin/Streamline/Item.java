package com.sytalin.Streamline;

import java.io.Serializable;

/**
 * One measurement record. All values are kept as the strings received. It is Serializable so it
 * can be put into an Intent or Bundle.
 */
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
     * The parameter order is not the field order: heartbeat (HT) comes after both pressures, and
     * PD comes before SI.
     */
    public Item (String ID,String DT,String RS,String HP, String LP, String HT, String SS,String PD, String SI) {
        id = ID;
        datetime = DT;
        risk = RS;
        high_pressure = HP;
        low_pressure = LP;
        heartbeat = HT;
        symptoms_state = SS;
        pulse_disserence = PD;
        symptoms_state_id = SI;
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
