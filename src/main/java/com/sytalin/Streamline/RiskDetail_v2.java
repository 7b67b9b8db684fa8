/*
 * Shows a five-page swipeable detail view of values taken from a space-separated "ECG" intent
 * extra. onCreate sets up the custom action bar and reads the "ECG" and "type" extras. initValue
 * then splits the string into three records of five numbers and regroups them so each page holds
 * one metric from all three records, before handing the lists to RiskPagerAdapter. A disabled
 * RadioGroup serves only as a page indicator, and onPageSelected keeps it in step. The "type"
 * extra also picks the menu and the Up target: "st" leads to Hislist and HomeActivity, any other
 * value to Gen_Hislist and MainTabActivity.
 */
package com.sytalin.Streamline;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.Button;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.sytalin.Gen_Hislist;
import com.sytalin.MainTabActivity;
import com.sytalin.R;

import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.List;

public class RiskDetail_v2 extends AppCompatActivity implements ViewPager.OnPageChangeListener {
    RiskPagerAdapter myPagerAdapter;
    ViewPager viewPager;

    /**
     * Each of the five metric strings gathers three space-separated entries in initValue, one per
     * record; mECG holds the split tokens of ecg.
     */
    private String RR="", vRR="",
            PR="", ST="", QRS="", ecg, mECG[] = new String[15], type = "";
    private TextView mTitle;
    private String lan, id;
    private Button sugbtn;
    private RadioGroup mPageGroup;
    private SharedPreferences settings;

    /**
     * The four static arrays are parallel and indexed by page position, so they must keep the same
     * length; the length of pictures sets the adapter's page count.
     */
    private static final int pictures[] = {R.drawable.pqrst_v2, R.drawable.pqrst_v2, R.drawable.pqrst_v2, R.drawable.pqrst_v2, R.drawable.pqrst_v2};
    private static final int titles[] = {R.string.title1_1, R.string.title1_2, R.string.title1_3, R.string.title1_4, R.string.title1_5};
    private static final int titles_value[] = {R.string.reference1, R.string.info_txt2, R.string.reference3, R.string.reference4, R.string.reference5};
    private static final int results_Detail[] = {R.string.reference1_1, R.string.reference1_2, R.string.reference2_1, R.string.reference3_1, R.string.reference4_1};

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // type is filled from the intent in onCreate, so the caller must pass "st" to get the
        // st_home menu; any other value gets gen_home.
        if (type.equals("st")) {
            getMenuInflater().inflate(R.menu.st_home, menu);
        }else {
            getMenuInflater().inflate(R.menu.gen_home, menu);
        }
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            // Respond to the action bar's Up/Home button
            case android.R.id.home:
                if (type.equals("st")) {
                    Intent i = new Intent(this,   Hislist.class);
                    // FLAG_ACTIVITY_CLEAR_TOP reuses an existing history list instance further
                    // down the back stack and drops the activities above it; kill_activity then
                    // removes this screen too.
                    i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    startActivity(i);
                }else {
                    Intent i=new Intent (this,   Gen_Hislist.class);
                    i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    startActivity(i);
                }
                kill_activity();
                break;

            case R.id.st_gohome: {//主畫面
                Intent intent = new Intent();
                intent.setClass(RiskDetail_v2.this, HomeActivity.class);
                startActivity(intent);
                kill_activity();
            }
            break;

            case R.id.gen_gohome: {//主畫面
                Intent intent = new Intent();
                intent.setClass(RiskDetail_v2.this, MainTabActivity.class);
                startActivity(intent);
                kill_activity();
            }
            break;

            default:
                return super.onOptionsItemSelected(item);

        }
        // Returning true marks the three handled items as consumed; other ids fall through to the
        // superclass in default.
        return true;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_risk_detail_v2);
        getSupportActionBar().setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
        getSupportActionBar().setCustomView(R.layout.actionbar);//自訂titlebar
        getSupportActionBar().setDisplayHomeAsUpEnabled(true); //Beladung der ActionBar anpassen
        getSupportActionBar().setHomeAsUpIndicator(R.drawable.back); //Anpassen des ActionBar Icons

        // The "Lan" preferences store the chosen display language under "selectlan"; when nothing
        // is stored the default label is used. Only "English" or "Deutsch" enlarge the title to
        // 22.
        settings = getSharedPreferences("Lan", MODE_PRIVATE);
        lan = settings.getString("selectlan", "简中");

        mTitle = (TextView) findViewById(R.id.myTitle);
        mTitle.setText(R.string.index_cus06_title);
        mTitle.setTextColor(getResources().getColor(R.color.colortext2));

        if (lan.equals("English") || lan.equals("Deutsch")) {
            mTitle.setTextSize(22);
        }

        viewPager = (ViewPager) findViewById(R.id.viewpager);
        // Both extras must be read before initValue runs, since it splits ecg and passes type to
        // the adapter.
        ecg = getIntent().getStringExtra("ECG");
        type = getIntent().getStringExtra("type");



        initValue();
    }

    private void initValue() {
        int i, x, y, z, j;
        // Token 0 is never read; tokens 1-15 form three records of five values, with record k
        // occupying tokens 5k+1 through 5k+5.
        mECG = ecg.split(" ");
        System.out.println("ME:" + mECG);
        String[] value1;
        String[] value2;
        String[] value3;

        NumberFormat nf = NumberFormat.getInstance();
        nf.setMaximumFractionDigits(1);

        // The five cursors start at tokens 1-5 and each advance by 5, so the loop runs for i = 1,
        // 6 and 11, exactly three records. ecg therefore needs at least 16 tokens for the last
        // record's index 15 to exist.
        i = 1;
        x = 2;
        y = 3;
        z = 4;
        j = 5;

        while (i <= 11) {
            if (!ecg.equals("")) {
                if (i == 11) {
                    // Each token is parsed as a float and truncated to int, e.g. "812.7" becomes
                    // "812". The last record gets no trailing space, so the later split yields
                    // exactly three entries.
                    RR += Integer.toString((int) Float.parseFloat(mECG[i]));
                    vRR += Integer.toString((int) Float.parseFloat(mECG[x]));
                    PR += Integer.toString((int) Float.parseFloat(mECG[y]));
                    ST += Integer.toString((int) Float.parseFloat(mECG[z]));
                    QRS += Integer.toString((int) Float.parseFloat(mECG[j]));
                } else {
                    RR += Integer.toString((int) Float.parseFloat(mECG[i])) + " ";
                    vRR += Integer.toString((int) Float.parseFloat(mECG[x])) + " ";
                    PR += Integer.toString((int) Float.parseFloat(mECG[y])) + " ";
                    ST += Integer.toString((int) Float.parseFloat(mECG[z])) + " ";
                    QRS += Integer.toString((int) Float.parseFloat(mECG[j])) + " ";
                }

            } else {
                if (i == 11) {
                    RR += getString(R.string.nil);
                    vRR += getString(R.string.nil);
                    PR += getString(R.string.nil);
                    ST += getString(R.string.nil);
                    QRS += getString(R.string.nil);
                } else {
                    RR += getString(R.string.nil) + " ";
                    vRR += getString(R.string.nil) + " ";
                    PR += getString(R.string.nil) + " ";
                    ST += getString(R.string.nil) + " ";
                    QRS += getString(R.string.nil) + " ";
                }
            }
            i += 5;
            x += 5;
            y += 5;
            z += 5;
            j += 5;
        }

        String mRR[] = RR.split(" ");
        String mvRR[] = vRR.split(" ");
        String mPR[] = PR.split(" ");
        String mST[] = ST.split(" ");
        String mQRS[] = QRS.split(" ");

        // This transposes the data: value1 holds the five metrics of the first record, value2 the
        // second and value3 the third, so adapter position p reads metric p from each record.
        // Example: RR "812 790 805" and PR "160 158 162" give value1 = ["812", vRR's first, "160",
        // ...].
        value1 = new String[]{mRR[0], mvRR[0], mPR[0], mST[0], mQRS[0]};
        value2 = new String[]{mRR[1], mvRR[1], mPR[1], mST[1], mQRS[1]};
        value3 = new String[]{mRR[2], mvRR[2], mPR[2], mST[2], mQRS[2]};

        List<Integer> imagelist = new ArrayList<Integer>();
        for (int image : pictures) {
            imagelist.add(image);
        }

        List<Integer> titlelist = new ArrayList<Integer>();
        for (int title : titles) {
            titlelist.add(title);
        }

        List<Integer> titleValuelist = new ArrayList<Integer>();
        for (int titlevalue : titles_value) {
            titleValuelist.add(titlevalue);
        }

        List<String> value_1_list = new ArrayList<String>();
        for (String value_1 : value1) {
            value_1_list.add(value_1);
        }

        List<String> value_2_list = new ArrayList<String>();
        for (String value_2 : value2) {
            value_2_list.add(value_2);
        }

        List<String> value_3_list = new ArrayList<String>();
        for (String value_3 : value3) {
            value_3_list.add(value_3);
        }

        List<Integer> resultDetaillist = new ArrayList<Integer>();
        for (int detail : results_Detail) {
            resultDetaillist.add(detail);
        }

        // The adapter reads every list by page position, so each list must hold five entries
        // matching pictures.
        myPagerAdapter = new RiskPagerAdapter(this, type, imagelist, titlelist, titleValuelist, value_1_list, value_2_list, value_3_list, resultDetaillist);
        viewPager.setAdapter(myPagerAdapter);

        mPageGroup = (RadioGroup) findViewById(R.id.page_group);
        // Disabling each radio button stops taps from changing the selection, so only swipes move
        // the indicator through onPageSelected.
        disableRadioGroup(mPageGroup);
        // Registering this activity as listener lets page changes drive the radio indicator.
        viewPager.addOnPageChangeListener(RiskDetail_v2.this);

    }

    public void disableRadioGroup(RadioGroup testRadioGroup) {
        for (int i = 0; i < testRadioGroup.getChildCount(); i++) {
            testRadioGroup.getChildAt(i).setEnabled(false);
        }
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

    }

    @Override
    public void onPageSelected(int position) {
        // Positions map one-to-one to page1 through page5; a position outside 0-4 leaves the
        // selection unchanged.
        switch (position) {
            case 0:
                mPageGroup.check(R.id.page1);
                break;

            case 1:
                mPageGroup.check(R.id.page2);
                break;
            case 2:
                mPageGroup.check(R.id.page3);
                break;
            case 3:
                mPageGroup.check(R.id.page4);
                break;
            case 4:
                mPageGroup.check(R.id.page5);
                break;
        }
    }

    @Override
    public void onPageScrollStateChanged(int state) {

    }

    /**
     * Finishing after starting the next activity removes this screen from the back stack.
     */
    private void kill_activity() {
        this.finish();
    }
}
