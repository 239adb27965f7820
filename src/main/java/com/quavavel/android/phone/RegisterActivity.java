/*
 * Runs the registration screen. The get-code button checks the typed user name, mobile and
 * password, and then a background thread asks the server whether the name is free and, if it is,
 * has the server send an SMS code. The register button sends the name, mobile, code and password
 * to the server. Worker threads report only through integer codes posted to handler, which hides
 * the progress bar and shows the matching message on the UI thread. A one-second Timer feeds
 * timerHandler, which keeps the get-code button disabled with a countdown until delaySecond has
 * passed since sendMessageTime, a value also saved in the "userSetting" preferences.
 */
package com.quavavel.android.phone;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;

import com.baidu.mobstat.StatService;
import com.quavavel.android.BaseActivity;
import com.quavavel.android.service.ConstManage;
import com.quavavel.android.util.MyUtil;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.net.URI;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONObject;

/**
 * 注册界面
 * 
 */
public class RegisterActivity extends  BaseActivity{
	/**
	 * The worker threads read these fields again, not only check(), to build request URLs and the
	 * password body from their trimmed text.
	 */
	EditText userIdEditText,phoneNumEditText,passwordEditText,keyEditText;
	//获取验证码
	Button getCodeButton;
	
	/**
	 * 获取验证码的计时器
	 */
	Timer timer;
	private SharedPreferences userSetting;
	// 发送时间
	int sendMessageTime=0;
	// 过期秒数
	int delaySecond=120;
	// 发送的手机号（填写后）
	String mobile="";
	/**
	 * 获取验证码计时
	 */
	Handler timerHandler = new Handler() {
		// Runs on the UI thread for each tick that the Timer posts, and only what 0 is handled.
		public void handleMessage(Message msg) {
			switch (msg.what) {

			case 0:
			{	
				int now=MyUtil.getNowTime();
				// Time elapsed since the last code was sent. For example, sendMessageTime 1000 and
				// now 1030 give 30, so the button shows "90" and stays disabled. At now 1120 the
				// difference is 120, which is not below delaySecond, so the label resets and the
				// button is enabled again.
				int second=now-sendMessageTime;
				
			if(second<delaySecond){
				getCodeButton.setText((delaySecond-second)+"");
				getCodeButton.setEnabled(false);
			}else{
				getCodeButton.setText("获取验证码");
				getCodeButton.setEnabled(true);
			}
				
			}

				break;
			}
			super.handleMessage(msg);
		}
	};
	Runnable saveSettingDataRunnable = new Runnable() {
		public void run() {

			try {
				String path = ConstManage.webServerIp+"/Home/SendMsgCode";
				HttpClient httpClient = new DefaultHttpClient();
				HttpPost httppost = new HttpPost(path);
				List<NameValuePair> params = new ArrayList<NameValuePair>();
				params.add(new BasicNameValuePair("customer", ConstManage.userId));
				params.add(new BasicNameValuePair("mobile", mobile ));
				
				UrlEncodedFormEntity entity = new UrlEncodedFormEntity(params, "UTF-8");
				httppost.setEntity(entity);
				HttpResponse httpResponse;
				
					httpResponse = httpClient.execute(httppost);
				
				StringBuffer sb = new StringBuffer();
				BufferedReader rd = new BufferedReader(new InputStreamReader(httpResponse.getEntity()
						.getContent()));
				String line;
				while ((line = rd.readLine()) != null) {
					sb.append(line);
				}
				JSONObject jsonObject = new JSONObject(sb.toString());
				int returnDataInt = jsonObject.getInt("Status");
				String msg = jsonObject.getString("Message");
				
				if(returnDataInt==1){
					Message message = new Message();
					message.what = 0;
					saveSettingDataHandler.sendMessage(message);
				}else{
					Message message = new Message();
					message.what = 1;
					message.obj = msg;
					saveSettingDataHandler.sendMessage(message);
				}

			} catch (Exception e) {
				Message message = new Message();
				message.what = 1;
				message.obj = e.toString();
				saveSettingDataHandler.sendMessage(message);
			}

		}
	};
	Handler saveSettingDataHandler = new Handler() {
		public void handleMessage(Message msg) {
			progressBar.setVisibility(View.GONE);
			switch (msg.what) {
			case 0:
				// 最后发送成功手机串
				String lastMobileStr=msg.obj.toString();
				SharedPreferences.Editor e = userSetting.edit();

				e.putString("lastMobileStr", lastMobileStr);
				e.commit();
				break;
			}
			super.handleMessage(msg);
		}
	};
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.register);
		
		initHead();
		leftTopButton.setVisibility(View.VISIBLE);
		leftTopButton.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		headTextView.setText("注册");
		
		userSetting = getSharedPreferences("userSetting", Context.MODE_PRIVATE);
		// Restores the last send time so the countdown continues after the screen is reopened.
		// With the default 0 the elapsed value equals the current time itself, which leaves the
		// button enabled at once.
		sendMessageTime = userSetting.getInt("sendMessageTime", 0);
		timer = new Timer();
		// With delay 0 and period 1000 ms the first tick arrives at once, so the button state is
		// right as soon as the screen shows. The TimerTask runs on the Timer's own thread, which
		// is why it only posts to timerHandler and never touches the button.
		timer.schedule(new TimerTask() {
			public void run() {
				timerHandler.sendEmptyMessage(0);
			}
		}, 0, 1000);
		
		userIdEditText=(EditText)findViewById(R.id.userIdEditText);
		phoneNumEditText=(EditText)findViewById(R.id.phoneNumEditText);
		passwordEditText=(EditText)findViewById(R.id.passwordEditText);
		keyEditText=(EditText)findViewById(R.id.keyEditText);
		getCodeButton=(Button)findViewById(R.id.getCodeButton);
		getCodeButton.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				// Both buttons share check(), so a code is requested, and registration attempted,
				// only with a valid name, mobile and password.
				if(check())
					getCheckKey();
			}
		});
		findViewById(R.id.registerButtonLinearLayout).setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				if(check())
					register();	
			}
		});
		MyUtil.addEventHideKeyboard(this, R.id.mainLinearLayout);
	}
	/**
	 * 效验
	 * @return
	 */
	private boolean check(){
		// Runs the checks in the order name, mobile, password and stops at the first failure, so
		// only one message is shown. For example, a two-character name reports the name rule even
		// if the password is also too short. All lengths are measured after trim().
		boolean isNext=false;
		String userIdStr=userIdEditText.getText().toString().trim();
		if(userIdStr.length()<3||userIdStr.length()>20){
			MyUtil.show(RegisterActivity.this, "请输入3-20位字母和数字");
		}else{
			String mobileStr=phoneNumEditText.getText().toString().trim();
			// 可接受的手机号格式
			if(!MyUtil.isCellphone(mobileStr)){
				MyUtil.show(RegisterActivity.this, "请输入您的真实的11位手机号");
			}else{
				String passwordStr=passwordEditText.getText().toString().trim();
				if(passwordStr.length()<6||passwordStr.length()>12){
					MyUtil.show(RegisterActivity.this, "密码请输入6-12位数字或者字母");
				}else{
					isNext=true;
				}
				
			}
			
		}
		
		return isNext;
		
	}
	/**
	 * 获取验证码
	 */
	private void getCheckKey() {
		// The progress bar stays visible until handler receives the worker's result code. The
		// blocking requests run off the UI thread.
		progressBar.setVisibility(View.VISIBLE);
		new Thread(getData).start();
		
	}
	/**
	 * 注册
	 */
	private void register() {
		String keyCode=keyEditText.getText().toString().trim();
		// Only codes shorter than six characters are rejected here, and longer input is passed on
		// for the server to judge.
		if(keyCode.length()<6){
			MyUtil.show(RegisterActivity.this, "请输入6位手机验证码");
			return;
		}
			progressBar.setVisibility(View.VISIBLE);
			new Thread(registerRunnable).start();
		
	}
	
	/**
	 * 检查用户名是否可用，然后发送注册验证码
	 */
	Runnable getData = new Runnable() {
		// Makes two GETs on one client. The first asks whether the name is unused, and a trimmed
		// body of exactly "false" stops with code 5. Otherwise the second asks for a registration
		// code for the mobile: "1" maps to 0 (sent), "2" to 2 (mobile already registered), and any
		// other body or any exception to 1.
		public void run() {
			
			HttpClient client = new DefaultHttpClient();
			HttpGet get = new HttpGet();
			String userIdString=userIdEditText.getText().toString().trim();
			try {
				String url = ConstManage.webServerIp+"/Home/UnUsedName?name="+URLEncoder.encode(userIdString);

				get.setURI(new URI(url));   
				HttpResponse response = client.execute(get);   
				StringBuffer sb = new StringBuffer();     
		        BufferedReader rd = new BufferedReader(new InputStreamReader(response.getEntity().getContent()));     
		        String line = "";     
		        while ((line = rd.readLine()) != null) {     
					sb.append(line);   
		        }
		        // 返回结果
		         String result = sb.toString().trim();
		         if("false".equals(result)){
		        	 handler.sendEmptyMessage(5);
		        	 return;
		        }
				
		       url = ConstManage.webServerIp+"/Phone/SendRegCode?key="+ConstManage.QuavaVelKey+"&mobile="+phoneNumEditText.getText().toString().trim();  

				get.setURI(new URI(url));    
				response = client.execute(get);   
				
			    sb = new StringBuffer();     
			    rd = new BufferedReader(new InputStreamReader(response.getEntity().getContent()));     
		        line = "";     
		        while ((line = rd.readLine()) != null) {     
					sb.append(line);   
		        }
		        // 返回结果
		         result = sb.toString().trim();
		         if("2".equals(result)){
		        	 handler.sendEmptyMessage(2);
		        	}else if("1".equals(result)){
		        		handler.sendEmptyMessage(0);
		        	}else{
		        	 handler.sendEmptyMessage(1);
		        	}

			} catch (Exception e) {
				handler.sendEmptyMessage(1);
				Log.e("e", e.toString());
			} finally {
				// Runs on every path, including the early return after the name check, so the
				// client's connections are released.
				client.getConnectionManager().shutdown();
			}
		}
	};
	Handler handler = new Handler() {
		// Shared result sink for getData and registerRunnable, where codes 2 and 5 can come from
		// either flow. Every message first hides the progress bar.
		public void handleMessage(Message msg) {
			progressBar.setVisibility(View.GONE);
			switch (msg.what) {
			
			case 0:
				MyUtil.show(RegisterActivity.this, "已经成功发出验证码，请注意查收短信。");
				// A cancelled java.util.Timer cannot be scheduled again, so a new one is created.
				// Cancelling first keeps two timers from ticking at once.
				timer.cancel();
				timer = new Timer();
				sendMessageTime=MyUtil.getNowTime();
				// Saved with commit() so that onCreate can restore the countdown when the screen
				// is reopened.
				userSetting.edit().putInt("sendMessageTime", sendMessageTime).commit();
				timer.schedule(new TimerTask() {
					public void run() {
						timerHandler.sendEmptyMessage(0);
					}
				}, 0, 1000);
			
				break;
			case 1:
				MyUtil.show(RegisterActivity.this, "验证码发送失败，请尝试再次发送。");
				break;
			case 2:
				MyUtil.show(RegisterActivity.this, "该手机号已经注册过，如果忘记了密码，请使用找回密码功能");
				break;
			case 5:
				MyUtil.show(RegisterActivity.this, "该用户已经被注册，请换一个用户名");
				break;
			case 6:
				MyUtil.show(RegisterActivity.this, "已经注册成功");
				finish();
				break;
			case 7:
				MyUtil.show(RegisterActivity.this, "注册失败");
				break;
			case 8:
				MyUtil.show(RegisterActivity.this, "验证码填写错误或验证码已经失效");
				break;
			case 9:
				MyUtil.show(RegisterActivity.this, "网络异常，请查看网络情况");
				break;
			}
			super.handleMessage(msg);
		}
	};
	Runnable registerRunnable = new Runnable() {
		// Puts the URL-encoded name and mobile in the query, with source fixed at 2, and the
		// password in a UTF-8 form body. The trimmed reply maps "1" to 6, "2" to 8, "3" to 2, "4"
		// to 5 and anything else to 7, while any exception maps to 9.
		public void run() {
			
			HttpClient client = new DefaultHttpClient();
			HttpPost post = new HttpPost();
			try {
				String url = ConstManage.webServerIp+"/Phone/RegMobile?"
						+ "username="+URLEncoder.encode(userIdEditText.getText().toString().trim())
						+ "&mobile="+URLEncoder.encode(phoneNumEditText.getText().toString().trim())
						+ "&code="+keyEditText.getText().toString().trim()
						+ "&source="+2;  
				post.setURI(new URI(url));   
				// 密码放在请求体里，不出现在URL中
				List<NameValuePair> params = new ArrayList<NameValuePair>();
				params.add(new BasicNameValuePair("password", passwordEditText.getText().toString().trim()));
				post.setEntity(new UrlEncodedFormEntity(params, "UTF-8"));
				HttpResponse response = client.execute(post);   
				StringBuffer sb = new StringBuffer();     
		        BufferedReader rd = new BufferedReader(new InputStreamReader(response.getEntity().getContent()));     
		        String line = "";     
		        while ((line = rd.readLine()) != null) {     
					sb.append(line);   
		        }
		        // 返回结果
		         String result = sb.toString().trim();
		         if("1".equals(result)){
		        	 // 成功
		        	 handler.sendEmptyMessage(6);
		         }else if("2".equals(result)){
		        	 //错误的验证码
		        	 handler.sendEmptyMessage(8);
		         }else if("3".equals(result)){
		        	 // 手机号已经被注册
		        	 handler.sendEmptyMessage(2);
		         }else if("4".equals(result)){
		        	 // 用户名已经被使用
		        	 handler.sendEmptyMessage(5);
		         }else {
		        	 // 其他原因
		        	 handler.sendEmptyMessage(7);
		        }

			} catch (Exception e) {
				handler.sendEmptyMessage(9);
				Log.e("e", e.toString());
			} finally {
				client.getConnectionManager().shutdown();
			}
		}
	};
	public void onResume() {
		super.onResume();
		// Reports the screen's resume to StatService for usage statistics, paired with the call in
		// onPause.
		StatService.onResume(this);
	}

	public void onPause() {
		super.onPause();
		StatService.onPause(this);
	}

	@Override
	protected void onDestroy() {
		// Stops the tick thread so timerHandler gets no more posts once the screen is gone.
		timer.cancel();
		super.onDestroy();
	}
}
