/*
 * Shows the settings menu as a list of seven localized labels and opens the matching settings
 * screen when one is tapped. onCreate sets up the custom action bar and an empty adapter, then
 * listinit attaches the adapter and click handler before add_array fills it. The row order in
 * add_array has to match the id cases in the click handler. After any tap this activity finishes,
 * so going back from a sub-screen does not land here unless that screen starts it again.
 */
package com.sytalin.Streamline;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.sytalin.R;

public class Setting_v2 extends AppCompatActivity {

    private ListView Setlist;
    /**
     * ArrayAdapter reports each row's position as its item id, so the id seen by the click handler
     * equals the row's index in add_array.
     */
    private ArrayAdapter adapter;

    private SharedPreferences settings;
    private String lan;
    private TextView mTitle;
    /**
     * The Up arrow brings back HomeActivity with FLAG_ACTIVITY_CLEAR_TOP, finishing activities
     * above it; other items get default handling.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item)
    {
        boolean returnValue = true;
        switch (item.getItemId())
        {
            case android.R.id.home:{
                Intent intent = new Intent(this, HomeActivity.class);
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(intent);
                break;
            }
            default:
                returnValue = super.onOptionsItemSelected(item);
                break;
        }
        return returnValue;
    }
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_setting_v2);
        getSupportActionBar().setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
        getSupportActionBar().setCustomView(R.layout.actionbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setHomeAsUpIndicator(R.drawable.back);
        settings = getSharedPreferences("Lan", MODE_PRIVATE);
        // The language key defaults when never saved; only English or Deutsch shrink the title to
        // 22sp.
        lan = settings.getString("selectlan", "简中");
        System.out.println( "Setting_v2 onCreate");
        mTitle = (TextView)findViewById(R.id.myTitle);
        mTitle.setText(R.string.Setting);
        mTitle.setTextColor(getResources().getColor(R.color.colortext2));
        if(lan.equals("English") || lan.equals("Deutsch")) {
            mTitle.setTextSize(22);
        }
        Setlist = (ListView) findViewById(R.id.Stsetlist_v2);
        // The adapter starts empty; rows appear once add_array runs, because each add notifies the
        // attached list.
        adapter = new ArrayAdapter<String>(this, R.layout.list_textview);
        listinit();
        add_array();
    }

    private  void listinit (){
        Setlist.setAdapter(adapter);
        Setlist.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Intent i = new Intent();
                // The id equals the tapped row's position, e.g. the fourth row gives 3 and opens
                // StSetting_lan; an id outside 0 to 6 starts nothing.
                switch ((int)id){
                    case 0: { /* 個人中心 */
                        i.setClass(Setting_v2.this, StSetting_personal.class);
                        Setting_v2.this.startActivity(i);
                        break;
                    }
                    case 1: { /* 版型設置 */
                        i.setClass(Setting_v2.this, StSetting_layout.class);
                        Setting_v2.this.startActivity(i);
                        break;
                    }
                    case 2: { /* 血壓設置 */
                        i.setClass(Setting_v2.this, StSetting_bp.class);
                        Setting_v2.this.startActivity(i);
                        break;
                    }
                    case 3: { /* 語言設置 */
                        i.setClass(Setting_v2.this, StSetting_lan.class);
                        Setting_v2.this.startActivity(i);
                        break;
                    }
                    case 4: {/*QA*/
                        i.setClass(Setting_v2.this, StSetting_qa.class);
                        Setting_v2.this.startActivity(i);
                        break;
                    }
                    case 5: {/*與我們聯絡*/
                        i.setClass(Setting_v2.this, StSetting_contact_us.class);
                        Setting_v2.this.startActivity(i);
                        break;
                    }
                    case 6: {/*使用協議*/
                        i.setClass(Setting_v2.this, StSetting_agreement.class);
                        Setting_v2.this.startActivity(i);
                        break;
                    }
                }
                // finish runs after every tap, even one that matched no case.
                kill_activity();
            }
        });
    }
    /**
     * Clearing first keeps repeated calls from duplicating rows; the add order fixes the positions
     * 0 to 6 that the click handler relies on.
     */
    private void add_array(){
        adapter.clear();
        adapter.add(getString(R.string.personal_center));
        adapter.add(getString(R.string.layout_settings));
        adapter.add(getString(R.string.BP_setting));
        adapter.add(getString(R.string.Languages));
        adapter.add(getString(R.string.QA));
        adapter.add(getString(R.string.contact_us));
        adapter.add(getString(R.string.use_agreement));
    }
    private void kill_activity() {
        finish();
    }
}
