/*
 * Shows a parking lot's charge records for a chosen date range and card filter, fetched by a
 * Volley POST and listed with a record count and a summed total. onCreate wires the views, sets
 * the default range to today and starts the first load. Each range or card-type button rebuilds
 * chaxunDate or cardType and calls assignmentClicked again. datastr parses the response into
 * twenty-one parallel column arrays plus mList, and the adapter built afterwards reads mList for
 * the rows. Tapping a row copies that row's columns from the parallel arrays into a fifteen-entry
 * array and opens ChargeDetailActivity with it, so the arrays and the list must come from the same
 * response.
 */
package com.torravia.wotingcheshangjia;

import android.app.Activity;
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

/**
 * The fields below are shared between click handlers, the Volley callbacks and the adapter; Volley
 * delivers responses on the main thread, so they are read and written there without locking.
 */
public class ChargeActivity extends Activity {
    
    TextView time;
    TextView car_number;
    TextView card_number;
    TextView card_type;
    TextView jine;
    /**
     * Running total for the current result set: the integer part of each row's data9 value, summed
     * in datastr and shown with a 元 suffix.
     */
    int jineshu;
    /**
     * Toggle counter for the card-type panel: chargekaleiBtnClick shows the panel when it is even
     * and hides it when odd, and it only ever holds 0, 1 or 2.
     */
    int kaleiClicks;
    /**
     * Today's date as yyyy-MM-dd, captured once in onCreate; every preset range ends on it, and
     * chargeChaxunBtnClick splits it on '-' to get year, month and day, so a screen left open past
     * midnight keeps the old day.
     */
    String timeStr;
    /**
     * Query range sent as the datetime parameter, in the form begin;end, two yyyy-MM-dd strings
     * joined by a semicolon.
     */
    String chaxunDate;
    Button begin_btn;
    ImageButton back_btn;
    ImageButton chaxun_btn;
    Button end_btn;
    Button today_Btn;
    Button seven_Btn;
    Button month_Btn;
    Button zidingyi_Btn;
    Button today_btn;
    Button sevenday_btn;
    Button month_btn;
    Button default_btn;
    Button kaleiBtn;
    LinearLayout charge_default_view;
    LinearLayout charge_custom_view;
    RelativeLayout kalei_View;
    TextView jiluShuTextView;
    TextView jineShuTextView;
    Button charge_bagein_Btn;
    Button charge_end_Btn;
    DateTimePickDialogUtil dateTimePickDialog;
    String dateStr;
    String httpurl;
    /**
     * A new dialog is created by each assignmentClicked call and is closed either in datastr or in
     * the error listener.
     */
    ProgressDialog progressDialog1;
    RequestQueue requestQueue;
    private ListView charge_list_ListView;

    ImageView charge_check_imageView;
    //声明list
    private ArrayList<ListItem> mList;
    
    /**
     * titleArray holds the fifteen labels for the detail screen; tishiArray is rebuilt on each tap
     * in expressitemClick, with the row values in the same index order.
     */
    String titleArray[] = null;
    String tishiArray[] = null;
    /**
     * Passed whole to ChargeDetailActivity next to the titles; it has nineteen entries, while
     * titleArray and tishiArray have fifteen.
     */
    String tagArray[] = null;
    /**
     * Card filter sent as card_type: empty on the first load, then one of the codes 0 to 4 set by
     * chargekaleiBtnClick.
     */
    String cardType;
    
    /**
     * Parallel column arrays, one per dataN key of the response, each sized to the row count;
     * index i in every array is row i of mList, and expressitemClick reads them by list position.
     * Some entries are reformatted in datastr rather than stored raw.
     */
    String dataArray0[] = null;
    String dataArray1[] = null;
    String dataArray2[] = null;
    String dataArray3[] = null;
    String dataArray4[] = null;
    String dataArray5[] = null;
    String dataArray6[] = null;
    String dataArray7[] = null;
    String dataArray8[] = null;
    String dataArray9[] = null;
    String dataArray10[] = null;
    String dataArray11[] = null;
    String dataArray12[] = null;
    String dataArray13[] = null;
    String dataArray14[] = null;
    String dataArray15[] = null;
    String dataArray16[] = null;
    String dataArray17[] = null;
    String dataArray18[] = null;
    String dataArray19[] = null;
    String dataArray20[] = null;
    
    /**
     * A row is disabled in the list only when this list contains that row's ListItem object; see
     * MainListViewAdapter.isEnabled.
     */
    public List<String> listTag=new ArrayList<String>();
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_charge);

        today_Btn = (Button)findViewById(R.id.charge_today_Btn);
        seven_Btn = (Button)findViewById(R.id.charge_sevenday_Btn);
        month_Btn = (Button)findViewById(R.id.charge_month_Btn);
        zidingyi_Btn = (Button)findViewById(R.id.charge_custom_Btn);
        charge_bagein_Btn = (Button)findViewById(R.id.charge_bagein_Btn);
        charge_end_Btn = (Button)findViewById(R.id.charge_end_Btn);
        cardType = "";
        kaleiBtn = (Button)findViewById(R.id.charge_list_kalei_btn);
        kalei_View = (RelativeLayout)findViewById(R.id.charge_kalei_view);
        charge_check_imageView = (ImageView)findViewById(R.id.charge_check_imageView);
        today_Btn.setBackgroundResource(R.drawable.selector_btn_background);
        
        // The fifteen title indexes line up with the tishiArray indexes built in expressitemClick,
        // so reordering one means reordering the other.
        titleArray = new String[15];
        tagArray = new String[19];

        
        titleArray[0] = "应收金额";
        titleArray[1] = "实收金额";
        titleArray[2] = "优惠原因";
        titleArray[3] = "卡片号码";
        titleArray[4] = "卡片类型";
        titleArray[5] = "卡片余额";
        titleArray[6] = "车牌号码";
        titleArray[7] = "入场时间";
        titleArray[8] = "出场时间";
        titleArray[9] = "停车时长";
        titleArray[10] = "车场编码";
        titleArray[11] = "入场名称";
        titleArray[12] = "入场操作员";
        titleArray[13] = "出场名称";
        titleArray[14] = "出场操作员";
        
        tagArray[0] = "0";
        tagArray[1] = "1";
        tagArray[2] = "1";
        tagArray[3] = "2";
        tagArray[4] = "0";
        tagArray[5] = "2";
        tagArray[6] = "2";
        tagArray[7] = "1";
        tagArray[8] = "0";
        tagArray[9] = "2";
        tagArray[10] = "2";
        tagArray[11] = "2";
        tagArray[12] = "2";
        tagArray[13] = "0";
        tagArray[14] = "2";
        tagArray[15] = "2";
        tagArray[16] = "2";
        tagArray[17] = "2";
        tagArray[18] = "2";
        
        // kaleiClicks at 0 means the next tap on the card-type button shows the panel.
        jineshu = 0;
        kaleiClicks = 0;
        jiluShuTextView = (TextView)findViewById(R.id.charge_jilu_textView);
        jineShuTextView = (TextView)findViewById(R.id.charge_jine_textView);
        

        // The yyyy-MM-dd pattern is relied on later: chargeChaxunBtnClick splits timeStr on '-'
        // and parses three integers, and the server receives dates in the same form.
        SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd");
        Date curDate = new Date(System.currentTimeMillis());
        timeStr = formatter.format(curDate);
        charge_bagein_Btn.setText(timeStr);
        charge_end_Btn.setText(timeStr);
        
        charge_default_view = (LinearLayout)findViewById(R.id.charge_default_view);
        charge_custom_view = (LinearLayout)findViewById(R.id.charge_custom_view);
        
        today_btn = (Button)findViewById(R.id.ssuing_today_Btn);
        sevenday_btn = (Button)findViewById(R.id.ssuing_sevenday_Btn);
        month_btn = (Button)findViewById(R.id.ssuing_month_Btn);
        default_btn = (Button)findViewById(R.id.ssuing_custom_Btn);
        begin_btn = (Button)findViewById(R.id.ssuing_bagein_Btn);
        end_btn = (Button)findViewById(R.id.ssuing_end_Btn);
        back_btn = (ImageButton)findViewById(R.id.ssuing_back_Btn);
        chaxun_btn = (ImageButton)findViewById(R.id.ssuing_chaxun_Btn);
        charge_list_ListView = (ListView)findViewById(R.id.charge_list);
        // The row position is used directly as an index into the dataArray fields, which works
        // because the adapter and the arrays are rebuilt from the same parse.
        charge_list_ListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position,
                    long id) {
                expressitemClick(position);
            }
        });
        
        httpurl = "https://www.parking-api.example/ajax/bs_app.ashx";
        // One queue serves the activity's whole lifetime and is stopped in onDestroy.
        requestQueue = Volley.newRequestQueue(getApplicationContext());
        // The default range is today to today, matching the text set on both date buttons above.
        chaxunDate = timeStr+";"+timeStr;
        // Starts the first load right away, with today's range and the empty card filter.
        assignmentClicked();
    }
    /**
     * Sends one POST for the current chaxunDate and cardType and refreshes the list when it
     * answers. Each call shows a new blocking progress dialog and enqueues a new request.
     */
    public void assignmentClicked(){
        
        // Hidden before each load; it is shown again only when a successful parse yields zero
        // rows.
        charge_check_imageView.setVisibility(View.INVISIBLE);
        
        // setCancelable(false) stops the user from dismissing the dialog, so it stays until
        // datastr or the error listener cancels it.
        progressDialog1=new ProgressDialog(this,ProgressDialog.THEME_HOLO_DARK);
        progressDialog1.setMessage("数据加载中...");
        progressDialog1.setCancelable(false);
        progressDialog1.show();
        StringRequest stringRequest = new StringRequest(Request.Method.POST, httpurl, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {

                // datastr cancels the progress dialog on both its success and JSON-failure paths,
                // so this branch does not close it itself.
                boolean success = datastr(response);
                System.out.println(success);
                if (success) {
                    //解析完毕刷新界面
                        if (dataArray0.length<1) {
                            charge_check_imageView.setVisibility(View.VISIBLE);
                        }
                        jiluShuTextView.setText(dataArray0.length+"条");
                        jineShuTextView.setText(jineshu+"元");
                        // A new adapter is set on each load; it reads mList, which datastr has
                        // just replaced.
                        MainListViewAdapter mainlistviewadapter = new MainListViewAdapter();
                        
                        charge_list_ListView.setAdapter(mainlistviewadapter);   
                }else {
                    tishimethod("数据加载失败！");
                }
                
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // Network or HTTP failure: datastr is never reached here, so this listener has to
                // cancel the dialog itself.
                progressDialog1.cancel();
                tishimethod("数据加载失败！");
            }
        }){
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> map = new HashMap<String, String>();
                map.put("action", "app_park_charge");
                map.put("park_id", parkingId());
                map.put("datetime", chaxunDate);
                map.put("card_type", cardType);
                return map;
            }
        };
        requestQueue.add(stringRequest);
    }
    /**
     * Parses the parkCharge array into the twenty-one column arrays, mList and the jineshu total,
     * and returns false on a JSONException. Each row fills dataArrayN from key dataN; data3,
     * data4, data5, data8 and data9 also go into the ListItem shown in the list. The columns and
     * mList are replaced before the loop, so a failure inside the loop leaves them holding only
     * the rows parsed so far.
     */
    public boolean datastr(String strResult) {
        boolean msg = true;
        try {
            // Cancelled before parsing, so the dialog closes whether or not the JSON is valid.
            progressDialog1.cancel();
            JSONObject jsonObj1 = new JSONObject(strResult);

            JSONArray jsonArray = jsonObj1.getJSONArray("parkCharge");
            int tt = jsonArray.length();
            
            // Every column array gets exactly tt slots, so a position taken from the list is in
            // range for all of them.
            dataArray0 = new String[tt];
            dataArray1 = new String[tt];
            dataArray2 = new String[tt];
            dataArray3 = new String[tt];
            dataArray4 = new String[tt];
            dataArray5 = new String[tt];
            dataArray6 = new String[tt];
            dataArray7 = new String[tt];
            dataArray8 = new String[tt];
            dataArray9 = new String[tt];
            dataArray10 = new String[tt];
            dataArray11 = new String[tt];
            dataArray12 = new String[tt];
            dataArray13 = new String[tt];
            dataArray14 = new String[tt];
            dataArray15 = new String[tt];
            dataArray16 = new String[tt];
            dataArray17 = new String[tt];
            dataArray18 = new String[tt];
            dataArray19 = new String[tt];
            dataArray20 = new String[tt];
            //创建一个list对象
            mList = new ArrayList<ListItem>();
            // Reset here so that the total counts only the rows of this response.
            jineshu = 0;
            for (int i=0; i<jsonArray.length(); i++) {
                ListItem listItem=new ListItem();
                // The cast assumes each element is an object; optString then gives an empty string
                // for a missing key instead of throwing.
                JSONObject jsonObject_son = (JSONObject)jsonArray.opt(i);
                String data = jsonObject_son.optString("data0"); 
                
                dataArray0[i] = data;
                data = jsonObject_son.optString("data1");
                
                dataArray1[i] = data;
                data = jsonObject_son.optString("data2");
                dataArray2[i] = data;
                data = jsonObject_son.optString("data3");
                dataArray3[i] = data;
                listItem.setCardnumberStr(data);
                data = jsonObject_son.optString("data4");
                dataArray4[i] = data;
                listItem.setCardtypeStr(data);
                data = jsonObject_son.optString("data5");
                dataArray5[i] = data;
                listItem.setCarnumberStr(data);
                data = jsonObject_son.optString("data6");
                // Date separators '/' become '-' in both data6 and data7 before they are stored
                // for the detail screen.
                data = data.replace("/", "-");
                dataArray6[i] = data;
                data = jsonObject_son.optString("data7");
                data = data.replace("/", "-");
                dataArray7[i] = data;
                
                //停车时长
                int h = Integer.parseInt(jsonObject_son.optString("data8"));
                int hh = 0;
                int hhh = 0;
                // data8 is a whole number of minutes, split into days, hours and minutes. For
                // example, 1505 gives hh = 25 and h = 5, then hhh = 1 and hh = 1, shown as
                // 1天1小时5分钟. A value of 45 stays under an hour and becomes 0小时45分钟. The test
                // h/60>1||h/60==1 amounts to h >= 60.
                if (h/60>1||h/60 == 1) {
                    hh = h/60;
                    h = h%60;
                    if (hh/24>1||hh/24 == 1) {
                        hhh = hh/24;
                        hh = hh%24;
                    }
                }
                // Days are printed only when nonzero; hours are always printed, with a literal 0
                // when the time is under an hour.
                if (hhh>0) {
                    data = hhh+"天"+hh+"小时"+h+"分钟";
                }else if (hh>0) {
                    data = hh+"小时"+h+"分钟";
                }else{
                    data = "0"+"小时"+h+"分钟";
                }
                dataArray8[i] = data;
                listItem.setTimeStr(data);
                //金额
                data = jsonObject_son.optString("data9");
                
                //金额合计只累加小数点前面的整数部分
                String group = "\\.";
                // The value is split on a literal dot and only the part before it is parsed, so
                // 12.50 adds 12 to jineshu and a value with no dot adds itself; fractions never
                // reach the total.
                Pattern pat = Pattern.compile(group);
                String dataTemp[]=pat.split(data);
                int  j1 = Integer.parseInt(dataTemp[0]);
                jineshu = jineshu + j1;
                // The ￥ prefix is added only after the sum is taken, because parseInt would reject
                // it.
                data = "￥ "+data;
                listItem.setJineStr(data);
                dataArray9[i] = data;
                data = jsonObject_son.optString("data10");
                // data10 and data11 get the same ￥ prefix; expressitemClick places them at detail
                // indexes 0 and 5.
                dataArray10[i] = "￥ "+data;
                data = jsonObject_son.optString("data11");
                dataArray11[i] = "￥ "+data;
                data = jsonObject_son.optString("data12");
                dataArray12[i] = data;
                data = jsonObject_son.optString("data13");
                dataArray13[i] = data;
                data = jsonObject_son.optString("data14");
                dataArray14[i] = data;
                data = jsonObject_son.optString("data15");
                dataArray15[i] = data;
                data = jsonObject_son.optString("data16");
                dataArray16[i] = data;
                data = jsonObject_son.optString("data17");
                dataArray17[i] = data;
                data = jsonObject_son.optString("data18");
                dataArray18[i] = data;
                data = jsonObject_son.optString("data19");
                dataArray19[i] = data;
                data = jsonObject_son.optString("data20");
                dataArray20[i] = data;
                // mList gets one ListItem per element in response order, which keeps it aligned
                // with the column arrays.
                mList.add(listItem);
            }
        } catch (JSONException e) {
            // Any JSONException, including a missing parkCharge key or malformed text, returns
            // false, and the caller then shows the failure toast.
            progressDialog1.cancel();
            msg = false;
        }

        return msg;
    }
    /**
     * Handles the date-range and navigation buttons by view id. year, month and day are parsed
     * from timeStr at the start of every call. Each preset range sets the begin button text and
     * chaxunDate, lets changeColorClick clear all four buttons, highlights its own button and
     * reloads; the custom range only sends a request from the query button.
     */
    public void chargeChaxunBtnClick(View v) {
        String group = "-";
        Pattern pat = Pattern.compile(group);
        String dateArray[] = pat.split(timeStr);
        int year = Integer.parseInt(dateArray[0]);
        int month = Integer.parseInt(dateArray[1]);
        int day = Integer.parseInt(dateArray[2]);
        String beginDate;
        String monthStr;
        String dayStr;
        switch (v.getId()) {
        case R.id.charge_list_back_btn:
            finish();
            break;
        case R.id.charge_today_Btn:
            // Only the begin button text is reset here; the end button keeps whatever was last
            // picked.
            chaxunDate = timeStr+";"+timeStr;
            charge_bagein_Btn.setText(timeStr);
            changeColorClick();
            today_Btn.setBackgroundResource(R.drawable.selector_btn_background);
            assignmentClicked();
            break;
        case R.id.charge_sevenday_Btn:
            // Seven days back: if day is 7 or less, the start falls in the previous month,
            // wrapping January to December of the year before, and the day becomes day plus that
            // month's length minus 7. Day 5 with a 30-day previous month gives 28; day 12 simply
            // gives 5.
            if (day<=7) {
                if (month == 1) {
                    year = year -1;
                    month = 12;
                }else {
                    month = month - 1;
                }
                // year and month have already been moved back, so daysInMonth is asked about the
                // previous month.
                day = day + DateTimePickDialogUtil.daysInMonth(year, month) -7;
            }else{
                day = day - 7;
            }
            // Locale.US keeps the digits ASCII, and %02d pads month and day to two places so the
            // string matches timeStr's form.
            beginDate = String.format(Locale.US, "%d-%02d-%02d", year, month, day);
            charge_bagein_Btn.setText(beginDate);
            chaxunDate = beginDate+";"+timeStr;
            changeColorClick();
            seven_Btn.setBackgroundResource(R.drawable.selector_btn_background);
            assignmentClicked();
            break;
        case R.id.charge_month_Btn:
            // One month back, with the same January wrap as the seven-day case.
            if (month == 1) {
                year = year -1;
                month = 12;
            }else {
                month = month - 1;
            }
            // Clamps the day to the previous month's length, so day 31 going into a 30-day month
            // becomes 30.
            day = Math.min(day, DateTimePickDialogUtil.daysInMonth(year, month));
            // Manual zero padding to match yyyy-MM-dd, the same result the seven-day branch gets
            // from %02d.
            if (month<10) {
                monthStr = "0"+Integer.toString(month);
            }else {
                monthStr = Integer.toString(month);
            }
            if (day<10) {
                dayStr = "0"+Integer.toString(day);
            }else {
                dayStr = Integer.toString(day);
            }
            changeColorClick();
            beginDate = Integer.toString(year)+"-"+monthStr+"-"+dayStr;
            charge_bagein_Btn.setText(beginDate);
            chaxunDate = beginDate+";"+timeStr;
            month_Btn.setBackgroundResource(R.drawable.selector_btn_background);
            assignmentClicked();
            break;
        // Custom only swaps the preset bar for the date buttons; no request is sent until
        // charge_chaxun_Btn is tapped.
        case R.id.charge_custom_Btn:
            changeColorClick();
            zidingyi_Btn.setBackgroundResource(R.drawable.selector_btn_background);
            customClick();
            break;
        case R.id.charge_back_Btn:
            backClick();
            break;
        // The picker is seeded from the button's current text and receives the button;
        // charge_chaxun_Btn later builds the range from the texts of both buttons.
        case R.id.charge_bagein_Btn:
            dateStr = charge_bagein_Btn.getText().toString();
            dateTimePickDialog = new DateTimePickDialogUtil(ChargeActivity.this, dateStr);
            dateTimePickDialog.dateTimePickDialog(charge_bagein_Btn);
            break;
        case R.id.charge_end_Btn:
            dateStr = charge_end_Btn.getText().toString();
            dateTimePickDialog = new DateTimePickDialogUtil(ChargeActivity.this, dateStr);
            dateTimePickDialog.dateTimePickDialog(charge_end_Btn);
            break;
        // The range is taken as it stands from the two button texts, joined by a semicolon.
        case R.id.charge_chaxun_Btn:
            chaxunDate = charge_bagein_Btn.getText().toString()+";"+charge_end_Btn.getText().toString();
            assignmentClicked();
            break;
        default:
            break;
        }
    }
    /**
     * Handles the card-type button and the five filter choices. The main button toggles the choice
     * panel; each choice puts its label on the main button, sets cardType to a code from 0 to 4,
     * closes the panel, resets the toggle and reloads with the current date range.
     */
    public void chargekaleiBtnClick(View v) {
        switch (v.getId()) {
        case R.id.charge_list_kalei_btn:
            // Parity decides the action: 0 shows the panel and 1 hides it. The stored value
            // becomes s + 1, so the count runs 0, 1, 2, and 2 % 2 is 0 again, which keeps the
            // cycle show, hide, show.
            int s = kaleiClicks%2;
            if (s == 1) {
                yincangClick();
            }else{
                xianshiClick();
            }
            kaleiClicks=s+1;
            break;
        case R.id.charge_suoyou_btn:
            // datastr resets jineshu again before summing, so the value shown always comes from
            // the new response.
            jineshu = 0;
            kaleiBtn.setText("所有卡");
            cardType = "0";
            kaleiClicks=0;
            yincangClick();
            assignmentClicked();
            break;
        case R.id.charge_yuezu_btn:
            jineshu = 0;
            kaleiBtn.setText("月租卡");
            cardType = "1";
            kaleiClicks=0;
            yincangClick();
            assignmentClicked();
            break;
        case R.id.charge_linshi_btn:
            jineshu = 0;
            kaleiBtn.setText("临时卡");
            cardType = "2";
            kaleiClicks=0;
            yincangClick();
            assignmentClicked();
            break;
        case R.id.charge_chuxu_btn:
            jineshu = 0;
            kaleiBtn.setText("储蓄卡");
            cardType = "3";
            kaleiClicks=0;
            yincangClick();
            assignmentClicked();
            break;
        case R.id.charge_mianfei_btn:
            jineshu = 0;
            kaleiBtn.setText("免费卡");
            cardType = "4";
            kaleiClicks=0;
            yincangClick();
            assignmentClicked();
            break;
        default:
            break;
        }
    }
    public void xianshiClick() {
        kalei_View.setVisibility(View.VISIBLE);
    }
    /**
     * Changes visibility only; INVISIBLE keeps the panel's layout space.
     */
    public void yincangClick() {
        kalei_View.setVisibility(View.INVISIBLE);
    }
    /**
     * Swaps the preset button bar for the custom date bar, and backClick reverses it; INVISIBLE
     * rather than GONE leaves both bars taking up space.
     */
    public void customClick() {
        charge_default_view.setVisibility(View.INVISIBLE);
        charge_custom_view.setVisibility(View.VISIBLE);
    }
    public void backClick() {
        charge_default_view.setVisibility(View.VISIBLE);
        charge_custom_view.setVisibility(View.INVISIBLE);
    }
    /**
     * Reads the id stored under parkingID in the private userDataPref preferences; if it was never
     * stored, the request goes out with an empty park_id.
     */
    public String parkingId() {
        SharedPreferences preferences = getSharedPreferences("userDataPref", Activity.MODE_PRIVATE);
        String parkingID = preferences.getString("parkingID", "");
        return parkingID;
    }
    /**
     * Builds the detail values for the row at position in titleArray's index order, takes each
     * from a column array, and opens ChargeDetailActivity with the titles, values and tagArray in
     * one Bundle. The position must be valid for the arrays of the latest successful parse.
     */
    public void expressitemClick(int position) {
        tishiArray = new String[15];

        // Index 0 takes data10 and index 1 takes data9, both already carrying the ￥ prefix. The
        // mapping is not in key order; for example, index 10 reads data16 while indexes 11 to 14
        // read data12 to data15.
        tishiArray[0] = dataArray10[position];
        tishiArray[1] = dataArray9[position];
        // An empty data18 is replaced by the fixed text 无优惠, so index 2 is never empty on the
        // detail screen.
        if (dataArray18[position].length()<1) {
            tishiArray[2] = "无优惠";
        }
        else{
            tishiArray[2] = dataArray18[position];
        }
        tishiArray[3] = dataArray3[position];
        tishiArray[4] = dataArray4[position];
        tishiArray[5] = dataArray11[position];
        tishiArray[6] = dataArray5[position];
        tishiArray[7] = dataArray6[position];
        tishiArray[8] = dataArray7[position];
        tishiArray[9] = dataArray8[position];
        tishiArray[10] = dataArray16[position];
        tishiArray[11] = dataArray12[position];//入场名称
        tishiArray[12] = dataArray13[position];
        tishiArray[13] = dataArray14[position];
        tishiArray[14] = dataArray15[position];

        Intent intent = new Intent();
        // The three arrays travel under the fixed keys title_array, tishi_array and tag_array, and
        // the detail screen has to read them by the same names.
        intent.setClass(this, ChargeDetailActivity.class);
        Bundle bd = new Bundle();
        bd.putStringArray("title_array", titleArray);
        bd.putStringArray("tishi_array", tishiArray);
        bd.putStringArray("tag_array", tagArray);
        intent.putExtras(bd);
        startActivity(intent);
    }
    public void tishimethod(String msg) {
        Toast toast = Toast.makeText(getApplicationContext(), msg, Toast.LENGTH_LONG);
        toast.setGravity(Gravity.CENTER, 0, 0);
        toast.show();
    }
    @Override
    protected void onDestroy() {
        // Stops the dispatcher threads of the queue created in onCreate before the activity is
        // torn down.
        requestQueue.stop();
        super.onDestroy();
    }
    /**
     * Resets all four range buttons to the normal background; each caller then sets the selected
     * background on the button just tapped.
     */
    public void changeColorClick() {
        today_Btn.setBackgroundResource(R.drawable.normalr_btn_background);
        seven_Btn.setBackgroundResource(R.drawable.normalr_btn_background);
        month_Btn.setBackgroundResource(R.drawable.normalr_btn_background);
        zidingyi_Btn.setBackgroundResource(R.drawable.normalr_btn_background);
        
    }
    /**
     * Serves mList to the ListView, one row per ListItem, and shows its five strings in the row
     * layout.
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
            // listTag holds strings while the items are ListItem objects, which inherit identity
            // equality, so a row is disabled only if that same object is in listTag.
            return !listTag.contains(getItem(position)); 

        }
        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // Each call inflates the row layout and fills its five text views from the ListItem at
            // position.
            View v = LayoutInflater.from(ChargeActivity.this).inflate(R.layout.charge_list_item, null);
            ListItemView mlvi = new ListItemView();

            mlvi.car_number = (TextView)v.findViewById(R.id.car_number_textview); 
            mlvi.jine = (TextView)v.findViewById(R.id.charge_jine_textView); 
            mlvi.card_number = (TextView)v.findViewById(R.id.charge_card_number_textview); 
            mlvi.card_type = (TextView)v.findViewById(R.id.charge_card_type_textview); 
            mlvi.time = (TextView)v.findViewById(R.id.charge_time_textview); 

            v.setTag(mlvi);

            String carNumberStr = mList.get(position).getCarnumberStr();
            String jine = mList.get(position).getJineStr();
            String cardNumberStr = mList.get(position).getCardnumberStr();
            String cardTypeStr = mList.get(position).getCardtypeStr();
            String parkingTimeStr = mList.get(position).getTimeStr();
            mlvi.car_number.setText(carNumberStr);
            mlvi.jine.setText(jine);
            mlvi.card_number.setText(cardNumberStr);
            mlvi.card_type.setText(cardTypeStr);
            mlvi.time.setText(parkingTimeStr);
            return v;
        }
    }
    /**
     * Holds the five text views of one row; getView attaches it to the row with setTag.
     */
    class ListItemView{ 
        TextView car_number; 
        TextView jine; 
        TextView card_number; 
        TextView card_type; 
        TextView time; 
    }
    /**
     * Holder for the five strings a list row shows, filled in datastr from data3, data4, data5,
     * the formatted data8 and the ￥-prefixed data9.
     */
    class ListItem{
        private String carnumberStr;
        private String cardnumberStr;
        private String cardtypeStr;
        private String timeStr;
        private String jineStr;
        public void setCarnumberStr(String carnumberStr){
            this.carnumberStr=carnumberStr;
        }
        public String getCarnumberStr(){
            return carnumberStr;
        }
        public void setJineStr(String jineStr){
            this.jineStr=jineStr;
        }
        public String getJineStr(){
            return jineStr;
        }
        public void setCardnumberStr(String cardnumberStr){
            this.cardnumberStr=cardnumberStr;
        }
        public String getCardnumberStr(){
            return cardnumberStr;
        }
        public void setCardtypeStr(String cardtypeStr){
            this.cardtypeStr=cardtypeStr;
        }
        public String getCardtypeStr(){
            return cardtypeStr;
        }
        public void setTimeStr(String timeStr){
            this.timeStr=timeStr;
        }
        public String getTimeStr(){
            return timeStr;
        }
    }
}
