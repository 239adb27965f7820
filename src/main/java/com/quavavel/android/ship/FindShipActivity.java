/*
 * Runs a ship search screen. Tapping search starts searchRunnable on a new thread; it fetches page
 * 1 over HTTP, decodes a Base64 binary reply into SearchItem records and posts them to handler,
 * which shows them through EfficientAdapter. When the list is scrolled to its end while hasMore is
 * set, searchMoreRunnable fetches the next page and handler appends it. An empty keyword shows the
 * search history kept in SharedPreferences, and tapping a row opens the map for that ship and
 * moves the item to the front of the history. Worker threads and the UI thread share the paging
 * fields, listData and the loading flag.
 */
package com.quavavel.android.ship;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Base64;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.AbsListView;
import android.widget.AbsListView.OnScrollListener;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.quavavel.android.BaseActivity;
import com.quavavel.android.map.Ship;
import com.quavavel.android.map.ShowOneShipMapActivity;
import com.quavavel.android.phone.LoginActivity;
import com.quavavel.android.phone.R;
import com.quavavel.android.po.SearchItem;
import com.quavavel.android.service.CacheManager;
import com.quavavel.android.service.ConstManage;
import com.quavavel.android.service.UserService;
import com.quavavel.android.util.AnalysisUtil;
import com.quavavel.android.util.MyUtil;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.net.URI;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;

/***
 * 
 * 获取船舶搜索内容
 * 
 */
public class FindShipActivity extends BaseActivity implements OnScrollListener{
	/**
	 * Both runnables read this field when they run, so the query uses the text present at that
	 * moment rather than at the moment search was tapped.
	 */
	EditText keyEditText;
	private ImageView deleteImageView;
	ListView listView;
	
	/**
	 * The list behind the current adapter; LineListener indexes into it by row position, and after
	 * resetSearch it is the very same object as hostoryListData.
	 */
	List<SearchItem> listData;
	public SharedPreferences userSetting;
	/**
	 * Most recent first, trimmed to SAVE_MAX_NUM entries, and persisted under the key
	 * hostoryListDataStr.
	 */
	List<SearchItem> hostoryListData;
	
	//分页
	boolean hasMore = false;
	/**
	 * Page number from the last reply; load-more asks for page+1.
	 */
	int page;
	int cur;
	int count;
	/**
	 * The handler compares this with page to decide hasMore; for example sum 3 and page 1 leave
	 * more pages to load.
	 */
	int sum;
	int SAVE_MAX_NUM = 10;
	/**
	 * Set by onScroll and cleared by every handler message, so only one load-more request is
	 * outstanding at a time.
	 */
	boolean loading = false;
	/**
	 * Item count before a load-more, used afterwards to scroll back to the first appended row.
	 */
	int selectPosition;
	
	/***
	 * 创建界面
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		// Window features must be requested before setContentView, which is why this comes first.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
		userSetting = this.getSharedPreferences("userSetting", Context.MODE_PRIVATE);
		
		setContentView(R.layout.findship);
		
		initHead();
		listView = (ListView)this.findViewById(R.id.listView);
		listView.setOnScrollListener(this);
		
		keyEditText = (EditText)findViewById(R.id.keyEditText);
		// All three callbacks call clearList, so any edit drops the old results and resets paging;
		// stale results never sit under a changed keyword.
		keyEditText.addTextChangedListener(new TextWatcher() {
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				FindShipActivity.this.clearList();
			}
			public void beforeTextChanged(CharSequence s, int start,
					int count, int after) {
				FindShipActivity.this.clearList();
			}
			public void afterTextChanged(Editable s) {
				FindShipActivity.this.clearList();
			}
		});
		findViewById(R.id.searchButton).setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				FindShipActivity.this.doSearch();
			}
		});
		
		deleteImageView = (ImageView)findViewById(R.id.deleteImageView);
		deleteImageView.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				FindShipActivity.this.resetSearch();
			}
		});
		
		MyUtil.addEventHideKeyboard(this, R.id.mainLinearLayout);
	}
	
	/***
	 * OnCreate方法之后调用
	 */
	@Override
	protected void onStart() {
		super.onStart();
		
		// History is reloaded only when the field is empty, so returning to the screen with a
		// typed keyword keeps the current list.
		String key = keyEditText.getText().toString().trim();
		if("".equals(key)){
			this.resetSearch();
		}
	}
	
	/***
	 * 初始头部title
	 */
	protected void initHead(){
		super.initHead();
		headTextView.setText("搜索船舶");
	}
	
	/***
	 * 清空列表
	 */
	private void clearList(){
		hasMore = false;
		progressBar.setVisibility(View.GONE);
		
		// A new list and adapter replace the old ones; zeroing sum and page keeps hasMore false
		// until a fresh search answers.
		listData = new ArrayList<SearchItem>();
		EfficientAdapter adapter = new EfficientAdapter(FindShipActivity.this, listData);
		listView.setAdapter(adapter);
		sum = 0;
		page = 0;
	
		// The delete icon is shown once the field holds text. It is hidden again only by
		// resetSearch.
		if(!"".equals(keyEditText.getText().toString().trim())){
			deleteImageView.setVisibility(View.VISIBLE);
		}
	}
	
	/***
	 * 
	 * 初始化搜索
	 */
	private void resetSearch(){
		hasMore = false;
		progressBar.setVisibility(View.GONE);
		keyEditText.setText("");
		deleteImageView.setVisibility(View.GONE);
		
		// An empty stored string means no history has been saved yet.
		String hostoryListDataStr = userSetting.getString("hostoryListDataStr", "");
		if("".equals(hostoryListDataStr)){
			hostoryListData = new ArrayList<SearchItem>();
		}else{
			hostoryListData = this.strToSearchItemList(hostoryListDataStr);
		}
		
		// Showing the history through listData lets history rows use the same click path as search
		// results.
		listData = hostoryListData;
		EfficientAdapter adapter = new EfficientAdapter(FindShipActivity.this, listData);
		listView.setAdapter(adapter);
	}
	
	
	/***
	 * 搜索记录字符串转换成list
	 * @param hostoryListDataStr
	 * @return
	 */
	private List<SearchItem> strToSearchItemList(String hostoryListDataStr){
		List<SearchItem> list = new ArrayList<SearchItem>();
		// Entries are split on SearchItem.PART_DOUHAO, and any entry for which stringToSearchItem
		// returns null is dropped.
		String[] hostoryArray = hostoryListDataStr.split(SearchItem.PART_DOUHAO);
		for(int i=0; i<hostoryArray.length; i++){
			SearchItem item = SearchItem.stringToSearchItem(hostoryArray[i]);
			if(item!=null){
				list.add(item);
			}
		}
		return list;
	}
	
	/***
	 * 搜索记录list转换成字符串
	 * @param list
	 * @return
	 */
	private String searchItemListToStr(List<SearchItem> list){
		// Null or empty gives "", which resetSearch reads back as no history.
		if(list==null || list.size()==0){
			return "";
		}
		StringBuffer b = new StringBuffer();
		// The separator goes only between items, so three items give item, separator, item,
		// separator, item.
		for(int i=0; i<list.size(); i++){
			if(i==0){
				b.append(list.get(i).toString());
			}else{
				b.append(SearchItem.PART_DOUHAO + list.get(i).toString());
			}
		}
		return b.toString();
	}
	
	/**
	 * 
	 * 搜索
	 */
	private void doSearch(){
		// Cleared so that scrolling cannot start a load-more while this search is running.
		hasMore = false;
		
		String key = keyEditText.getText().toString().trim();
		if("".equals(key)){
			MyUtil.show(this, "请输入船舶关键字");
			return;
		}
		
		// Every search reuses the same Runnable instance on a new thread; the progress bar is
		// shown here on the UI thread and hidden by handler.
		new Thread(searchRunnable).start();
		progressBar.setVisibility(View.VISIBLE);
	}
	
	/***
	 * 
	 * 进行搜索
	 */
	private Runnable searchRunnable = new Runnable(){
		public void run(){
			HttpClient httpClient = new DefaultHttpClient();
			try{
				HttpGet httpGet = new HttpGet();
				
				String key = URLEncoder.encode(keyEditText.getText().toString().trim());
				// The first search always asks for page 1. The keyword is URL-encoded with the
				// single-argument URLEncoder.encode, which uses the platform default encoding.
				String url = ConstManage.shipServerIP + "?scode=" + UserService.sCode + "&enc=" + 1 + "&cmd=129&tp=0&"+"page=1&kw="+key;
				
				httpGet.setURI(new URI(url));
				HttpResponse httpResponse = httpClient.execute(httpGet);
				
				StringBuffer builder = new StringBuffer();
				// readLine strips line breaks, so the joined text is the Base64 body without them.
				BufferedReader reader = new BufferedReader(new InputStreamReader(httpResponse.getEntity().getContent()));
				String str = reader.readLine();
				while(str!=null){
					builder.append(str);
					str = reader.readLine();
				}
				String dataStr = builder.toString();
				
				// Layout: int32 length, int16 status, four uint32 counters (sum, page, count,
				// cur), then records. Records run until pos reaches dataLength+6, so the length
				// counts the bytes after the 6-byte header. For example, dataLength 16 covers only
				// the counters: pos reaches 22 and no records are read.
				byte[] buffer = Base64.decode(dataStr, Base64.DEFAULT);
				int pos = 0;
				// length
				int dataLength = AnalysisUtil.readInt32LE(buffer, pos);
				pos += 4;
				
				// status: 5 to 10 require a new login
				int status = AnalysisUtil.readInt16LE(buffer, pos);
				pos += 2;
				
				// Statuses 5 to 10 send message 2, which shows the login dialog. Status 0
				// continues, and any other status sends message 1, the failure toast.
				if(status==5 || status==6 || status==7 || status==8 || status==9 || status==10){
					handler.sendEmptyMessage(2);
					return;
				}else if(status == 0){
				}else{
					handler.sendEmptyMessage(1);
					return;
				}
				
				int sumValue = AnalysisUtil.readUInt32LE(buffer, pos);
				pos += 4;
				int pageValue = AnalysisUtil.readUInt32LE(buffer, pos);
				pos += 4;
				int countValue = AnalysisUtil.readUInt32LE(buffer, pos);
				pos += 4;
				int curValue = AnalysisUtil.readUInt32LE(buffer, pos);
				pos += 4;
				
				List<SearchItem> list = new ArrayList<SearchItem>();
				// Each record is a 1-byte type, a uint16 text length and that many text bytes.
				// Type 6 then has a uint64 portId and a 1-byte portType; other types have a uint64
				// shipId. A type-1 record with 4 text bytes takes 1+2+4+8 = 15 bytes.
				while(pos < (dataLength+6)){
					SearchItem item = new SearchItem();
					// Java bytes are signed, so a type byte above 127 becomes negative here.
					int type = buffer[pos];
					pos ++;
					
					int stringLenght = AnalysisUtil.readUInt16LE(buffer,pos);
					pos += 2;
					
					byte[] buf = new byte[stringLenght];
					for(int n=0; n<stringLenght ; n++){
						buf[n] = buffer[pos+n];
					}
					pos += stringLenght;
					
					// Decoded with the platform default charset.
					String contant = new String(buf);
					
					item.type = type;
					item.setContant(contant);
					
					if(type==6){
						long portId = AnalysisUtil.readUInt64LE(buffer, pos);
						pos += 8;
						item.portId = portId+"";
						
						int portType = buffer[pos];
						pos ++;
						item.portType = portType;
					}else{
						long shipId = AnalysisUtil.readUInt64LE(buffer, pos);
						pos += 8;
						item.shipId = shipId+"";
					}
					list.add(item);
					
				}
				// A first page without records is sent too, so that the handler shows 暂无搜索结果.
				// These fields are written on the worker thread and read by the handler and by
				// onScroll on the UI thread, with nothing synchronizing them.
				sum = sumValue;
				page = pageValue;
				count = countValue;
				cur = curValue;
				
				// Message 0 carries the whole first page, including port records.
				Message msg = new Message();
				msg.what = 0;
				msg.obj = list;
				handler.sendMessage(msg);
				
			}catch(Exception e){
				Log.e("handler", e.toString());
				handler.sendEmptyMessage(1);
			}finally{
				// The finally block shuts down the client on every path, including the early
				// returns after a status check.
				httpClient.getConnectionManager().shutdown();
			}
			
		}
	};
	
	/***
	 * 
	 * 进行搜索更多
	 */
	private Runnable searchMoreRunnable = new Runnable(){
		public void run(){
			HttpClient httpClient = new DefaultHttpClient();
			try{
				HttpGet httpGet = new HttpGet();
				
				String key = URLEncoder.encode(keyEditText.getText().toString().trim());
				// Requests the page after the one stored from the previous reply.
				String url = ConstManage.shipServerIP + "?scode=" + UserService.sCode + "&enc=" + 1 + "&cmd=129&tp=0&"+"page="+(page+1)+"&kw="+key;
				
				httpGet.setURI(new URI(url));
				HttpResponse httpResponse = httpClient.execute(httpGet);
				
				StringBuffer builder = new StringBuffer();
				BufferedReader reader = new BufferedReader(new InputStreamReader(httpResponse.getEntity().getContent()));
				String str = reader.readLine();
				while(str!=null){
					builder.append(str);
					str = reader.readLine();
				}
				String dataStr = builder.toString();
				
				byte[] buffer = Base64.decode(dataStr, Base64.DEFAULT);
				int pos = 0;
				// length
				int dataLength = AnalysisUtil.readInt32LE(buffer, pos);
				pos += 4;
				
				// status
				int status = AnalysisUtil.readInt16LE(buffer, pos);
				pos += 2;
				
				// Unlike the first search, every nonzero status here, including 5 to 10, only
				// shows the failure toast and never the login dialog.
				if(status == 0){
				}else{
					handler.sendEmptyMessage(1);
					return;
				}
				
				int sumValue = AnalysisUtil.readUInt32LE(buffer, pos);
				pos += 4;
				int pageValue = AnalysisUtil.readUInt32LE(buffer, pos);
				pos += 4;
				int countValue = AnalysisUtil.readUInt32LE(buffer, pos);
				pos += 4;
				int curValue = AnalysisUtil.readUInt32LE(buffer, pos);
				pos += 4;
				
				List<SearchItem> list = new ArrayList<SearchItem>();
				while(pos < (dataLength+6)){
					SearchItem item = new SearchItem();
					int type = buffer[pos];
					pos ++;
					
					int stringLenght = AnalysisUtil.readUInt16LE(buffer,pos);
					pos += 2;
					
					byte[] buf = new byte[stringLenght];
					for(int n=0; n<stringLenght ; n++){
						buf[n] = buffer[pos+n];
					}
					pos += stringLenght;
					
					String contant = new String(buf);
					
					item.type = type;
					item.setContant(contant);
					
					if(type==6){
						long portId = AnalysisUtil.readUInt64LE(buffer, pos);
						pos += 8;
						item.portId = portId+"";
						
						int portType = buffer[pos];
						pos ++;
						item.portType = portType;
					}else{
						long shipId = AnalysisUtil.readUInt64LE(buffer, pos);
						pos += 8;
						item.shipId = shipId+"";
					}
					
					// Port records are still parsed so that pos advances past them, but they are
					// not appended on later pages.
					if(type!=6){
						list.add(item);	
					}
				}
				// A page without records is sent too, so that the handler ends the loading.
				sum = sumValue;
				page = pageValue;
				count = countValue;
				cur = curValue;
				
				Message msg = new Message();
				// Message 3 appends to the current list instead of replacing it.
				msg.what = 3;
				msg.obj = list;
				handler.sendMessage(msg);
				
			}catch(Exception e){
				handler.sendEmptyMessage(1);
				Log.e("handler", e.toString());
			}finally{
				httpClient.getConnectionManager().shutdown();
			}
			
		}
	};
	
	/***
	 * 处理消息
	 */
	Handler handler = new Handler(){
		public void handleMessage(Message msg){
			// Runs on the UI thread for every message, so progress is hidden and loading cleared
			// even after a failure, which lets onScroll try again.
			progressBar.setVisibility(View.GONE);
			loading = false;
			
			switch(msg.what){
			case 0:
				//隐藏软键盘
				keyEditText.clearFocus();
				InputMethodManager imm = (InputMethodManager) FindShipActivity.this.getSystemService(Context.INPUT_METHOD_SERVICE); 
				imm.hideSoftInputFromWindow(keyEditText.getWindowToken(), 0);
				
				listData = (List<SearchItem>)msg.obj;
				// Only ever set to true here; doSearch already cleared it.
				if(sum > page){
					hasMore = true;
				}
				
				if(listData.size()==0){
					MyUtil.show(FindShipActivity.this, "暂无搜索结果");
				}
				
				EfficientAdapter adapter = new EfficientAdapter(FindShipActivity.this, listData);
				listView.setAdapter(adapter);
				break;
			case 1:
				MyUtil.show(FindShipActivity.this, "搜索失败");
				break;
			case 2:
				FindShipActivity.this.showToLogin();
				break;
			case 3:
				List<SearchItem> myList = (List<SearchItem>)msg.obj;
				// Items are appended only when the list already holds rows, and a new adapter is
				// then built over the same listData object.
				if(listData.size()>0){
					for(int i=0; i<myList.size(); i++){
						listData.add(myList.get(i));	
					}
				}
				
				// The last page ends the paging.
				hasMore = sum > page;
				
				EfficientAdapter adapter2 = new EfficientAdapter(FindShipActivity.this, listData);
				listView.setAdapter(adapter2);
				
				//滚动到之前的位置
				if(listData.size()>selectPosition){
					listView.setSelection(selectPosition);
				}
				break;
			}
			
			super.handleMessage(msg);
		}
		
	};
	
	/***
	 * listView
	 *
	 */
	private class EfficientAdapter extends BaseAdapter {
		private LayoutInflater mInflater;
		private List<SearchItem> list;
		public EfficientAdapter(Context context,List<SearchItem> list) {
			// Cache the LayoutInflate to avoid asking for a new one each time.
			mInflater = LayoutInflater.from(context);
			this.list = list;
		}
		
		/**
		 * The number of items in the list.
		 * 
		 */
		public int getCount() {
			return list.size();
		}

		/**
		 * The search item at the given position.
		 * 
		 */
		public SearchItem getItem(int position) {
			return list.get(position);
		}

		/**
		 * Use the array index as a unique id.
		 * 
		 */
		public long getItemId(int position) {
			return position;
		}

		/**
		 * Make a view to hold each row.
		 * 
		 */
		public View getView(int position, View convertView, ViewGroup parent) {
			// a new row view is inflated each time
			convertView = mInflater.inflate(R.layout.list_item_find_ship, null);

			TextView t = (TextView)convertView.findViewById(R.id.shipNameTextView);
			SearchItem item = getItem(position);
			String value = item.getContant();
			// The text colour comes from the item type through Ship.getTypeColor.
			t.setTextColor(Ship.getTypeColor(item.type));
			t.setText(value);
			// The listener keeps the position and looks it up in listData, which is the list this
			// adapter was built with.
			convertView.setOnClickListener(new LineListener(position));
			convertView.setVisibility(View.VISIBLE);
			return convertView;
		}
	}
	
	static class ViewHolder {
		TextView shipNameTextView;
	}
	
	class LineListener implements OnClickListener{
		private int position;
		LineListener(int pos){
			position = pos;
		}
		
		public void onClick(View v) {
			//查看地图
			String shipId = listData.get(position).shipId;
			Intent intent = new Intent(FindShipActivity.this, ShowOneShipMapActivity.class);
			ShowOneShipMapActivity.shipId = shipId;
			startActivity(intent);
			
			//保存搜索记录
			SearchItem item = listData.get(position);
			// A ship already in the history is moved to the front instead of being added twice.
			// Items are matched by shipId.
			for(int i=0; i<hostoryListData.size(); i++){
				if(item.shipId.equals(hostoryListData.get(i).shipId)){
					hostoryListData.remove(i);
					break;
				}
			}
			
			hostoryListData.add(0, item);
			
			// The loop trims the history to SAVE_MAX_NUM entries by always removing the item at
			// that index. With 11 items, one is removed and 10 remain.
			for(int i=SAVE_MAX_NUM; i<hostoryListData.size(); i++){
				hostoryListData.remove(SAVE_MAX_NUM);
			}
			
			//保存
			String s = FindShipActivity.this.searchItemListToStr(hostoryListData);
			// commit writes the preferences synchronously on the UI thread.
			Editor e = userSetting.edit();
			e.putString("hostoryListDataStr", s);
			e.commit();
		}
		
	}
	
	/***
	 * 提示重新登录
	 */
	public void showToLogin(){
		// 界面已关闭时不再弹出对话框
		if (isFinishing()) {
			return;
		}
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle("提醒");
		builder.setMessage("会话超时，请重新登录");
		builder.setPositiveButton("确认", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				// On confirm, the login flag and the cached group and fleet lists are cleared
				// before the login screen opens; the dialog has no cancel button.
				UserService.isLogin = false;
				CacheManager.groupList = new ArrayList<>();
				CacheManager.fleetList = new ArrayList<>();
				FindShipActivity.this.startActivity(new Intent(FindShipActivity.this, LoginActivity.class));
			}
		});
		AlertDialog loginDialog = builder.create();
		loginDialog.show();
	}
	
	public void onScroll(AbsListView view, int firstVisibleItem,
			int visibleItemCount, int totalItemCount) {
		
		//当滚动到界面下方时加载更多（当前显示id【firstVisibleItem】 + 当前可视条目【visibleItemCount】 > 所有items数【totalItemCount】
		if (totalItemCount > 2) {
			if (hasMore
					&& (firstVisibleItem + visibleItemCount) > (totalItemCount - 1)
					&& loading == false) {
				//加载更多操作
				loading = true;
				new Thread(searchMoreRunnable).start();
				progressBar.setVisibility(View.VISIBLE);
				// Stored so handler can scroll to the first new row after the append.
				selectPosition = totalItemCount;
				MyUtil.showOnly(this, "正在努力加载...");
			}
		}
	}
	/**
	 * Left empty; only onScroll is needed to trigger paging.
	 */
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		
	}
}
