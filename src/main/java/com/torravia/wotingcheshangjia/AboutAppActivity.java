/*
 * Shows an about screen as a list: the first row names the app with its installed version, and the
 * other rows show a support phone number, a website and a public account name. onCreate reads the
 * version, wires the back button and the row clicks, and fills mList through assignmentClicked.
 * Only then does it attach the adapter, which reads mList for its count and rows. Row clicks reach
 * expressitemClick by position, so the row order built in assignmentClicked must match the cases
 * there.
 */
package com.torravia.wotingcheshangjia;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

public class AboutAppActivity extends Activity {
	/**
	 * Rows whose item is found in this list report as disabled through isEnabled in the adapter.
	 */
	public List<String> listTag = new ArrayList<String>();
	private ListView about_listView;
	private ArrayList<ListItem> mList;
	/**
	 * Holds the application context rather than the activity, and is shared across instances
	 * because it is static.
	 */
	static Context context1;
	String banbenStr;// 版本名称
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_about_app);
		
		// 版本
		context1 = getApplicationContext();
		// banbenStr stays null if the package lookup fails, and string concatenation then makes
		// the header read the text null after the v.
		banbenStr = getVersionName(context1);
		
		// 返回
		ImageButton backBtn = (ImageButton) findViewById(R.id.activity_about_application_back_Btn);
		backBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		
		// 点击
		about_listView =  (ListView) findViewById(R.id.about_application_list);
		about_listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {

				expressitemClick(position);
			}
		});

		// Must run before the adapter is set, because getCount and getView read mList, which is
		// null until this call.
		assignmentClicked();
		MainListViewAdapter adapter = new MainListViewAdapter();
		about_listView.setAdapter(adapter);
		
	}
	public void assignmentClicked() {
		// Tag "0" marks the header row and tag "1" a title-and-hint row; getView parses this tag
		// to pick a layout, so each tag must be a number with a matching case.
		mList = new ArrayList<ListItem>();
		
		// The header item needs no title or hint, because its text is built from banbenStr when
		// the row is drawn.
		ListItem item1 = new ListItem();
		item1.setTag("0");
		mList.add(item1);

		ListItem item2 = new ListItem();
		item2.setTag("1");
		item2.setTitle("客服电话");
		item2.setTishi("400－555-0100");
		mList.add(item2);
		
		ListItem item3 = new ListItem();
		item3.setTag("1");
		item3.setTitle("公司官网");
		item3.setTishi("http://www.parking-service.example");
		mList.add(item3);
		
		ListItem item4 = new ListItem();
		item4.setTag("1");
		item4.setTitle("微信公众号");
		item4.setTishi("示例停车服务平台");
		mList.add(item4);
		
		
	}
	/**
	 * Holds one row: title and tishi are the two texts shown, and tag selects the row layout.
	 */
	class ListItem {
		private String title;
		private String tishi;
		private String tag;

		public String getTitle() {
			return title;
		}

		public void setTitle(String title) {
			this.title = title;
		}

		public String getTishi() {
			return tishi;
		}

		public void setTishi(String tishi) {
			this.tishi = tishi;
		}

		public String getTag() {
			return tag;
		}

		public void setTag(String tag) {
			this.tag = tag;
		}

	}
	/**
	 * 重写BaseAdapter适配器继承对象
	 */
	class MainListViewAdapter extends BaseAdapter {

		public int getCount() {
			return mList.size();
		}

		public Object getItem(int position) {
			return mList.get(position);
		}

		public long getItemId(int position) {
			return position;
		}

		@Override
		public boolean isEnabled(int position) {
			// A disabled row is not highlighted and does not reach the item click listener.
			if (listTag.contains(getItem(position))) {
				return false;
			}
			return true;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// Each call inflates a new layout rather than reusing convertView; the ListItemView
			// stored as the view tag is filled here but not read back.
			String tag = mList.get(position).getTag();
			int type = Integer.parseInt(tag);
			switch (type) {
			case 0:
				LayoutInflater inflater0 = LayoutInflater.from(AboutAppActivity.this);
				convertView = inflater0.inflate(R.layout.about_app_item_first, null);
				ListItemView listItemView0 = new ListItemView();
				listItemView0.title_textView = (TextView) convertView.findViewById(
						R.id.about_application_one_item_textView1);
				convertView.setTag(listItemView0);
				
				// With banbenStr "1.2", the header reads 沃停车商家 v1.2.
				listItemView0.title_textView.setText("沃停车商家" + " v" + banbenStr);
				break;
			case 1:
				LayoutInflater inflater1 = LayoutInflater.from(AboutAppActivity.this);
				convertView = inflater1.inflate(R.layout.about_app_item_second, null);

				ListItemView listItemView1 = new ListItemView();
				listItemView1.title_textView = (TextView) convertView.findViewById(
						R.id.about_application_two_item_textView1);
				listItemView1.tishi_TextView = (TextView) convertView.findViewById(
						R.id.about_application_two_item_textView2);
				convertView.setTag(listItemView1);

				String titleStr1 = mList.get(position).getTitle();
				String tishi1 = mList.get(position).getTishi();
				listItemView1.title_textView.setText(titleStr1);
				listItemView1.tishi_TextView.setText(tishi1);
				break;
			}
			return convertView;
		}
	}
	class ListItemView {
		TextView title_textView;
		TextView tishi_TextView;
	}
	/**
	 * Positions follow the order in assignmentClicked: 1 calls, 2 opens the site, 0 and 3 do
	 * nothing. ACTION_CALL places the call straight away rather than opening the dialer, so it
	 * needs the CALL_PHONE permission; without it the dialer opens on the number.
	 */
	public void expressitemClick(int position) {
		switch (position) {
		case 1:
			Intent intent1 = new Intent(checkCallingOrSelfPermission(Manifest.permission.CALL_PHONE)
					== PackageManager.PERMISSION_GRANTED ? Intent.ACTION_CALL : Intent.ACTION_DIAL,
					Uri.parse("tel:" + "4005550100"));
			startActivity(intent1);
			break;
		case 2:
			Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("http://www.parking-service.example"));
			startActivity(browserIntent);
			break;
		}
	}
	/**
	 * 获取当前应用的版本号
	 */
	public static String getVersionName(Context context) {

		// Stays null when the package lookup throws, so callers can receive null.
		String versionName = null;

		PackageManager pm = context.getPackageManager();
		PackageInfo pi;
		try {
			// Flags 0 asks for the basic package info, which already includes versionName.
			pi = pm.getPackageInfo(context.getPackageName(), 0);
			versionName = pi.versionName;
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		return versionName;
	}
}
