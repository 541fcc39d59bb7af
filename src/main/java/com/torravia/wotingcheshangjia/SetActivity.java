/*
 * Builds the settings screen as a fixed seven-row list in which each row carries a tag string that
 * picks one of four row layouts in the adapter. Plain row taps are dispatched by list position in
 * expressitemClick. The call and logout buttons inside the first and last rows go through
 * onClicked by view id instead. Logging out removes "loginWay" from the "userDataPref" preferences
 * and returns to LoginActivity. The version row shows the installed package's version name, which
 * is read once in onCreate.
 */
package com.torravia.wotingcheshangjia;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.List;

public class SetActivity extends Activity {
	/**
	 * Application context saved in onCreate and used for the version lookup.
	 */
	static Context context1;
	String banbenStr;
	
	private ListView set_listView;
	private ArrayList<ListItem> mList;
	public List<String> listTag = new ArrayList<String>();
	/**
	 * Reads the version before the adapter exists, since the row with tag "2" displays banbenStr;
	 * the list data must also be built before setAdapter is called.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_set);

		context1 = getApplicationContext();
		banbenStr = getVersionName(context1);
		
	
		ImageButton backBtn = (ImageButton)findViewById(R.id.activity_set_back_Btn);
		backBtn.setOnClickListener(new View.OnClickListener(){
							@Override
							public void onClick(View view) {
								SetActivity.this.finish();
							}							
						});
		
		
		
		set_listView = (ListView)findViewById(R.id.set_list);
		
		set_listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
					public void onItemClick(AdapterView<?> parent, View view, int position,long id) {	
						  expressitemClick(position);
					}
				});		
		assignmentClicked();
		MainListViewAdapter mMainListViewAdapter = new  MainListViewAdapter();
		set_listView.setAdapter(mMainListViewAdapter);	
		

	}
	
	/**
	 * Fills mList in a fixed order. expressitemClick relies on these positions (1 help, 2
	 * feedback, 3 rate, 5 about), so reordering rows changes what a tap does. The rows tagged "0"
	 * and "3" carry no title.
	 */
	public void assignmentClicked(){

			mList = new ArrayList<ListItem>();
			
			ListItem item1 = new ListItem();
			item1.setTag("0");
			mList.add(item1);
			
			ListItem item2 = new ListItem();
			item2.setTag("1");
			item2.setTitle("使用帮助");
			mList.add(item2);
			
			ListItem item3 = new ListItem();
			item3.setTag("1");
			item3.setTitle("在线反馈");
			mList.add(item3);
			
			ListItem item4 = new ListItem();
			item4.setTag("1");
			item4.setTitle("去评分");
			mList.add(item4);
			
			ListItem item5 = new ListItem();
			item5.setTag("2");
			item5.setTitle("当前版本");
			mList.add(item5);
			
			ListItem item6 = new ListItem();
			item6.setTag("1");
			item6.setTitle("关于我们");
			mList.add(item6);
			
			ListItem item7 = new ListItem();
			item7.setTag("3");
			mList.add(item7);

	
	}
	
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
		 * Picks the layout from the row's tag: "0" is the phone button row, "1" a titled row, "2"
		 * a titled row with version text and "3" the logout button row. The tag must parse as an
		 * integer, and a new view is inflated on every call.
		 */
		@Override
		  public View getView(int position, View convertView, ViewGroup parent) {
			final String tag = mList.get(position).getTag();
			View view;
			ListItemView mListItemView;
			int a = Integer.parseInt(tag);
				switch (a) {
				case 0:
					 view = LayoutInflater.from(SetActivity.this)
							.inflate(R.layout.set_item_first, null);

					mListItemView = new ListItemView();
					mListItemView.tel_Btn = (ImageButton) view.findViewById(R.id.set_tel_imageBtn);
					view.setTag(mListItemView);
					// The button's id is captured so onClicked can tell the two inner buttons
					// apart.
					final int one = mListItemView.tel_Btn.getId();
					mListItemView.tel_Btn
							.setOnClickListener(new View.OnClickListener() {
								@Override
								public void onClick(View v) {
									onClicked(one);
								}
							});
					break;
				case 3:
					 view = LayoutInflater.from(SetActivity.this)
					.inflate(R.layout.set_item_four, null);

					mListItemView = new ListItemView();
					mListItemView.exit_Btn = (Button) view.findViewById(R.id.set_item_four_exit_btn);
					view.setTag(mListItemView);
					final int four = mListItemView.exit_Btn.getId();
					mListItemView.exit_Btn
					.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							onClicked(four);
						}
					});

					break;					
				case 1:
					 view = LayoutInflater.from(SetActivity.this)
							.inflate(R.layout.set_item_second, null);

					mListItemView = new ListItemView();

					mListItemView.title_textView = (TextView) view
							.findViewById(R.id.set_item_second_title_textView);

					view.setTag(mListItemView);

					String title = mList.get(position).getTitle();

					mListItemView.title_textView.setText(title);
					break;
				case 2:
					 view = LayoutInflater.from(SetActivity.this)
					.inflate(R.layout.set_item_three, null);

						mListItemView = new ListItemView();

					mListItemView.title_textView = (TextView) view
							.findViewById(R.id.set_item_three_title_textView);
					mListItemView.tishi_TextView = (TextView) view
							.findViewById(R.id.set_item_three_tishi_textView);

					view.setTag(mListItemView);

					title = mList.get(position).getTitle();

					mListItemView.title_textView.setText(title);
					// If the version lookup returned null, string concatenation shows "沃停车商家
					// vnull".
					mListItemView.tishi_TextView.setText("沃停车商家 v"+ banbenStr);
					break;

				default:
					 // No tag set in assignmentClicked reaches this branch; any other tag would
					 // fall back to convertView.
					 view = convertView;

					break;
				}


			return view;
		}

	}
	
	class ListItemView { // 自定义控件集合
		ImageButton tel_Btn;
		Button exit_Btn;
		TextView tishi_TextView;
		TextView title_textView;

	}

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
	 * Taps on positions 0, 4 and 6 (the phone, version and logout rows) do nothing here; their
	 * buttons are handled by onClicked.
	 */
	public void expressitemClick(int position){
		 switch(position){
		 case 1: tishimethod("开发中，敬请期待！");
			 break;
		 case 2:
			      // Opens a chat URI; if no app handles the scheme, startActivity throws
			      // ActivityNotFoundException and a toast is shown instead.
			      String url = "mqqwpa://im/chat?chat_type=wpa&uin=100000001";
				  try {
					  startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
				  } catch (ActivityNotFoundException e) {
					  tishimethod("未安装QQ");
				  }
			 break;
		 case 3: 
				// Points to this app's own store listing by package name; the new-task flag is
				// added, and a missing store app is caught the same way.
				Uri uri = Uri.parse("market://details?id=" + getPackageName());
				Intent goToMarket = new Intent(Intent.ACTION_VIEW, uri);
				goToMarket.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				try {
					startActivity(goToMarket);
				} catch (ActivityNotFoundException e) {
					tishimethod("未找到应用市场");
				}
			 break;
		 case 5:
			Intent intent = new Intent();
			intent.setClass(SetActivity.this, AboutAppActivity.class);
			startActivity(intent);
			 break;
		 default:break;
		 }
		
	}
	
	/**
	 * Handles the two in-row buttons by view id; any other id is ignored.
	 */
	public void onClicked(int viewId) {
		switch (viewId) {
		case R.id.set_tel_imageBtn:
				//没有拨打电话权限时打开拨号界面
				Intent data=new Intent(checkCallingOrSelfPermission(Manifest.permission.CALL_PHONE)
						== PackageManager.PERMISSION_GRANTED ? Intent.ACTION_CALL : Intent.ACTION_DIAL,
						Uri.parse("tel:4000000000")); 
				startActivity(data); 
			
			break;
		case R.id.set_item_four_exit_btn:
			// Logout asks for confirmation first; only the positive button clears the login state.
			AlertDialog.Builder suredialog =new AlertDialog.Builder(SetActivity.this, AlertDialog.THEME_TRADITIONAL);
			suredialog.setTitle("确定退出登录吗?");
			suredialog.setPositiveButton("确定",  new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog,
							int which) {
						SharedPreferences settings = getSharedPreferences("userDataPref", Context.MODE_PRIVATE);
						SharedPreferences.Editor editor = settings.edit();
						// Only "loginWay" is removed; other keys in userDataPref, such as the
						// merchant id and name, remain.
						editor.remove("loginWay");
						editor.commit();
						
						Intent intent =new Intent();
						intent.setClass(SetActivity.this, LoginActivity.class);
						startActivity(intent);
						SetActivity.this.finish();
					}
				});

			// The negative button adds nothing beyond the dialog's default dismissal.
			suredialog.setNegativeButton("取消",   new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog,int which) {
					}
				});
			suredialog.show();

			break;
		default:
			break;
		}
	} 
	/**
	 * Returns the installed package's versionName, or null when the lookup throws
	 * NameNotFoundException.
	 */
	public static String getVersionName(Context context){
	    PackageManager pm = context.getPackageManager();
	    String versionName = null;
	    try {
	    	//getPackageName()是当前的包名
			PackageInfo packageInfo = pm.getPackageInfo(context.getPackageName(), 0);
			versionName = packageInfo.versionName;
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
	    return versionName;
	}
	
    /**
     * Shows a long toast centred on the screen, the same way the lot list does.
     */
    public void tishimethod(String msgText){
   	 Toast toast = Toast.makeText(getApplicationContext(),
				msgText, Toast.LENGTH_LONG);
   	 toast.setGravity(Gravity.CENTER, 0, 0);
   	 toast.show();
    }

}
