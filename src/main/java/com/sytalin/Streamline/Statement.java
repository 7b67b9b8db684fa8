/*
 * Consent screen. The statement sits in a ScrollView, and its checkbox stays disabled until a
 * touch finds the view scrolled to the bottom. Checking the box enables the submit button. Submit
 * stores "statement" as true in the "Statement" preferences. It then opens RegActivity when the
 * launching intent had isReg set, or otherwise MainTabActivity for the "Gen" layout and
 * HomeActivity for any other layout.
 */
package com.sytalin.Streamline;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.CheckedTextView;
import android.widget.ScrollView;
import android.widget.TextView;

import com.sytalin.MainTabActivity;
import com.sytalin.R;
import com.sytalin.RegActivity;

public class Statement extends AppCompatActivity {

    private TextView StatementTxt;
    private CheckedTextView chk;
    private Button submit;

    private SharedPreferences layoutSw,settings;
    private String layout = "";
    /**
     * Both default to false when the intent carries no such extras.
     */
    private Boolean isReg =false,isLogin = false;

    /** Called when the activity is first created. */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_statement);

        StatementTxt = (TextView) findViewById(R.id.statementTxt);
        chk = (CheckedTextView) findViewById(R.id.StChkbox);
        submit = (Button) findViewById(R.id.submit);
        layoutSw = getSharedPreferences("Layout", MODE_PRIVATE);
        settings = getSharedPreferences("Statement", MODE_PRIVATE);
        layout = layoutSw.getString("selectlayout", "Gen");
        isReg = getIntent().getBooleanExtra("isReg",false);
        isLogin = getIntent().getBooleanExtra("isLogin",false);

        chk.setEnabled(false);

        // The checkbox is enabled only once the statement has been scrolled to the bottom
        final ScrollView scrollView = (ScrollView) findViewById(R.id.scroll_view);
        scrollView.setOnTouchListener(new View.OnTouchListener()
        {
            @Override
            public boolean onTouch(View v, MotionEvent event)
            {
                switch (event.getAction())
                {
                    case MotionEvent.ACTION_DOWN:
                        // Bottom test: content height <= view height + scroll offset. For example,
                        // content of 2000px, a view of 800px and scrollY of 1200 give 2000 <=
                        // 2000, which enables the box. Content that fits without scrolling passes
                        // on the first touch.
                        if (scrollView.getChildAt(0).getMeasuredHeight() <= v.getHeight() + v.getScrollY())
                        {
                            chk.setEnabled(true);
                        }
                        break;
                    case MotionEvent.ACTION_MOVE:
                        // At the top only a debug line is logged; the bottom check runs only when
                        // scrollY is above 0.
                        if(v.getScrollY() <= 0)
                        {
                            Log.d("scroll view", "top");
                        }
                        else if (scrollView.getChildAt(0).getMeasuredHeight() <= v.getHeight() + v.getScrollY())
                            chk.setEnabled(true);
                        break;
                }

                // Returning false leaves the event to the ScrollView so it still scrolls.
                return false;
            }
        });
        chk.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                ((CheckedTextView) view).toggle();
                // Reads the state after the toggle above, so unchecking disables submit again.
                if(chk.isChecked()){
                    submit.setEnabled(true);
                }else {
                    submit.setEnabled(false);
                }
            }
        });
        submit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The flag is committed before navigation. This activity is not finished, so it
                // stays on the back stack.
                SharedPreferences.Editor editor = settings.edit();
                editor.putBoolean("statement",true);
                editor.commit();
                // isReg takes priority; the layout only decides the target when isReg is false.
                if(isReg){
                    Intent intent = new Intent();
                    intent.setClass(Statement.this, RegActivity.class);
                    startActivity(intent);
                } else {
                    if (layout.equals("Gen")) {
                        Intent intent = new Intent();
                        intent.setClass(Statement.this, MainTabActivity.class);
                        startActivity(intent);
                    } else {
                        Intent intent = new Intent();
                        intent.setClass(Statement.this, HomeActivity.class);
                        startActivity(intent);
                    }
                }
            }
        });
    }

}
