/*
 * Static description screen with the custom action bar title, which shrinks to 22sp for English or
 * German as on the settings screens. Its back button only finishes the activity, returning to the
 * screen below it, whereas the settings screens start Setting_v2 explicitly.
 */
package com.sytalin.Streamline;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.sytalin.R;

public class risk_description extends AppCompatActivity {
    private TextView mTitle;
    private Button back;
    private SharedPreferences settings;
    private String lan ;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_risk_description);
        getSupportActionBar().setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
        getSupportActionBar().setCustomView(R.layout.actionbar);

        settings = getSharedPreferences("Lan", MODE_PRIVATE);
        // Read only to pick the title size. Any tag other than "English" or "Deutsch" keeps the
        // layout's size.
        lan = settings.getString("selectlan", "简中");

        mTitle = (TextView) findViewById(R.id.myTitle);
        mTitle.setText(R.string.menu_description);
        mTitle.setTextColor(getResources().getColor(R.color.colortext2));
        if(lan.equals("English")||lan.equals("Deutsch"))
            mTitle.setTextSize(22);

        back = (Button) findViewById(R.id.risk_back_button);

        back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                kill_activity();
            }
        });
    }
    private void kill_activity(){
        finish();
    }
}
