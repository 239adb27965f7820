/*
 * Shows the user's fleet ships and custom-tracked ships, sorted into groups, in one mixed list.
 * From this list the user can open a ship on the map, edit or delete a custom ship, or modify or
 * delete a group. The data lives in CacheManager's static groupList and fleetList; onStart fills
 * them through RequestData.requestCustomerList, whose reply arrives in handler, and showListView
 * flattens them into listData for EfficientAdapter. Row taps go to LineListener and edit-icon taps
 * go to EditorListener, and both look up listData by the row position. Delete requests reply to
 * deleteCustomHandler or updateGroupHandler, which patch the cache and rebuild the list.
 */
package com.quavavel.android.ship;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.quavavel.android.BaseActivity;
import com.quavavel.android.map.Ship;
import com.quavavel.android.map.ShowOneShipMapActivity;
import com.quavavel.android.map.ShowShipMapActivity;
import com.quavavel.android.phone.LoginActivity;
import com.quavavel.android.phone.R;
import com.quavavel.android.po.ShipFleetItem;
import com.quavavel.android.po.ShipGroup;
import com.quavavel.android.po.ShipGroupItem;
import com.quavavel.android.service.CacheManager;
import com.quavavel.android.service.ConstManage;
import com.quavavel.android.service.RequestData;
import com.quavavel.android.service.UserService;
import com.quavavel.android.util.MyUtil;

import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;

public class MyCustomeShipActivity extends BaseActivity {

	ListView listView;
	/**
	 * Flat list of mixed rows: a String fleet header, ShipFleetItem rows, ShipGroup headers and
	 * ShipGroupItem rows. An index here is the row position the listeners use, and showListView
	 * replaces the whole list on each call.
	 */
	List<Object> listData;
	View noShipFrameLayout;
	private AlertDialog deleteCustomShipDialog;
	private AlertDialog deleteGroupDialog;
	/**
	 * Custom ship chosen in the edit menu; it is set before the confirm dialog and read again when
	 * the delete reply arrives.
	 */
	private ShipGroupItem deleteItem;
	/**
	 * Group chosen from a group header's menu; read both by the delete confirmation and later by
	 * updateGroupHandler.
	 */
	private ShipGroup selectGroup;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.myships);
		initHead();
		listView = (ListView)findViewById(R.id.listView);
		noShipFrameLayout= findViewById(R.id.noShipFrameLayout);
		// Hidden at start, so the empty view appears only once showListView or a failed request
		// finds nothing to show.
		noShipFrameLayout.setVisibility(View.GONE);
		
	}
	@Override
	protected void initHead() {
		super.initHead();
		// The left button always re-requests the list, ignoring the cache, and shows the progress
		// bar until handler hides it.
		leftTopButton.setVisibility(View.VISIBLE);
		leftTopButton.setBackgroundResource(R.drawable.btn_normal_bg);
		leftTopButton.setText("刷新");
		leftTopButton.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				RequestData.getInstence().requestCustomerList(handler);
				progressBar.setVisibility(View.VISIBLE);
			}
		});
		rightTopButton.setVisibility(View.VISIBLE);
		rightTopButton.setText("地图");
		rightTopButton.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// The size counts header rows as well as ships, so 98 ships in three sections make
				// 101 rows and trigger the slowness warning. The map opens only if the user
				// chooses to continue.
				if(listData!=null&&listData.size()>=1){
					if(listData.size()>100){
						AlertDialog.Builder builder=new AlertDialog.Builder(MyCustomeShipActivity.this);
						builder.setMessage("手机显示大量的船舶可能会较卡，建议用船讯网电脑版来访问！");
						builder.setPositiveButton("继续访问", new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int which) {
								
								Intent intent=new Intent(MyCustomeShipActivity.this, ShowShipMapActivity.class);
								// ShowShipMapActivity takes its title and ship ids from static
								// fields, so both are set before startActivity.
								ShowShipMapActivity.title="我的定制";
								ShowShipMapActivity.idList=CacheManager.getMyShipId();
								startActivity(intent);
							}
						});
						builder.setNegativeButton(R.string.alert_dialog_cancel, new DialogInterface.OnClickListener() {
							
							@Override
							public void onClick(DialogInterface dialog, int which) {
								
							}
						}).create().show();
					}else{
						
						Intent intent=new Intent(MyCustomeShipActivity.this, ShowShipMapActivity.class);
						ShowShipMapActivity.title="我的定制";
						ShowShipMapActivity.idList=CacheManager.getMyShipId();
						
						startActivity(intent);
					}
				}else{
					MyUtil.show(MyCustomeShipActivity.this, "定制列表为空");
				}
			}
		});
		
		headTextView.setText("我的定制");
	}
	/**
	 * Receives the customer-list reply: what 0 carries the group list in obj, 1 means failure and
	 * 2 means an expired session. The progress bar is hidden first for every outcome.
	 */
	Handler handler=new Handler(){
		@Override
		public void handleMessage(Message msg) {
			progressBar.setVisibility(View.GONE);
			switch(msg.what){
			case 0:
				@SuppressWarnings("unchecked")
				List<ShipGroup> groupList=(List<ShipGroup>)msg.obj;
				CacheManager.groupList=groupList;
				// The fleet list does not come in the message; it is copied from RequestData's
				// static field into the cache together with the groups.
				CacheManager.fleetList = RequestData.fleetList;
				showListView();
				break;
			case 1:
				MyUtil.show(MyCustomeShipActivity.this, "获取定制列表失败");
				noShipFrameLayout.setVisibility(View.VISIBLE);
				listView.setVisibility(View.GONE);
				break;
			case 2:
				showToLogin();
				
			}
			super.handleMessage(msg);
		}
	};
	@Override
	protected void onStart() {
		super.onStart();
		
		// Uses the cache only when groups and ship ids are both present; if either is empty, a
		// fresh request is sent. Because this runs in onStart, returning from an edit screen
		// redraws from the cache when it is populated.
		if(CacheManager.groupList==null||CacheManager.groupList.size()==0||CacheManager.getMyShipId().size()==0){
			RequestData.getInstence().requestCustomerList(handler);
			progressBar.setVisibility(View.VISIBLE);
		}else{
			showListView();
		}
	}
	@Override
	public void onResume(){
		super.onResume();
		
	}
	private void showListView(){
		
		// Each call builds a new list. With 3 fleet ships the fleet section gets one String header
		// ending in (3), then 3 rows; after that comes each group header followed by its ships.
		listData=new ArrayList<Object>();
		boolean hasShip=false;
		int i;
		//船队
		if(CacheManager.fleetList!=null&&CacheManager.fleetList.size()>0){
			listData.add("我的船队("+CacheManager.fleetList.size()+")");
			for (i = 0; i < CacheManager.fleetList.size(); i++) {
				hasShip=true;
				listData.add(CacheManager.fleetList.get(i));
			}
		}
		
		//我的定制 
		for (i = 0; i < CacheManager.groupList.size(); i++) {
			ShipGroup shipGroup=CacheManager.groupList.get(i);
			listData.add(CacheManager.groupList.get(i));
			List<ShipGroupItem> shipDataList=shipGroup.shipDataList;
			for (int j = 0; j < shipDataList.size(); j++) {
				listData.add(shipDataList.get(j));
				hasShip=true;
			}
			
		}
		// hasShip is set only by ship rows, so a cache holding two empty groups and no fleet still
		// shows the empty view.
		if(!hasShip){
			noShipFrameLayout.setVisibility(View.VISIBLE);
			listView.setVisibility(View.GONE);
		}else{
			EfficientAdapter adapter =new EfficientAdapter(this, listData);
			listView.setAdapter(adapter);
			listView.setVisibility(View.VISIBLE);
			noShipFrameLayout.setVisibility(View.GONE);
		}
		
	}
	/**
	 * Skips the dialog when the activity is finishing. On confirm, it clears the login flag and
	 * swaps in empty cached lists, so the next onStart finds groupList empty and requests again.
	 */
	public void showToLogin(){
		// 界面已关闭时不再弹出对话框
		if (isFinishing()) {
			return;
		}
		AlertDialog.Builder builder=new AlertDialog.Builder(this);
		builder.setTitle("提醒");
		builder.setMessage("会话超时，请重新登录");
		builder.setPositiveButton("确认", new DialogInterface.OnClickListener() {
			
			@Override
			public void onClick(DialogInterface dialog, int which) {
				UserService.isLogin=false;
				CacheManager.groupList=new ArrayList<ShipGroup>();
				CacheManager.fleetList=new ArrayList<ShipFleetItem>();
				startActivity(new Intent(MyCustomeShipActivity.this, LoginActivity.class));
			}
		});
		AlertDialog loginDialog=builder.create();
		loginDialog.show();
	}
	/**
	 * Draws each listData entry according to its runtime type. Rows are recycled through
	 * ViewHolder, so every branch must reset the background, text colour, text and both icon
	 * visibilities.
	 */
	private class EfficientAdapter extends BaseAdapter {
		private LayoutInflater mInflater;
		Context context;
		private List<Object> list;

		public EfficientAdapter(Context context,List<Object> list) {
			this.context = context;
			mInflater = LayoutInflater.from(context);
			this.list=list;
		}

		public int getCount() {
			return list.size();
		}

		public Object getItem(int position) {
			return list.get(position);
		}

		public long getItemId(int position) {
			return position;
		}
		
		public View getView(final int position, View convertView,
				ViewGroup parent) {
			ViewHolder holder;
			if (convertView == null) {
				convertView = mInflater.inflate(R.layout.list_item_customer, null);
				holder = new ViewHolder();
				holder.shipNameTextView = (TextView) convertView
						.findViewById(R.id.shipNameTextView);
				
				holder.editView = convertView.findViewById(R.id.editLinearLayout);
				holder.nextImageView=(ImageView)convertView.findViewById(R.id.nextImageView);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			final Object object=getItem(position);
			// String entries are the fleet section header; they share the group-header styling and
			// hide both icons.
			if(object instanceof String){
				convertView.setBackgroundResource(R.drawable.item_select_port_title_bg);
				holder.shipNameTextView.setTextColor(context.getResources().getColor(R.color.grou_name_color));
				holder.shipNameTextView.setText(object.toString());
				holder.editView.setVisibility(View.GONE);
				holder.nextImageView.setVisibility(View.GONE);
			}else if(object instanceof ShipFleetItem){
				ShipFleetItem item=(ShipFleetItem)object;
				
				convertView.setBackgroundResource(android.R.drawable.list_selector_background);
				holder.shipNameTextView.setTextColor(Ship.getTypeColor(item.DescType));
				holder.shipNameTextView.setText(item.DescName);
				holder.editView.setVisibility(View.GONE);
				holder.nextImageView.setVisibility(View.GONE);
			}else if(object instanceof ShipGroup){
				ShipGroup shipGroup=(ShipGroup)object;
				convertView.setBackgroundResource(R.drawable.item_select_port_title_bg);
				holder.shipNameTextView.setTextColor(context.getResources().getColor(R.color.grou_name_color));
				holder.shipNameTextView.setText(shipGroup.getShowName());
				holder.editView.setVisibility(View.GONE);
				holder.nextImageView.setVisibility(View.GONE);
			}else {
				ShipGroupItem item=(ShipGroupItem)object;
				
				convertView.setBackgroundResource(android.R.drawable.list_selector_background);
				holder.shipNameTextView.setTextColor(Ship.getTypeColor(item.type));
				holder.shipNameTextView.setText(item.getShipShowName());
				holder.editView.setVisibility(View.VISIBLE);
				holder.nextImageView.setVisibility(View.VISIBLE);
			}
			// Listeners are replaced on every bind because a recycled view now stands for a
			// different position.
			convertView.setOnClickListener(new LineListener(position));
			holder.editView.setOnClickListener(new EditorListener(position));
			return convertView;
		}
		
	}
	/**
	 * On success, removes the ship from the cache by deleteItem's id and rebuilds the list, so
	 * deleteItem must still be the item that was confirmed.
	 */
	Handler deleteCustomHandler=new Handler(){
		public void handleMessage(Message msg) {
			progressBar.setVisibility(View.GONE);
			switch (msg.what) {
			case 0:
				CacheManager.deleteCustom(deleteItem.shipId);
				showListView();
				break;
			case 1:
				MyUtil.show(MyCustomeShipActivity.this, "删除定制失败");
				break;

			default:
				break;
			}
			super.handleMessage(msg);
		};
	};
	private void deleteCustomShip(String title){
		
		// The dialog is built once and reused with only a new title. Its OK action reads
		// deleteItem at click time, so it deletes whichever item was chosen last.
		if(deleteCustomShipDialog==null){
			AlertDialog.Builder builder=new AlertDialog.Builder(this);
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
			deleteCustomShipDialog=builder.create();
		}
		deleteCustomShipDialog.setTitle(title);
		deleteCustomShipDialog.show();
	}
	private void deleteCustomShip(){
		
		RequestData.getInstence().deleteCustom(deleteItem.shipId, deleteCustomHandler);
		progressBar.setVisibility(View.VISIBLE);
	}
	Handler updateGroupHandler=new Handler(){
		public void handleMessage(Message msg) {
			progressBar.setVisibility(View.GONE);
			switch (msg.what) {
			case 0:
				MyUtil.show(MyCustomeShipActivity.this,"删除分组成功");
				if(CacheManager.groupList!=null){
					// The default group is the one with an empty groupName. The deleted group's
					// ships are appended to it in the cache, mirroring the move described by the
					// confirmation message.
					ShipGroup defalt=CacheManager.getShipGroup("");
					CacheManager.groupList.remove(selectGroup);
					if(defalt!=null&&defalt.shipDataList!=null){
						for (int i = 0; i < selectGroup.shipDataList.size(); i++) {
							defalt.shipDataList.add(selectGroup.shipDataList.get(i));
						}
					}
					
				}
				showListView();
				break;
			default:
				MyUtil.show(MyCustomeShipActivity.this,"删除分组失败");
				break;
			}
			super.handleMessage(msg);
		};
	};
	/**
	 * Like deleteCustomShip, the dialog is cached, and its OK action reads selectGroup when tapped
	 * rather than when built.
	 */
	private void deleteGroup(String title){
		if(deleteGroupDialog==null){
			AlertDialog.Builder builder=new AlertDialog.Builder(this);
			builder.setMessage("确认要将该分组下的船舶移到默认分组吗？");
			builder.setPositiveButton(R.string.alert_dialog_ok, new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					// Command 138 sends the old group name URL-encoded and an empty new name,
					// keeping the group's colour as r,g,b. The empty name is the one the default
					// group has in the cache.
					String url=ConstManage.shipServerIP
							+"?cmd=138"
							+"&scode="+UserService.sCode
							+"&oldgroup="+URLEncoder.encode(selectGroup.groupName)
							+"&newgroup="
							+"&groupcolor="+selectGroup.r+","+
							selectGroup.g+","+selectGroup.b
							+"&enc=1";
					RequestData.getInstence().updateGroup(url, updateGroupHandler);
				}
			});
			builder.setNegativeButton(R.string.alert_dialog_cancel, new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					
				}
			});
			deleteGroupDialog=builder.create();
		}
		deleteGroupDialog.setTitle(title);
		deleteGroupDialog.show();
	}
	static class ViewHolder {
		TextView shipNameTextView;
		View editView;
		ImageView nextImageView;
	}
	/**
	 * Group headers with a non-empty name open a modify-or-delete menu, so the default group
	 * cannot be edited. Ship rows open the single-ship map via the static shipId, and String
	 * headers do nothing.
	 */
	class LineListener implements OnClickListener{
		private int position;
		LineListener(int pos){
			position = pos;
		}
		@Override
		public void onClick(View v) {
			Object object=listData.get(position);
			
			if(object instanceof ShipGroup){
				ShipGroup shipGroup=(ShipGroup)object;
				String g=shipGroup.groupName;
				if(!g.equals("")){
					selectGroup=shipGroup;
					new AlertDialog.Builder(MyCustomeShipActivity.this).setTitle("编辑分组")
					.setItems(new String[]{"修改分组","删除该分组"},
							new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {
							switch (which) {
							case 0:
								// ModifyGroupActivity receives the group name through a static
								// field set before the start.
								Intent intent=new Intent(MyCustomeShipActivity.this, ModifyGroupActivity.class);
								ModifyGroupActivity.groupName=selectGroup.groupName;
								startActivity(intent);
								break;
							case 1:
								deleteGroup(selectGroup.groupName);
								break;
							case 2:
								Intent intent1=new Intent(MyCustomeShipActivity.this, AddGroupActivity.class);
								startActivity(intent1);
								break;
							default:
								break;
							}
						}
					}).create().show();//在按键响应事件中显示此对话框
				}
			}else if(object instanceof ShipGroupItem){
				ShipGroupItem item=(ShipGroupItem)object;
				String shipId=item.shipId;
				Intent intent =new Intent(MyCustomeShipActivity.this, ShowOneShipMapActivity.class);
				ShowOneShipMapActivity.shipId=shipId;
				startActivity(intent);
			}else if(object instanceof ShipFleetItem){
				ShipFleetItem item=(ShipFleetItem)object;
				String shipId=item.shipId;
				Intent intent =new Intent(MyCustomeShipActivity.this, ShowOneShipMapActivity.class);
				ShowOneShipMapActivity.shipId=shipId;
				startActivity(intent);
			}
		}
		
	}
	/**
	 * The edit icon is visible only on ShipGroupItem rows. The menu resolves the row from listData
	 * only when an option is tapped.
	 */
	class EditorListener implements OnClickListener{
		private int position;
		EditorListener(int pos){
			position = pos;
		}
		@Override
		public void onClick(View v) {
			new AlertDialog.Builder(MyCustomeShipActivity.this).setTitle("定制")
			.setItems(new String[]{"修改定制","删除定制","添加分组"},
					new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int which) {
					
					ShipGroupItem item=null;
					Object object=listData.get(position);
					if(!(object instanceof ShipGroup)){
						item=(ShipGroupItem)object;
					}
					switch (which) {
					case 0:
						// ModifyCustomActivity receives the item through its static modifyItem
						// field, which is set before startActivity.
						Intent intent=new Intent(MyCustomeShipActivity.this, ModifyCustomActivity.class);
						ModifyCustomActivity.modifyItem=item;
						startActivity(intent);
						break;
					case 1:
						// deleteItem is stored before the dialog opens because both the
						// confirmation and deleteCustomHandler read it later.
						deleteItem=item;
						deleteCustomShip(deleteItem.getShipShowName());
						break;
					case 2:
						Intent intent1=new Intent(MyCustomeShipActivity.this, AddGroupActivity.class);
						startActivity(intent1);
						break;
					default:
						break;
					}
				}
			}).create().show();//在按键响应事件中显示此对话框
		}
		
	}
	
	
}
