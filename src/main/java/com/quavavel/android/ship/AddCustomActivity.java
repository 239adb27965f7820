/*
 * Lets the user give one ship a custom name, a group and a remark, and sends them to the ship
 * server. onStart reads the ship id from the launching intent and fills the id and name labels.
 * The submit click builds a cmd=124 request URL and passes it with the handler to RequestData. The
 * handler hides the progress bar and, on result 0, stores the same values in CacheManager and
 * closes the screen. The group row opens a picker filled from CacheManager, and the add-group icon
 * opens AddGroupActivity.
 */
package com.quavavel.android.ship;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.EditText;
import android.widget.TextView;

import com.quavavel.android.BaseActivity;
import com.quavavel.android.phone.R;
import com.quavavel.android.service.CacheManager;
import com.quavavel.android.service.ConstManage;
import com.quavavel.android.service.RequestData;
import com.quavavel.android.service.UserService;
import com.quavavel.android.util.MyUtil;

import java.net.URLEncoder;

public class AddCustomActivity extends BaseActivity{
	
	/**
	 * Set in onStart from the intent's "shipId" extra, and used both in the request URL and as the
	 * key when the result is cached.
	 */
	String shipId = "";
	
	/**
	 * Refilled each time the picker opens, so the dialog's `which` index always refers to the
	 * array the dialog was built from.
	 */
	String[] customNameArray;
	
	TextView groupNameTextView;
	
	EditText customShipNameEditText;
	
	EditText commentEditText;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.add_custom);
		initHead();
		
		
		// This listener reads views that are only assigned further down, which works because
		// clicks arrive after onCreate has returned.
		findViewById(R.id.buttonLinearLayout).setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				
				String groupName = groupNameTextView.getText().toString().trim();
				// The default group is sent as an empty group name, and it is cached the same way.
				if(CacheManager.Defalt_Group_Name.equals(groupName)) {
					groupName = "";
				}
				String customName = customShipNameEditText.getText().toString().trim();
				// Free text is URL-encoded so that characters such as & or = cannot split the
				// query string; the group name is encoded where the URL is built.
				customName = URLEncoder.encode(customName);
				String comment = commentEditText.getText().toString().trim();
				comment = URLEncoder.encode(comment);
				// The colour is looked up with the group name after the default name has been
				// emptied, and its first three entries are joined as "r,g,b".
				String[] rgb = CacheManager.getRGBByGroupName(groupName);
				
				String url = ConstManage.shipServerIP + "?cmd=124&scode=" + UserService.sCode + "&shipid=" + shipId + "&group=" + URLEncoder.encode(groupName)
				+ "&groupcolor=" + rgb[0] + "," + rgb[1] + "," + rgb[2] + "&myshipname=" + customName + "&remark=" + comment + "&enc=1";
				// The reply comes back through handler, and the progress bar stays visible until
				// handleMessage hides it.
				RequestData.getInstence().addCustom(url, handler);
				
				progressBar.setVisibility(View.VISIBLE);
				
			}
		});
		
		findViewById(R.id.addGroupImageView).setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(AddCustomActivity.this, AddGroupActivity.class);
				startActivity(intent);
			}
		});
		
		groupNameTextView = (TextView) findViewById(R.id.groupNameTextView);
		customShipNameEditText = (EditText) findViewById(R.id.customShipNameEditText);
		commentEditText = (EditText) findViewById(R.id.commentEditText);
		
		findViewById(R.id.groupNameLinearLayout).setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				customNameArray = CacheManager.getCustomNameArray();
				new AlertDialog.Builder(AddCustomActivity.this).setTitle("选择定制分组").setItems(customNameArray, new DialogInterface.OnClickListener() {
					
					@Override
					public void onClick(DialogInterface dialog, int which) {
						groupNameTextView.setText(customNameArray[which]);
					}
				}).create().show();
			}
		});
		
		MyUtil.addEventHideKeyboard(this, R.id.mainLinearLayout);
	}
	
	/**
	 * Hides the progress bar for every result. Code 0 caches the entry and closes the screen, code
	 * 11 shows a message that includes ConstManage.TelNumber, and any other code shows a failure
	 * message; in both of those cases the screen stays open.
	 */
	Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			progressBar.setVisibility(View.GONE);
			switch(msg.what) {
			case 0:
				MyUtil.show(AddCustomActivity.this, "添加定制成功");
				// The cache receives the raw trimmed text rather than the URL-encoded form that
				// was sent to the server.
				String groupName = groupNameTextView.getText().toString().trim();
				if(CacheManager.Defalt_Group_Name.equals(groupName)) {
					groupName = "";
				}
				String customName = customShipNameEditText.getText().toString().trim();
				String comment = commentEditText.getText().toString().trim();
				CacheManager.addCustom(shipId, groupName, customName, comment);
				finish();
				break;
			case 11:
				MyUtil.show(AddCustomActivity.this, "船舶定制数量已达上限，欲定制更多船舶请联系客服" + ConstManage.TelNumber);
				break;
			default:
				MyUtil.show(AddCustomActivity.this, "添加定制失败");
				break;
			}
			super.handleMessage(msg);
		}
	};
	
	@Override
	protected void onStart() {
		// onStart runs every time the screen becomes visible again, for example after
		// AddGroupActivity closes, so the ship id and the labels are reloaded from the intent each
		// time.
		Intent intent = getIntent();
		if(intent != null) {
			shipId = intent.getExtras().getString("shipId");
			
			TextView mmsiTextView = (TextView) this.findViewById(R.id.mmsiTextView);
			mmsiTextView.setText(shipId);
			
			TextView contantTextView = (TextView) this.findViewById(R.id.contantTextView);
			contantTextView.setText(CacheManager.getShipName(shipId));
		}
		super.onStart();
	}


	@Override
	protected void initHead() {
		super.initHead();
		leftTopButton.setVisibility(View.VISIBLE);
		leftTopButton.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		rightTopButton.setVisibility(View.GONE);
		headTextView.setText("添加定制");
	}
}
