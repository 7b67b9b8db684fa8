/*
 * Chooses between two app layouts, "Gen" and "St", stored as "selectlayout" in the "Layout"
 * preferences. The list shows two single-choice rows with the saved one checked, and a tap opens a
 * non-cancelable confirmation dialog built by alert. On OK the choice and an "Sw" flag set to true
 * are committed, MainActivity is started and this screen finishes. On Cancel the check moves back
 * to the saved row, undoing the tap's selection. layout is read once in onCreate and is not
 * refreshed afterwards.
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

public class StSetting_layout extends AppCompatActivity  {
    private TextView mTitle;
    private ListView Setlist;
    private ArrayAdapter<String> adapter;
    /**
     * A single builder is reused. Each alert call overwrites its title, message and both buttons
     * before creating a new dialog.
     */
    private AlertDialog.Builder dialogBtn;
    private SharedPreferences layoutSw ,settings;
    private String layout, lan;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_st_setting_layout);
        layoutSw = getSharedPreferences("Layout", MODE_PRIVATE);
        // Defaults to "Gen" when nothing is saved. Any other value is treated as the second row.
        layout = layoutSw.getString("selectlayout", "Gen");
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
        mTitle.setText(R.string.layout_settings);
        mTitle.setTextColor(getResources().getColor(R.color.colortext2));
        if(lan.equals("English")||lan.equals("Deutsch"))
            mTitle.setTextSize(22);

        Setlist = (ListView) findViewById(R.id.Stlayout_list);
        dialogBtn = new AlertDialog.Builder(this);
        adapter = new ArrayAdapter<String>(this, R.layout.list_chktext);
        listinit();
        add_array();
    }

    /**
     * type is the tapped row id: 0 means the general layout and any other value the special one.
     * str1 is the string id of that layout's name, appended to the prompt.
     */
    private void alert(final int type, final int str1){
        dialogBtn.setTitle(R.string.layout_settings);
        // Not cancelable, so a back press or an outside tap cannot close it without the Cancel
        // handler restoring the check.
        dialogBtn.setCancelable(false);
        dialogBtn.setMessage(getResources().getString(R.string.switch_layout)+getResources().getString(str1));
        dialogBtn.setPositiveButton(R.string.alert_ok,new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                SharedPreferences.Editor editor = layoutSw.edit();
                Intent intent = new Intent();
                // Type 0 stores "Gen". For example, tapping row 1 passes type 1 and stores "St".
                if(type==0){
                    editor.putString("selectlayout","Gen");
                    // "Sw" becomes true for either choice, even when the chosen layout equals the
                    // saved one.
                    editor.putBoolean("Sw", true);
                    // Committed synchronously, so both values are written before MainActivity is
                    // started.
                    editor.commit();
                    intent.setClass(StSetting_layout.this, MainActivity.class);
                    startActivity(intent);
                    kill_activity();

                } else {
                    editor.putString("selectlayout","St");
                    editor.putBoolean("Sw", true);
                    editor.commit();
                    intent.setClass(StSetting_layout.this, MainActivity.class);
                    startActivity(intent);
                    kill_activity();

                }
            }
        });
        dialogBtn.setNeutralButton(R.string.cancel,new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                // Single-choice mode has already moved the check to the tapped row; this puts it
                // back on the saved layout.
                if(layout.equals("Gen"))
                    Setlist.setItemChecked(0,true);
                else
                    Setlist.setItemChecked(1,true);
            }
        });
        AlertDialog dialog = dialogBtn.create();
        dialog.show();
        // Fetched after show(), when the dialog's button and message views exist.
        Button btn1 = dialog.getButton(AlertDialog.BUTTON_POSITIVE);
        btn1.setTextSize(32);
        Button btn2 = dialog.getButton(AlertDialog.BUTTON_NEUTRAL);
        btn2.setTextSize(32);

        TextView messageText = (TextView)dialog.findViewById(android.R.id.message);
        messageText.setTextSize(28);
    }

    private void listinit(){
        Setlist.setAdapter(adapter);
        Setlist.setItemsCanFocus(false);
        Setlist.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
        // Uses the same mapping as the Cancel handler: "Gen" checks row 0 and everything else
        // checks row 1.
        if(layout.equals("Gen"))
            Setlist.setItemChecked(0,true);
        else
            Setlist.setItemChecked(1,true);
        Setlist.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            public void onItemClick(AdapterView parent, View view, int position, long id) {
                switch ((int)id){
                    case 0:
                        alert((int)id,R.string.general_edition);
                        break;
                    case 1:
                        alert((int)id,R.string.special_edition);
                        break;

                }
            }
        });
    }

    private void add_array(){
        adapter.clear();
        // The row order must match the ids used in listinit and alert: general at 0, special at 1.
        adapter.add(getString(R.string.general_edition));
        adapter.add(getString(R.string.special_edition));
    }
    private void kill_activity(){
        finish();
    }
}
