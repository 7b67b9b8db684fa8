/*
 * Static "contact us" screen. onCreate loads the layout, reads the saved language from the "Lan"
 * preferences and sets up the custom action bar title, which shrinks to 22sp for English or
 * German. The home button opens Setting_v2 and finishes this activity instead of going back.
 */
package com.sytalin.Streamline;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.view.MenuItem;
import android.widget.TextView;

import com.sytalin.R;

public class StSetting_contact_us extends AppCompatActivity {
    private TextView mTitle;
    private SharedPreferences settings;
    private String lan;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_st_setting_contact_us);
        settings = getSharedPreferences("Lan", MODE_PRIVATE);
        // Must be read before initView, which uses lan for the title size. It defaults to "简中"
        // when nothing was saved.
        lan = settings.getString("selectlan", "简中");
        initView();
    }
    private void kill_activity(){
        finish();
    }
    @Override
    public boolean onOptionsItemSelected(MenuItem item){
        switch(item.getItemId()){
            // Starts Setting_v2 explicitly and finishes, so this screen does not stay beneath it
            // on the back stack.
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
        mTitle.setText(R.string.contact_us);
        mTitle.setTextColor(getResources().getColor(R.color.colortext2));
        if(lan.equals("English")||lan.equals("Deutsch"))
            mTitle.setTextSize(22);
    }
}
