/*
 * Shows the details of one cached ship, named by the shipId intent extra, and lets the user add or
 * remove it as a custom ship or open its track. onStart fills every field from
 * CacheManager.getShipById and wires the buttons. Removal goes through a confirm dialog and then
 * RequestData.deleteCustom, whose reply reaches handler, which updates the cache and the button
 * label. Adding a custom ship and viewing its track hand off to other activities with the ship id
 * as an extra.
 */
package com.quavavel.android.ship;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.Window;
import android.widget.TextView;

import com.quavavel.android.BaseActivity;
import com.quavavel.android.map.Ship;
import com.quavavel.android.map.ShowTrackActivity;
import com.quavavel.android.phone.R;
import com.quavavel.android.service.CacheManager;
import com.quavavel.android.service.RequestData;
import com.quavavel.android.util.MyUtil;

public class ShipInfoActivity extends BaseActivity {
	
	String shipId = "";
	TextView customTextView;
	private AlertDialog deleteCustomShipDialog;
	Ship ship;
	
	/**
	 * Reply to the delete request: what 0 removes the ship from the cached custom set and resets
	 * the label to the add text, and what 1 shows a failure toast. The progress bar shown by
	 * deleteCustomShip is hidden either way.
	 */
	Handler handler = new Handler(){
		@Override
		public void handleMessage(Message msg) {
			progressBar.setVisibility(View.GONE);
			switch (msg.what) {
			case 0:
				CacheManager.deleteCustom(shipId);
				customTextView.setText("添加定制");
				break;
			case 1:
				MyUtil.show(ShipInfoActivity.this, "删除定制失败");
				break;
			}
			super.handleMessage(msg);
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// This call must come before setContentView, which is why it sits between super.onCreate
		// and the layout call.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.ship_info);
		initHead();
		customTextView = (TextView) findViewById(R.id.customTextView);
	}

	@Override
	protected void onStart() {
		Intent intent = getIntent();
		if (intent != null) {
			Bundle bundle = intent.getExtras();
			shipId = bundle.getString("shipId");
			ship = CacheManager.getShipById(shipId);
			
			if (ship.isCustom) {
				customTextView.setText("删除定制");
			} else {
				customTextView.setText("添加定制");
			}
			headTextView.setText(CacheManager.getShipName(shipId));
			
			TextView dataProviderTextView = (TextView) findViewById(R.id.dataProviderTextView);
			TextView shipNameTextView = (TextView) findViewById(R.id.shipNameTextView);
			TextView mmsiTextView = (TextView) findViewById(R.id.mmsiTextView);
			TextView callsignTextView = (TextView) findViewById(R.id.callsignTextView);
			TextView imoTextView = (TextView) findViewById(R.id.imoTextView);
			TextView latTextView = (TextView) findViewById(R.id.latTextView);
			TextView lngTextView = (TextView) findViewById(R.id.lngTextView);
			TextView headingTextView = (TextView) findViewById(R.id.headingTextView);
			TextView courseTextView = (TextView) findViewById(R.id.courseTextView);
			TextView shipTypeTextView = (TextView) findViewById(R.id.shipTypeTextView);
			TextView navStatusTextView = (TextView) findViewById(R.id.navStatusTextView);
			TextView speedTextView = (TextView) findViewById(R.id.speedTextView);
			TextView lengthTextView = (TextView) findViewById(R.id.lengthTextView);
			TextView beamTextView = (TextView) findViewById(R.id.beamTextView);
			TextView draughtTextView = (TextView) findViewById(R.id.draughtTextView);
			TextView destTextView = (TextView) findViewById(R.id.destTextView);
			TextView etaTextView = (TextView) findViewById(R.id.etaTextView);
			TextView lastTimeTextView = (TextView) findViewById(R.id.lastTimeTextView);
			
			// Codes 0, 1 and 2 map to shore-based AIS, D+ satellite and satellite AIS; any other
			// value leaves the label as laid out.
			switch (ship.dataProvider) {
			case 0:
				dataProviderTextView.setText("来自岸基AIS");
				break;
			case 1:
				dataProviderTextView.setText("来自D+卫星");
				break;
			case 2:
				dataProviderTextView.setText("来自卫星AIS");
				break;
			}
			shipNameTextView.setText(ship.shipEnName);
			mmsiTextView.setText(ship.mmsi);
			callsignTextView.setText(ship.callsign);
			imoTextView.setText(ship.imo);
			latTextView.setText(Ship.latNe(ship.getLatLng().getLatitudeE6()));
			lngTextView.setText(Ship.lngNe(ship.getLatLng().getLongitudeE6()));
			// A heading of exactly 0 or one outside 0–360 reads as unknown: 90 shows as 90度, while
			// 0 and 511 show as 未知. Course follows the same rule.
			headingTextView.setText((ship.heading < 0 || ship.heading > 360 || ship.heading == 0)?"未知":(ship.heading) + "度");
			courseTextView.setText((ship.course < 0 || ship.course > 360 || ship.course == 0)?"未知":(ship.course)+ "度");
			shipTypeTextView.setText(Ship.getShipType(ship.shipType));
			navStatusTextView.setText(Ship.getNaviStatus((ship.navStatus)));
			// The speed is rounded to one decimal: 12.34 becomes 123.4, rounds to 123, and divided
			// by 10.0 gives 12.3节.
			speedTextView.setText(ship.speed == 0?"0.0节":(Math.round(ship.speed * 10)/10.0) + "节");
			// A length, beam or draught of zero is treated as not reported and leaves the field
			// blank.
			lengthTextView.setText(ship.length == 0?"":ship.length + "米");
			beamTextView.setText(ship.beam == 0?"":ship.beam + "米");
			draughtTextView.setText(ship.draught == 0?"":ship.draught + "米");
			
			destTextView.setText(ship.dest);
			etaTextView.setText(ship.eta);
			// lastTime is in seconds, so it is scaled to milliseconds for formatting.
			lastTimeTextView.setText(MyUtil.UTCTimeToString(ship.lastTime * 1000L));
		}
		findViewById(R.id.addCustomButtonLinearLayout).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (ship.isCustom) {//已经是定制，删除定制
					deleteCustomShipAlert(CacheManager.getShipName(shipId));
				} else {//添加定制
					Intent intent = new Intent(ShipInfoActivity.this, AddCustomActivity.class);
					intent.putExtra("shipId", shipId);
					startActivity(intent);
				}
			}
		});
		//动态轨迹
		findViewById(R.id.trackLinearLayout).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// serviceTime and lastTime are both in seconds. With serviceTime 100000 the cutoff
				// is 13600, and a ship last seen before that is refused with a message that its
				// position has not been updated within 24 hours.
				long btime = CacheManager.serviceTime - 24 * 3600;
				long lastTime = ship.lastTime;
				if (lastTime < btime) {
					MyUtil.show(ShipInfoActivity.this, "该船24小时内未更新船位");
					return;
				}

				Intent intent = new Intent(ShipInfoActivity.this, ShowTrackActivity.class);
				intent.putExtra("shipId", shipId);
				startActivity(intent);
			}
		});
		
		super.onStart();
	}

	private void deleteCustomShipAlert(String title) {
		// The dialog is built once and reused; only its title changes to the current ship's name.
		if (deleteCustomShipDialog == null) {
			AlertDialog.Builder builder = new AlertDialog.Builder(this);
			builder.setMessage("确认删除定制？");
			builder.setPositiveButton(R.string.alert_dialog_ok, new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					deleteCustomShip();
				}
			});
			builder.setNegativeButton(R.string.alert_dialog_cancel, new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
				}
			});
			deleteCustomShipDialog = builder.create();
		}
		deleteCustomShipDialog.setTitle(title);
		deleteCustomShipDialog.show();
	}
	
	private void deleteCustomShip() {
		// Sends the delete request; its outcome arrives later through handler, which hides the
		// progress bar.
		RequestData.getInstence().deleteCustom(shipId, handler);
		progressBar.setVisibility(View.VISIBLE);
	}
	
	@Override
	protected void initHead() {
		super.initHead();
		leftTopButton.setVisibility(View.VISIBLE);
		// The left header button only closes this screen.
		leftTopButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}
}
