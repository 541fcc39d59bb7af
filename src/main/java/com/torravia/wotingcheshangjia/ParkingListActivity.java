/*
 * Loads the logged-in merchant's parking lots from a remote endpoint and shows them as a list;
 * picking one saves it as the current lot and opens the home page. onCreate reads the merchant
 * name and starts the request. The Volley callback hands the response text to datastr, which fills
 * parallel String arrays and the mList rows at the same index, and then an adapter over mList is
 * attached. Item clicks read the parallel arrays by list position, so both must come from the same
 * parse. The merchant id and name are read from the "userDataPref" preferences, and the chosen lot
 * is written back there.
 */
package com.torravia.wotingcheshangjia;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Pattern;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ParkingListActivity extends Activity {
	
	private ListView parking_list_ListView;
	/**
	 * Row models built by datastr; entry i describes the same lot as index i of the parallel
	 * arrays below, and the click handler depends on that match.
	 */
	private ArrayList<ListItem> mList;
	
	TextView title_TextView;
	
	String httpurl;
	ProgressDialog progressDialog1;
	RequestQueue requestQueue;
	
	/**
	 * Per-lot fields from the last successful parse, each sized to the parkList length; they stay
	 * null until a response has been parsed.
	 */
	String[] parking_id = null;
	String[] parking_name = null;
	String[] begin_date_array = null;
	String[] end_date_array = null;
	String[] registered_date_array = null;
	String[] address_array = null;
	String[] contact_people_array = null;
	String[] contact_phone_array = null;
	String[] use_status_array = null;
	String[] audit_status_array = null;
	String[] enable_status_array = null;
	String merchantsName;
	
	SharedPreferences pref;
	
	
	/**
	 * Read by the adapter's isEnabled; nothing in this class adds to it, so it stays empty.
	 */
	public List<String> listTag = new ArrayList<String>();
	/**
	 * Sets the title to the stored merchant name and wires item clicks. It then builds the request
	 * queue before calling assignmentClicked, which adds its request to that queue.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_parking_list);
		merchantsName = merchantsName();
		System.out.println(merchantsName);
		title_TextView = (TextView)findViewById(R.id.shanghuName_TextView);
		title_TextView.setText(merchantsName);
		
		parking_list_ListView = (ListView)findViewById(R.id.parking_list);

		
				parking_list_ListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
					public void onItemClick(AdapterView<?> parent, View view, int position,long id) {
						      expressitemClick(position);
					}
				});		

		
			
		httpurl = "https://www.merchant-api.example/ajax/bs_app.ashx";
		requestQueue = Volley.newRequestQueue(getApplicationContext());
		assignmentClicked();
	}
	
	
	/**
	 * Fetches the lot list: shows a non-cancelable progress dialog and posts the form built in
	 * getParams. The dialog is closed by datastr when a response arrives or by the error listener
	 * on failure, so each path must cancel it or it stays on screen.
	 */
	public void assignmentClicked(){
		progressDialog1 = new ProgressDialog(ParkingListActivity.this, AlertDialog.THEME_HOLO_DARK);
		progressDialog1.setMessage("获取中，请稍后...");
		progressDialog1.setCancelable(false);
        progressDialog1.show();
		
		StringRequest stringRequest = new StringRequest(Request.Method.POST,httpurl,
				new Response.Listener<String>(){
			@Override
			public void onResponse(String response){
                boolean success = datastr(response);
                System.out.println(success);
				if(success==true){
                    // On success the lot count is appended to the title; for example, three lots
                    // give the merchant name, two spaces, then "p(3)".
                    String shuliang = "p("+ parking_id.length+")";
                    title_TextView.setText(merchantsName+"  "+shuliang);
					MainListViewAdapter mMainListViewAdapter = new  MainListViewAdapter();
					
					parking_list_ListView.setAdapter(mMainListViewAdapter);
				}else{
					tishimethod("获取失败！");
				}
			}
			}, new Response.ErrorListener(){
				@Override
				 public void onErrorResponse(VolleyError error){
					  progressDialog1.cancel();
					  tishimethod("获取失败！");
				 }
			}){
				// Form fields of the POST: the action name, the stored merchant id (an empty
				// string if none is saved) and an empty park_id.
				@Override
			    protected Map<String,String> getParams(){
			    Map<String,String> map=new HashMap<String,String>();  
                    map.put("action", "app_sewo_park");
                    map.put("user_id", merchantsId());
                    map.put("park_id", "");
			    return map;  
			    }
			};
		requestQueue.add(stringRequest);
	}
	
	/**
	 * Parses the response body into the arrays and mList and reports whether that worked. A body
	 * that is not a JSON object, or that lacks the "parkList" array, throws JSONException before
	 * any array is replaced and yields false.
	 */
	public boolean datastr(String strResult) {

        boolean msg;
		try {
			// Closes the progress dialog before parsing, so it is dismissed whether parsing
			// succeeds or not.
			progressDialog1.cancel();
			
			JSONObject jsonObj = new JSONObject(strResult);            
            JSONArray jsonArray = jsonObj.getJSONArray("parkList");  
            int tt = jsonArray.length();
            parking_id = new String[tt];
            parking_name = new String[tt];
            begin_date_array = new String[tt];
            end_date_array = new String[tt];
            registered_date_array = new String[tt];
            address_array = new String[tt];
            contact_people_array = new String[tt];
            contact_phone_array = new String[tt];
            use_status_array = new String[tt];
            audit_status_array = new String[tt];
            enable_status_array = new String[tt];
            // A new list is made on each call, so a repeated fetch replaces the rows instead of
            // appending to them.
            mList = new ArrayList<ListItem>();
			for(int i=0;i<jsonArray.length();i++){  
				ListItem item = new ListItem();
				JSONObject jsonObjectSon=(JSONObject)jsonArray.opt(i);    
                
                String dataStr = jsonObjectSon.optString("S_ID");
                parking_id[i] = dataStr;

				dataStr = jsonObjectSon.optString("S_Name");
                parking_name[i] = dataStr;
                item.setParkingname(dataStr);
				
				dataStr = jsonObjectSon.optString("S_Address");
				address_array[i] = dataStr; //当前停车场地址
                item.setAddress(dataStr);

                dataStr = jsonObjectSon.optString("S_BeginDate");
                // Slashes become dashes so the date can be shown in that form and, for the end
                // date, split on "-" below.
                dataStr = dataStr.replace("/", "-");
                begin_date_array[i] = dataStr;

                String endDate = jsonObjectSon.optString("S_EndDate"); //到期日期
                endDate = endDate.replace("/", "-");
                end_date_array[i] = endDate;
                // The effective period shown is the begin and end dates joined by a full-width
                // dash.
                item.setEffectivedate(dataStr+"－"+endDate);


				String date_regex = "-";
                Pattern pat = Pattern.compile(date_regex);
                // The end date must have at least three dash-separated numeric parts, read as
                // year, month and day.
                String[] strArray = pat.split(endDate);

                int year = Integer.parseInt(strArray[0]);
                int month = Integer.parseInt(strArray[1]);
                int day = Integer.parseInt(strArray[2]);
                int c =0;
                String status_string;
                // Today is formatted in the same year-month-day shape so its parts compare field
                // by field with the end date: year first, month only when the years tie, and day
                // only when the months also tie.
                SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
                String date = sdf.format(new Date());
                String[] strArray1 = pat.split(date);
                // 今天不晚于到期日期时为 "1"，否则为 "0"（已过期）
                c = Integer.parseInt(strArray1[0]);
                if(c < year) status_string = "1";
                else if(c == year){
                	c = Integer.parseInt(strArray1[1]);
                	if(c < month) status_string = "1";
                	else if(c == month){
                		c = Integer.parseInt(strArray1[2]);
                		if(c < day || c == day) status_string = "1";
                		else status_string = "0";    
                	}else status_string = "0";    
                }else status_string = "0";
                
                dataStr = jsonObjectSon.optString("S_OptDate"); //注册时间
				pat = Pattern.compile(" ");
                strArray = pat.split(dataStr);
                // Only the part before the first space is kept, dropping any time of day; the
                // array keeps the slash form while the row gets the dashed form.
                registered_date_array[i] = strArray[0];
                dataStr = strArray[0].replace("/", "-");
                item.setRegistereddate(dataStr);


				dataStr = jsonObjectSon.optString("S_User");
				contact_people_array[i] = dataStr; //联系人
                item.setContactpeople(dataStr);
				
				dataStr = jsonObjectSon.optString("S_Phone");
				contact_phone_array[i] = dataStr; //联系电话
                item.setContactphone(dataStr);
				
                String auditStatus = jsonObjectSon.optString("S_Flag");
                audit_status_array[i] = auditStatus;
                String enableStatus = jsonObjectSon.optString("S_State");
                enable_status_array[i] = enableStatus;
                // Expiry overrides the other flags. Otherwise S_State and S_Flag pick the label:
                // both "0" gives "正在使用"; state "0" with another flag gives "正在审核"; another state
                // with flag "0" gives "审核通过"; anything else gives "禁止使用".
                if(status_string.equals("0")){
                	status_string = "已过期";
                }else{
                    if(enableStatus.equals("0")){
                    	if(auditStatus.equals("0")){
                            status_string = "正在使用";
                    	}else{
                            status_string = "正在审核";
                    	}
                    }else{
                    	if(auditStatus.equals("0")){
                    		status_string = "审核通过";
                    	}else{
                    		status_string = "禁止使用";
                    	}
                    }
                }
                item.setParkingstatus(status_string);
                mList.add(item);
			}
	           msg = true;
		} catch (JSONException e) {
			progressDialog1.cancel();
			msg = false;
		}
		return msg;
	}
	
	
	/**
	 * Adapter over mList; it is created only after a successful parse, so mList is non-null
	 * whenever it is queried.
	 */
	class MainListViewAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			return mList.size();
		}

		@Override
		public Object getItem(int position) {
			return mList.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}
		
		@Override
		public boolean isEnabled(int position) {// 表示此item是否可用
		return !(listTag.contains(getItem(position)));
		}

		/**
		 * Inflates a new row on every call without reusing convertView, stores the holder as the
		 * view's tag, and copies the seven ListItem fields into their TextViews.
		 */
		@Override
		  public View getView(final int position, View convertView, ViewGroup parent) {
			View view = LayoutInflater.from(ParkingListActivity.this)
					.inflate(R.layout.parking_list_item, null);

			ListItemView listItemView = new ListItemView();

			listItemView.parking_name_textView = (TextView) view
					.findViewById(R.id.parking_name_textview);
			listItemView.parking_status_textView = (TextView) view
					.findViewById(R.id.status_textView);
			listItemView.effective_date_textView = (TextView) view
					.findViewById(R.id.effective_data_textview);
			listItemView.registered_date_textView = (TextView) view
					.findViewById(R.id.registered_data_textview); 
			listItemView.address_textView = (TextView) view
					.findViewById(R.id.address_textview);             
			listItemView.contact_people_textView = (TextView) view
					.findViewById(R.id.contact_people_textview);           
			listItemView.contact_phone_textView = (TextView) view
					.findViewById(R.id.contact_phone_textview); 

			view.setTag(listItemView);

			final String parkingname = mList.get(position).getParkingname();
			final String parkingstatus = mList.get(position).getParkingstatus();
			final String effectiveDate = mList.get(position).getEffectivedate();
			final String registeredDate = mList.get(position).getRegistereddate();
			final String addressStr = mList.get(position).getAddress();
			final String contactPeople = mList.get(position).getContactpeople();
			final String contactPhone = mList.get(position).getContactphone();

				listItemView.parking_name_textView.setText(parkingname);
				listItemView.parking_status_textView.setText(parkingstatus);
				listItemView.effective_date_textView.setText(effectiveDate);
				listItemView.registered_date_textView.setText(registeredDate);
                listItemView.address_textView.setText(addressStr);
                listItemView.contact_people_textView.setText(contactPeople);
                listItemView.contact_phone_textView.setText(contactPhone);

			return view;
		}

	}
	
	
	
	/**
	 * Display-ready values for one row, set by datastr and read by getView.
	 */
	class ListItem {
		private String parkingname;
		private String parkingstatus;
		private String effectivedate;
		private String registereddate;
		private String address;
		private String contactpeople;
		private String contactphone;
				
		public void setParkingname(String parkingname) {
			this.parkingname = parkingname;
		}
		public String getParkingname() {
			return parkingname;
		}	
		public void setParkingstatus(String parkingstatus) {
			this.parkingstatus = parkingstatus;
		}
		public String getParkingstatus() {
			return parkingstatus;
		}	
		public void setEffectivedate(String effectivedate) {
			this.effectivedate = effectivedate;
		}
		public String getEffectivedate() {
			return effectivedate;
		}
		public void setRegistereddate(String registereddate) {
			this.registereddate = registereddate;
		}
		public String getRegistereddate() {
			return registereddate;
		}
		public void setAddress(String address) {
			this.address = address;
		}
		public String getAddress() {
			return address;
		}
		public void setContactpeople(String contactpeople) {
			this.contactpeople = contactpeople;
		}
		public String getContactpeople() {
			return contactpeople;
		}
		public void setContactphone(String contactphone) {
			this.contactphone = contactphone;
		}
		public String getContactphone() {
			return contactphone;
		}
	}

	class ListItemView{ // 自定义控件集合
		TextView parking_name_textView;
		TextView parking_status_textView;
		TextView effective_date_textView;
		TextView registered_date_textView;
		TextView address_textView;
		TextView contact_people_textView;
		TextView contact_phone_textView;

	}
	
	/**
	 * Saves the lot at this position as the current one under "parkingID" and "parkingName",
	 * committing synchronously before starting HomePageActivity. The position indexes the parallel
	 * arrays, which line up with the list rows because both are filled in the same loop.
	 */
	public void expressitemClick(final int position){
		pref = getSharedPreferences("userDataPref",MODE_PRIVATE);  
		SharedPreferences.Editor editor = pref.edit();
		editor.putString("parkingID", parking_id[position]);
		editor.putString("parkingName", parking_name[position]);
		editor.commit();
        Intent intent = new Intent(ParkingListActivity.this,HomePageActivity.class);
        startActivity(intent);
	}

	/**
	 * Returns the stored merchant id, or an empty string when none is saved; merchantsName below
	 * works the same way for the name.
	 */
	public String merchantsId() {
		SharedPreferences userDataPref = getSharedPreferences("userDataPref",MODE_PRIVATE);
		String merchantsID = userDataPref.getString("merchantsID", "");
		return merchantsID;
	}

	public String merchantsName() {
		SharedPreferences userDataPref = getSharedPreferences("userDataPref",MODE_PRIVATE);
		String merchantsName = userDataPref.getString("merchantsName", "");
		return merchantsName;
	}
	
	/**
	 * Shows a long toast centred on the screen; used here for fetch failures.
	 */
	public void tishimethod(String msg) {
		Toast toast = Toast.makeText(getApplicationContext(), msg, Toast.LENGTH_LONG);
		toast.setGravity(Gravity.CENTER, 0, 0);
		toast.show();
	}

	/**
	 * Stops the queue's dispatchers so no pending request is sent after the activity is destroyed.
	 */
	@Override
	protected void onDestroy() {
		requestQueue.stop();
		super.onDestroy();
	}

	/**
	 * Click handler that acts only on parking_list_set_btn, which opens SetActivity; any other id
	 * is ignored.
	 */
	public void setBtnClick(View v) {
		switch (v.getId()) {
		case R.id.parking_list_set_btn:
        Intent intent = new Intent();
        intent.setClass(ParkingListActivity.this, SetActivity.class);
        startActivity(intent);

			break;
		default:
			break;
		}

	}
}
