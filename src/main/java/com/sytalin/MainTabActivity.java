/*
 * Hosts the main screen as five fragment tabs in a FragmentTabHost and exposes getters and setters
 * for a device name and address. onCreate adds the tabs in a fixed order that Set_Tab indexes: 0
 * search, 1 measure, 2 contact, 3 history, 4 settings. It then opens tab 1 when a value is stored
 * under "bpmac" and tab 0 otherwise.
 */
package com.sytalin;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentTabHost;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TabHost;
import android.widget.TabWidget;
import android.widget.TextView;

public class MainTabActivity extends FragmentActivity {
    private FragmentTabHost mTabHost = null;
    /**
     * Only mDeviceAddress has an initializer; mDeviceName stays null until Set_deviceName is
     * called.
     */
    private String mDeviceName,mDeviceAddress = "DEVICE_ADDRESS";
    private Context mContext;
    public int nowTab = 0;
    private static final String TAG = MainTabActivity.class.getSimpleName();

    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mContext=this;
        setContentView(R.layout.activity_main_tab);

        mTabHost = (FragmentTabHost)findViewById(android.R.id.tabhost);
        // setup must run before any addTab; realtabcontent is the container that receives the tab
        // fragments.
        mTabHost.setup(this, getSupportFragmentManager(), R.id.realtabcontent);

        setupTab(DeviceScanFragment.class, "DeviceScanActivity", getResources().getString(R.string.Search), R.drawable.ic_scn);
        setupTab(DeviceControlFragment.class, "DeviceControlActivity", getResources().getString(R.string.Measure), R.drawable.ic_ecg);
        setupTab(ContactFragment.class, "ContactActivity", getResources().getString(R.string.Contact), R.drawable.ic_con);
        setupTab(HistoryFragment_v2.class, "HistoryFragment", getResources().getString(R.string.History), R.drawable.ic_his);
        setupTab(SettingFragment_v2.class, "SettingFragment", getResources().getString(R.string.Setting), R.drawable.ic_set);
        // The stored value is read twice with the same default string, and the | operator
        // evaluates both reads. An empty result or the default itself leads to tab 0; any other
        // value leads to tab 1.
        if(MainActivity.mBP.readData(mContext,"Truly_mac","bpmac","尚未配对血压计").isEmpty() | MainActivity.mBP.readData(mContext,"Truly_mac","bpmac","尚未配对血压计").equals("尚未配对血压计")){
            Set_Tab(0);
        }else{
            Set_Tab(1);
        }
    }
    /**
     * Inflates custom_tab as the indicator, with an optional icon and the label. name becomes the
     * tab tag, and fragmentClass is what the host creates when the tab is selected.
     */
    private void setupTab(final Class<?> fragmentClass, final String name, final String label, final Integer iconId) {
        final Intent intent = new Intent().setClass(this, fragmentClass);
        final View tab = LayoutInflater.from(this).inflate(R.layout.custom_tab, null);
        ImageView image = (ImageView) tab.findViewById(R.id.icon);
        TextView text = (TextView) tab.findViewById(R.id.text);
        if (iconId != null) {
            image.setImageResource(iconId);
        }
        text.setText(label);
        final TabHost.TabSpec spec = mTabHost.newTabSpec(name).setIndicator(tab).setContent(intent);
        mTabHost.addTab(spec, fragmentClass, null);
    }

    /**
     * tabIndex must be an existing tab position, 0 to 4 here; for any other index
     * getChildTabViewAt gives null.
     */
    private void setTabText(final int tabIndex, final int text) {
        final TabWidget tw = (TabWidget) mTabHost.findViewById(android.R.id.tabs);
        final TextView tv = (TextView) tw.getChildTabViewAt(tabIndex).findViewById(R.id.text);
        tv.setText(text);
    }

    /**
     * Labels are reloaded from resources on every resume, so they follow the current configuration
     * rather than the strings set in onCreate.
     */
    @Override
    public void onResume() {
        super.onResume();
        setTabText(0, R.string.Search);
        setTabText(1, R.string.Measure);
        setTabText(2, R.string.Contact);
        setTabText(3, R.string.History);
        setTabText(4, R.string.Setting);
    }

    /**
     * Each of these getters returns a fixed string.
     */
    public String getDeviceControlData() {
        return "ControlData";
    }

    public String getDeviceScanData() {
        return "DeviceScanData";
    }

    public String getContactData(){
        return("ContactData");
    }

    public String getHistory(){
        return("History");
    }

    public String getSetting(){
        return("Setting");
    }

    /**
     * Returns the activity itself, while getContextApp returns the Application, which outlives it.
     */
    public Context getContextAct(){

        return(MainTabActivity.this);
    }

    public Context getContextApp(){

        return(getApplication());
    }

    public void Set_Tab(int tabIndex){
        mTabHost.setCurrentTab(tabIndex);
    }
    public String Get_deviceName(){
        return(mDeviceName);
    }
    public void Set_deviceName(String device){
        this.mDeviceName = device;
    }
    public String Get_DeviceAddress(){
        return mDeviceAddress;
    }
    public void Set_DeviceAddress(String address){
        this.mDeviceAddress = address;
    }

    protected void kill_activity(){
        finish();
    }
}
