/*
 * Asks the server to send a password-reset SMS code to an entered mobile number and, on success,
 * opens GetBackActivity with that number. The button click checks the trimmed number with
 * MyUtil.isCellphone and then starts the getData request on a new thread. The Handler turns the
 * reply or an exception into a toast and, on success, the next screen, all on the UI thread.
 */
package com.quavavel.android.phone;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.Window;
import android.widget.EditText;

import com.baidu.mobstat.StatService;
import com.quavavel.android.BaseActivity;
import com.quavavel.android.service.ConstManage;
import com.quavavel.android.util.MyUtil;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.net.URI;
import java.net.URLEncoder;
import java.util.Timer;

import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;

//忘记密码
public class ForgetActivity extends BaseActivity {
	/**
	 * Same preference file name that GetBackActivity writes to.
	 */
	private SharedPreferences userSetting;

	int sendMessageTime = 0;

	EditText phoneNumEditText;
	Timer timer;
	int delaySecond = 30;
	String checkKey = "";
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.get_check_key);

		initHead();
		leftTopButton.setVisibility(View.VISIBLE);
		leftTopButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) { finish(); }
		});
		headTextView.setText("找回密码");

		userSetting = getSharedPreferences("userSetting", 0);
		sendMessageTime = userSetting.getInt("sendMessageTime", 0);

		phoneNumEditText = (EditText) findViewById(R.id.phoneNumEditText);
		// Checking on focus loss only warns; the button click repeats the same check before any
		// request is sent.
		phoneNumEditText.setOnFocusChangeListener(new View.OnFocusChangeListener(){
			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				if (!hasFocus) {
					String phoneNum = phoneNumEditText.getText().toString().trim();
					if (!MyUtil.isCellphone(phoneNum))
						MyUtil.show(ForgetActivity.this, "请输入您的真实的11位手机号");
				}
			}
		});

		findViewById(R.id.buttonLinearLayout).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {

				String phoneNum = phoneNumEditText.getText().toString().trim();
				if (!MyUtil.isCellphone(phoneNum))
					MyUtil.show(ForgetActivity.this, "请输入您的真实的11位手机号");
				else
				{
					progressBar.setVisibility(View.VISIBLE);
					// The request runs off the UI thread; the progress bar stays visible until
					// handleMessage runs.
					new Thread(getData).start();
				}

			}
		});

		MyUtil.addEventHideKeyboard(this, R.id.mainLinearLayout);
	}
	
	/**
	 * Builds the query from the app key and the URL-encoded number, then reads the whole body into
	 * one trimmed string and posts it with what left at 0. Any exception, such as a bad URI or a
	 * network failure, posts what 1 instead. The client's connections are shut down in both cases.
	 */
	Runnable getData = new Runnable() {
		@Override
		public void run() {
			HttpClient httpClient = new DefaultHttpClient();
			HttpGet request = new HttpGet();
			try {
				String url = ConstManage.webServerIp + "/Phone/SendPwdCode?key=" + ConstManage.QuavaVelKey + "&mobile=" + URLEncoder.encode(phoneNumEditText.getText().toString().trim());
				request.setURI(new URI(url));
				HttpResponse response = httpClient.execute(request);
				StringBuffer sb = new StringBuffer();
				BufferedReader reader = new BufferedReader(new InputStreamReader( response.getEntity().getContent()));
				String line = reader.readLine();
				while (line != null) {
					sb.append(line);
					line = reader.readLine();
				}
				String result = sb.toString().trim();
				Message msg = new Message();
				msg.obj = result;
				handler.sendMessage(msg);
			} catch (Exception e) {
				handler.sendEmptyMessage(1);
			} finally {
				httpClient.getConnectionManager().shutdown();
			}
		}
	};
	/**
	 * Created on the UI thread while the activity is constructed, so its messages are handled
	 * there and may touch views.
	 */
	Handler handler = 	new Handler()
	{
		@Override
		public void handleMessage(Message msg) {
			progressBar.setVisibility(View.GONE);
			// what 0 carries the server's reply text; 1 means the request threw.
			switch(msg.what) {
			case 0:
				
				String json = msg.obj.toString();
				// Reply codes: 1 means sent, 2 means the number is not registered, 3 means the
				// number is shared by several accounts; any other text counts as failure.
				if("1".equals(json))
				{
					MyUtil.show(ForgetActivity.this, "已经成功发出短信验证码，请注意查收");
					Intent intent = new Intent(ForgetActivity.this, GetBackActivity.class);
					intent.putExtra("phoneNum", phoneNumEditText.getText().toString().trim());
					startActivity(intent);
					// Finishing here means going back from the code-entry screen skips this one.
					finish();
				}
				else if("2".equals(json))
				{
					MyUtil.show(ForgetActivity.this, "该手机号未被注册,无法发送短信验证码");
				}
				else if("3".equals(json))
				{
					MyUtil.show(ForgetActivity.this, "该手机号已经被多个账号使用,无法发送短信验证码，详细请联系客服 Tel:" + ConstManage.TelNumber);
				}
				else
				{
					MyUtil.show(ForgetActivity.this, "无法发送短信验证码");
				}
				
				break;
			case 1:
				MyUtil.show(ForgetActivity.this, "发送短信验证码发送失败");
				break;
			}
			super.handleMessage(msg);	
		}

	};
	
	@Override
	public void onResume() {
		super.onResume();
		// Paired with StatService.onPause in onPause for Baidu usage statistics.
		StatService.onResume(this);
	}
	
	@Override
	public void onPause() {
		super.onPause();
		StatService.onPause(this);
	}
}
