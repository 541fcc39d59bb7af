/*
 * Home screen for a parking lot: it shows the lot name kept in the userDataPref preferences, asks
 * the server for the lot's total and free spaces, and runs an endlessly scrolling three-image
 * banner. onCreate finds the views, starts the space query through cheweiClick, builds one
 * ImageView and one indicator dot per image, and starts a Handler that advances the pager. The
 * Volley listener hands the response to cheweiParseJson, which fills the shared fields totalchewei
 * and shengyu that the success branch then displays. onDestroy ends the Handler loop and stops the
 * request queue created in cheweiClick.
 */
package com.torravia.wotingcheshangjia;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v4.view.ViewPager.OnPageChangeListener;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class HomePageActivity extends Activity {
	TextView title_view; // 停车场名称
	TextView total_TextView; // 总车位
	TextView shengyu_TextView; // 车位剩余
	String httpurl;
	RequestQueue requestQueue;
	String totalchewei;
	String shengyu;
	private ViewPager viewPager;
	private LinearLayout point_group;// 点容器
	/**
	 * Banner images in display order; the array length sets both the number of dots and the
	 * modulus that maps pager positions to images.
	 */
	private final int[] images = { R.drawable.advertising_navigation,
			R.drawable.advertising_pay, R.drawable.advertising_shake };

	private ArrayList<ImageView> imageList;

	/**
	 * Image index of the focused dot; starts at 0 because the first image's dot is focused during
	 * setup.
	 */
	protected int lastPosition = 0;
	/**
	 * Cleared in onDestroy so handleMessage stops queueing the next advance.
	 */
	private boolean isRunning = true;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_homepage);
		httpurl = "https://parking.example/ajax/bs_app.ashx";

		String parkingNameStr = parkingName();
		parkingId(); // 停车场ID

		title_view = (TextView) findViewById(R.id.home_title); // 停车场名字
		shengyu_TextView = (TextView) findViewById(R.id.shengyu_textView);
		total_TextView = (TextView) findViewById(R.id.zonggong_textView);
		title_view.setText(parkingNameStr);
		// Must run after the TextViews are found, since its response listener writes to them; it
		// also creates requestQueue, which onDestroy stops.
		cheweiClick();
		// 广告轮播
		viewPager = (ViewPager) findViewById(R.id.viewPager);
		point_group = (LinearLayout) findViewById(R.id.point_group);

		// 初始化数据 准备好要显示的图片
		imageList = new ArrayList<ImageView>();
		for (int i = 0; i < images.length; i++) {
			// 准备图片
			ImageView imageView = new ImageView(this);
			imageView.setBackgroundResource(images[i]);
			imageList.add(imageView);

			// 准备点
			ImageView point = new ImageView(this);
			LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
					10, 10);
			params.rightMargin = 20;
			params.bottomMargin = 10;
			point.setLayoutParams(params);
			point.setBackgroundResource(R.drawable.point_bg);
			// Only the first image's dot starts focused, matching the page selected below and the
			// initial lastPosition of 0.
			if (images[i] == R.drawable.advertising_navigation) {
				point.setBackgroundResource(R.drawable.point_bg_focus);
				point.setEnabled(true);
			} else {
				point.setEnabled(false);
			}
			point_group.addView(point);
		}
		viewPager.setAdapter(new MyPageAdapter());

		// 默认选中中间附近、且为图片数整数倍的一项，使左右都能无限滑动
		int item = Integer.MAX_VALUE / 2 - Integer.MAX_VALUE / 2
				% imageList.size();
		// Integer.MAX_VALUE / 2 is 1073741823, which divides evenly by 3, so item is 1073741823
		// and the pager opens on image 0 with about a billion pages on each side.
		viewPager.setCurrentItem(item);

		viewPager.setOnPageChangeListener(new OnPageChangeListener() {

			@Override
			public void onPageSelected(int position) {

				// 把图片滚动位置 取模 % 得到 对应索引值

				position = position % imageList.size();

				// 把点获得焦点

				point_group.getChildAt(position).setEnabled(true);// 获得焦点

				point_group.getChildAt(position).setBackgroundResource(
						R.drawable.point_bg_focus);// 改变大小

				// The previous dot is cleared after the new one is focused; lastPosition always
				// holds an index already reduced by the modulus, so it names one of the three
				// dots.
				point_group.getChildAt(lastPosition).setEnabled(false);

				point_group.getChildAt(lastPosition).setBackgroundResource(
						R.drawable.point_bg);

				// 把当前位置 给 lastPostion
				lastPosition = position;

			}

			@Override
			public void onPageScrolled(int position, float positionOffset,
					int positionOffsetPixels) {
			}

			@Override
			public void onPageScrollStateChanged(int state) {
			}
		});
		handler.sendEmptyMessageDelayed(0, 3000);
	}

	private class MyPageAdapter extends PagerAdapter {

		@Override
		public int getCount() {
			// A near-unbounded count lets the user swipe either way without reaching an end;
			// instantiateItem folds every position back onto the three images.
			return Integer.MAX_VALUE;
		}

		@Override
		public boolean isViewFromObject(View view, Object object) {

			return view == object;

		}

		@Override
		public Object instantiateItem(ViewGroup container, int position) {
			// 得到ImageView，放到container

			position = position % imageList.size();
			// Positions share the three ImageView objects: with three images, position 1073741824
			// uses imageList index 1.
			ImageView imageView = imageList.get(position);

			container.addView(imageView);

			return imageList.get(position);

		}

		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {

			container.removeView((View) object);
		}

	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Adds no items; returning true still lets the options menu be shown.
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// Only an item whose id equals Menu.NONE (0) is reported as handled; any other id prints
		// its group id and returns false.
		boolean isChoose = false;
		switch (item.getItemId()) {
		case Menu.NONE:
			isChoose = true;
			break;
		default:
			System.out.println(item.getGroupId());
		}
		return isChoose;
	}

	/**
	 * Each message moves the pager one page forward; the first arrives 3 seconds after onCreate,
	 * and while isRunning is true each one queues the next.
	 */
	private Handler handler = new Handler() {
		public void handleMessage(Message msg) {

			// 跳到下一项
			viewPager.setCurrentItem(viewPager.getCurrentItem() + 1);

			if (isRunning == true) {
				// 继续发消息 再走5秒
				handler.sendEmptyMessageDelayed(0, 5000);
			}

		}

	};

	@Override
	protected void onDestroy() {
		// Clearing the flag stops further rescheduling, and the message already queued is removed.
		isRunning = false;
		handler.removeMessages(0);
		requestQueue.stop();
		super.onDestroy();
	}

	/**
	 * Dispatches on the clicked view's id: back finishes, the pay and shake buttons open
	 * IssuingActivity and ChargeActivity, parking search only shows a notice, and other ids do
	 * nothing.
	 */
	public void homePageBtnClick(View btn) {
		switch (btn.getId()) {
		case R.id.activity_homepage_back_btn:// 返回按钮
			finish();
			break;
		case R.id.pay_Btn:
			Intent intent = new Intent();
			intent.setClass(HomePageActivity.this, IssuingActivity.class);
			HomePageActivity.this.startActivity(intent);
			break;
		case R.id.shake_Btn:
			Intent intent2 = new Intent();
			intent2.setClass(HomePageActivity.this, ChargeActivity.class);
			HomePageActivity.this.startActivity(intent2);
			break;
		case R.id.search_parking_Btn:
			tishimethod("开发中，敬请期待！");
			break;
		default:
			break;
		}
	}

	// 车位查询
	public void cheweiClick() {
		requestQueue = Volley
				.newRequestQueue(getApplicationContext());
		StringRequest stringRequest = new StringRequest(Request.Method.POST, httpurl,
				new Response.Listener<String>() {
					@Override
					public void onResponse(String response) {
						// cheweiParseJson assigns shengyu and totalchewei before returning true,
						// so the fields are only displayed after a successful parse.
						boolean success = cheweiParseJson(response);
						if (success == true) {
							shengyu_TextView.setText(shengyu);
							total_TextView.setText(totalchewei);
						} else {
							tishimethod("获取车位失败！");
						}
					}
				}, new Response.ErrorListener() {
					// On a failure the counts keep whatever text the layout gives them.
					@Override
					public void onErrorResponse(VolleyError error) {
						tishimethod("获取车位失败！");
					}
				}) {
			@Override
			protected Map<String, String> getParams() {
				// Sent as the POST form body; park_id is read from preferences when the body is
				// built and is an empty string if none was stored.
				Map<String, String> map = new HashMap<String, String>();
				map.put("action", "app_park_desc");
				map.put("park_id", parkingId());
				System.out.println("＝＝＝" + map);
				return map;
			}
		};
		requestQueue.add(stringRequest);
	}

	// 解析车位
	public boolean cheweiParseJson(String strResult) {
		// Returns false when the body is not JSON or lacks a parkDesc array, or the array is empty.
		// Only the first array element is read, and missing P_Total or P_Space fields become empty
		// strings.
		boolean success = false;
		try {
			JSONArray jsonObjectSon;
			JSONObject jsonObject2 = new JSONObject(strResult);
			jsonObjectSon = jsonObject2.getJSONArray("parkDesc");
			JSONObject jsonObject1 = jsonObjectSon.getJSONObject(0);
			totalchewei = jsonObject1.optString("P_Total");
			shengyu = jsonObject1.optString("P_Space");
			success = true;
		} catch (JSONException e) {
		}
		return success;
	}

	// 获取停车场ID
	public String parkingId() {
		final SharedPreferences userDataPref = getSharedPreferences(
				"userDataPref", Context.MODE_PRIVATE);
		// Returns an empty string when no parkingID has been stored.
		String parkingID = userDataPref.getString("parkingID", "");
		return parkingID;
	}

	// 获取停车场名称
	public String parkingName() {
		final SharedPreferences userDataPref = getSharedPreferences(
				"userDataPref", Context.MODE_PRIVATE);
		String parkingNameStr = userDataPref.getString("parkingName", "");
		return parkingNameStr;
	}

	// Toast提示
	public void tishimethod(String msg) {
		// Uses the application context and centers a long toast on screen.
		Toast toast = Toast.makeText(getApplicationContext(), msg,
				Toast.LENGTH_LONG);
		toast.setGravity(Gravity.CENTER, 0, 0);
		toast.show();
	}
}
