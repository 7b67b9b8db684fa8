/*
 * Displays the usage agreement text in a scrollable TextView under the custom action bar. onCreate
 * reads the language setting before calling initView, which uses it to size the title. The Up
 * arrow starts a new Setting_v2 and finishes this screen, because Setting_v2 finishes itself when
 * it opens a sub-screen and is no longer underneath.
 */
package com.sytalin.Streamline;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.text.method.ScrollingMovementMethod;
import android.view.MenuItem;
import android.widget.TextView;

import com.sytalin.R;

public class StSetting_agreement extends AppCompatActivity {
    /**
     * Holds the agreement text; it is looked up in initView.
     */
    private TextView text;

    private SharedPreferences settings;
    private String lan;
    private TextView mTitle;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_st_setting_agreement);
        settings = getSharedPreferences("Lan", MODE_PRIVATE);
        // lan has to be read before initView runs, since initView checks it to size the title.
        lan = settings.getString("selectlan", "简中");
        initView();
    }
    private void kill_activity() {
        this.finish();
    }
    @Override
    public boolean onOptionsItemSelected(MenuItem item)
    {
        boolean returnValue = true;
        switch (item.getItemId())
        {
            case android.R.id.home:{
                // Starts Setting_v2 explicitly instead of relying on the back stack, then finishes
                // this screen so it is not left underneath.
                Intent i = new Intent();
                i.setClass(StSetting_agreement.this, Setting_v2.class);
                StSetting_agreement.this.startActivity(i);
                kill_activity();
                break;
            }
            default:
                returnValue = super.onOptionsItemSelected(item);
                break;
        }return returnValue;
    }
    private  void initView(){
        getSupportActionBar().setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
        getSupportActionBar().setCustomView(R.layout.actionbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setHomeAsUpIndicator(R.drawable.back );

        mTitle = (TextView)findViewById(R.id.myTitle);
        mTitle.setText(R.string.use_agreement);
        mTitle.setTextColor(getResources().getColor(R.color.colortext2));
        // Only English or Deutsch make the title shrink to 22sp; any other value keeps the
        // layout's size.
        if(lan.equals("English") || lan.equals("Deutsch")) {
            mTitle.setTextSize(22);
        }
        text = (TextView)findViewById(R.id.tvCWJ);
        /*если текст не вмещается в textview*/
        text.setMovementMethod(ScrollingMovementMethod.getInstance());
    }
}
