/*
 * Shows a year with twelve month buttons, lets the user step that year between a stored earliest
 * year (hisY) and the current year, and on a month tap posts a JSON request for the account and
 * chosen year-month. Every month listener writes the year and month into the shared
 * MainActivity.mVariable through Set_hisDate, and buildDate reads them back from there to build
 * the command it passes to volley_post. volley_post creates the RequestQueue on first use. Its
 * success listener opens Hislist or shows an alert, while its error listener shows an error alert.
 * A static ProgressDialog is shown before each request and dismissed in both listeners, and
 * onDestroy cancels every request tagged with this activity.
 */
package com.sytalin.Streamline;

import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.TextView;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.android.volley.toolbox.JsonRequest;
import com.android.volley.toolbox.Volley;
import com.sytalin.MainActivity;
import com.sytalin.R;
import com.sytalin.VolleyPost;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SelectMonth extends AppCompatActivity {


    /**
     * Shows the year being browsed; its text is the only place that year is kept, parsed and
     * rewritten by the arrow listeners and read by every month listener.
     */
    private TextView yy;
    /**
     * Steps the displayed year forward; it starts disabled because the display starts on the
     * current year, the latest one allowed.
     */
    private ImageButton btnNext;
    private ImageButton btnPrevious;
    private Button btnJan;
    private Button btnFeb;
    private Button btnMar;
    private Button btnApr;
    private Button btnMay;
    private Button btnJun;
    private Button btnJul;
    private Button btnAug;
    private Button btnSep;
    private Button btnOct;
    private Button btnNov;
    private Button btnDec;
    /**
     * Earliest year the user may step back to, from MainActivity.mVariable.Get_yearTitle();
     * onCreate parses it with Integer.parseInt, so a non-numeric value throws
     * NumberFormatException there.
     */
    private String hisY;
    /**
     * One builder reused for every alert, so each use sets title, cancelable flag, message and
     * positive button again before create().
     */
    private AlertDialog.Builder dialogBtn;
    /**
     * Progress dialog shown by buildDate and dismissed by both Volley listeners; being public
     * static, it is one shared instance rather than one per activity.
     */
    public static ProgressDialog dialog;
    /**
     * Taken from MainActivity when the activity object is built; only its ServerUrl array is read
     * here, to form the request URL.
     */
    private VolleyPost mVolleyPost = MainActivity.mVolleyPost;
    /**
     * Null until the first volley_post call, which creates it; onDestroy stops it only if it was
     * created.
     */
    private RequestQueue mRequestQueue;
    private SharedPreferences settings;
    private String lan;
    private TextView mTitle;
    /**
     * The Up arrow starts HomeActivity with FLAG_ACTIVITY_CLEAR_TOP, so an existing HomeActivity
     * in the task comes to the top and the activities above it, this one included, are finished
     * instead of a new copy being stacked; every other item gets the default handling.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item)
    {
        boolean returnValue = true;
        switch (item.getItemId())
        {
            case android.R.id.home:{
                Intent intent = new Intent(this, HomeActivity.class);
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(intent);
                break;
            }
            default:
                returnValue = super.onOptionsItemSelected(item);
                break;
        }
        return returnValue;
    }
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_select_month);
        getSupportActionBar().setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
        getSupportActionBar().setCustomView(R.layout.actionbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setHomeAsUpIndicator(R.drawable.back);
        // The "Lan" preferences file holds the language key; when "selectlan" was never saved the
        // given default is used, and only English or Deutsch make the title shrink to 22sp.
        settings = getSharedPreferences("Lan", MODE_PRIVATE);
        lan = settings.getString("selectlan", "简中");
        mTitle = (TextView)findViewById(R.id.myTitle);
        mTitle.setText(R.string.select_month);
        mTitle.setTextColor(getResources().getColor(R.color.colortext2));
        if(lan.equals("English") || lan.equals("Deutsch")) {
            mTitle.setTextSize(22);
        }
        yy = (TextView)findViewById(R.id.yy);
        // The current date is formatted as year-month-day so its dash-separated fields can be
        // picked apart: field 0 gives the current year shown in yy, field 1 the two-digit month
        // used for highlighting below.
        final Calendar c = Calendar.getInstance();
        SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd");
        final String formattedDate = df.format(c.getTime());
        yy.setText(formattedDate.split("\\-")[0]);
        // hisY is read once here; the arrow listeners compare the displayed year to it by string
        // equality.
        hisY = MainActivity.mVariable.Get_yearTitle();

        dialogBtn = new AlertDialog.Builder(SelectMonth.this);
        /* btnNext */
        btnNext = (ImageButton)findViewById(R.id.btnRight);
        btnNext.setEnabled(false);
        btnNext.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // Adds one to the displayed year, then recomputes both arrows: Next is disabled
                // when the new year equals the current year, and Previous is disabled when it
                // equals hisY, otherwise both are enabled.
                yy.setText(Integer.toString(Integer.parseInt(yy.getText().toString())+1));
                if(yy.getText().toString().equals(formattedDate.split("\\-")[0])){
                    btnNext.setEnabled(false);
                }else{
                    btnNext.setEnabled(true);
                }
                if(yy.getText().toString().equals(hisY)){
                    btnPrevious.setEnabled(false);
                }else{
                    btnPrevious.setEnabled(true);
                }
            }
        });
        /* btnPrevious */
        btnPrevious = (ImageButton)findViewById(R.id.btnLeft);
        // Initial state of Previous: disabled when hisY is numerically at or after the displayed
        // current year, since there is then no earlier year to step back to.
        if(Integer.parseInt(hisY)>=Integer.parseInt(yy.getText().toString())){
            btnPrevious.setEnabled(false);
        }else{
            btnPrevious.setEnabled(true);
        }
        btnPrevious.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // Same steps as the Next listener with one subtracted, so both arrows are
                // recomputed from the new year against the current year and hisY.
                yy.setText(Integer.toString(Integer.parseInt(yy.getText().toString())-1));
                if(yy.getText().toString().equals(formattedDate.split("\\-")[0])){
                    btnNext.setEnabled(false);
                }else{
                    btnNext.setEnabled(true);
                }
                if(yy.getText().toString().equals(hisY)){
                    btnPrevious.setEnabled(false);
                }else{
                    btnPrevious.setEnabled(true);
                }
            }
        });

        // One two-slot array shared by all twelve month listeners: slot 0 gets the displayed year
        // text, slot 1 the two-digit month, and the same array instance is handed to Set_hisDate
        // on every tap.
        final String[] temp = new String[2];
        /* btnJan */
        btnJan = (Button)findViewById(R.id.btnJan);
        // Every month listener follows this pattern: capture the displayed year and its own month
        // code, store both through Set_hisDate, then call buildDate, which reads them back from
        // mVariable rather than taking parameters.
        btnJan.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                temp[0] = yy.getText().toString();
                temp[1] = "01";
                MainActivity.mVariable.Set_hisDate(temp);
                buildDate();
            }
        });
        /* btnFeb */
        btnFeb = (Button)findViewById(R.id.btnFeb);
        btnFeb.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                temp[0] = yy.getText().toString();
                temp[1] = "02";
                MainActivity.mVariable.Set_hisDate(temp);
                buildDate();
            }
        });
        /* btnMar */
        btnMar = (Button)findViewById(R.id.btnMar);
        btnMar.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                temp[0] = yy.getText().toString();
                temp[1] = "03";
                MainActivity.mVariable.Set_hisDate(temp);
                buildDate();
            }
        });
        /* btnApr */
        btnApr = (Button)findViewById(R.id.btnApr);
        btnApr.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                temp[0] = yy.getText().toString();
                temp[1] = "04";
                MainActivity.mVariable.Set_hisDate(temp);
                buildDate();
            }
        });
        /* btnMay */
        btnMay = (Button)findViewById(R.id.btnMay);
        btnMay.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                temp[0] = yy.getText().toString();
                temp[1] = "05";
                MainActivity.mVariable.Set_hisDate(temp);
                buildDate();
            }
        });
        /* btnJun */
        btnJun = (Button)findViewById(R.id.btnJun);
        btnJun.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                temp[0] = yy.getText().toString();
                temp[1] = "06";
                MainActivity.mVariable.Set_hisDate(temp);
                buildDate();
            }
        });
        /* btnJul */
        btnJul = (Button)findViewById(R.id.btnJul);
        btnJul.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                temp[0] = yy.getText().toString();
                temp[1] = "07";
                MainActivity.mVariable.Set_hisDate(temp);
                buildDate();
            }
        });
        /* btnAug */
        btnAug = (Button)findViewById(R.id.btnAug);
        btnAug.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                temp[0] = yy.getText().toString();
                temp[1] = "08";
                MainActivity.mVariable.Set_hisDate(temp);
                buildDate();
            }
        });
        /* btnSep */
        btnSep = (Button)findViewById(R.id.btnSep);
        btnSep.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                temp[0] = yy.getText().toString();
                temp[1] = "09";
                MainActivity.mVariable.Set_hisDate(temp);
                buildDate();
            }
        });
        /* btnOct */
        btnOct = (Button)findViewById(R.id.btnOct);
        btnOct.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                temp[0] = yy.getText().toString();
                temp[1] = "10";
                MainActivity.mVariable.Set_hisDate(temp);
                buildDate();
            }
        });
        /* btnNov */
        btnNov = (Button)findViewById(R.id.btnNov);
        btnNov.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                temp[0] = yy.getText().toString();
                temp[1] = "11";
                MainActivity.mVariable.Set_hisDate(temp);
                buildDate();
            }
        });
        /* btnDec */
        btnDec = (Button)findViewById(R.id.btnDec);
        btnDec.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                temp[0] = yy.getText().toString();
                temp[1] = "12";
                MainActivity.mVariable.Set_hisDate(temp);
                buildDate();
            }
        });

        // Gives the current month's button the orange background, chosen by the month field of
        // today's date; month 12 reaches the default branch, which is why December is set there.
        switch (formattedDate.split("\\-")[1]){
            case "01":{
                btnJan.setBackground(getResources().getDrawable(R.drawable.btn_month_orange));
                break;
            }
            case "02":{
                btnFeb.setBackground(getResources().getDrawable(R.drawable.btn_month_orange));
                break;
            }
            case "03":{
                btnMar.setBackground(getResources().getDrawable(R.drawable.btn_month_orange));
                break;
            }
            case "04":{
                btnApr.setBackground(getResources().getDrawable(R.drawable.btn_month_orange));
                break;
            }
            case "05":{
                btnMay.setBackground(getResources().getDrawable(R.drawable.btn_month_orange));
                break;
            }
            case "06":{
                btnJun.setBackground(getResources().getDrawable(R.drawable.btn_month_orange));
                break;
            }
            case "07":{
                btnJul.setBackground(getResources().getDrawable(R.drawable.btn_month_orange));
                break;
            }
            case "08":{
                btnAug.setBackground(getResources().getDrawable(R.drawable.btn_month_orange));
                break;
            }
            case "09":{
                btnSep.setBackground(getResources().getDrawable(R.drawable.btn_month_orange));
                break;
            }
            case "10":{
                btnOct.setBackground(getResources().getDrawable(R.drawable.btn_month_orange));
                break;
            }
            case "11":{
                btnNov.setBackground(getResources().getDrawable(R.drawable.btn_month_orange));
                break;
            }
            default:{
                btnDec.setBackground(getResources().getDrawable(R.drawable.btn_month_orange));
                break;
            }
        }
    }

    /**
     * Reads the year and month that a month listener stored, shows a cancelable progress dialog,
     * and posts a command whose Condition array holds the account first and then the year and
     * month joined by a dash, so a March choice ends in -03.
     */
    private void buildDate() {
        String yy = MainActivity.mVariable.Get_hisDate()[0];
        String mm = MainActivity.mVariable.Get_hisDate()[1];

        // Cancelling this dialog only closes it; the request already queued still runs and its
        // listeners still fire.
        dialog = ProgressDialog.show(SelectMonth.this, "",
                getResources().getString(R.string.alert_wait), true,true);
        // The message view is looked up after show(), once the dialog's layout exists, so its text
        // size can be enlarged.
        TextView tvMsg = (TextView) dialog.findViewById(android.R.id.message);
        tvMsg.setTextSize(22);
        JSONObject CommandObj = new JSONObject();
        JSONArray WhereArray = new JSONArray();
        WhereArray.put( MainActivity.mVariable.Get_Account());
        WhereArray.put(yy + "-" + mm);

        // A JSONException from put is only printed, so the request is still sent with whatever
        // fields were set.
        try {
            CommandObj.put("Command", "0x0008");
            CommandObj.put("Condition", WhereArray);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        System.out.println(CommandObj);
        // The target URL is the third ServerUrl entry with android_list.php appended.
        volley_post( mVolleyPost.ServerUrl[2]+"android_list.php",CommandObj);
    }
    //http使用post+json 傳送資料
    public final void volley_post(String Url,JSONObject data) {
        // The RequestQueue is created on the first call and kept in mRequestQueue for later ones.
        synchronized (this) {
            /* 實體化 RequestQueue */
            if (mRequestQueue == null) {
                // The queue is built with this activity as context; onDestroy later stops it.
                mRequestQueue = Volley.newRequestQueue(this);
                mRequestQueue.start();
            }
            // POST request carrying the JSON body; Volley delivers both listeners on the main
            // thread, which lets them dismiss and show dialogs directly.
            JsonRequest<JSONObject> jsonRequest =  new JsonObjectRequest(Request.Method.POST, Url, data,
                    /* 成功回應 */
                    new Response.Listener<JSONObject>() {
                        @Override
                        public void onResponse(JSONObject response) {
                            System.out.println("結果:" + response);
                            // The progress dialog is dismissed before parsing so it closes whether
                            // the response is usable or not.
                            dialog.dismiss();
                            String StrResponse = response.toString();
                            try {
                                // The response is re-parsed from its string form; getString throws
                                // JSONException when Status or Parameter is missing, which sends
                                // control to the error alert in the catch below.
                                JSONObject jsonParser = new JSONObject(StrResponse);
                                // Only the status value 0xFFF7 opens Hislist, passing the
                                // Parameter string as the "data" extra and isformS as true; any
                                // other status shows a no-record alert whose OK button just closes
                                // it.
                                if (jsonParser.getString("Status").equals("0xFFF7")) {
                                    Intent i = new Intent();
                                    i.setClass(SelectMonth.this, Hislist.class);
                                    i.putExtra("data", jsonParser.getString("Parameter"));
                                    i.putExtra("isformS", true);
                                    startActivity(i);
                                } else {
                                    dialogBtn.setTitle(R.string.alert_attention);
                                    dialogBtn.setCancelable(false);
                                    dialogBtn.setMessage(R.string.no_repord);
                                    dialogBtn.setPositiveButton(R.string.alert_ok,
                                            new DialogInterface.OnClickListener() {
                                                @Override
                                                public void onClick(DialogInterface dialog, int which) {

                                                }
                                            });
                                    // This local dialog hides the static progress dialog field
                                    // inside this block; the positive button and message are
                                    // enlarged after show(), when those views exist.
                                    final AlertDialog dialog = dialogBtn.create();
                                    dialog.show();
                                    dialog.getButton(DialogInterface.BUTTON_POSITIVE).setTextSize(32);
                                    TextView msgTxt = (TextView) dialog
                                            .findViewById(android.R.id.message);
                                    msgTxt.setTextSize(28);
                                }
                            } catch (JSONException e) {
                                // A response that cannot be parsed shows the same error title and
                                // message as a network failure, with a plain OK button.
                                dialogBtn.setTitle(R.string.alert_Title_Error);
                                dialogBtn.setCancelable(false);
                                dialogBtn.setMessage(R.string.alert_upload_failed_msg);
                                dialogBtn.setPositiveButton(R.string.alert_ok, null);
                                dialogBtn.create().show();
                            }
                        }
                    },
                    /* 失敗回應 */
                    new Response.ErrorListener() {
                        @Override
                        public void onErrorResponse(VolleyError error) {
                            // Runs on timeout, network or server error: the progress dialog is
                            // closed, then an error alert is shown whose OK button calls
                            // Set_errMas(false) on the shared variables.
                            System.out.println("結果:" + error.getMessage());
                            dialog.dismiss();
                            dialogBtn.setTitle(R.string.alert_Title_Error);
                            dialogBtn.setCancelable(false);
                            dialogBtn.setMessage(R.string.alert_upload_failed_msg);
                            dialogBtn.setPositiveButton(R.string.alert_ok,
                                    new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialog,
                                                            int which) {
                                            MainActivity.mVariable.Set_errMas(false);
                                        }
                                    });
                            final AlertDialog dialog = dialogBtn.create();
                            dialog.show();
                            Button btnPositive = dialog
                                    .getButton(DialogInterface.BUTTON_POSITIVE);
                            btnPositive.setTextSize(32);

                            btnPositive = dialog.getButton(DialogInterface.BUTTON_NEUTRAL);
                            btnPositive.setTextSize(32);
                            TextView msgTxt = (TextView) dialog
                                    .findViewById(android.R.id.message);
                            msgTxt.setTextSize(28);
                        }
                    }){
                // Adds JSON Accept and Content-Type headers, with UTF-8 charset, to the request.
                @Override
                public Map<String, String> getHeaders() {
                    HashMap<String, String> headers = new HashMap<String, String>();
                    headers.put("Accept", "application/json");
                    headers.put("Content-Type", "application/json; charset=UTF-8");
                    return headers;
                }
            };
            /* 加入Queue */
            jsonRequest.setRetryPolicy(new DefaultRetryPolicy(500000,
                    DefaultRetryPolicy.DEFAULT_MAX_RETRIES/*預設最大嘗試次數*/, 1.0f));
            // The retry policy set above allows 500000 ms per attempt, the default retry count and
            // a backoff multiplier of 1.0; tagging with the activity lets onDestroy cancel just
            // this activity's pending requests.
            jsonRequest.setTag(this);
            mRequestQueue.add(jsonRequest);
        }
    }

    /**
     * Cancels pending requests tagged with this activity, so their listeners are not delivered
     * after it is gone, then stops the queue; nothing is done when no request was ever sent.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (mRequestQueue != null) {
            mRequestQueue.cancelAll(this);
            mRequestQueue.stop();
        }
    }
}
