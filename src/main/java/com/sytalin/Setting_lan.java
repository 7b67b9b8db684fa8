/*
 * Shows a single-choice list of four languages and checks the one stored under "selectlan" in the
 * "Lan" preferences. When a row is tapped, it saves the new choice, applies the matching locale to
 * the app resources and recreates the screen so it redraws in that language. The stored strings
 * "简中", "繁中", "English" and "Deutsch" are also read by the other settings screens, which use them
 * to size titles and choose request parameters.
 */
package com.sytalin;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import java.util.Locale;

public class Setting_lan extends AppCompatActivity {
    private SharedPreferences settings;
    private String lan;

    private ListView Setlist;
    private ArrayAdapter<String> adapter;

    private TextView mTitle;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_setting_lan);
        settings=getSharedPreferences("Lan", Context.MODE_PRIVATE);
        // Falls back to "简中" when nothing is saved yet, so a first run checks row 0.
        lan=settings.getString("selectlan","简中");
        initView();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean handled=true;
        switch (item.getItemId()) {
            case android.R.id.home:
                kill_activity();
                break;
            default:
                handled = super.onOptionsItemSelected(item);
                break;
        }
        return handled;
    }

    private void initView(){
        getSupportActionBar().setDisplayOptions(android.app.ActionBar.DISPLAY_SHOW_CUSTOM);
        getSupportActionBar().setCustomView(R.layout.actionbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        getSupportActionBar().setHomeAsUpIndicator(R.drawable.back);

        mTitle =(TextView) findViewById(R.id.myTitle);//主标题
        mTitle.setText(R.string.Languages);

        mTitle.setTextColor(getResources().getColor(R.color.colortext2));

        // Only the two Latin-script choices get the smaller 22 title size; other values keep the
        // layout's size.
        if(lan.equals("English") || lan.equals("Deutsch") ){
            mTitle.setTextSize(22);
        }

        Setlist=(ListView) findViewById(R.id.Lan_list);
        adapter = new ArrayAdapter<>(this, R.layout.list_gen_chktext );

        // The checked position set in listinit refers to the rows that add_array adds right after
        // it.
        listinit();
        add_array();

    }

    private void listinit(){
        Setlist.setAdapter(adapter);

        Setlist.setItemsCanFocus(false);
        Setlist.setChoiceMode(ListView.CHOICE_MODE_SINGLE);

        // Row order here must match the add order in add_array and the cases in the click handler:
        // 0 simplified Chinese, 1 traditional Chinese, 2 English, 3 German. A stored value outside
        // these four leaves no row checked.
        switch (lan){
            case "简中":
                Setlist.setItemChecked(0,true); //设置ListView默认值
                break;
            case "繁中":
                Setlist.setItemChecked(1,true); //设置ListView默认值
                break;
            case "English":
                Setlist.setItemChecked(2,true); //设置ListView默认值
                break;
            case "Deutsch":
                Setlist.setItemChecked(3,true); //设置ListView默认值
                break;

        }

        Setlist.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, final View view, final int position, long id) {
                SharedPreferences.Editor editor = settings.edit();
                Configuration config = new Configuration(getResources().getConfiguration());
                // ArrayAdapter gives each row an id equal to its position, so tapping the third
                // row yields id 2 and selects English. Any other id still commits an unchanged
                // editor and recreates with the current locale.
                switch ((int)id){

                case 0:
                    config.locale= Locale.SIMPLIFIED_CHINESE;
                    editor.putString("selectlan","简中");
                    break;
                case 1:
                    config.locale= Locale.TRADITIONAL_CHINESE;
                    editor.putString("selectlan","繁中");
                    break;
                case 2:
                    config.locale= Locale.ENGLISH;
                    editor.putString("selectlan","English");
                    break;
                case 3:
                    config.locale= new Locale("de");
                    editor.putString("selectlan","Deutsch");
                    break;

                }
                // commit writes synchronously, so the new value is saved before recreate runs
                // onCreate again.
                editor.commit();
                // updateConfiguration changes the resources in place, and recreate then rebuilds
                // the views so their strings come from the new locale.
                getResources().updateConfiguration(config,getResources().getDisplayMetrics());
                recreate();

            }

        });
    }

    private void add_array(){
        adapter.clear();
        adapter.add("简体中文");
        adapter.add("繁體中文");
        adapter.add("English");
        adapter.add("Deutsch");
    }

    /**
     * Called for the Up button; ends this screen and returns to the previous one.
     */
    private void kill_activity(){
        finish();
    }

}
