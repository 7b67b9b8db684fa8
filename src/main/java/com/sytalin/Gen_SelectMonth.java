/*
 * Shows the twelve months and, on a tap, stores the two-digit month in MainActivity.mVariable and
 * requests that month's list from the server. buildDate combines the stored year and month into
 * the request and shows a progress dialog; volley_post sends it and, on a Status of "0xFFF7",
 * starts Gen_Hislist with the Parameter string in the data extra and isformS true. Other answers
 * show a no-record or failure alert and leave this screen open. This activity stays in the task
 * after starting the list, so Gen_Hislist's back action can return to it.
 */
package com.sytalin;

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
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.android.volley.toolbox.JsonRequest;
import com.android.volley.toolbox.Volley;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Gen_SelectMonth extends AppCompatActivity {
	private ListView 		monthlist;
	/**
	 * Raw ArrayAdapter of month names; its positions 0 to 11 map to months in the click listener.
	 */
	private ArrayAdapter	adapter; 
	/**
	 * Shared builder for every alert; each alert sets title, message and button again before
	 * create.
	 */
	private AlertDialog.Builder dialogBtn;
	private TextView mTitle;
	private String lan;
	private SharedPreferences 	settings;	
	// 網路連線變數
    public static ProgressDialog dialog;    
    /**
     * Created on the first volley_post and reused for later taps; stopped in onDestroy.
     */
    private RequestQueue mRequestQueue;
    /**
     * Read from MainActivity at construction; buildDate uses its ServerUrl[2] base.
     */
    private VolleyPost mVolleyPost = MainActivity.mVolleyPost;
    
    @Override
	public boolean onOptionsItemSelected(MenuItem item) {
		int id = item.getItemId();
		boolean result = true;
		switch (id) {
		// 回上一頁
		case android.R.id.home:
			// Back only finishes this activity.
			kill_activity();
			break;	
		default:
			result = super.onOptionsItemSelected(item);
		}
		return result;
	} 

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_gen__select_month);
		initView();
	}
	/**
	 * The adapter must exist before listinit attaches it to the list, and add_array fills it
	 * afterwards.
	 */
	private void initView() {		
		getSupportActionBar().setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
        getSupportActionBar().setCustomView(R.layout.actionbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setHomeAsUpIndicator(R.drawable.back);
        settings = getSharedPreferences("Lan", MODE_PRIVATE);
    	lan = settings.getString("selectlan", "简中");
    	mTitle = (TextView)findViewById(R.id.myTitle);
    	mTitle.setText(R.string.select_month);
    	mTitle.setTextColor(getResources().getColor(R.color.colortext2));
    	// English and Deutsch settings get a title size of 22.
    	if (lan.equals("English") || lan.equals("Deutsch")){
    		mTitle.setTextSize(22);
    	}
		monthlist    =  (ListView) findViewById(R.id.month_list);
		dialogBtn=new AlertDialog.Builder(this);
		// Rows use the list_textview layout, which ArrayAdapter with a single resource id requires
		// to be a TextView.
		adapter = new ArrayAdapter <String> (this,R.layout.list_textview);		
		listinit();
		add_array();
	}
	/**
	 * initialize for listview
	 */
	private void listinit(){
		monthlist.setAdapter(adapter);
		// Keeps focusable row children from taking the click, so taps reach the item listener.
		monthlist.setItemsCanFocus(false);
		// Single choice mode marks the last tapped month as checked.
		monthlist.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
    
        monthlist.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {
				// For an ArrayAdapter the id equals the row position, so 0 to 11 follow the order
				// add_array uses; tapping the third row, id 2, stores "03". Any other id would
				// leave the previously stored month in place before buildDate runs.
				switch ((int) id){
				case 0:
					MainActivity.mVariable.set_genMonth("01");
					break;
				case 1:
					MainActivity.mVariable.set_genMonth("02");
					break;
				case 2:
					MainActivity.mVariable.set_genMonth("03");
					break;
				case 3:
					MainActivity.mVariable.set_genMonth("04");
					break;
				case 4:
					MainActivity.mVariable.set_genMonth("05");
					break;
				case 5:
					MainActivity.mVariable.set_genMonth("06");
					break;
				case 6:
					MainActivity.mVariable.set_genMonth("07");
					break;
				case 7:
					MainActivity.mVariable.set_genMonth("08");
					break;
				case 8:
					MainActivity.mVariable.set_genMonth("09");
					break;
				case 9:
					MainActivity.mVariable.set_genMonth("10");
					break;
				case 10:
					MainActivity.mVariable.set_genMonth("11");
					break;
				case 11:
					MainActivity.mVariable.set_genMonth("12");
					break;
				}
				// Every tap sends a new request, even when the same month is tapped again.
				buildDate();			    	
            }
        });

	}
	
	/**
	 * Clearing first keeps repeated calls from doubling the list; the add order must stay January
	 * to December to match the switch in listinit.
	 */
	private void add_array(){
		adapter.clear();
		adapter.add(getString(R.string.January));
		adapter.add(getString(R.string.February));
		adapter.add(getString(R.string.March));
		adapter.add(getString(R.string.April));
		adapter.add(getString(R.string.May));
		adapter.add(getString(R.string.June));
		adapter.add(getString(R.string.July));
		adapter.add(getString(R.string.August));
		adapter.add(getString(R.string.September));
		adapter.add(getString(R.string.October));
		adapter.add(getString(R.string.November));
		adapter.add(getString(R.string.December));
	}
    /**
     * The year comes from mVariable as set elsewhere and the month from the tap just handled; with
     * year value yy and month "11", the Condition array is [account, "yy-11"].
     */
    private void buildDate(){
    	String yy=MainActivity.mVariable.get_genYear();
    	String mm=MainActivity.mVariable.get_genMonth();
    	// Progress顯示
        dialog = ProgressDialog.show(this, "", getResources().getString(R.string.alert_wait), true, true);
        TextView v1 = (TextView) dialog.findViewById(android.R.id.message);
        v1.setTextSize(22);        
        JSONObject CommandObj = new JSONObject();
        JSONArray WhereArray = new JSONArray();
        WhereArray.put(MainActivity.mVariable.Get_Account());
        WhereArray.put(yy+"-"+mm);
        try {
            CommandObj.put("Command", "0x0008");
            CommandObj.put("Condition", WhereArray);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        System.out.println(CommandObj);
        // Same command and endpoint as Gen_Hislist's own request, so both screens receive the same
        // list format.
        volley_post(mVolleyPost.ServerUrl[2] + "android_list.php", CommandObj);
    }
    /**
     * Builds the RequestQueue on the first call and posts data as the JSON body. Only a Status of
     * "0xFFF7" opens the list; any other Status shows the no-record notice.
     */
    public final void volley_post(String Url,final JSONObject data) {
        // Synchronizing on the activity keeps concurrent calls from each creating a queue.
        synchronized (this) {
            if (mRequestQueue == null) {
                mRequestQueue = Volley.newRequestQueue(this);
                mRequestQueue.start();
            }
            JsonRequest<JSONObject> jsonRequest = new JsonObjectRequest(Request.Method.POST, Url, data,
                    new Response.Listener<JSONObject>() {
                        @Override
                        public void onResponse(JSONObject response) {
                            System.out.println("結果:" + response);
                            dialog.dismiss();
                            JSONObject jsonParser;
                            String StrResponse = response.toString();
                            try {
                                jsonParser = new JSONObject(StrResponse);
                                // Only this exact Status string opens the list; Parameter is
                                // passed on as a string and parsed by Gen_Hislist.
                                if (jsonParser.getString("Status").equals("0xFFF7")){
                                    Intent i = new Intent();
                                    i.setClass(Gen_SelectMonth.this, Gen_Hislist.class);
                                    i.putExtra("data",jsonParser.getString("Parameter"));
                    				i.putExtra("isformS",true);
                                    // This activity is not finished here, which is what lets
                                    // Gen_Hislist's FLAG_ACTIVITY_CLEAR_TOP back action land on it
                                    // again.
                                    startActivity(i);
                                }else{
                                	// 警告
                                    dialogBtn.setTitle(R.string.alert_attention);
                                    // Not cancelable, so the notice stays until OK is pressed;
                                    // afterwards another month can be tapped.
                                    dialogBtn.setCancelable(false);
                                    dialogBtn.setMessage(R.string.no_repord);
                                    dialogBtn.setPositiveButton(R.string.alert_ok, new DialogInterface.OnClickListener() {
                                        public void onClick(DialogInterface dialog, int which) {
                                            return;
                                        }
                                    });
                                    final AlertDialog dialog = dialogBtn.create();
                                    // 设置字体大小
                                    dialog.show();
                                    // Sizes are set after show(), once the dialog's views exist.
                                    Button btn1 = dialog.getButton(AlertDialog.BUTTON_POSITIVE);
                                    btn1.setTextSize(32);
                                    TextView v1 = (TextView) dialog.findViewById(android.R.id.message);
                                    v1.setTextSize(28); 
                                }

                            } catch (JSONException je) {
                                // Reached when Status or Parameter is missing; shows the failure
                                // notice with default text sizes.
                                dialogBtn.setTitle(R.string.alert_Title_Error);
                                dialogBtn.setCancelable(false);
                                dialogBtn.setMessage(R.string.alert_upload_failed_msg);
                                dialogBtn.setPositiveButton(R.string.alert_ok, null);
                                dialogBtn.create().show();
                            }
                        }

                    }, new Response.ErrorListener() {

                @Override
                public void onErrorResponse(VolleyError error) {
                    System.out.println("結果:" + error.getMessage());
                    dialog.dismiss();
                    // 警告
                    dialogBtn.setTitle(R.string.alert_Title_Error);
                    dialogBtn.setCancelable(false);
                    dialogBtn.setMessage(R.string.alert_upload_failed_msg);
                    dialogBtn.setPositiveButton(R.string.alert_ok, new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            // Pressing OK clears the errMas flag kept in MainActivity.mVariable.
                            MainActivity.mVariable.Set_errMas(false);
                            return;
                        }
                    });
                    final AlertDialog dialog = dialogBtn.create();
                    // 设置字体大小
                    dialog.show();
                    Button btn2 = dialog.getButton(AlertDialog.BUTTON_POSITIVE);
                    btn2.setTextSize(32);

                    Button btn3 = dialog.getButton(AlertDialog.BUTTON_NEUTRAL);
                    btn3.setTextSize(32);
                    TextView v2 = (TextView) dialog.findViewById(android.R.id.message);
                    v2.setTextSize(28); 
                }
            }) {
                @Override
                public Map<String, String> getHeaders()  {
                    HashMap<String, String> headers = new HashMap<String, String>();
                    // Declares JSON both for the body sent and the answer expected.
                    headers.put("Accept", "application/json");

                    headers.put("Content-Type", "application/json; charset=UTF-8");
                    return headers;
                }
            };
            // Each attempt waits up to 500000 ms before timing out, with Volley's default retry
            // count and backoff multiplier.
            jsonRequest.setRetryPolicy(new DefaultRetryPolicy(500000,DefaultRetryPolicy.DEFAULT_MAX_RETRIES, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
            // The tag lets onDestroy cancel this request by the activity reference.
            jsonRequest.setTag(this);
            mRequestQueue.add(jsonRequest);
        }
    }
	private void kill_activity() {
		Gen_SelectMonth.this.finish();			
	}

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (mRequestQueue != null) {
            // Drops pending requests tagged in volley_post so their listeners do not run after
            // destruction, then stops the queue; the null check covers the case where no month was
            // ever tapped.
            mRequestQueue.cancelAll(this);
            mRequestQueue.stop();
        }
    }
}
