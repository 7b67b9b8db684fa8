/*
 * Lets the user pick one of two layouts. Each button stores its choice, "St" or "Gen", under
 * "selectlayout" in the "Layout" preferences, sets "Sw" to true, then opens MainActivity and
 * finishes. InitActivity reads "Sw" at startup and skips this screen once it is true.
 */
package com.sytalin;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.Button;

public class LayoutSwitch extends AppCompatActivity {
    private SharedPreferences layoutSw;
    private Button btnSt, btnGen;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_layout_switch);
        btnSt = (Button)findViewById(R.id.btnSt);
        btnGen = (Button)findViewById(R.id.btnGen);

        btnSt.setOnClickListener( new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                layoutSw = getSharedPreferences("Layout", MODE_PRIVATE);
                SharedPreferences.Editor editor = layoutSw.edit();
                editor.putString("selectlayout","St");
                editor.putBoolean("Sw", true);
                // commit() writes synchronously, so the flag is stored before MainActivity starts
                // and the next launch skips this screen.
                editor.commit();
                Intent i = new Intent();
                i.setClass(LayoutSwitch.this, MainActivity.class);
                startActivity(i);
                kill_activity();
            }
        });
        btnGen.setOnClickListener( new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                layoutSw = getSharedPreferences("Layout", MODE_PRIVATE);
                SharedPreferences.Editor editor = layoutSw.edit();
                editor.putString("selectlayout", "Gen");
                editor.putBoolean("Sw", true);
                editor.commit();
                Intent i = new Intent();
                i.setClass(LayoutSwitch.this, MainActivity.class);
                startActivity(i);
                kill_activity();
            }
        });
    }
    private void kill_activity() {
        finish();
    }
}
