/*
 * Takes the mobile number passed from the code-request screen, plus a new password and the SMS
 * code, and asks the server to reset the password. onStart copies the number from the intent. The
 * button checks both entries' lengths before starting resetPasswordRunnable on a new thread. The
 * Handler reads the server's reply on the UI thread and, on success, saves the number as the
 * stored user and clears the saved password.
 */
package com.quavavel.android.phone;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.EditText;
import android.widget.TextView;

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

import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;

//忘记密码界面
public class GetBackActivity extends BaseActivity {

	TextView phoneNumEditText;
	TextView passwordEditText;
	TextView keyEditText;
	
	/**
	 * Stays "-1" when the intent carries no extras, and that value is then sent as the mobile
	 * number.
	 */
	private String phoneNum = "-1";
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.getback);

		initHead();
		leftTopButton.setVisibility(View.VISIBLE);
		leftTopButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) { finish(); }
		});
		headTextView.setText("找回密码");

		phoneNumEditText = (TextView) findViewById(R.id.phoneNumEditText);
		passwordEditText = (TextView) findViewById(R.id.passwordEditText);
		// Cast to EditText but held as TextView, since only getText is used.
		keyEditText = (EditText) findViewById(R.id.keyEditText);
		
		findViewById(R.id.buttonLinearLayout).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {

				String password = passwordEditText.getText().toString().trim();
				// Only the lower length bound is checked here; for example, a 5-character password
				// stops with the hint.
				if(password.length()<6)
				{
					MyUtil.show(GetBackActivity.this, "密码为6-12位数字或者字母");
					return;
				}
				
				String code = keyEditText.getText().toString().trim();
				// Any code of 6 or more characters passes and is sent as typed.
				if(code.length()<6)
				{
					MyUtil.show(GetBackActivity.this, "请输入6位手机验证码");
					return;
				}
				
				progressBar.setVisibility(View.VISIBLE);
				new Thread(resetPasswordRunnable).start();
			}
		});

		MyUtil.addEventHideKeyboard(this, R.id.mainLinearLayout);
	}

	/**
	 * Runs on every start after onCreate, so the views exist. A missing bundle throws a
	 * NullPointerException, which the empty catch swallows, leaving phoneNum unchanged.
	 */
	@Override
	protected void onStart() {
		super.onStart();
		try
		{
			Bundle bundle = getIntent().getExtras();
			phoneNum = bundle.getString("phoneNum");
			phoneNumEditText.setText(phoneNum);
		}catch (Exception e) {

		}
	}
	
	Runnable resetPasswordRunnable = new Runnable() {
		@Override
		public void run() {
			HttpClient httpClient = new DefaultHttpClient();
			HttpPost request = new HttpPost();
			try {
				// The mobile number and the URL-encoded code go in the query string; phoneNum is
				// appended without encoding.
				String url = ConstManage.webServerIp + "/Phone/ResetPwd?mobile=" + phoneNum 
						+ "&code=" + URLEncoder.encode(keyEditText.getText().toString().trim());
				request.setURI(new URI(url));
				// 密码放在请求体里，不出现在URL中
				List<NameValuePair> params = new ArrayList<NameValuePair>();
				params.add(new BasicNameValuePair("password", passwordEditText.getText().toString().trim()));
				request.setEntity(new UrlEncodedFormEntity(params, "UTF-8"));

				HttpResponse response = httpClient.execute(request);
				StringBuffer sb = new StringBuffer();
				BufferedReader reader = new BufferedReader(new InputStreamReader(
						response.getEntity().getContent()));
				String line = reader.readLine();
				while (line != null) {
					sb.append(line);
					line = reader.readLine();
				}
				// The whole reply is trimmed and sent with what 0; a failure sends 1 instead, and
				// connections are shut down either way.
				String result = sb.toString().trim();
				Message msg = new Message();
				msg.obj = result;
				handler.sendMessage(msg);
			} catch (Exception e) {

				handler.sendEmptyMessage(1);
				// only the exception type is logged, its message may carry the request URL with the password
				Log.e("e", e.getClass().getName());
			} finally {
				httpClient.getConnectionManager().shutdown();
			}
		}
	};
	/**
	 * Created on the UI thread during construction, so replies are handled there and may update
	 * views.
	 */
	Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			progressBar.setVisibility(View.GONE);
			switch (msg.what) {
			case 0:
				String str = msg.obj.toString();
				if ("1".equals(str)) // 修改密码成功
				{
					MyUtil.show(GetBackActivity.this, "修改密码成功");
					SharedPreferences.Editor editor = getSharedPreferences("userSetting", 0)
							.edit();
					// On success, the phone number becomes both the stored user id and the user
					// name, and the in-memory ConstManage.userId is updated as well. The saved
					// password is set to empty. commit() writes synchronously before finish().
					editor.putString("userId", phoneNum);
					ConstManage.userId = phoneNum;
					editor.putString("userName", phoneNum);
					editor.putString("password", "");
					editor.commit();
					finish();
				} else if ("2".equals(str)) // 验证码错误或失效
				{
					MyUtil.show(GetBackActivity.this, "验证码错误或失效");
				} else // 修改密码失败
				{
					MyUtil.show(GetBackActivity.this, "修改密码失败");
				}

				break;
			case 1:
				// An exception during the request shows the same message as a failure reported by
				// the server.
				MyUtil.show(GetBackActivity.this, "修改密码失败");

				break;
			}
			super.handleMessage(msg);
		}

	};
	
	@Override
	public void onResume() {
		super.onResume();
		StatService.onResume(this);
	}
	
	@Override
	public void onPause() {
		super.onPause();
		StatService.onPause(this);
	}

}
