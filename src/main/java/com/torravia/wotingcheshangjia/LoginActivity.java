/*
 * Drives a login screen that signs a merchant-group or parking account in either by user name and
 * password or by phone number and SMS code. Clicks are routed by view id through loginBtnClick,
 * which sets the account_type and login_type fields that both login requests send. Requesting a
 * code starts two clocks that share state with the phone login check: a main-thread Handler
 * countdown on count that locks the request button, and a Timer thread on count1 that marks
 * verificationCode expired after three minutes. Server replies are parsed as JSON, and a
 * successful login stores the returned id and name in preferences and opens the next screen.
 */
package com.torravia.wotingcheshangjia;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.ColorStateList;
import android.os.Bundle;
import android.os.Handler;
import android.view.Gravity;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;

import java.util.HashMap;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONException;
import org.json.JSONObject;

public class LoginActivity extends Activity{

	
	EditText login_phone_number,login_verification,login_user_name,login_password;
	String phoneStr,yanzhengStr,httpurl;
	RelativeLayout user_name_View,phone_View;
	ImageButton user_name_method_Btn,tel_method_Btn;
	Button obtain_btn,merchants_number_btn,parking_number_btn;
	int fromXDelta,toXDelta;
	/**
	 * Seconds left on the resend countdown; set to 60 when a code is issued and decremented by
	 * task, which re-enables the button once it drops below zero.
	 */
	long count = 0;
	/**
	 * Seconds since the last code was issued, incremented on the Timer thread; it is volatile
	 * because the UI thread reads it in clearClick and loginParseJson.
	 */
	volatile long count1 = 0;//计时器线程累加
	/**
	 * account_type is "group" or "park" and picks which preference keys and next screen follow a
	 * login; login_type is "account" or "phone" and picks which login method runs.
	 */
	String account_type,login_type;
	ProgressDialog progressDialog1;
	SharedPreferences pref;
	Timer timer1;
	RequestQueue requestQueue;
	/**
	 * Set to null after a server-sent code, and replaced by the expiry marker string when the
	 * Timer runs out.
	 */
	volatile String verificationCode;//本机号码的验证码；服务器发送的验证码由服务器在登录时核对
	boolean run = false; // 控制线程的标志位  
	
	private final Handler handler = new Handler();  
	/**
	 * Runs on the main thread once a second. It re-posts itself before decrementing, so with count
	 * 60 the button shows (59) after one second and (0) after sixty; on the next tick count is -1,
	 * the label resets and the repeat already posted is removed.
	 */
	private final Runnable task = new Runnable() {  
	    public void run() {  
	        if (run) {  
	            handler.postDelayed(this, 1000);
	            count--;
	        }
	        if (count >= 0) {
	        	obtain_btn.setEnabled(false);
	        	String s = String.valueOf(count);
	        	String sFinalInfo=yanzhengStr+"("+s+")";
	        	System.out.println(sFinalInfo);
	        	obtain_btn.setText(sFinalInfo);
	        } else {
	        	obtain_btn.setText("重发验证码");
	        	handler.removeCallbacks(task);
	        	obtain_btn.setEnabled(true);
	        }
	    }  
	};  
	
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_login);
		count = 0;
		count1 = 0;
		httpurl = "https://www.api-host.example/ajax/bs_app.ashx";
		// One queue serves every request for the activity's lifetime and is stopped in onDestroy.
		requestQueue = Volley.newRequestQueue(getApplicationContext());
		// Defaults that go into a login until the toggle buttons change them.
		account_type = "group";
		login_type = "account";
		
		// Tapping the background only hides the soft keyboard.
		findViewById(R.id.login_rootview).setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				//收起键盘
				InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
				imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
			}
		});
		
		user_name_View = (RelativeLayout) findViewById(R.id.user_name_view);
		phone_View = (RelativeLayout) findViewById(R.id.phone_view);
		user_name_method_Btn = (ImageButton) findViewById(R.id.user_name_method_Btn);
		tel_method_Btn = (ImageButton) findViewById(R.id.tel_method_Btn);
		obtain_btn = (Button) findViewById(R.id.login_obtain_btn);
		login_phone_number = (EditText) findViewById(R.id.login_phone_number);
		login_verification = (EditText) findViewById(R.id.login_verification);
		login_user_name = (EditText) findViewById(R.id.login_user_name);
		login_password = (EditText) findViewById(R.id.login_password);
		merchants_number_btn = (Button) findViewById(R.id.merchants_number_Btn);
		parking_number_btn = (Button) findViewById(R.id.parking_number_Btn);
		
	}

	//点击事件
	public void loginBtnClick(View v){
		//收起键盘
		 InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
		 imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
		 
		// Each toggle case calls clearClick first, so switching mode empties all fields and stops
		// both clocks.
		switch (v.getId()) {
			case R.id.merchants_number_Btn:
				clearClick();
				merchants_number_btn.setBackgroundResource(R.drawable.merchants_number);
				parking_number_btn.setBackgroundResource(R.drawable.bg_merchants_number);
				
				ColorStateList textColor = getResources().getColorStateList(R.color.white);
				merchants_number_btn.setTextColor(textColor);
				
				textColor = getResources().getColorStateList(R.color.title_background);
				parking_number_btn.setTextColor(textColor);
				
				// Group accounts are sent to the parking list screen after a successful login.
				account_type = "group";
				break;
			case R.id.parking_number_Btn:
				clearClick();
				parking_number_btn.setBackgroundResource(R.drawable.parking_number_number);
				merchants_number_btn.setBackgroundResource(R.drawable.bg_merchants_number);
				
				ColorStateList textColor2 = getResources().getColorStateList(R.color.title_background);
				merchants_number_btn.setTextColor(textColor2);
				
				textColor2 = getResources().getColorStateList(R.color.white);
				parking_number_btn.setTextColor(textColor2);
				
				account_type = "park";
				break;
			// Shows the phone form; the two method buttons swap visibility so only the one leading
			// back to the other mode is visible.
			case R.id.user_name_method_Btn:
				 clearClick();
				 user_name_View.setVisibility(View.INVISIBLE);
				 phone_View.setVisibility(View.VISIBLE);
				 user_name_method_Btn.setVisibility(View.INVISIBLE);
				 tel_method_Btn.setVisibility(View.VISIBLE);
				 login_type = "phone";
				break;
			case R.id.tel_method_Btn:
				clearClick();
				user_name_View.setVisibility(View.VISIBLE);
				phone_View.setVisibility(View.INVISIBLE);
				user_name_method_Btn.setVisibility(View.VISIBLE);
				tel_method_Btn.setVisibility(View.INVISIBLE);
				login_type = "account";
				break;
			case R.id.login_obtain_btn:
				obtainVerificationClick();
				break;
			case R.id.login_btn1:
				//点击中间登录按钮
				System.out.println(login_type);
				if (login_type.equals("account")) {
					System.out.println("用户名登录");
					userNameLoginClick();//用户名登录
				}else {
					System.out.println("手机号登录");
					phoneLoginClick();//手机登录
				}
			default:
				break;
		}
	}
	
	//切换清除数据
	public void clearClick(){
		// count1 is checked before touching timer1, so timer1 is only cancelled after timer() has
		// created it.
		obtain_btn.setEnabled(true);
		if(count1>0){
			timer1.cancel();
		}
		// Removes the pending countdown tick but leaves count at its current value.
		if (count > 0) {
			handler.removeCallbacks(task);
		}
		login_user_name.setText("");
		login_password.setText("");
		login_phone_number.setText("");
		login_verification.setText("");
		obtain_btn.setText("获取验证码");
	}
	
	//获取验证码
	public void obtainVerificationClick() {
		
		phoneStr = login_phone_number.getText().toString();
	
		if (phoneStr.length() < 1) {
			tishimethod("手机号不能为空！");
		}else if (isMobileNum(phoneStr)) {
			// This one number skips the SMS request: a fixed local code is set and both clocks
			// start at once, so phoneLoginClick compares the input against it before sending.
			if (phoneStr.equals("13800000000")) {
				verificationCode = "123456";//验证码
				tishimethod("验证码发送成功");
				yanzhengStr = "重新发送";
				count = 60;
				count1 = 0;
				timer();
				run = true;  
		        handler.postDelayed(task, 1000); 
			}else{
				// The dialog cannot be cancelled by the user and is closed only by the listeners
				// or parseJson.
				progressDialog1 = new ProgressDialog(this, ProgressDialog.THEME_HOLO_DARK);
				progressDialog1.setMessage("获取中，请稍后...");
				progressDialog1.setCancelable(false);
				progressDialog1.show();

				StringRequest stringRequest = new StringRequest(Request.Method.POST, httpurl,
						// 若参数无误，则执行这个监听器
						new Response.Listener<String>(){
							@Override
							public void onResponse(String response) {
								System.out.println("========response -> " + response);
								// response 就是响应对象
								parseJson(response);
							}
						},
						// 若响应过程中出现错误，则执行这个监听器
						new Response.ErrorListener(){
							@Override
							public void onErrorResponse(VolleyError error) {
								tishimethod("短信验证码获取失败");
								progressDialog1.cancel();
							}
						}){
					@Override
					protected Map<String, String> getParams() {
						Map<String, String> map = new HashMap<String, String>();
						map.put("action", "app_mob_yzm");
						map.put("mob", phoneStr);
						map.put("min", "3");
						return map;
					}
				};
				// Volley delivers both listeners on the main thread, so they can update views and
				// the dialog directly.
				requestQueue.add(stringRequest);
			}
		}else {
			tishimethod("您输入的手机号码不合法！");
		}
	}
	
	//用户名登录
	public void userNameLoginClick() {
		final String name = login_user_name.getText().toString();
		final String password = login_password.getText().toString();

		// Checks run in order and the first empty field wins, so only one message shows per tap.
		if (name.length() < 1) {
			tishimethod("用户名不能为空！");
		} else if (password.length() < 1) {
			tishimethod("密码不能为空！");
		} else {
			progressDialog1 = new ProgressDialog(this, ProgressDialog.THEME_HOLO_DARK);
			progressDialog1.setMessage("登录中，请稍后...");
			progressDialog1.setCancelable(false);
			progressDialog1.show();

			StringRequest stringRequest = new StringRequest(Request.Method.POST, httpurl,
					// 若参数无误，则执行这个监听器
					new Response.Listener<String>(){
						@Override
						public void onResponse(String response) {
							System.out.println("========response -> " + response);
							// response 就是响应对象
							loginParseJson(response);
						}
					},
					// 若响应过程中出现错误，则执行这个监听器
					new Response.ErrorListener(){
						@Override
						public void onErrorResponse(VolleyError error) {
							tishimethod("登录失败！");
							progressDialog1.cancel();
						}
					}){
				@Override
				protected Map<String, String> getParams() {
					Map<String, String> map = new HashMap<String, String>();
					map.put("action", "app_sewo_user");
					map.put("account", name);
					map.put("password", password);
					map.put("account_type", account_type);
					map.put("login_type", login_type);
					return map;
				}
			};
			requestQueue.add(stringRequest);

		}

	}
	
	//手机号登录
	public void phoneLoginClick() {
		
		phoneStr = login_phone_number.getText().toString();

		if (phoneStr.length() < 1) {
			tishimethod("手机号不能为空");
		}else if (login_verification.getText().toString().length()<1) {
			tishimethod("验证码不能为空");
		}else if("验证码已过期".equals(verificationCode)){
			tishimethod("验证码已过期");
		}else if (verificationCode != null && !login_verification.getText().toString().equals(verificationCode)) {//验证码输入错误时
			tishimethod("验证码错误");
		}else {
			final String code = login_verification.getText().toString();
			progressDialog1 = new ProgressDialog(this, ProgressDialog.THEME_HOLO_DARK);
			progressDialog1.setMessage("登录中，请稍后...");
			progressDialog1.setCancelable(false);
			progressDialog1.show();

			StringRequest stringRequest = new StringRequest(Request.Method.POST, httpurl,
					// 若参数无误，则执行这个监听器
					new Response.Listener<String>(){
						@Override
						public void onResponse(String response) {
							System.out.println("========response -> " + response);
							// response 就是响应对象
							loginParseJson(response);
						}
					},
					// 若响应过程中出现错误，则执行这个监听器
					new Response.ErrorListener(){
						@Override
						public void onErrorResponse(VolleyError error) {
							tishimethod("登录失败！");
							progressDialog1.cancel();
						}
					}){
				@Override
				protected Map<String, String> getParams() {
					Map<String, String> map = new HashMap<String, String>();
					map.put("action", "app_sewo_user");
					// The phone number goes in as the account and the code as the password, using
					// the same action as user-name login.
					map.put("account", phoneStr);
					map.put("password", code);//验证码由服务器核对
					map.put("account_type", account_type);
					map.put("login_type", login_type);
					System.out.println("＝＝＝" + map);
					return map;
				}
			};
			requestQueue.add(stringRequest);

			
		}
	}

	// 登录解析数据
	public void loginParseJson(String strResult) {
		// 解析json文件
		System.out.println("=====strResult=====" +strResult);
		try {
			JSONObject jsonObj = new JSONObject(strResult);
			String success = jsonObj.optString("success");// 状态码
			System.out.println("=====登录提示=====" + success);
			// optString gives an empty string for a missing key, so a reply without success is
			// handled as a failed login.
			if (success.equals("true")) {
				System.out.println("=====断点1=====");
				obtain_btn.setEnabled(true);
				if(count1>0){
					timer1.cancel();
				}
				if (count > 0) {
					handler.removeCallbacks(task);
				}
				String dataStr = jsonObj.optString("data");
				
				 // data is expected as id;name: for "12;Shop A" rs[0] is "12" and rs[1] is "Shop
				 // A".
				 String pattern = ";";
				 Pattern pat= Pattern.compile(pattern);
				 String[] rs = pat.split(dataStr);
				 // Group logins store merchants keys and open ParkingListActivity, park logins
				 // store parking keys and open HomePageActivity, and loginWay records which branch
				 // ran.
				 if (account_type.equals("group")) {
					System.out.println("=====商户名=====" + rs[1]);
					//存储用户ID
					pref = getSharedPreferences("userDataPref", MODE_PRIVATE);
					SharedPreferences.Editor editor = pref.edit();
					editor.putString("merchantsID", rs[0]);
					editor.putString("merchantsName", rs[1]);
					editor.putString("loginWay", "group");
					// commit writes synchronously, so the values are on disk before the next
					// activity starts.
					editor.commit();
					Intent intent = new Intent(LoginActivity.this, ParkingListActivity.class);
					startActivity(intent);
				}else {
					//存储用户ID
					pref = getSharedPreferences("userDataPref", MODE_PRIVATE);
					SharedPreferences.Editor editor = pref.edit();
					editor.putString("parkingID", rs[0]);
					editor.putString("parkingName", rs[1]);
					editor.putString("loginWay", "park");
					editor.commit();
					Intent intent = new Intent(LoginActivity.this, HomePageActivity.class);
					startActivity(intent);
				}
				 
				progressDialog1.cancel();
				// Finishing removes the login screen, so going back does not return to it.
				LoginActivity.this.finish();
				
			} else {
				tishimethod("登录失败！");
				progressDialog1.cancel();
				return;
			}
		} catch (JSONException e) {
			tishimethod("登录失败！");
			progressDialog1.cancel();
		}
	}

	// 解析json文件
	public void parseJson(String strResult) {
		try {
			JSONObject jsonObj = new JSONObject(strResult);
			String msg = jsonObj.optString("msg");
			String data = jsonObj.optString("data");
			if (jsonObj.optString("success").equals("true")) {
				verificationCode=null;//验证码只发到手机，登录时由服务器核对
				System.out.println("======验证码=====" + data);
				tishimethod(msg);
				yanzhengStr = "重新发送";
				// Starts the 60-second resend countdown and the 180-second expiry timer, just as
				// for the fixed local number.
				count = 60;
				run = true;  
		        handler.postDelayed(task, 1000); 
				count1 = 0;
				timer();
				progressDialog1.cancel();
			} else {
				tishimethod("短信验证码获取失败");
				progressDialog1.cancel();
				return;
			}
		} catch (JSONException e) {
			tishimethod("短信验证码获取失败");
			progressDialog1.cancel();
		}

	}

	// 计时器
	public void timer() {
		// Cancelling any earlier Timer keeps a single expiry clock; a fresh Timer is created
		// because a cancelled one cannot be scheduled again.
		if (timer1 != null) {
			timer1.cancel();//重新获取时停掉上一个计时器
		}
		timer1 = new Timer();
		timer1.schedule(new TimerTask() {
			@Override
			public void run() {
				count1++;
				// Runs on the Timer's background thread. On the 181st tick, about three minutes
				// in, the code is replaced by the expiry marker that phoneLoginClick checks, and
				// the timer stops itself.
				if (count1 > 180) {
					verificationCode="验证码已过期";
					System.out.println(verificationCode);
					timer1.cancel();
				}
			}
		}, 1000, 1000);// 第一个1000是延迟1000毫秒后启动第一次timer，第二个1000是每1000毫秒启动一次
	}
	
	@Override
	protected void onDestroy() {
		// Stops the queue's dispatch threads before the activity is torn down.
		requestQueue.stop();
		super.onDestroy();
	}

	//判断输入的电话号码是不是合法
	public static boolean isMobileNum(String mobiles){
		   // Accepts exactly 11 digits starting with 13, 15 or 18: 15912345678 matches, while
		   // 14712345678 and 1591234567 do not.
		   Pattern p = Pattern.compile("^((13[0-9])|(15[0-9])|(18[0-9]))\\d{8}$");   
		   Matcher m = p.matcher(mobiles);
		   return m.matches();
	}
	
	//显示提示信息
	public void tishimethod(String msg) {
		// Uses the application context and the long duration, and the toast is centred on screen.
		Toast toast = Toast.makeText(getApplicationContext(), msg,
				Toast.LENGTH_LONG);
		// 显示在正中间
		toast.setGravity(Gravity.CENTER, 0, 0);
		toast.show();
	}
}
