/*
 * Renames one ship group and changes its colour. The caller sets the static groupName first.
 * onCreate shows that name, looks up the cached group and checks the radio button whose colour
 * matches it exactly. Submitting checks that the name is 1 to 20 characters, builds shipGroup with
 * the chosen colour and sends a cmd=138 request with the old and new names. On reply code 0,
 * updateGroupHandler copies the new name and colour into the cached group object.
 */
package com.quavavel.android.ship;

import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.EditText;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.quavavel.android.BaseActivity;
import com.quavavel.android.phone.R;
import com.quavavel.android.po.ShipGroup;
import com.quavavel.android.service.CacheManager;
import com.quavavel.android.service.ConstManage;
import com.quavavel.android.service.RequestData;
import com.quavavel.android.service.UserService;
import com.quavavel.android.util.MyUtil;

import java.net.URLEncoder;

/**
 * 修改分组
 */
public class ModifyGroupActivity extends BaseActivity {

	/**
	 * This is the group's old name. Both the form and the oldgroup parameter read it, and this
	 * class never changes it.
	 */
	public static String  groupName;
	
	/**
	 * This is the cache's own instance. The success path changes it in place, so anything else
	 * holding it sees the new name and colour.
	 */
	private ShipGroup oldshipGroup;
	
	/**
	 * A new one is built on each valid submit. The reply handler reads it, so a reply is expected
	 * only after a submit.
	 */
	ShipGroup shipGroup;
	
	EditText groupNameEditText;

	RadioGroup colorRadioGroup;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.modify_group);
		
		 initHead();
		 
		 TextView oldGroupNameTextView= (TextView) this.findViewById(R.id.oldGroupNameTextView);
		 groupNameEditText= (EditText) this.findViewById(R.id.groupNameEditText);
		 colorRadioGroup= (RadioGroup) this.findViewById(R.id.colorRadioGroup);
		 groupNameEditText.setText(groupName);
		 oldGroupNameTextView.setText(groupName);
		 // The cached group is needed later: the submit click keeps its colour when no button is
		 // checked, and a successful reply writes into it.
		 oldshipGroup= CacheManager.getShipGroup(groupName);
		 if(oldshipGroup!=null){
			 int groupColor=oldshipGroup.groupColor;
			 // Compares packed ARGB ints, for example rgb(128, 0, 255) is 0xFF8000FF. A colour
			 // outside these five leaves no button checked, which leads submit into its default
			 // branch.
			 if(groupColor==Color.rgb(128, 0, 255)){
				 colorRadioGroup.check(R.id.radioGroup1);
			 }else if(groupColor==Color.rgb(100, 140, 230)){
				 colorRadioGroup.check(R.id.radioGroup2);
			 }else if(groupColor==Color.rgb(0, 0, 255)){
				 colorRadioGroup.check(R.id.radioGroup3);
			 }else if(groupColor==Color.rgb(255, 100, 55)){
				 colorRadioGroup.check(R.id.radioGroup4);
			 }else if(groupColor==Color.rgb(255, 100, 255)){
				 colorRadioGroup.check(R.id.radioGroup5);
			 }
		 }
		 MyUtil.addEventHideKeyboard(this, R.id.mainLinearLayout);
		this.findViewById(R.id.buttonLinearLayout).setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				String groupName = groupNameEditText.getText().toString()
						.trim();
				// The length is counted after trim, so input made only of spaces becomes "" and is
				// rejected here.
				if (groupName.length() < 1) {
					MyUtil.show(ModifyGroupActivity.this,
							"请输入分组名称");
					return;
				} else if (groupName.length() > 20) {
					MyUtil.show(ModifyGroupActivity.this,
							"分组名称超过20个字符");
					return;
				}
				shipGroup  = new ShipGroup();

				shipGroup.groupName = groupName;
				// If no radio button is checked, the cached group's colour is kept and sent.
				int id  = colorRadioGroup.getCheckedRadioButtonId();

				// Each case sets the packed colour and the r, g and b parts to match. The URL
				// sends the parts, and the cache stores both forms.
				switch (id) {
					case R.id.radioGroup1:
						shipGroup.groupColor=Color.rgb(128, 0, 255);
						shipGroup.r=128;shipGroup.g=0;shipGroup.b=255;
						break;
					case R.id.radioGroup2:
						shipGroup.groupColor=Color.rgb(100, 140, 230);
						shipGroup.r=100;shipGroup.g=140;shipGroup.b=230;
						break;
					case R.id.radioGroup3:
						shipGroup.groupColor=Color.rgb(0, 0, 255);
						shipGroup.r=0;shipGroup.g=0;shipGroup.b=255;
						break;
					case R.id.radioGroup4:
						shipGroup.groupColor=Color.rgb(255, 100, 55);
						shipGroup.r=255;shipGroup.g=100;shipGroup.b=55;
						break;
					case R.id.radioGroup5:
						shipGroup.groupColor=Color.rgb(255, 100, 255);
						shipGroup.r=255;shipGroup.g=100;shipGroup.b=255;
						break;
					// If there is no cached group either, the colour fields stay as the new
					// ShipGroup set them.
					default:
						if(oldshipGroup!=null){
							shipGroup.groupColor=oldshipGroup.groupColor;
							shipGroup.r=oldshipGroup.r;shipGroup.g=oldshipGroup.g;shipGroup.b=oldshipGroup.b;
						}
						break;
				}

				// Both names are URL-encoded for the query string. The colour is sent as decimal
				// "r,g,b", for example 100,140,230.
				String updateGroupUrl = ConstManage.shipServerIP
						+ "?cmd=138&scode=" + UserService.sCode + "&oldgroup="
						+ URLEncoder.encode(ModifyGroupActivity.groupName)
						+ "&newgroup=" + URLEncoder.encode(shipGroup.groupName)
						+ "&groupcolor=" + shipGroup.r + "," + shipGroup.g+ "," +shipGroup.b+ "&enc=1";
				RequestData.getInstence().updateGroup(
						updateGroupUrl, updateGroupHandler);
				progressBar.setVisibility(View.VISIBLE);
			}
		});
	}

	@Override
	protected void initHead() {
		super.initHead();
		this.leftTopButton.setVisibility(View.VISIBLE);
		this.leftTopButton.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				ModifyGroupActivity.this.finish();
			}
		});
		this.rightTopButton.setVisibility(View.GONE);
		this.headTextView.setText("添加分组");
	}

	Handler updateGroupHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			// Hidden before the switch, so the bar is cleared for both success and failure.
			progressBar.setVisibility(View.GONE);
			switch (msg.what) {
			case 0:
				// When the old name was not in the cache, nothing is updated locally, but the
				// success message and the close still run.
				if(oldshipGroup!=null){
					oldshipGroup.groupColor=shipGroup.groupColor;
					oldshipGroup.r=shipGroup.r;oldshipGroup.g=shipGroup.g;oldshipGroup.b=shipGroup.b;
					oldshipGroup.groupName=shipGroup.groupName;
				}
				MyUtil.show(ModifyGroupActivity.this,
						"修改分组成功");
				ModifyGroupActivity.this.finish();
				break;
			// Any nonzero code keeps the screen open with the form as entered, so the user can
			// submit again.
			default:
				MyUtil.show(ModifyGroupActivity.this,
						"修改分组失败");
				break;
			}
			super.handleMessage(msg);
		}

	};
}
