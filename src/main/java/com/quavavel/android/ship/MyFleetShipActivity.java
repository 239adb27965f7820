/*
 * Shows the user's fleet as a list of ship names, each coloured by its ship type. onCreate asks
 * RequestData for the fleet list, and the reply comes back as a message to handler. The handler
 * stores the list in the shared CacheManager.fleetList and either binds it to a new adapter or
 * shows the empty-fleet frame. Item clicks and the map button read that same shared list, so they
 * act on whatever the last reply stored. The refresh button repeats the request through the same
 * handler.
 */
package com.quavavel.android.ship;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.quavavel.android.BaseActivity;
import com.quavavel.android.map.Ship;
import com.quavavel.android.map.ShowOneShipMapActivity;
import com.quavavel.android.map.ShowShipMapActivity;
import com.quavavel.android.phone.R;
import com.quavavel.android.po.ShipFleetItem;
import com.quavavel.android.service.CacheManager;
import com.quavavel.android.service.RequestData;
import com.quavavel.android.util.MyUtil;

import java.util.List;

/**
 * 	我的船队
 * */
public class MyFleetShipActivity extends BaseActivity {

	ListView listView;
	View noShipFrameLayout;
	
	/**
	 * Handles fleet-list replies: what 0 carries the list in obj, and what 1 means the request
	 * failed. Both paths hide the progress bar first. Because it dereferences noShipFrameLayout
	 * and listView, both fields must be assigned before any reply is dispatched.
	 */
	Handler handler = new Handler(){
		@Override
		public void handleMessage(Message msg) {
			progressBar.setVisibility(View.GONE);
			switch (msg.what) {
			case 0:
				// A null or empty result also overwrites the cached list, so the map button and
				// item clicks then see no fleet.
				CacheManager.fleetList = (List<ShipFleetItem>) msg.obj;
				if (CacheManager.fleetList == null || CacheManager.fleetList.size() == 0) {
					noShipFrameLayout.setVisibility(View.VISIBLE);
					listView.setVisibility(View.GONE);
				} else {
					// A fresh adapter is built for every successful reply rather than handing the
					// new list to the old one through setData.
					EfficientAdapter adapter = new EfficientAdapter(MyFleetShipActivity.this, CacheManager.fleetList);
					noShipFrameLayout.setVisibility(View.GONE);
					listView.setVisibility(View.VISIBLE);
					listView.setAdapter(adapter);
				}
				break;
			case 1:
				noShipFrameLayout.setVisibility(View.VISIBLE);
				listView.setVisibility(View.GONE);
				break;
			}
			super.handleMessage(msg);
		}
	};
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.myships);
		initHead();
		listView = (ListView) findViewById(R.id.listView);
		RequestData.getInstence().requestFleetList(handler);
		progressBar.setVisibility(View.VISIBLE);
		noShipFrameLayout = findViewById(R.id.noShipFrameLayout);
		noShipFrameLayout.setVisibility(View.GONE);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// The position is checked against the shared list, because a later reply may have
				// replaced it with a shorter or null one.
				if (CacheManager.fleetList != null && CacheManager.fleetList.size() > position) {
					ShipFleetItem item = CacheManager.fleetList.get(position);
					String shipId = item.shipId;
					
					Intent intent = new Intent(MyFleetShipActivity.this, ShowOneShipMapActivity.class);
					// The ship id reaches the single-ship map through a static field, not an
					// intent extra, so it must be set before startActivity.
					ShowOneShipMapActivity.shipId = shipId;
					startActivity(intent);
				}
			}
		});
	}
	
	@Override
	protected void initHead() {
		super.initHead();
		leftTopButton.setVisibility(View.VISIBLE);
		leftTopButton.setText("刷新");
		leftTopButton.setBackgroundResource(R.drawable.btn_normal_bg);
		leftTopButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				RequestData.getInstence().requestFleetList(handler);
				progressBar.setVisibility(View.VISIBLE);
			}
		});
		rightTopButton.setVisibility(View.VISIBLE);
		rightTopButton.setText("地图");
		headTextView.setText("我的船队");
		rightTopButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Opening the map with no ships is refused with a toast saying the fleet list is
				// empty.
				if (CacheManager.fleetList == null || CacheManager.fleetList.size() < 1) {
					MyUtil.show(MyFleetShipActivity.this, "船队列表为空");
					return;
				}
				Intent intent = new Intent(MyFleetShipActivity.this, ShowShipMapActivity.class);
				// As with the single-ship map, the id list and title are handed over through
				// static fields set before the activity starts.
				ShowShipMapActivity.idList = CacheManager.getFleetShipId();
				ShowShipMapActivity.title = "我的船队";
				startActivity(intent);
			}
		});
	}
	
	/**
	 * Adapter over the list it was given; getItemId returns the position itself, so the third row
	 * has id 2.
	 */
	private static class EfficientAdapter extends BaseAdapter {

		private LayoutInflater mInflater;
		private List<ShipFleetItem> data;
		private Context context;
		
		private int red;
		private int black;
		
		public EfficientAdapter(Context context, List<ShipFleetItem> data) {
			mInflater = LayoutInflater.from(context);
			this.data = data;
			this.context = context;
			red = context.getResources().getColor(R.color.red);
			black = context.getResources().getColor(R.color.black);
		}
		
		@Override
		public int getCount() {
			return data.size();
		}

		/**
		 * A null list is ignored and the previous list is kept.
		 */
		public void setData(List<ShipFleetItem> data) {
			if (data != null) {
				this.data = data;
			}
		}
		
		@Override
		public ShipFleetItem getItem(int position) {
			return data.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder;
			// A row is inflated only when no recycled view is offered; recycled rows reuse the
			// ViewHolder kept in their tag, which avoids a findViewById on every bind.
			if (convertView == null) {
				convertView = mInflater.inflate(R.layout.list_item_fleet, null);
				holder = new ViewHolder();
				holder.shipNameTextView = (TextView) convertView.findViewById(R.id.shipNameTextView);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			
			ShipFleetItem item = getItem(position);
			holder.shipNameTextView.setTextColor(Ship.getTypeColor(item.DescType));
			holder.shipNameTextView.setText(item.DescName);
			
			return convertView;
		}
		
		static class ViewHolder {
			TextView shipNameTextView;
		}
	}
	
}
