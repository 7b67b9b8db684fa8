/*
 * Settings screen with one list row. Tapping the row opens a confirmation dialog whose OK button
 * passes "Truly_mac", "bpmac" and a fixed Chinese text to MainActivity.mBP.saveData and then
 * refills the list. onCreate reads the saved language before initView because initView needs it
 * for the title size. initView must run before add_array because initView creates the adapter that
 * add_array fills. The home button starts Setting_v2 and finishes this activity.
 */
package com.sytalin.Streamline;

import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.sytalin.MainActivity;
import com.sytalin.R;

public class StSetting_bp extends AppCompatActivity {
    private ListView Setlist;
    private ArrayAdapter adapter;
    private TextView mTitle;
    private SharedPreferences settings;
    /**
     * Saved "selectlan" tag from the "Lan" preferences, defaulting to "简中". It is used here only
     * to choose the title text size.
     */
    private String lan;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_st_setting_bp);
        settings = getSharedPreferences("Lan", MODE_PRIVATE);
        lan = settings.getString("selectlan", "简中");
        initView();
        add_array();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item){
        switch(item.getItemId()){
            // Goes explicitly to Setting_v2 and finishes this activity, so this screen is not left
            // on the back stack beneath it.
            case android.R.id.home:
                Intent i = new Intent();
                i.setClass(this, Setting_v2.class);
                startActivity(i);
                kill_activity();
                return true;
        }

        return super.onOptionsItemSelected(item);
    }
    private void initView(){
        getSupportActionBar().setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
        getSupportActionBar().setCustomView(R.layout.actionbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setHomeAsUpIndicator(R.drawable.back);
        mTitle = (TextView) findViewById(R.id.myTitle);
        mTitle.setText(R.string.BP_setting);
        mTitle.setTextColor(getResources().getColor(R.color.colortext2));
        // English and German titles get a fixed 22sp. Any other tag keeps the size set in the
        // layout.
        if(lan.equals("English")||lan.equals("Deutsch"))
            mTitle.setTextSize(22);

        Setlist = (ListView) findViewById(R.id.StBp_list);
        adapter = new ArrayAdapter(this, R.layout.list_textview);

        Setlist.setAdapter(adapter);
        Setlist.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            public void onItemClick(AdapterView parent, View view, int position, long id) {
                // For an ArrayAdapter the id equals the row position, so 0 is the single row added
                // by add_array. Any other id does nothing.
                switch ((int)id){
                    case 0:
                        showSettingDialog(getString(R.string.BP_setting_2),R.string.BP_setting,3);
                        break;
                }
            }
        });
    }
    /**
     * Shows a dialog only when type is 3; any other type shows nothing. The OK action is chosen by
     * comparing the resolved title string.
     */
    private void showSettingDialog(final String tableStr, final int titleId, final int type){
        if(type==3) {
            AlertDialog.Builder builder = new AlertDialog.Builder(this);

            builder.setTitle(titleId);
            builder.setMessage(tableStr);

            builder.setPositiveButton(R.string.alert_ok, new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                    // The list passes R.string.BP_setting as titleId, so this test holds and the
                    // save runs.
                    if(getString(titleId).equals(getString(R.string.BP_setting))) {
                        MainActivity.mBP.saveData(getApplication(),"Truly_mac","bpmac","尚未配对血压计");
                        add_array();
                    }
                }
            });

            builder.setNeutralButton(R.string.cancel, new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                }
            });

            AlertDialog dialog = builder.create();
            dialog.show();

            // The buttons and message view are fetched after show(), once the dialog's views
            // exist.
            Button btn1 = dialog.getButton(AlertDialog.BUTTON_POSITIVE);
            btn1.setTextSize(32);
            Button btn2 = dialog.getButton(AlertDialog.BUTTON_NEUTRAL);
            btn2.setTextSize(32);

            TextView messageText = (TextView)dialog.findViewById(android.R.id.message);
            messageText.setTextSize(22);
        }
    }
    private void add_array(){
        // Clearing first keeps repeated calls, such as the one after OK, from appending a
        // duplicate row.
        adapter.clear();
        adapter.add(getString(R.string.BP_setting_3));

    }
    private void kill_activity(){
        finish();
    }
}
