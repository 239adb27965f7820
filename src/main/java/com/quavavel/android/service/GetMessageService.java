/*
 * Fetches a system message from the web server on a background thread, then shows it in a dialog
 * on the thread whose Handler was built with this object. getMessage must be called first: it
 * stores the context and starts the worker. The worker writes message and MsgNun before posting
 * what 0, and the handler reads them back. The dialog appears only when MsgNun differs from the
 * number saved in the "userSetting" preferences. Pressing the positive button saves that number.
 */
package com.quavavel.android.service;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Message;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.net.URI;

import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.json.JSONObject;

public class GetMessageService{
	private String message;
	private String MsgNun;
	private Context mContext;
	//系统消息
	private Handler mHandler=new Handler(){
		// Only what 0, which is posted after a successful parse, shows the dialog. The what 1 from
		// the error path falls to default and is dropped, so a failed fetch shows nothing.
		public void handleMessage(Message msg){
			switch (msg.what) {
			case 0:
				showAlertMessage();
				break;
			default:
				break;
			}
		}
	};
	private Runnable getMessageRunnable=new Runnable(){
		public void run() {  
			HttpClient httpclient = new DefaultHttpClient();
			try{
				HttpGet httpget = new HttpGet();  
				// The server address comes from ConstManage.webServerIp, and the type parameter
				// comes from ConstManage.PLATFORM.
				String strUrl=ConstManage.webServerIp+"/mobilehtml5/service.aspx?cmd=getMessage&platform=android&type="+ConstManage.PLATFORM;
				httpget.setURI(new URI(strUrl));
				HttpResponse response = httpclient.execute(httpget);
				StringBuffer sb=new StringBuffer();
				BufferedReader reader = new BufferedReader(
						new InputStreamReader(response.getEntity().getContent())
						);
				// Lines are appended without separators, so the body arrives as one string, which
				// JSON parsing accepts.
				String line = reader.readLine();
				while (line != null) {               // 读取数据
					sb.append(line);
					line = reader.readLine();
				}
				JSONObject jsonobj=new JSONObject(sb.toString());
				if(jsonobj!=null){
					// getString throws if "Msg" or "MsgNun" is absent; the catch then posts what
					// 1, and no dialog appears.
					message=jsonobj.getString("Msg").trim();
					MsgNun=jsonobj.getString("MsgNun");
					mHandler.sendEmptyMessage(0);
				}
			}catch(Exception ex){
				mHandler.sendEmptyMessage(1);
			}finally{
				// Runs on success and failure alike, so the client's connections are released
				// either way.
				httpclient.getConnectionManager().shutdown();
			}
		}
	};	
	private void showAlertMessage(){
		// message stays null until a fetch succeeds, and mContext is null until getMessage runs.
		if((message!=null)&&(mContext!=null)){
			SharedPreferences shared = mContext.getSharedPreferences("userSetting", 0);  
			String oldMessageNumber=shared.getString("MsgNun", ""); 
			// The first run stores nothing, so the default "" differs from any real number and the
			// dialog shows.
			if(!oldMessageNumber.equals(MsgNun))//新消息则进行提醒
			{
				// An empty message, after trimming, shows no dialog and does not save its number
				// either.
				if(!"".equals(message))
				{
					AlertDialog.Builder startInfoBuilder = new AlertDialog.Builder(mContext);
					startInfoBuilder.setTitle("系统消息");
					startInfoBuilder.setMessage(message);
					startInfoBuilder.setCancelable(false);
					// Only this button saves MsgNun; the other button just closes, so the same
					// message shows again on the next call.
					startInfoBuilder.setPositiveButton("不再提醒",new DialogInterface.OnClickListener(){
						public void onClick(DialogInterface dialog, int which) {
							//保存最新消息推送Id
							SharedPreferences shared = mContext.getSharedPreferences("userSetting", 0);  
							SharedPreferences.Editor sharedata = shared.edit();
							sharedata.putString("MsgNun",MsgNun);
							sharedata.commit();
						}
					});
					startInfoBuilder.setNegativeButton("确认", new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {
						}
					});
					AlertDialog startInfoDialog = startInfoBuilder.create();
					startInfoDialog.show();
				}
			}
		}	
	}
	/**
	 * Runs on the calling thread; the fetch itself runs on the new thread.
	 */
	public void getMessage(Context mcontext){//系统消息
		mContext=mcontext;
		new Thread(getMessageRunnable).start();
	}	
}
