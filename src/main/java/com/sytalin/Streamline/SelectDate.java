/*
 * Lets the user pick one of four day ranges in a stored month and requests the matching history
 * records from the server. Each week button calls btnClk with a first and last day. btnClk shows a
 * cancelable progress dialog, builds a JSON command holding the account and the two dates from
 * buildDate, and sends it through volley_post. On a success status, the Parameter string is passed
 * to Hislist as the "data" extra; other statuses, unparseable replies and network errors show an
 * alert instead. The request queue is created on the first post, and its requests, tagged with
 * this activity, are cancelled in onDestroy.
 */
package com.sytalin.Streamline;

import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.Button;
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

import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SelectDate extends AppCompatActivity {

	private AlertDialog.Builder dialogBtn;
	private String MM,yy;
    private TextView mTitle;
	private RequestQueue mRequestQueue;
	/**
	 * The URL base comes from the shared VolleyPost held by MainActivity; only its ServerUrl array
	 * is used here.
	 */
	private VolleyPost mVolleyPost = MainActivity.mVolleyPost;
	public ProgressDialog dialog;
	private Button FirstWeekBtn, SecondWeekBtn, ThirdWeekBtn, FourthWeekBtn;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_select_date);
		getSupportActionBar().setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
		getSupportActionBar().setCustomView(R.layout.actionbar);//自訂titlebar

        mTitle = (TextView) findViewById(R.id.myTitle);
        mTitle.setText(R.string.select_date);
        mTitle.setTextColor(getResources().getColor(R.color.colortext2));

		// Year and month are index 0 and 1 of the shared history date. buildDate reads them again
		// on each call, so the request does not use these fields.
		yy = MainActivity.mVariable.Get_hisDate()[0];
		MM = MainActivity.mVariable.Get_hisDate()[1];
		dialogBtn = new AlertDialog.Builder(this);

		FirstWeekBtn = (Button)findViewById(R.id.FirstWeekBtn);
		FirstWeekBtn.setOnClickListener(new Button.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The four ranges together cover days 01-31, and the last one ends at 31 whatever
				// the month's length. Days are two-digit strings, so the dates stay zero-padded.
				btnClk("01","07");
			}
		});

		SecondWeekBtn = (Button)findViewById(R.id.SecondWeekBtn);
		SecondWeekBtn.setOnClickListener(new Button.OnClickListener() {
			@Override
			public void onClick(View v) {
				btnClk("08","15");
			}
		});

		ThirdWeekBtn = (Button)findViewById(R.id.ThirdWeekBtn);
		ThirdWeekBtn.setOnClickListener(new Button.OnClickListener() {
			@Override
			public void onClick(View v) {
				btnClk("16","23");
			}
		});

		FourthWeekBtn = (Button)findViewById(R.id.FourthWeekBtn);
		FourthWeekBtn.setOnClickListener(new Button.OnClickListener() {
			@Override
			public void onClick(View v) {
				btnClk("24","31");
			}
		});
	}

	private String buildDate(String date) {

		String yy = MainActivity.mVariable.Get_hisDate()[0];
		String mm = MainActivity.mVariable.Get_hisDate()[1];
		// Joins year, month and day with hyphens, so day "01" gives "<year>-<month>-01"; callers
		// supply zero-padded days.
		return yy+"-"+mm+"-"+date;

	}

	private void btnClk(String firstDay , String lastDay) {
		// The progress dialog is indeterminate and cancelable; it is kept in the field so the
		// response and error listeners can dismiss it.
		dialog = ProgressDialog.show(SelectDate.this, "", getResources().getString(R.string.alert_wait), true, true);
		((TextView) dialog.findViewById(android.R.id.message)).setTextSize(22);
		JSONObject CommandObj = new JSONObject();
		// The Condition array order is account, start date, end date.
		JSONArray WhereArray = new JSONArray();
		WhereArray.put(MainActivity.mVariable.Get_Account());
		WhereArray.put(buildDate(firstDay));
		WhereArray.put(buildDate(lastDay));

		try {
			// put throws JSONException only for a null name or a non-finite number, neither of
			// which occurs with these values, so the catch just logs.
			CommandObj.put("Command" , "0x0008");
			CommandObj.put("Condition" , WhereArray);
		} catch (JSONException e1) {
			e1.printStackTrace();
		}

		System.out.println(CommandObj);

		volley_post(mVolleyPost.ServerUrl[2]+"android_list.php", CommandObj);

	}

	public synchronized void volley_post(String Url, JSONObject data) {
		// The queue is created for the first request.
		if (mRequestQueue == null) {
			// The queue is kept in the field so later posts reuse it and onDestroy can cancel and
			// stop it.
			mRequestQueue = Volley.newRequestQueue(this);
			mRequestQueue.start();
		}
		JsonRequest<JSONObject> jsonRequest = new JsonObjectRequest(Request.Method.POST, Url, data,
				new Response.Listener<JSONObject>() {
					@Override
					public void onResponse(JSONObject response) {
						System.out.println("結果:" + response);
						String StrResponse = "";
                        // The progress dialog is dismissed before parsing, so it closes on every
                        // response, including ones that fail to parse.
                        dialog.dismiss();
                        StrResponse = response.toString();
                        try {
                            JSONObject jsonParser = new JSONObject(StrResponse);
                            // getString throws JSONException when Status is missing, which sends
                            // the reply to the error-dialog branch below.
                            String status = jsonParser.getString("Status");

							if (status.equals("0xFFF7")) {
								Intent i = new Intent();
								i.setClass(SelectDate.this,Hislist.class);
								// Hislist receives the Parameter value as a string and starts on
								// top of this screen, which stays on the back stack.
								i.putExtra("data", jsonParser.getString("Parameter"));
								startActivity(i);

							} else {
								dialogBtn.setTitle(R.string.alert_attention);
								dialogBtn.setCancelable(false);
								dialogBtn.setMessage(R.string.no_repord);
								dialogBtn.setPositiveButton(R.string.alert_ok,
										new DialogInterface.OnClickListener() {

											public void onClick(DialogInterface dialogInterface, int which) {
											}
										});
								// This local dialog shadows the progress dialog field, which has
								// already been dismissed.
								AlertDialog dialog = dialogBtn.create();
								dialog.show();
								Button btn1 = dialog.getButton(DialogInterface.BUTTON_POSITIVE);
								btn1.setTextSize(32);
                                ((TextView)dialog.findViewById(android.R.id.message)).setTextSize(28);
							}
						} catch (JSONException e) {
							// A reply of the wrong shape reuses the upload-failed message.
							// dialogBtn is shared, so its title, message and button are set again
							// each time.
							dialogBtn.setTitle(R.string.alert_Title_Error);
							dialogBtn.setCancelable(false);
							dialogBtn.setMessage(R.string.alert_upload_failed_msg);
							dialogBtn.setPositiveButton(R.string.alert_ok, null);
							dialogBtn.create().show();
						}
					}
				}

				, new Response.ErrorListener() {

					@Override
					public void onErrorResponse(VolleyError error) {
						System.out.println("結果:"+error.getMessage());
						dialog.dismiss();
						dialogBtn.setTitle(R.string.alert_Title_Error);
						dialogBtn.setCancelable(false);
						dialogBtn.setMessage(R.string.alert_upload_failed_msg);
						dialogBtn.setPositiveButton(R.string.alert_ok,
								new DialogInterface.OnClickListener() {

									public void onClick(DialogInterface dialogInterface, int which) {
										// Confirming the network error clears the shared error
										// flag with Set_errMas(false).
										MainActivity.mVariable.Set_errMas(false);
									}
								});

						AlertDialog dialog = dialogBtn.create();
						dialog.show();
						Button btn2 = dialog.getButton(DialogInterface.BUTTON_POSITIVE);
						btn2.setTextSize(32);
						Button btn3 = dialog.getButton(DialogInterface.BUTTON_NEUTRAL);
						btn3.setTextSize(32);
                        ((TextView)dialog.findViewById(android.R.id.message)).setTextSize(28);
                    }
				})

		{
			@Override
			public Map<String, String> getHeaders() {
				HashMap<String, String> headers = new HashMap<String, String>();
				headers.put("Accept", "application/json");
				headers.put("Content-Type", "application/json; charset=UTF-8");
				return headers;
			}   };

		// Volley's DefaultRetryPolicy takes the initial timeout in milliseconds, the retry count
		// and a backoff multiplier. A 500000 ms timeout with multiplier 1.0 keeps every attempt at
		// the same long timeout.
		jsonRequest.setRetryPolicy(new DefaultRetryPolicy(500000, DefaultRetryPolicy.DEFAULT_MAX_RETRIES, 1.0f));
		// Tagging with the activity lets onDestroy cancel all of its pending requests in one
		// cancelAll call.
		jsonRequest.setTag(this);
		mRequestQueue.add(jsonRequest);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		if (mRequestQueue != null) {
			// Cancelling first keeps queued responses from dismissing dialogs or starting Hislist
			// after the activity is gone; stop then ends the queue's dispatcher threads.
			mRequestQueue.cancelAll(this);
			mRequestQueue.stop();
		}
	}
}
