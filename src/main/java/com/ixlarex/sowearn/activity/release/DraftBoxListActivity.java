/*
 * Lists saved drafts by the names kept as one comma-joined string under "seve_time" in the
 * SeveTime preferences; each draft's content sits in the Draft preferences under its own name. A
 * tap opens ReleaseNewsActivity in draft mode for that name, and the list reloads when it returns.
 * A long press offers to delete the draft from both stores. onCreate, Refresh and the delete path
 * all rebuild the adapter and listeners through action, which captures the name array that the
 * handlers index by position.
 */
package com.ixlarex.sowearn.activity.release;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.ixlarex.sowearn.R;

public class DraftBoxListActivity extends AppCompatActivity{
	private static final String SEVETIME = "SeveTime";
	private static final String DRAFT = "Draft";
	
	/**
	 * Request code for opening a draft; onActivityResult refreshes only for this code.
	 */
	private final int FORBACK = 1;
	
	private ListView listView;
	private MyAdapter myAdapter;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_draft_box_list);
		finId();
		
		SharedPreferences timeHistory = getSharedPreferences(SEVETIME, MODE_PRIVATE);
		String name = timeHistory.getString("seve_time", null);
		if(name != null){
			// A stored value of 20 characters or fewer is shown as one row without splitting, so
			// "a,b" stays a single row; a longer value is split on commas.
			if(name.length() > 20){
				String[] time = name.split(",");
				action(time);
			}else{
				String[] time = new String[]{name};
				action(time);
			}
		}else{
			Toast.makeText(getApplicationContext(), "草稿箱没有东西", Toast.LENGTH_SHORT).show();
		}
	}

	private void finId() {
		listView = (ListView) findViewById(R.id.draft_box_list);
	}
	/**
	 * Replaces the adapter with one over time and re-binds both listeners so they close over this
	 * same array; called with no names it leaves an empty list.
	 */
	private void action(final String...time) {
		myAdapter = new MyAdapter(time);
		listView.setAdapter(myAdapter);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				Intent in = new Intent(DraftBoxListActivity.this, ReleaseNewsActivity.class);
				in.putExtra("name", time[position]);
				in.putExtra("draft", true);
				// The result code is ignored: any return from this request reloads the list, since
				// publishing there removes the draft's name from SeveTime.
				startActivityForResult(in, FORBACK);
			}
		});
		
		listView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
			public boolean onItemLongClick(AdapterView<?> parent,
					View conview, final int position, long id) {
				AlertDialog.Builder builder = new AlertDialog.Builder(DraftBoxListActivity.this);
				
				View view = LayoutInflater.from(DraftBoxListActivity.this).inflate(R.layout.dialog_confirm_cancel_fragment, null);
				builder.setView(view);
				
				TextView message = (TextView) view.findViewById(R.id.dialog_confirm_text);
				message.setText("是否删除?!");
				
				Button negative = (Button) view.findViewById(R.id.negative);
				negative.setText("取消");
				
				Button positive = (Button) view.findViewById(R.id.positive);
				positive.setText("删除");
				
				// show() both creates and displays the dialog; the instance is kept so the
				// layout's own buttons, which are not dialog buttons, can dismiss it.
				final AlertDialog dialog = builder.show();
				positive.setOnClickListener(new View.OnClickListener() {
					public void onClick(View v) {
						SharedPreferences sharePreference =  getSharedPreferences(DRAFT, MODE_PRIVATE);
						if(time[position] != null){
							SharedPreferences.Editor editor = sharePreference.edit();
							editor.remove(time[position]);
							editor.apply();
						}
						
						SharedPreferences timeHistory = getSharedPreferences(SEVETIME, MODE_PRIVATE);
						String name = timeHistory.getString("seve_time", null);
						if(name != null){
							String names = null;
							// Rejoins the in-memory names without the deleted one, keeping their
							// order; equal names are all dropped. E.g. [a,b,c] with b deleted
							// stores "a,c".
							for (int i = 0; i < time.length; i++) {
								if(!time[i].equals(time[position])){
									if(names == null){
										names = time[i];
									}else{
										names = names + "," + time[i];
									}
								}
							}
							if(names != null){
								SharedPreferences.Editor editor = timeHistory.edit();
								editor.putString("seve_time", names);
								editor.apply();
								Refresh();
								dialog.dismiss();
							}else{
								// No name remains, so the whole SeveTime store is cleared and the
								// now-empty screen closes.
								timeHistory.edit().clear().commit();
								dialog.dismiss();
								finish();
							}
						} 
						
					}
				});
				
				negative.setOnClickListener(new View.OnClickListener() {
					public void onClick(View v) {
						dialog.dismiss();
					}
				});
				
				return true;
			}
		});
	}
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if(requestCode == FORBACK){
			Refresh();
		}
	}
	/**
	 * Rereads SeveTime with the same rule as onCreate; when nothing is stored it still calls
	 * action with no names, so deleted rows disappear.
	 */
	private void Refresh() {
		SharedPreferences timeHistory = getSharedPreferences(SEVETIME, MODE_PRIVATE);
		String name = timeHistory.getString("seve_time", null);
		if(name != null){
			if(name.length() > 20){
				String[] time = name.split(",");
				action(time);
			}else{
				String[] time = new String[]{name};
				action(time);
			}
		}else{
			action();
			Toast.makeText(getApplicationContext(), "草稿箱没有东西", Toast.LENGTH_SHORT).show();
		}
	}
	
	class MyAdapter extends BaseAdapter{
		ViewHolder viewHolder;
		String[] time;
		private class ViewHolder{
			public TextView text;
		}
		public MyAdapter(String... time) {
			this.time = time;
		}
		public int getCount() {
			return time.length;
		}
		public Object getItem(int position) {
			return null;
		}
		public long getItemId(int position) {
			return 0;
		}
		/**
		 * Inflates a row only when no recycled view is given and caches its TextView in the tag,
		 * so reused rows skip findViewById.
		 */
		public View getView(int position, View convertView, ViewGroup parent) {
			if(convertView == null){
				viewHolder = new ViewHolder();
				convertView = View.inflate(DraftBoxListActivity.this, R.layout.text_draft_box_list, null);
				viewHolder.text = (TextView) convertView.findViewById(R.id.text_list);
				convertView.setTag(viewHolder);
			}else{
				viewHolder = (ViewHolder) convertView.getTag();
			}
			viewHolder.text.setText(time[position]);
			return convertView;
		}
	}
}
