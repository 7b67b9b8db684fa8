/*
 * Language picker: four single-choice rows, with the row matching the saved "selectlan" value
 * checked. A tap stores the new tag in the "Lan" preferences, applies the matching Locale to the
 * resources and recreates the activity so its strings reload. The other screens compare the same
 * key against "English" and "Deutsch" to size their titles, so the four tags written here must
 * stay in step with those checks. The row order in add_array, the check switch and the click
 * switch must all agree.
 */
package com.sytalin.Streamline;

import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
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

import java.util.Locale;

public class StSetting_lan extends AppCompatActivity {
    private TextView mTitle;
    private ListView Setlist;
    private ArrayAdapter<String> adapter;
    private SharedPreferences settings;
    private String lan;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_st_setting_lan);
        settings = getSharedPreferences("Lan", MODE_PRIVATE);
        lan = settings.getString("selectlan", "简中");
        initView();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item){
        switch(item.getItemId()){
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
        mTitle.setText(R.string.Languages);
        mTitle.setTextColor(getResources().getColor(R.color.colortext2));
        if(lan.equals("English")||lan.equals("Deutsch"))
            mTitle.setTextSize(22);

        Setlist = (ListView) findViewById(R.id.StLan_list);
        adapter = new ArrayAdapter<String>(this, R.layout.list_chktext);
        // listinit runs while the adapter is still empty. setItemChecked only records the
        // position, and add_array then supplies the rows it refers to.
        listinit();
        add_array();
    }
    private void listinit(){
        Setlist.setAdapter(adapter);
        Setlist.setItemsCanFocus(false);
        Setlist.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
        // Maps the saved tag to a row from 0 to 3. An unknown tag leaves no row checked.
        switch (lan){
            case "简中":
                Setlist.setItemChecked(0,true);
                break;
            case "繁中":
                Setlist.setItemChecked(1,true);
                break;
            case "English":
                Setlist.setItemChecked(2,true);
                break;
            case "Deutsch":
                Setlist.setItemChecked(3,true);
                break;
        }

        Setlist.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            public void onItemClick(AdapterView parent, View view, int position, long id){
                SharedPreferences.Editor editor = settings.edit();
                // Copies the current configuration so that only its locale changes.
                Configuration config = new Configuration(getResources().getConfiguration());

                // Ids equal positions here. For example, tapping row 2 sets Locale.ENGLISH and
                // stores "English".
                switch ((int)id){
                    case 0:
                        config.locale = Locale.SIMPLIFIED_CHINESE;
                        editor.putString("selectlan", "简中");
                        break;
                    case 1:
                        config.locale = Locale.TRADITIONAL_CHINESE;
                        editor.putString("selectlan", "繁中");
                        break;
                    case 2:
                        config.locale = Locale.ENGLISH;
                        editor.putString("selectlan", "English");
                        break;
                    case 3:
                        config.locale = new Locale("de");
                        editor.putString("selectlan", "Deutsch");
                        break;
                }
                // commit() writes synchronously, so the new tag is stored before recreate() runs
                // onCreate again and reads it.
                editor.commit();
                // Applies the locale to the resources behind getString and the layouts; recreate()
                // then rebuilds the screen with them.
                getResources().updateConfiguration(config, getResources().getDisplayMetrics());
                recreate();
            }
        });
    }

    private void add_array(){
        adapter.clear();
        // The names are literals, not resources, so each keeps its own script whatever the current
        // locale.
        adapter.add("简体中文");
        adapter.add("繁體中文");
        adapter.add("English");
        adapter.add("Deutsch");
    }
    private void kill_activity(){
        finish();
    }
}
