/*
 * Shows the card-issuing records of one parking lot for a chosen date range and card type, with a
 * record count and an amount total, and opens a detail screen for a tapped row. Every date or
 * card-type choice updates the shared fields chaxunDate and cardType and then calls
 * assignmentClicked, which POSTs them through Volley together with the stored park id. The
 * response goes to datastr, which rebuilds the dataArray columns, the mList rows and the total.
 * The list adapter reads mList, while expressitemClick reads the dataArray columns at the tapped
 * position, so both must come from the same parse.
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
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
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
import java.util.Locale;
import java.util.Map;
import java.util.regex.Pattern;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class IssuingActivity extends Activity {
	
	ImageButton back_btn;
	/**
	 * The four range buttons (today, seven days, month, custom) share one highlight:
	 * changeColorClick resets all four, then the chosen one is set.
	 */
	Button sevenday_btn,month_btn,default_btn,begin_btn,end_btn,today_btn,issuingkaleiBtn;
	LinearLayout  issuing_default_view,issuing_custom_view;
	RelativeLayout issuing_kalei_View;
	ImageView issuing_check_imageView;
	DateTimePickDialogUtil dateTimePickDialog;
	ImageButton chaxun_btn;
	/**
	 * timeStr is today's date as yyyy-MM-dd, set once in onCreate; dateStr only carries a button's
	 * text into the date picker.
	 */
	String dateStr,timeStr;
	String httpurl;
	/**
	 * chaxunDate holds the begin and end dates joined by ';' and is sent as the datetime
	 * parameter.
	 */
	String chaxunDate;
	/**
	 * cardType is empty until a type is picked from the panel, then one of "0" to "4".
	 */
	String cardType;
	ProgressDialog progressDialog1;
	RequestQueue requestQueue;
	TextView issuingJiluShuTextView,issuingJineShuTextView;
	/**
	 * Sum of the integer parts of the amounts in the last parsed response, shown with 元.
	 */
	int issuing_jineshu;
	/**
	 * dataArrayN holds field dataN of each record, in the same order as mList.
	 */
	String[] dataArray0,dataArray1,dataArray2,dataArray3,dataArray4,dataArray5,dataArray6,dataArray7,dataArray8,dataArray9;
	private ListView issuing_list_ListView;
	private ArrayList<ListItem> mList;
	public List<String> listTag = new ArrayList<String>();
	/**
	 * The parity of kaleiClicks tracks the card-type panel: an even count means it is hidden.
	 */
	int kaleiClicks; 
	/**
	 * titleArray and tagArray are fixed in onCreate and sent with every detail screen; tishiArray
	 * is rebuilt on each tap.
	 */
	String[] titleArray = null;
	String[] tishiArray = null;
	String[] tagArray = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_issuing);
		httpurl = "https://api.parking.example/ajax/bs_app.ashx";
		requestQueue = Volley.newRequestQueue(getApplicationContext());
		// There are nine labels but ten tags, because tag "0" at index 1 makes the detail screen
		// insert a separator row that uses no label or value.
		titleArray = new String[9];
		tagArray = new String[10];
		titleArray[0] = "发卡金额";
		titleArray[1] = "卡片号码";
		titleArray[2] = "车牌号码";
		titleArray[3] = "车场卡类";
		titleArray[4] = "部门名称";
		titleArray[5] = "人员姓名";
		titleArray[6] = "操作编号";
		titleArray[7] = "操作类型";
		titleArray[8] = "操作时间";
		// Tag "1" selects the detail screen's first row layout, and "2" selects the second.
		tagArray[0] = "1";
		tagArray[1] = "0";
		tagArray[2] = "2";
		tagArray[3] = "2";
		tagArray[4] = "2";
		tagArray[5] = "2";
		tagArray[6] = "2";
		tagArray[7] = "2";
		tagArray[8] = "2";
		tagArray[9] = "2";
		kaleiClicks =0; 
		
		// Uses the default locale, whereas the seven-day case formats its date with Locale.US.
		SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd");     
		Date curDate = new Date(System.currentTimeMillis());//获取当前时间     
		timeStr = formatter.format(curDate);
		
		issuingkaleiBtn = (Button)findViewById(R.id.issuing_list_kalei_btn);
		issuing_default_view = (LinearLayout)findViewById(R.id.issuing_default_view);
		issuing_custom_view = (LinearLayout)findViewById(R.id.issuing_custom_view);
		today_btn = (Button)findViewById(R.id.ssuing_today_Btn);
		sevenday_btn = (Button)findViewById(R.id.ssuing_sevenday_Btn);
		month_btn = (Button)findViewById(R.id.ssuing_month_Btn);
		default_btn = (Button)findViewById(R.id.ssuing_custom_Btn);
		begin_btn = (Button)findViewById(R.id.ssuing_bagein_Btn);
		end_btn = (Button)findViewById(R.id.ssuing_end_Btn);
		begin_btn.setText(timeStr);
		end_btn.setText(timeStr);
		today_btn.setBackgroundResource(R.drawable.selector_btn_background);
		
		issuing_check_imageView = (ImageView)findViewById(R.id.issuing_check_imageView);
		issuing_kalei_View =  (RelativeLayout)findViewById(R.id.issuing_kalei_view);
		
		issuingJiluShuTextView = (TextView)findViewById(R.id.issuing_jilu_textView);
		issuingJineShuTextView = (TextView)findViewById(R.id.issuing_jine_textView);
		
		issuing_list_ListView = (ListView)findViewById(R.id.issuing_list);
		// A row position indexes both mList and the dataArray columns, which datastr fills in the
		// same loop.
		issuing_list_ListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {
				expressitemClick(position);
			}
		});
		
		// The first load covers today to today with an empty card type, so it runs before any type
		// is chosen.
		cardType = "";
		chaxunDate = timeStr + ";" + timeStr;
		assignmentClicked();
		
	}
	/**
	 * Handles the date-range controls. Every click first splits timeStr on '-' into year, month
	 * and day, so timeStr must stay in yyyy-MM-dd form, even for cases that never use those
	 * numbers.
	 */
	public void chaxunBtnClick(View v){
		int year,month,day; 
		String pattern = "-";  
        Pattern pat = Pattern.compile(pattern);    
        String[] dateArray = pat.split(timeStr);          
        year = Integer.parseInt(dateArray[0]);
        month = Integer.parseInt(dateArray[1]);
        day = Integer.parseInt(dateArray[2]);
		switch (v.getId()) {
		case R.id.activity_issuing_back_btn:
			finish();
			break;
		case R.id.ssuing_today_Btn:
			changeColorClick();
			today_btn.setBackgroundResource(R.drawable.selector_btn_background);
			// Only the begin button is reset to today; end_btn keeps its text, while the query
			// sends today for both ends.
			begin_btn.setText(timeStr);
			chaxunDate = timeStr + ";" + timeStr;
			assignmentClicked();
			break;
		case R.id.ssuing_sevenday_Btn:
			changeColorClick();
			sevenday_btn.setBackgroundResource(R.drawable.selector_btn_background);
			// Up to the 7th it borrows the days of the previous month. Day 3 of January gives day 27
			// of December of the year before.
			if(day<=7){
				if(month==1){
	    			year = year -1;
	    			month =12;
	    		}else{
	    			month = month -1;
	    		}	
	    		day = day + DateTimePickDialogUtil.daysInMonth(year, month) - 7;
			}else {
				day = day - 7;
			}
    		// Zero-padded like timeStr, so month 3 day 5 gives "-03-05".
    		String beginDate = String.format(Locale.US, "%d-%02d-%02d", year, month, day);
    		begin_btn.setText(beginDate);
    		chaxunDate = beginDate + ";" + timeStr;
			assignmentClicked();
			break;
		case R.id.ssuing_month_Btn:
			changeColorClick();
			month_btn.setBackgroundResource(R.drawable.selector_btn_background);
    		// Goes back to the same day of the previous month, or to its last day when it is
    		// shorter, and January wraps to December of the previous year. Month and day are
    		// zero-padded below so the string keeps the yyyy-MM-dd shape of timeStr.
    		if(month==1){
    			year = year -1;
    			month =12;
    		}else{
    			month = month -1;
    		}	
    		// For example, day 31 becomes 30 when daysInMonth gives 30 for the previous month; day
    		// 15 stays 15.
    		day = Math.min(day, DateTimePickDialogUtil.daysInMonth(year, month));
    		String monthStr;
    		if(month<10){
    			monthStr = "0"+Integer.toString(month);
    		}else{
    			monthStr = Integer.toString(month);
    		}
    		String dayStr;
    		if(day<10){
    			dayStr = "0"+Integer.toString(day);
    		}else{
    			dayStr = Integer.toString(day);
    		}
    		// This reuses beginDate from the seven-day case: a local declared in a switch case
    		// stays in scope for the later cases, and here it is assigned before use.
    		beginDate = Integer.toString(year)+"-"+monthStr+"-"+dayStr;
    		begin_btn.setText(beginDate);
    		chaxunDate = beginDate + ";" + timeStr;
			assignmentClicked();
			break;
		case R.id.ssuing_custom_Btn:
			changeColorClick();
			default_btn.setBackgroundResource(R.drawable.selector_btn_background);
			customClick();
			break;
		case R.id.ssuing_back_Btn:
			backClick();
			break;
		case R.id.ssuing_bagein_Btn:
			// The picker gets the button it belongs to and starts from the button's current text.
			dateStr = begin_btn.getText().toString();
			dateTimePickDialog = new DateTimePickDialogUtil(this, dateStr);
			dateTimePickDialog.dateTimePickDialog(begin_btn);
			break;
		case R.id.ssuing_end_Btn:
			dateStr = end_btn.getText().toString();
			dateTimePickDialog = new DateTimePickDialogUtil(this, dateStr);
			dateTimePickDialog.dateTimePickDialog(end_btn);
			break;
		case R.id.ssuing_chaxun_Btn:
			// Reads both button texts exactly as shown; this is the only case that takes the end
			// date from end_btn.
			chaxunDate = begin_btn.getText().toString() + ";" + end_btn.getText().toString();
			assignmentClicked();
			break;
		
		default:
			break;
		}
	}
	/**
	 * Handles the card-type panel. The panel button toggles it; each type button sets the label
	 * and the cardType code, hides the panel and reloads.
	 */
	public void issuingChaxunBtnClick(View v){
		
		switch (v.getId()) {
		case R.id.activity_issuing_back_btn:
			finish();
			break;
		case R.id.issuing_list_kalei_btn:
			// odd count: panel is showing, so hide it
			if(kaleiClicks%2==1){
				yincangClick();
			}else{
				xianshiClick();
			}
			kaleiClicks = kaleiClicks +1;
			break;
		case R.id.issuing_suoyou_btn:
			issuingkaleiBtn.setText("所有卡");
			cardType = "0";
			// Each choice hides the panel, so kaleiClicks goes back to 0 and the next toggle shows the
			// panel again.
			kaleiClicks = 0;
			yincangClick();
			assignmentClicked();
			break;
		case R.id.issuing_yuezu_btn:
			issuingkaleiBtn.setText("月租卡");
			cardType = "1";
			kaleiClicks = 0;
			yincangClick();
			assignmentClicked();
			break;
		case R.id.issuing_linshi_btn:
			issuingkaleiBtn.setText("临时卡");
			cardType = "2";
			kaleiClicks = 0;
			yincangClick();
			assignmentClicked();
			break;
		case R.id.issuing_chuxu_btn:
			issuingkaleiBtn.setText("储蓄卡");
			cardType = "3";
			kaleiClicks = 0;
			yincangClick();
			assignmentClicked();
			break;
		case R.id.issuing_mianfei_btn:
			issuingkaleiBtn.setText("免费卡");
			cardType = "4";
			kaleiClicks = 0;
			yincangClick();
			assignmentClicked();
			break;
		default:
			break;
		}
	}
	public void xianshiClick(){
		issuing_kalei_View.setVisibility(View.VISIBLE);
		
	}
	/**
	 * INVISIBLE hides the panel but keeps its layout space.
	 */
	public void yincangClick(){
		issuing_kalei_View.setVisibility(View.INVISIBLE);
	}
	/**
	 * The custom-range view and the preset buttons take turns: after customClick or backClick,
	 * exactly one of the two is visible.
	 */
	public void customClick(){
		issuing_custom_view.setVisibility(View.VISIBLE);
		issuing_default_view.setVisibility(View.INVISIBLE);
	}
	public void backClick(){
		issuing_default_view.setVisibility(View.VISIBLE);
		issuing_custom_view.setVisibility(View.INVISIBLE);
	}
	/**
	 * Long toast centred on screen, used here for load failures.
	 */
	public void tishimethod(String msg) {
		Toast toast = Toast.makeText(getApplicationContext(), msg, Toast.LENGTH_LONG);
		toast.setGravity(Gravity.CENTER, 0, 0);
		toast.show();
	}
	@Override
	protected void onDestroy() {
		// Stops the queue's dispatchers so requests still queued are not run after the screen
		// closes.
		requestQueue.stop();
		super.onDestroy();
	}
	public void changeColorClick(){
		today_btn.setBackgroundResource(R.drawable.normalr_btn_background);
		sevenday_btn.setBackgroundResource(R.drawable.normalr_btn_background);
		month_btn.setBackgroundResource(R.drawable.normalr_btn_background);
		default_btn.setBackgroundResource(R.drawable.normalr_btn_background);
	}
	/**
	 * Hides the empty-result image, blocks input with a non-cancellable progress dialog and queues
	 * a POST. The dialog is closed by datastr when a response arrives, or by the error listener.
	 */
	public void assignmentClicked(){
		issuing_check_imageView.setVisibility(View.INVISIBLE);
		progressDialog1 = new ProgressDialog(this, AlertDialog.THEME_HOLO_DARK);
		progressDialog1.setMessage("数据加载中...");
		progressDialog1.setCancelable(false);
		progressDialog1.show();

		StringRequest stringRequest = new StringRequest(Request.Method.POST, httpurl,
			new Response.Listener<String>() {
			@Override
			public void onResponse(String response) {
				boolean success = datastr(response);
				// If the response fails to parse, the count, total and list keep their earlier
				// values and a toast says so.
				if(success){
					// With zero records the empty-result image appears and the count reads 0条.
					if(dataArray0.length<1){
						issuing_check_imageView.setVisibility(View.VISIBLE);
					}
					issuingJiluShuTextView.setText(dataArray0.length + "条");
					issuingJineShuTextView.setText(issuing_jineshu + "元");
					// A fresh adapter is made on every load; it reads mList, which datastr has
					// just replaced.
					MainListViewAdapter adapter = new MainListViewAdapter();
					issuing_list_ListView.setAdapter(adapter);
				
				}else{
					tishimethod("数据加载失败！");
				}
			}
		}, new Response.ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError error) {
				progressDialog1.cancel();
				tishimethod("数据加载失败！");
			}
		}) {
		@Override
		protected Map<String, String> getParams() {
		Map<String, String> map = new HashMap<String, String>();
			map.put("action", "app_park_card");
			map.put("park_id", parkingId());
			map.put("datetime", chaxunDate);// "yyyy-MM-dd;yyyy-MM-dd"
			map.put("card_type", cardType);
			return map;}};
			requestQueue.add(stringRequest);

	}
	/**
	 * Parses a response object whose parkCard array holds objects with fields data0 to data8. It
	 * returns false only on a JSONException and closes the progress dialog on both paths.
	 */
	public boolean datastr(String strResult){
		boolean msg = true;
	    try {
			progressDialog1.cancel();
	    	JSONObject jsonObject = new JSONObject(strResult);
	    	JSONArray jsonArray = jsonObject.getJSONArray("parkCard");
	    	int tt = jsonArray.length();
	    	dataArray0 = new String[tt];
	    	dataArray1 = new String[tt];
	    	dataArray2 = new String[tt];
	    	dataArray3 = new String[tt];
	    	dataArray4 = new String[tt];
	    	dataArray5 = new String[tt];
	    	dataArray6 = new String[tt];
	    	dataArray7 = new String[tt];
	    	dataArray8 = new String[tt];
	    	// The rows and the total are reset here, so a successful parse replaces the old data
	    	// rather than adding to it.
	    	mList  = new ArrayList<ListItem>();
	    	issuing_jineshu = 0;
	    	for(int i = 0; i<jsonArray.length(); i++){
	    		ListItem item = new ListItem();
	    		JSONObject jsonObjectSon = (JSONObject) jsonArray.opt(i);
	    		String dataStr = jsonObjectSon.optString("data0");
	    		dataArray0[i] = dataStr;
	    		dataStr = jsonObjectSon.optString("data1");
	    		dataArray1[i] = dataStr;
	    		dataStr = jsonObjectSon.optString("data2");
	    		dataArray2[i] = dataStr;
	    		// A row shows data2 as card number, data4 as card type, data5 as amount and data7
	    		// as time; the other fields only reach the detail screen.
	    		item.setCardnumberStr(dataStr);
	    		dataStr = jsonObjectSon.optString("data3");
	    		dataArray3[i] = dataStr;
	    		dataStr = jsonObjectSon.optString("data4");
	    		dataArray4[i] = dataStr;
	    		item.setCardtypeStr(dataStr);
	    		dataStr = jsonObjectSon.optString("data5");
	    		// Only the part before the first '.' counts toward the total: "12.50" adds 12, and
	    		// "30" adds 30.
	    		String pattern = "\\.";  
		        Pattern pat = Pattern.compile(pattern);    
		        String[] dateArray = pat.split(dataStr);          
		        int m = Integer.parseInt(dateArray[0]);
		        issuing_jineshu = issuing_jineshu + m;
	    		// dataArray5 also stores the ￥ prefix, so the detail screen shows it as well.
	    		dataStr = "￥ " + dataStr;
	    		item.setJineStr(dataStr);
	    		dataArray5[i] = dataStr;
	    		
	    		dataStr = jsonObjectSon.optString("data6");
	    		dataArray6[i] = dataStr;
	    		dataStr = jsonObjectSon.optString("data7");
	    		// A time written with '/' separators is stored and shown with '-' instead.
	    		dataStr = dataStr.replace("/", "-");
	    		dataArray7[i] = dataStr;
	    		item.setTimeStr(dataStr);
	    		dataStr = jsonObjectSon.optString("data8");
	    		dataArray8[i] = dataStr;
	    		mList.add(item);

	    	}
	    }catch(JSONException e){
	    	progressDialog1.cancel();
	    	msg = false;
	    }
	    return msg;
	    
	}

	public String parkingId()
	{
		// The park id is stored under parkingID in userDataPref; if none is saved, an empty string
		// is sent.
		SharedPreferences userSettings = getSharedPreferences("userDataPref", MODE_PRIVATE);  
		String parkingID = userSettings.getString("parkingID", ""); 
		return parkingID;
	}
	
	/**
	 * Builds the nine detail values of the tapped record in titleArray's order: data5, data2,
	 * data3, data4, data1, data0, data6, data8, then data7. This makes tishiArray[k] the value for
	 * titleArray[k].
	 */
	public void expressitemClick(int position){
		tishiArray = new String[9];
		tishiArray[0] = dataArray5[position]; 
		tishiArray[1] = dataArray2[position]; 
		tishiArray[2] = dataArray3[position]; 
		tishiArray[3] = dataArray4[position]; 
		tishiArray[4] = dataArray1[position]; 
		tishiArray[5] = dataArray0[position]; 
		tishiArray[6] = dataArray6[position]; 
		tishiArray[7] = dataArray8[position]; 
		tishiArray[8] = dataArray7[position]; 
		
		Intent intent = new Intent();
		intent.setClass(this,IssuingDetailActivity.class);
		Bundle bundle = new Bundle();
		// IssuingDetailActivity reads the three arrays back under these keys.
		bundle.putStringArray("title_array", titleArray);
		bundle.putStringArray("tishi_array", tishiArray);
		bundle.putStringArray("tag_array", tagArray);
		intent.putExtras(bundle);
		startActivity(intent);
	}
	
	/**
	 * Each call to getView inflates a new row and fills it with the card number, amount, card type
	 * and time of the ListItem at that position.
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
		public boolean isEnabled(int position) {
			return !listTag.contains(getItem(position));
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			LayoutInflater mInflater = LayoutInflater.from(IssuingActivity.this);
			convertView = mInflater.inflate(R.layout.issuing_list_item, null);
			ListItemView listItemView = new ListItemView();
			listItemView.card_number = (TextView) convertView.findViewById(R.id.issuing_card_umber_textview);
			listItemView.jine = (TextView) convertView.findViewById(R.id.issuing_jine_textView);
			listItemView.card_type = (TextView) convertView.findViewById(R.id.issuing_card_type_textview);
			listItemView.time = (TextView) convertView.findViewById(R.id.issuing_time_textview);
			convertView.setTag(listItemView);
			
			String cardNumber1 = mList.get(position).getCardnumberStr();
			String jineStr1 = mList.get(position).getJineStr();
			String cardType1 = mList.get(position).getCardtypeStr();
			String timeStr1 = mList.get(position).getTimeStr();
			
			listItemView.card_number .setText(cardNumber1);
			listItemView.jine.setText(jineStr1);
			listItemView.card_type.setText(cardType1);
			listItemView.time.setText(timeStr1);
			return convertView;
		}
	}
	/**
	 * Holds the four TextViews of one row and is attached as the row view's tag.
	 */
	class ListItemView {
		TextView card_number;
		TextView jine;
		TextView card_type;
		TextView time;
	}

	/**
	 * One list row: the four display strings that datastr picks from a record.
	 */
	class ListItem {
		private String cardnumberStr;
		private String jineStr;
		private String cardtypeStr;
		private String timeStr;
		public void setJineStr(String jineStr) {
			this.jineStr = jineStr;
		}
		public String getJineStr() {
			return jineStr;
		}
		public void setCardnumberStr(String cardnumberStr) {
			this.cardnumberStr = cardnumberStr;
		}
		public String getCardnumberStr() {
			return cardnumberStr;
		}
		public void setCardtypeStr(String cardtypeStr) {
			this.cardtypeStr = cardtypeStr;
		}
		public String getCardtypeStr() {
			return cardtypeStr;
		}
		public void setTimeStr(String timeStr) {
			this.timeStr = timeStr;
		}
		public String getTimeStr() {
			return timeStr;
		}
	}	
	
	
}
