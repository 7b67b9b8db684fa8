/*
 * Lets the user choose between two main-screen editions, stored as "Gen" or "St" in the "Layout"
 * preferences, and asks for confirmation in a dialog before saving. Tapping a row opens alert.
 * Confirming saves the edition, sets the "Sw" flag, starts MainActivity and closes this screen.
 * Cancelling re-checks the row that matches the edition already stored. The "Lan" preference is
 * read only to shrink the title for English and German.
 */
package com.sytalin;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

public class Setting_layout extends AppCompatActivity {
    /**
     * layoutSw holds the edition choice, and settings holds the language choice that the language
     * screen writes.
     */
    private SharedPreferences layoutSw,settings;
    private String layout,lan;
    private ListView Setlist;
    private ArrayAdapter<String> adapter;

    private TextView mTitle;
    private AlertDialog.Builder dialogBtn;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_setting_layout);
        layoutSw=getSharedPreferences("Layout", Context.MODE_PRIVATE);
        // With the default "Gen", the first row stays checked until a choice is saved.
        layout=layoutSw.getString("selectlayout","Gen");

        settings=getSharedPreferences("Lan", Context.MODE_PRIVATE);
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
        mTitle.setText(R.string.layout_settings);
        mTitle.setTextColor(getResources().getColor(R.color.colortext2));

        if(lan.equals("English") || lan.equals("Deutsch") ){
            mTitle.setTextSize(22);
        }

        Setlist=(ListView) findViewById(R.id.layout_list);
        // Every alert call reuses this one builder and sets the title, message and both buttons
        // again, so each dialog reflects the latest tap.
        dialogBtn = new AlertDialog.Builder(this);
        adapter = new ArrayAdapter<>(this, R.layout.list_gen_chktext );

        listinit();
        add_array();
    }

    /**
     * type is the tapped row, where 0 means general and any other value means special. str is the
     * string resource appended to the switch prompt; for example, a tap on row 1 shows the prompt
     * followed by the special edition's name.
     */
    private void alert(int type,int str){
        dialogBtn.setTitle(R.string.layout_settings);
        dialogBtn.setCancelable(false);
        dialogBtn.setMessage(getResources().getString(R.string.switch_layout) + getResources().getString(str));
        dialogBtn.setPositiveButton(R.string.alert_ok, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                SharedPreferences.Editor editor = layoutSw.edit();
                Intent i=new Intent();
                // The two branches differ only in the saved edition. Both set "Sw" to true and
                // commit synchronously, so the values are written before MainActivity is started
                // and this screen finishes.
                if(type==0){
                    editor.putString("selectlayout","Gen");
                    editor.putBoolean("Sw",true);
                    editor.commit();
                    i.setClass(Setting_layout.this, MainActivity.class);
                    startActivity(i);
                    Setting_layout.this.kill_activity();
                }else{
                    editor.putString("selectlayout","St");
                    editor.putBoolean("Sw",true);
                    editor.commit();
                    i.setClass(Setting_layout.this, MainActivity.class);
                    startActivity(i);
                    Setting_layout.this.kill_activity();
                }
            }
        });
        dialogBtn.setNeutralButton(R.string.cancel, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // The list has already moved its check to the tapped row. Cancelling puts the
                // check back on the row of the stored edition, which stays unchanged.
                if(layout.equals("Gen") ){
                    Setlist.setItemChecked(0,true); //设置ListView默认值
                }else{
                    Setlist.setItemChecked(1,true); //设置ListView默认值
                }
            }
        });

        // The dialog's buttons and message view can be fetched only after show, so their text
        // sizes are set afterwards.
        AlertDialog dialog=dialogBtn.create();
        dialog.show();
        //change text size of the text.
        Button btn1 = dialog.getButton(AlertDialog.BUTTON_POSITIVE);//确定按钮
        btn1.setTextSize(32);

        Button btn2 = dialog.getButton(AlertDialog.BUTTON_NEUTRAL);//取消按钮
        btn2.setTextSize(32);

        TextView msgView = (TextView)dialog.findViewById(android.R.id.message);
        msgView.setTextSize(28);
    }

    private void listinit(){
        Setlist.setAdapter(adapter);

        Setlist.setItemsCanFocus(false);
        Setlist.setChoiceMode(ListView.CHOICE_MODE_SINGLE);

        // Any stored value other than "Gen" is shown as row 1, the special edition.
        if(layout.equals("Gen") ){
            Setlist.setItemChecked(0,true); //Default position of the listview when opened.
        }else{
            Setlist.setItemChecked(1,true);
        }

        Setlist.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, final View view, final int position, long id) {
                // ArrayAdapter row ids equal positions, so ids 0 and 1 follow the order in which
                // add_array adds the two editions. The id is passed on as alert's type.
                switch ((int)id){
                    case 0:
                        Setting_layout.this.alert((int)id,R.string.general_edition);
                        break;
                    case 1:
                        Setting_layout.this.alert((int)id,R.string.special_edition);
                        break;

                }

            }

        });
    }

    /**
     * Labels come from string resources, so they follow the locale currently applied to the
     * resources.
     */
    private void add_array(){
        adapter.clear();
        adapter.add(getString(R.string.general_edition));
        adapter.add(getString(R.string.special_edition));
    }

    private void kill_activity(){
        finish();
    }

}
