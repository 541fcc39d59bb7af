/*
 * Shows a charge-standard list built from three string arrays passed in the launching Intent's
 * extras. onCreate reads the arrays, then assignmentClicked turns each tag_array entry into a
 * ListItem, taking text from title_array and tishi_array at an offset that skips separators. The
 * adapter reads mList for count and content, picks one of three layouts from each row's tag, and
 * disables the separator rows held in listTag. assignmentClicked must run before setAdapter,
 * because getCount dereferences mList.
 */
package com.torravia.wotingcheshangjia;

import android.app.Activity;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

// 车主计费标准
public class ChargeDetailActivity extends Activity {
	ListView charge_detail_listView; // listview
	/**
	 * Holds the same ListItem objects that mList holds for tag "0" rows; isEnabled matches them by
	 * identity, since ListItem does not override equals.
	 */
	List<ListItem> listTag = new ArrayList<ListItem>(); // 分割线行，不可点击
	String[] title_array = null;
	String[] tishi_array = null;
	String[] tag_array = null;
	/**
	 * Built by assignmentClicked with one entry per tag_array element, in the same order; null
	 * until then.
	 */
	private ArrayList<ListItem> mList;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_charge_detail);

		// tag_array sets the row count, while title_array and tishi_array are read at shifted
		// indices in assignmentClicked.
		Bundle bundle = getIntent().getExtras();
		title_array = bundle.getStringArray("title_array");
		tishi_array = bundle.getStringArray("tishi_array");
		tag_array = bundle.getStringArray("tag_array");

		charge_detail_listView = (ListView) findViewById(R.id.charge_detail_list);

		// 头部back按钮 点击监听
		ImageButton backBtn = (ImageButton) findViewById(R.id.charge_detail_back_btn);
		backBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});

		assignmentClicked();
		MainListViewAdapter adapter = new MainListViewAdapter();
		charge_detail_listView.setAdapter(adapter);
	}

	// listview适配器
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
			// Separator rows return false, so they cannot be clicked or selected; every other row
			// is enabled.
			return !listTag.contains(getItem(position));
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// Tags here are always "0", "1" or "2" because assignmentClicked normalizes them, so
			// parseInt only sees those values; a fresh view is inflated on each call and
			// convertView is not consulted.
			String flag = mList.get(position).getTagStr();
			int tag = Integer.parseInt(flag);
			View view;
			if (tag == 0) {// 分割线
				view = LayoutInflater.from(ChargeDetailActivity.this).inflate(R.layout.segmentation_item, null);
				ListItemView listItemView = new ListItemView();
				view.setTag(listItemView);
			} else if (tag == 1) {
				view = LayoutInflater.from(ChargeDetailActivity.this).inflate(R.layout.charge_detai_list_item, null);
				ListItemView listItemView = new ListItemView();
				listItemView.title_textView = (TextView) view.findViewById(R.id.charge_detail_title_textview1);
				listItemView.tishi_textView = (TextView) view.findViewById(R.id.charge_detail_tishi_textview1);
				view.setTag(listItemView);

				String title = mList.get(position).getTitleStr();
				String tishi = mList.get(position).getTishiStr();
				listItemView.title_textView.setText(title);
				listItemView.tishi_textView.setText(tishi);

			} else {
				// Tag "2" rows, which cover any tag_array value other than "0" or "1", use the
				// second item layout with its own TextView ids.
				view = LayoutInflater.from(ChargeDetailActivity.this).inflate(R.layout.charge_detai_list_item_second,
						null);
				ListItemView listItemView = new ListItemView();
				listItemView.title_textView = (TextView) view.findViewById(R.id.charge_detail_title_textview2);
				listItemView.tishi_textView = (TextView) view.findViewById(R.id.charge_detail_tishi_textview2);
				view.setTag(listItemView);

				String title = mList.get(position).getTitleStr();
				String tishi = mList.get(position).getTishiStr();
				listItemView.title_textView.setText(title);
				listItemView.tishi_textView.setText(tishi);

			}

			return view;
		}

	}

	class ListItem {
		private String titleStr;
		private String tishiStr;
		private String tagStr;

		public void setTitleStr(String titleStr) {
			this.titleStr = titleStr;
		}

		public String getTitleStr() {
			return titleStr;
		}

		public void setTishiStr(String tishiStr) {
			this.tishiStr = tishiStr;
		}

		public String getTishiStr() {
			return tishiStr;
		}

		public void setTagStr(String tagStr) {
			this.tagStr = tagStr;
		}

		public String getTagStr() {
			return tagStr;
		}
	}

	/**
	 * Tag "0" becomes a text-free separator registered in listTag; other tags read the parallel
	 * arrays at index minus an offset that grows by one per band. Example: index 5 reads
	 * title_array[3], index 10 reads title_array[7], index 14 reads title_array[10].
	 */
	public void assignmentClicked() {
		mList = new ArrayList<ListItem>();
		for (int index = 0; index < tag_array.length; index++) {
			ListItem tempItem = new ListItem();
			if (tag_array[index].equals("0")) {
				tempItem.setTagStr("0");
				listTag.add(tempItem);
				mList.add(tempItem);
			} else if (tag_array[index].equals("1")) {
				tempItem.setTagStr("1");
				// Bands are index below 4 (offset 1), 5 to 7 (offset 2) and 9 to 12 (offset 3);
				// indices 4, 8 and 13 upward fall to the last branch with offset 4.
				if (index < 4) {
					tempItem.setTitleStr(title_array[index - 1]);
					tempItem.setTishiStr(tishi_array[index - 1]);
				} else if (index > 4 && index < 8) {
					tempItem.setTitleStr(title_array[index - 2]);
					tempItem.setTishiStr(tishi_array[index - 2]);
				} else if (index > 8 && index < 13) {
					tempItem.setTitleStr(title_array[index - 3]);
					tempItem.setTishiStr(tishi_array[index - 3]);
				} else {
					tempItem.setTitleStr(title_array[index - 4]);
					tempItem.setTishiStr(tishi_array[index - 4]);
				}
				mList.add(tempItem);
			} else {
				// Any tag other than "0" and "1" is stored as "2", so getView always gets a
				// parseable tag.
				tempItem.setTagStr("2");
				if (index < 4) {
					tempItem.setTitleStr(title_array[index - 1]);
					tempItem.setTishiStr(tishi_array[index - 1]);
				} else if (index > 4 && index < 8) {
					tempItem.setTitleStr(title_array[index - 2]);
					tempItem.setTishiStr(tishi_array[index - 2]);
				} else if (index > 8 && index < 13) {
					tempItem.setTitleStr(title_array[index - 3]);
					tempItem.setTishiStr(tishi_array[index - 3]);
				} else {
					tempItem.setTitleStr(title_array[index - 4]);
					tempItem.setTishiStr(tishi_array[index - 4]);
				}
				mList.add(tempItem);
			}
		}
	}

	class ListItemView {
		TextView title_textView;
		TextView tishi_textView;

	}
}
