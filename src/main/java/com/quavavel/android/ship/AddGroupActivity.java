/*
 * Checks a new group name, builds a ShipGroup with the chosen preset colour, appends it to
 * CacheManager.groupList and closes the screen. Nothing is sent over the network here.
 */
package com.quavavel.android.ship;

import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.EditText;
import android.widget.RadioGroup;

import com.quavavel.android.BaseActivity;
import com.quavavel.android.phone.R;
import com.quavavel.android.po.ShipGroup;
import com.quavavel.android.service.CacheManager;
import com.quavavel.android.util.MyUtil;

public class AddGroupActivity extends BaseActivity{
	
	EditText groupNameEditText;
	RadioGroup colorRadioGroup;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.add_group);
		initHead();
		
		groupNameEditText = (EditText) findViewById(R.id.groupNameEditText);
		
		colorRadioGroup = (RadioGroup) findViewById(R.id.colorRadioGroup);
		
		findViewById(R.id.buttonLinearLayout).setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				String groupName = groupNameEditText.getText().toString().trim();
				// The checks run in order: empty, more than 20 characters after trimming, then a
				// name that already exists. The first check that fails shows its message and
				// leaves the screen open.
				if(groupName.length() < 1) {
					MyUtil.show(AddGroupActivity.this, "请输入分组名称");
				} else if(groupName.length() > 20) {
					MyUtil.show(AddGroupActivity.this, "分组名称超过20个字符");
				} else if(CacheManager.getShipGroup(groupName) != null) {
					MyUtil.show(AddGroupActivity.this, "该分组名称已经存在");
				} else {
					ShipGroup shipGroup = new ShipGroup();
					shipGroup.groupName = groupName;
					// Each radio button maps to one fixed colour, stored both as the packed
					// Color.rgb int and as separate r, g and b values; for example, radioGroup2
					// gives r=100, g=140, b=230. If no button is checked, no case matches and the
					// colour fields keep their initial values.
					int id = colorRadioGroup.getCheckedRadioButtonId();
					switch(id) {
					case R.id.radioGroup1:
						shipGroup.groupColor = Color.rgb(128, 0, 255);
						shipGroup.r = 128;
						shipGroup.g = 0;
						shipGroup.b = 255;
						break;
					case R.id.radioGroup2:
						shipGroup.groupColor = Color.rgb(100, 140, 230);
						shipGroup.r = 100;
						shipGroup.g = 140;
						shipGroup.b = 230;
						break;
					case R.id.radioGroup3:
						shipGroup.groupColor = Color.rgb(0, 0, 255);
						shipGroup.r = 0;
						shipGroup.g = 0;
						shipGroup.b = 255;
						break;
					case R.id.radioGroup4:
						shipGroup.groupColor = Color.rgb(255, 100, 55);
						shipGroup.r = 255;
						shipGroup.g = 100;
						shipGroup.b = 55;
						break;
					case R.id.radioGroup5:
						shipGroup.groupColor = Color.rgb(255, 100, 255);
						shipGroup.r = 255;
						shipGroup.g = 100;
						shipGroup.b = 255;
						break;
					}
					CacheManager.groupList.add(shipGroup);
					MyUtil.show(AddGroupActivity.this, "添加分组成功");	
					finish();
				}
			}
		});
		
		MyUtil.addEventHideKeyboard(this, R.id.mainLinearLayout);
	}

	@Override
	protected void initHead() {
		super.initHead();
		// The back button closes the screen without saving anything, and the right header button
		// is hidden.
		leftTopButton.setVisibility(View.VISIBLE);
		leftTopButton.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		rightTopButton.setVisibility(View.GONE);
		headTextView.setText("添加分组");
	}
}
