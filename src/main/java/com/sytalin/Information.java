/*
 * Shows a result screen: onCreate puts the Title extra into a title view in a custom action bar,
 * renders the Result extra as HTML in the body text, and wires the exit button to close the
 * activity.
 */
package com.sytalin;

import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.text.Html;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

public class Information extends AppCompatActivity {

    private TextView mTitle,mProResult;
    private Button btnExit;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_information);

        // Replaces the default action bar title with the custom actionbar layout, where the title
        // text view is set from the intent.
        getSupportActionBar().setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
        getSupportActionBar().setCustomView(R.layout.actionbar);

        mTitle = (TextView) findViewById(R.id.myTitle);
        mProResult = (TextView) findViewById(R.id.txtProResult);
        btnExit = (Button) findViewById(R.id.Info_btnExit);
        mTitle.setText(getIntent().getStringExtra("Title"));
        mTitle.setTextSize(24);

        String Result = getIntent().getStringExtra("Result");
        // Result is parsed as HTML, so markup in the extra is shown as styling rather than as
        // literal tags.
        mProResult.setText(Html.fromHtml(Result));

        btnExit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                kill_activity();
            }
        });
    }

    private void kill_activity() {
        finish();
    }

}
