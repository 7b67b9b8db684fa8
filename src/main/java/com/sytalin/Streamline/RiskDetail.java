/*
 * Detail screen that lays out five rows of three numbers taken from a space-separated ECG string
 * passed in the intent. onCreate splits that string, collects tokens 1 to 15 into five row strings
 * with fractions dropped, then splits each row again to fill columns 22 to 24 of rows t1 to t5.
 * The suggestion button, shown only when Get_loginType() is true, forwards the same id and ECG
 * extras to SuggestActivity and finishes this screen.
 */
package com.sytalin.Streamline;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.sytalin.MainActivity;
import com.sytalin.R;
import com.sytalin.SuggestActivity;

public class RiskDetail extends AppCompatActivity {

    /**
     * Rows t1 to t5 receive RR, vRR, PR, ST and QRS in turn; of each row only _22, _23 and _24 get
     * text below.
     */
    private TextView mTitle,t1_11,t1_12,t1_21,t1_22,t1_23,t1_24,t1_31,t1_41;
    private TextView t2_11,t2_12,t2_21,t2_22,t2_23,t2_24,t2_31,t2_41;
    private TextView t3_11,t3_12,t3_21,t3_22,t3_23,t3_24,t3_31,t3_41;
    private TextView t4_11,t4_12,t4_21,t4_22,t4_23,t4_24,t4_31,t4_41;
    private TextView t5_11,t5_12,t5_21,t5_22,t5_23,t5_24,t5_31,t5_41;

    private Button sugbtn;

    private String id;
    private String ecg;//ecg raw data
    /**
     * Row accumulators; they start empty because the loop appends three space-separated values to
     * each.
     */
    private String RR = "", vRR = "", PR = "", ST = "",QRS = "";

    private String[] mECG=new String[15];

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_risk_detail);

        // Shows only the custom action bar view, so the visible title is the myTitle text set
        // below.
        getSupportActionBar().setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
        getSupportActionBar().setCustomView(R.layout.actionbar);
        mTitle=(TextView)findViewById(R.id.myTitle);
        mTitle.setText(R.string.index_cus06_title);
        mTitle.setTextColor(getResources().getColor(R.color.colortext2));
        mTitle.setTextSize(22);

        id=getIntent().getStringExtra("id");

        System.out.println("id:"+id);

        t1_11=(TextView)findViewById(R.id.t1_11);
        t1_12=(TextView)findViewById(R.id.t1_12);
        t1_21=(TextView)findViewById(R.id.t1_21);
        t1_22=(TextView)findViewById(R.id.t1_22);
        t1_23=(TextView)findViewById(R.id.t1_23);
        t1_24=(TextView)findViewById(R.id.t1_24);
        t1_31=(TextView)findViewById(R.id.t1_31);
        t1_41=(TextView)findViewById(R.id.t1_41);

        t2_11=(TextView)findViewById(R.id.t2_11);
        t2_12=(TextView)findViewById(R.id.t2_12);
        t2_21=(TextView)findViewById(R.id.t2_21);
        t2_22=(TextView)findViewById(R.id.t2_22);
        t2_23=(TextView)findViewById(R.id.t2_23);
        t2_24=(TextView)findViewById(R.id.t2_24);
        t2_31=(TextView)findViewById(R.id.t2_31);
        t2_41=(TextView)findViewById(R.id.t2_41);

        t2_11=(TextView)findViewById(R.id.t2_11);
        t2_12=(TextView)findViewById(R.id.t2_12);
        t2_21=(TextView)findViewById(R.id.t2_21);
        t2_22=(TextView)findViewById(R.id.t2_22);
        t2_23=(TextView)findViewById(R.id.t2_23);
        t2_24=(TextView)findViewById(R.id.t2_24);
        t2_31=(TextView)findViewById(R.id.t2_31);
        t2_41=(TextView)findViewById(R.id.t2_41);

        t3_11=(TextView)findViewById(R.id.t3_11);
        t3_12=(TextView)findViewById(R.id.t3_12);
        t3_21=(TextView)findViewById(R.id.t3_21);
        t3_22=(TextView)findViewById(R.id.t3_22);
        t3_23=(TextView)findViewById(R.id.t3_23);
        t3_24=(TextView)findViewById(R.id.t3_24);
        t3_31=(TextView)findViewById(R.id.t3_31);
        t3_41=(TextView)findViewById(R.id.t3_41);

        t4_11=(TextView)findViewById(R.id.t4_11);
        t4_12=(TextView)findViewById(R.id.t4_12);
        t4_21=(TextView)findViewById(R.id.t4_21);
        t4_22=(TextView)findViewById(R.id.t4_22);
        t4_23=(TextView)findViewById(R.id.t4_23);
        t4_24=(TextView)findViewById(R.id.t4_24);
        t4_31=(TextView)findViewById(R.id.t4_31);
        t4_41=(TextView)findViewById(R.id.t4_41);

        t5_11=(TextView)findViewById(R.id.t5_11);
        t5_12=(TextView)findViewById(R.id.t5_12);
        t5_21=(TextView)findViewById(R.id.t5_21);
        t5_22=(TextView)findViewById(R.id.t5_22);
        t5_23=(TextView)findViewById(R.id.t5_23);
        t5_24=(TextView)findViewById(R.id.t5_24);
        t5_31=(TextView)findViewById(R.id.t5_31);
        t5_41=(TextView)findViewById(R.id.t5_41);

        // The ECG extra must be present, as split is called on it directly; two spaces in a row
        // yield an empty token, which Float.parseFloat rejects.
        ecg=getIntent().getStringExtra("ECG");
        mECG=ecg.split(" ");
        System.out.println("ME:"+mECG);

//        如果沒資料就null
        int i = 1, i2 = 2, i3 = 3, i4 = 4, i5 = 5;
        // i to i5 start at 1 to 5 and step by 5, so the passes i = 1, 6, 11 give RR tokens 1, 6,
        // 11, vRR 2, 7, 12, up to QRS with 5, 10, 15. Token 0 is never read, and a non-empty
        // string needs at least 16 tokens.
        while (i <= 11) {

               // An empty ECG string puts the nil text in every slot instead of parsing.
               if(!ecg.equals("")) {
                   // The last pass appends without a trailing space, so splitting later yields
                   // three parts.
                   if (i == 11) {
                       // Parsed as a float and cast to int, which truncates toward zero: 72.8
                       // gives 72, -0.6 gives 0.
                       RR = RR + Integer.toString((int) Float.parseFloat(mECG[i]));
                       vRR = vRR + Integer.toString((int) Float.parseFloat(mECG[i2]));
                       PR = PR + Integer.toString((int) Float.parseFloat(mECG[i3]));
                       ST = ST + Integer.toString((int) Float.parseFloat(mECG[i4]));
                       QRS = QRS + Integer.toString((int) Float.parseFloat(mECG[i5]));
                   } else {
                       RR = RR + Integer.toString((int) Float.parseFloat(mECG[i])) + " ";
                       vRR = vRR + Integer.toString((int) Float.parseFloat(mECG[i2])) + " ";
                       PR = PR + Integer.toString((int) Float.parseFloat(mECG[i3])) + " ";
                       ST = ST + Integer.toString((int) Float.parseFloat(mECG[i4])) + " ";
                       QRS = QRS + Integer.toString((int) Float.parseFloat(mECG[i5])) + " ";
                   }
               }else {
                   if (i == 11) {
                       RR = RR + getString(R.string.nil);
                       vRR = vRR + getString(R.string.nil);
                       PR = PR + getString(R.string.nil);
                       ST = ST + getString(R.string.nil);
                       QRS = QRS + getString(R.string.nil);
                   } else {
                       RR = RR + getString(R.string.nil) + " ";
                       vRR = vRR + getString(R.string.nil) + " ";
                       PR = PR + getString(R.string.nil) + " ";
                       ST = ST + getString(R.string.nil) + " ";
                       QRS = QRS + getString(R.string.nil) + " ";
                   }
                 }
            i = i + 5;
            i2 = i2 + 5;
            i3 = i3 + 5;
            i4 = i4 + 5;
            i5 = i5 + 5;
        }

        // Each row splits back into its three values, indexes 0 to 2 going to columns 22, 23 and
        // 24.
        String[] mRR = RR.split(" "), mvRR = vRR.split(" "), mPR = PR.split(" "), mST = ST.split(" "), mQRS = QRS.split(" ");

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

        sugbtn=(Button)findViewById(R.id.btnSug);

        if(!MainActivity.mVariable.Get_loginType())sugbtn.setVisibility(View.GONE);
        sugbtn.setOnClickListener(new Button.OnClickListener(){
            public void onClick(View v) {

                Intent i=new Intent();
                i.putExtra("id",id);
                i.putExtra("ECG",ecg);
                i.setClass(RiskDetail.this,SuggestActivity.class);
                startActivity(i);
                // Finishing removes this screen from the back stack, so leaving SuggestActivity
                // does not return here.
                kill_activity();
            }
        });
    }

    private void kill_activity(){
        finish();
    }
}
