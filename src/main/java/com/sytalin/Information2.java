/*
 * Shows ECG measurements, passed in the intent as one space-separated string, in a table of five
 * rows and three columns. onCreate reads the Title, id and ECG extras. It then groups the ECG
 * numbers into five strings (RR, vRR, PR, ST, QRS) of three whole numbers each, splits those
 * strings again and fills cells t<row>_22 through t<row>_24. A suggestion button, hidden for one
 * login type, passes the same extras on to SuggestActivity and closes this screen.
 */
package com.sytalin;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

public class Information2 extends AppCompatActivity {

    private TextView mTitle,mTxt;
    private Button sugbtn;
    private TextView t1_11,t1_12,t1_21,t1_22,t1_23,t1_24,t1_31,t1_41,
            t2_11,t2_12,t2_21,t2_22,t2_23,t2_24,t2_31,t2_41,
            t3_11,t3_12,t3_21,t3_22,t3_23,t3_24,t3_31,t3_41,
            t4_11,t4_12,t4_21,t4_22,t4_23,t4_24,t4_31,t4_41,
            t5_11,t5_12,t5_21,t5_22,t5_23,t5_24,t5_31,t5_41;
    /**
     * Kept as fields so the button's click handler can forward them unchanged.
     */
    private String id,ecg;

    /**
     * Each string starts empty and is filled by the loop below. It ends up holding three
     * space-separated tokens, one per group.
     */
    private String RR ="",vRR="",PR="",ST="",QRS="";
    private String[] mECG = new String[15];

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_information2);

        getSupportActionBar().setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
        getSupportActionBar().setCustomView(R.layout.actionbar);

        mTitle = (TextView) findViewById(R.id.myTitle);
        mTitle.setText(getIntent().getStringExtra("Title"));
        mTitle.setTextSize(24);
        mTitle.setTextColor(getResources().getColor(R.color.colortext2));

        id = getIntent().getStringExtra("id");

        mTxt = (TextView) findViewById(R.id.txt);
        t1_11 = (TextView) findViewById(R.id.t1_11);
        t1_12 = (TextView) findViewById(R.id.t1_12);
        t1_21 = (TextView) findViewById(R.id.t1_21);
        t1_22 = (TextView) findViewById(R.id.t1_22);
        t1_23 = (TextView) findViewById(R.id.t1_23);
        t1_24 = (TextView) findViewById(R.id.t1_24);
        t1_31 = (TextView) findViewById(R.id.t1_31);
        t1_41 = (TextView) findViewById(R.id.t1_41);
        t2_11 = (TextView) findViewById(R.id.t2_11);
        t2_12 = (TextView) findViewById(R.id.t2_12);
        t2_21 = (TextView) findViewById(R.id.t2_21);
        t2_22 = (TextView) findViewById(R.id.t2_22);
        t2_23 = (TextView) findViewById(R.id.t2_23);
        t2_24 = (TextView) findViewById(R.id.t2_24);
        t2_31 = (TextView) findViewById(R.id.t2_31);
        t2_41 = (TextView) findViewById(R.id.t2_41);
        t2_11 = (TextView) findViewById(R.id.t2_11);
        t2_12 = (TextView) findViewById(R.id.t2_12);
        t2_21 = (TextView) findViewById(R.id.t2_21);
        t2_22 = (TextView) findViewById(R.id.t2_22);
        t2_23 = (TextView) findViewById(R.id.t2_23);
        t2_24 = (TextView) findViewById(R.id.t2_24);
        t2_31 = (TextView) findViewById(R.id.t2_31);
        t2_41 = (TextView) findViewById(R.id.t2_41);
        t3_11 = (TextView) findViewById(R.id.t3_11);
        t3_12 = (TextView) findViewById(R.id.t3_12);
        t3_21 = (TextView) findViewById(R.id.t3_21);
        t3_22 = (TextView) findViewById(R.id.t3_22);
        t3_23 = (TextView) findViewById(R.id.t3_23);
        t3_24 = (TextView) findViewById(R.id.t3_24);
        t3_31 = (TextView) findViewById(R.id.t3_31);
        t3_41 = (TextView) findViewById(R.id.t3_41);
        t4_11 = (TextView) findViewById(R.id.t4_11);
        t4_12 = (TextView) findViewById(R.id.t4_12);
        t4_21 = (TextView) findViewById(R.id.t4_21);
        t4_22 = (TextView) findViewById(R.id.t4_22);
        t4_23 = (TextView) findViewById(R.id.t4_23);
        t4_24 = (TextView) findViewById(R.id.t4_24);
        t4_31 = (TextView) findViewById(R.id.t4_31);
        t4_41 = (TextView) findViewById(R.id.t4_41);
        t5_11 = (TextView) findViewById(R.id.t5_11);
        t5_12 = (TextView) findViewById(R.id.t5_12);
        t5_21 = (TextView) findViewById(R.id.t5_21);
        t5_22 = (TextView) findViewById(R.id.t5_22);
        t5_23 = (TextView) findViewById(R.id.t5_23);
        t5_24 = (TextView) findViewById(R.id.t5_24);
        t5_31 = (TextView) findViewById(R.id.t5_31);
        t5_41 = (TextView) findViewById(R.id.t5_41);

        ecg = getIntent().getStringExtra("ECG");
        // Token 0 is never read; the loop reads tokens 1 through 15. A non-empty string therefore
        // needs at least sixteen space-separated tokens.
        mECG = ecg.split(" ");
        System.out.println("ME:" + ecg);

        // Three groups of five values (RR, vRR, PR, ST, QRS), starting at index 1
        int i = 1;
        // x, y, z and j stay one to four places after i, so each pass reads five consecutive
        // tokens.
        int x = 2;
        int y = 3;
        int z = 4;
        int j = 5;

        // i takes the values 1, 6 and 11, giving three passes that read tokens 1–5, 6–10 and
        // 11–15.
        while (i <= 11) {
            // An empty ECG string is never indexed; every cell gets the nil string resource
            // instead.
            if(!ecg.equals("")) {
                if (i == 11) {
                    // The last pass (i == 11) appends without a trailing space, so splitting later
                    // yields exactly three tokens.
                    RR = RR + Integer.toString((int)Float.parseFloat(mECG[i]));
                    vRR = vRR + Integer.toString((int)Float.parseFloat(mECG[x]));
                    PR = PR + Integer.toString((int)Float.parseFloat(mECG[y]));
                    ST = ST + Integer.toString((int)Float.parseFloat(mECG[z]));
                    QRS = QRS + Integer.toString((int)Float.parseFloat(mECG[j]));
                } else {
                    // Parsing as float and casting to int truncates toward zero, so "72.8" becomes
                    // "72" and "-3.9" becomes "-3".
                    RR = RR + Integer.toString((int)Float.parseFloat(mECG[i])) + " ";
                    vRR = vRR + Integer.toString((int)Float.parseFloat(mECG[x])) + " ";
                    PR = PR + Integer.toString((int)Float.parseFloat(mECG[y])) + " ";
                    ST = ST + Integer.toString((int)Float.parseFloat(mECG[z])) + " ";
                    QRS = QRS + Integer.toString((int)Float.parseFloat(mECG[j])) + " ";
                }
            }else{
                // Mirrors the numeric branch: the third nil value has no trailing space, so each
                // string still splits into three entries.
                if (i == 11) {
                    RR = RR + getString(R.string.nil);
                    vRR = vRR + getString(R.string.nil);
                    PR = PR + getString(R.string.nil);
                    ST = ST + getString(R.string.nil);
                    QRS = QRS + getString(R.string.nil);
                } else {
                    RR = RR + getString(R.string.nil)+" ";
                    vRR = vRR + getString(R.string.nil)+" ";
                    PR = PR + getString(R.string.nil)+" ";
                    ST = ST + getString(R.string.nil)+" ";
                    QRS = QRS + getString(R.string.nil)+" ";
                }
            }
            // Advancing all five indices by five moves the reads to the next group of tokens.
            i=i+5;
            x=x+5;
            y=y+5;
            z=z+5;
            j=j+5;
        }

        // Index 0, 1 and 2 of each split go into the _22, _23 and _24 cells of that row.
        String[] mRR = RR.split(" ");
        String[] mvRR = vRR.split(" ");
        String[] mPR = PR.split(" ");
        String[] mST = ST.split(" ");
        String[] mQRS = QRS.split(" ");

        t1_22.setText(mRR[0]);
        t1_23.setText(mRR[1]);
        t1_24.setText(mRR[2]);

        t2_22.setText(mvRR[0]);
        t2_23.setText(mvRR[1]);
        t2_24.setText(mvRR[2]);

        t3_22.setText(mPR[0]);
        t3_23.setText(mPR[1]);
        t3_24.setText(mPR[2]);

        t4_22.setText(mST[0]);
        t4_23.setText(mST[1]);
        t4_24.setText(mST[2]);

        t5_22.setText(mQRS[0]);
        t5_23.setText(mQRS[1]);
        t5_24.setText(mQRS[2]);

        sugbtn = (Button) findViewById(R.id.btnSug);
        // GONE hides the button and keeps no layout space for it when Get_loginType returns false.
        if (!MainActivity.mVariable.Get_loginType()) {
            sugbtn.setVisibility(View.GONE);
        }

        sugbtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Forwards the original Title, the id and the raw ECG string, so SuggestActivity
                // gets the same inputs this screen parsed.
                Intent i = new Intent();
                i.putExtra("Title", getIntent().getStringExtra("Title"));
                i.putExtra("id", id);
                i.putExtra("ECG", ecg);
                i.setClass(Information2.this,SuggestActivity.class);
                startActivity(i);
                // Finishing after the start means Back from SuggestActivity does not return to
                // this table.
                kill_activity();
            }
        });
    }

    private void kill_activity() {
        finish();
    }

}
