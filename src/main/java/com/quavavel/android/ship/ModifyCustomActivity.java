/*
 * Edits the custom name, remark and group of one ship entry, which the caller passes in through
 * the static modifyItem before starting this screen. onCreate fills the form from modifyItem and
 * from the ship's cached group, and a dialog lets the user pick a group name from the cache.
 * Submitting sends a cmd=124 request through RequestData with handler as the reply callback. On
 * reply code 0, handler takes modifyItem out of the cached group that holds it, updates it and
 * puts it into the chosen group, then closes the screen.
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
import com.quavavel.android.po.ShipGroup;
import com.quavavel.android.po.ShipGroupItem;
import com.quavavel.android.service.CacheManager;
import com.quavavel.android.service.ConstManage;
import com.quavavel.android.service.RequestData;
import com.quavavel.android.service.UserService;
import com.quavavel.android.util.MyUtil;

import java.net.URLEncoder;

/**
 * 修改定制
 */
public class ModifyCustomActivity extends BaseActivity {

	/**
	 * Must be set before launch, or onCreate cannot read it. The handler changes this same object
	 * and moves it between the cache's group lists, so the caller and the cache see the edits.
	 */
	public static ShipGroupItem modifyItem;

	String shipId = "";

	TextView groupNameTextView;

	EditText customShipNameEditText;

	EditText commentEditText;

	String[] customNameArray;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.add_custom);

		this.initHead();
		this.findViewById(R.id.buttonLinearLayout).setOnClickListener(
				new OnClickListener() {
					@Override
					public void onClick(View v) {
						String groupName = groupNameTextView.getText()
								.toString().trim();
						// The default group's display name is sent, and later cached, as an empty
						// group name.
						if (CacheManager.Defalt_Group_Name
								.equals(groupName))
							groupName = "";
						// Name, remark and group name are URL-encoded because they go straight into
						// the query string.
						String myshipname = URLEncoder
								.encode(customShipNameEditText.getText()
										.toString().trim());
						String remark = URLEncoder.encode(commentEditText
								.getText().toString().trim());

						// The result is read at indexes 0 to 2 and sent as "r,g,b", so it must
						// hold at least three entries.
						String[] colorRGB = CacheManager
								.getRGBByGroupName(groupName);

						String getCustumsUrl = ConstManage.shipServerIP
								+ "?cmd=124&scode=" + UserService.sCode
								+ "&shipid=" + shipId + "&group=" + URLEncoder.encode(groupName)
								+ "&groupcolor=" + colorRGB[0] + ","
								+ colorRGB[1] + "," + colorRGB[2]
								+ "&myshipname=" + myshipname + "&remark="
								+ remark + "&enc=1";
						RequestData.getInstence().addCustom(getCustumsUrl,
								handler);
						// The reply handler hides the bar again for every reply code.
						progressBar.setVisibility(View.VISIBLE);
					}
				});
		this.findViewById(R.id.addGroupImageView).setOnClickListener(
				new OnClickListener() {
					@Override
					public void onClick(View v) {
						ModifyCustomActivity.this
								.startActivity(new Intent(
										ModifyCustomActivity.this,
										AddGroupActivity.class));
					}
				});

		groupNameTextView = (TextView) this.findViewById(R.id.groupNameTextView);
		customShipNameEditText = (EditText) this
				.findViewById(R.id.customShipNameEditText);
		commentEditText = (EditText) this.findViewById(R.id.commentEditText);
		this.findViewById(R.id.groupNameLinearLayout).setOnClickListener(
				new OnClickListener() {
					@Override
					public void onClick(View v) {
						// Kept in a field so that the index passed to the item listener points
						// into the same array the dialog showed.
						customNameArray = CacheManager.getCustomNameArray();
						new AlertDialog.Builder(ModifyCustomActivity.this)
								.setTitle("选择定制分组")
								.setItems(customNameArray,
										new DialogInterface.OnClickListener() {
											public void onClick(
													DialogInterface dialog,
													int which) {
												groupNameTextView
														.setText(customNameArray[which]);
											}
										}).create().show();
					}
				});

		// shipId is empty until this line runs, and the submit click sends whatever it holds.
		shipId = modifyItem.shipId;

		TextView mmsiTextView = (TextView) this
				.findViewById(R.id.mmsiTextView);
		mmsiTextView.setText(shipId);
		TextView contantTextView = (TextView) this
				.findViewById(R.id.contantTextView);
		contantTextView.setText(modifyItem.contant);

		customShipNameEditText.setText(modifyItem.customShipName);
		commentEditText.setText(modifyItem.comment);
		// The group label keeps its layout text unless a cached group with a non-empty name holds
		// this ship.
		ShipGroup shipGroup = CacheManager.getShipGroupByShipId(shipId);
		if (shipGroup != null && (!"".equals(shipGroup.groupName)))
			groupNameTextView.setText(shipGroup.groupName);

		MyUtil.addEventHideKeyboard(this,
				R.id.mainLinearLayout);
	}

	@Override
	protected void onStart() {
		super.onStart();
	}

	@Override
	protected void initHead() {
		super.initHead();
		this.leftTopButton.setVisibility(View.VISIBLE);
		this.leftTopButton.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				ModifyCustomActivity.this.finish();
			}
		});

		this.rightTopButton.setVisibility(View.GONE);
		this.headTextView.setText("修改定制");
	}

	/**
	 * Its what value is 0 for success; any other value is treated as failure. Made without a
	 * Looper argument, so it is bound to the thread that constructs the activity.
	 */
	Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			progressBar.setVisibility(View.GONE);
			switch (msg.what) {
			case 0:
				MyUtil.show(
						ModifyCustomActivity.this, "修改定制成功");
				// Reads the fields again, as plain text, because the values built at submit were
				// URL-encoded.
				String groupName = groupNameTextView.getText().toString()
						.trim();
				if (CacheManager.Defalt_Group_Name
						.equals(groupName))
					groupName = "";
				String customShipName = customShipNameEditText
						.getText().toString().trim();
				String comment = commentEditText.getText().toString()
						.trim();

				// Only the first group whose list contains modifyItem loses it, because of the
				// break. contains and remove both match by equals.
				for (int i = 0; i < CacheManager.groupList.size(); i++) {
					ShipGroup sg = CacheManager.groupList.get(i);
					if (sg.shipDataList != null
							&& sg.shipDataList
									.contains(ModifyCustomActivity.modifyItem)) {
						sg.shipDataList
								.remove(ModifyCustomActivity.modifyItem);
						// The name and comment are updated only when some group held the item.
						// Otherwise the item added below keeps its old values.
						ModifyCustomActivity.modifyItem.comment = comment;
						ModifyCustomActivity.modifyItem.customShipName = customShipName;
						break;
					}
				}
				// If the target group is missing from the cache, the entry is rebuilt through
				// CacheManager.addCustom and not by appending modifyItem.
				ShipGroup sg = CacheManager.getShipGroup(groupName);
				if (sg != null) {
					sg.shipDataList
							.add(ModifyCustomActivity.modifyItem);
				} else {
					CacheManager.addCustom(shipId, groupName,
							customShipName, comment);
				}

				// The screen is closed only on success, so after a failure the user can edit the
				// form and submit again.
				ModifyCustomActivity.this.finish();
				break;
			default:
				MyUtil.show(
						ModifyCustomActivity.this, "添加定制失败");
				break;
			}
			super.handleMessage(msg);
		}
	};
}
