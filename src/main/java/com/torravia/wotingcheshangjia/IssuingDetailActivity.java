/*
 * Shows one issuing record as label and value rows, with separator rows between them. onCreate
 * reads the title, value and tag arrays from the intent extras. assignmentClicked turns them into
 * mList rows and collects the separators in listTag. The adapter then picks a layout for each row
 * by its tag and disables the separators. assignmentClicked must run before the adapter is set,
 * because getCount reads mList.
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

public class IssuingDetailActivity extends Activity {
	
	ListView issuing_detail_listView;
	private ArrayList<ListItem> mList;
	List<ListItem> listTag = new ArrayList<ListItem>(); // separator rows, which are disabled
	String[] title_array = null;
	String[] tishi_array = null;
	String[] tag_array = null;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_issuing_detail);
		// The extras must hold all three arrays. tag_array sets the row count, so title_array and
		// tishi_array need one entry for each non-separator tag.
		Bundle b = getIntent().getExtras();
		title_array =  b.getStringArray("title_array");
		tishi_array = b.getStringArray("tishi_array");
		tag_array = b.getStringArray("tag_array");
		issuing_detail_listView = (ListView)findViewById(R.id.issuing_detail_list);
		ImageButton backBtn = (ImageButton)findViewById(R.id.issuing_detail_back_btn);
		backBtn.setOnClickListener(new View.OnClickListener(){
	        @Override
	        public void onClick(View v){
	        	IssuingDetailActivity.this.finish();
	        }
		});
		assignmentClicked();
		MainListViewAdapter adapter = new MainListViewAdapter();
		issuing_detail_listView.setAdapter(adapter);
	}
	/**
	 * With tags 1,0,2,…: index 0 takes title and value 0, index 1 becomes a separator, index 2
	 * takes entry 1, and index 9 takes entry 8.
	 */
	public void assignmentClicked(){
		mList = new ArrayList<ListItem>();
		for(int i = 0;i<tag_array.length;i++){
			ListItem item = new ListItem();  
			// tag "0" is a separator row that consumes no title/value slot
			if(tag_array[i].equals("0")){
				item.setTagStr("0");
				listTag.add(item);
				mList.add(item);
			}else if(tag_array[i].equals("1")) {
				item.setTagStr("1");
				// The offset depends on position, not on how many separators came before, so it
				// lines up only when a single separator sits at index 1, as in the tags
				// IssuingActivity sends.
				if(i<2){
					item.setTitleStr(title_array[i]);
					item.setTishiStr(tishi_array[i]);
				}else{
					item.setTitleStr(title_array[i - 1]);
					item.setTishiStr(tishi_array[i - 1]);					
				}				
				mList.add(item);
			}else{
				// Any tag other than "0" or "1" is stored as "2" and gets the second row layout.
				item.setTagStr("2");
				if(i<2){
					item.setTitleStr(title_array[i]);
					item.setTishiStr(tishi_array[i]);
				}else{
					item.setTitleStr(title_array[i - 1]);
					item.setTishiStr(tishi_array[i - 1]);					
				}
				mList.add(item);

			}
					
		}
		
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
		public boolean isEnabled(int position) {
			// Separators are disabled because listTag holds the same ListItem objects. ListItem
			// does not override equals, so contains matches by identity.
			return !listTag.contains(getItem(position));
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// Tag 0 inflates a separator layout with no text, tag 1 the first label/value layout,
			// and any other tag a second label/value layout.
			int i = Integer.parseInt(mList.get(position).getTagStr());
			if(i==0){
				LayoutInflater mInflater = LayoutInflater.from(IssuingDetailActivity.this);
	            convertView = mInflater.inflate(R.layout.segmentation_item, null);
	            ListItemView listItemView = new ListItemView();
	            convertView.setTag(listItemView);
			}else if(i==1){
				LayoutInflater mInflater = LayoutInflater.from(IssuingDetailActivity.this);
				convertView = mInflater.inflate(R.layout.issuing_detail_list_item, null);
				ListItemView listItemView = new ListItemView();
				listItemView.title_textView = (TextView) convertView.findViewById(R.id.issuing_detail_title_textview1);
				listItemView.tishi_textView = (TextView) convertView.findViewById(R.id.issuing_detail_tishi_textview1);
				convertView.setTag(listItemView);
				String title =mList.get(position).getTitleStr();
				String tishi =mList.get(position).getTishiStr();
				listItemView.title_textView.setText(title);
				listItemView.tishi_textView.setText(tishi);
			}else{
				   LayoutInflater mInflater = LayoutInflater.from(IssuingDetailActivity.this);
		           convertView = mInflater.inflate(R.layout.charge_detai_list_item_second, null);
		           ListItemView listItemView = new ListItemView();
		           listItemView.title_textView = (TextView) convertView.findViewById(R.id.charge_detail_title_textview2);
		           listItemView.tishi_textView = (TextView) convertView.findViewById(R.id.charge_detail_tishi_textview2);
		           convertView.setTag(listItemView);
		           String title =mList.get(position).getTitleStr();
		   		   String tishi =mList.get(position).getTishiStr();
		           listItemView.title_textView.setText(title);
		           listItemView.tishi_textView.setText(tishi);
			}
				return convertView;
		}
	}
	class ListItemView {
			TextView title_textView;
			TextView tishi_textView;
	}

	/**
	 * One detail row: a label, a value and the tag that chooses its layout.
	 */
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
}
