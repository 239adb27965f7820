/*
 * Shows a login screen, prefills the saved user name and password from the "userSetting"
 * preferences, and on a tap hands the trimmed inputs to UserService.login together with
 * loginHandler. The service reports the outcome as a message code. The handler hides the progress
 * bar and shows a toast for the result. On code 0 it saves the credentials and session values,
 * opens Main and finishes. The static flag UserService.isLogin is cleared in onCreate and lets
 * only the first success through.
 */
package com.quavavel.android.phone;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Html;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.baidu.mobstat.StatService;
import com.quavavel.android.Main;
import com.quavavel.android.service.ConstManage;
import com.quavavel.android.service.UserService;
import com.quavavel.android.util.MyUtil;

public class LoginActivity extends Activity{

	protected Button leftTopButton;
	protected Button rightTopButton;
	protected TextView headTextView;
	protected ProgressBar progressBar;
	private SharedPreferences userSetting;
	EditText userNameEditText;
	EditText passwordEditText;
	private CheckBox saveCheckBox;
	private View loginButtonLinearLayout;
	/**
	 * Receives the login outcome from UserService.login; msg.what selects the case, so 2 shows a
	 * network hint, 6 shows a message that includes ConstManage.TelNumber, and unknown codes fall
	 * to the default failure toast.
	 */
	Handler loginHandler = new Handler()
	{
		public void handleMessage(Message msg)
		{
			// Hidden first so the spinner stops whatever the outcome.
			progressBar.setVisibility(View.GONE);
			switch(msg.what)
			{
			case 0:
				// The first success message sets the flag; later ones reach the return below and
				// skip super.handleMessage.
				if(!UserService.isLogin){
					UserService.isLogin = true;
					Toast.makeText(LoginActivity.this, "登录成功", Toast.LENGTH_SHORT).show();
					// Writes to the same "userSetting" file that onCreate and onResume read, so
					// the next launch prefills from it.
					SharedPreferences.Editor editor = getSharedPreferences("userSetting",Activity.MODE_PRIVATE).edit();
					editor.putString("userName", UserService.getInstance().userName);
					// The password is stored only when the checkbox is ticked, and removed when it
					// is not; the user name, client code and sid are always stored.
					if(saveCheckBox.isChecked()){
						editor.putString("password", UserService.getInstance().password);
					}else{
						editor.remove("password");
					}
					editor.putInt("clientCode", UserService.getInstance().clientCode);
					editor.putString("sid", UserService.getInstance().sid);
					// commit writes synchronously before Main is started.
					editor.commit();
					startActivity(new Intent(LoginActivity.this,Main.class));
					// Finishing removes the login screen from the back stack after Main opens.
					finish();
					break;
				}
				// already logged in: ignore the message
				return;
			case 1:Toast.makeText(LoginActivity.this, "登录失败", Toast.LENGTH_SHORT).show();
				break;
			case 2:Toast.makeText(LoginActivity.this, "请查看网络状况", Toast.LENGTH_SHORT).show();
				break;
			case 5:Toast.makeText(LoginActivity.this, "手机登录人数超过最大限制", Toast.LENGTH_SHORT).show();
				break;
			case 6:Toast.makeText(LoginActivity.this, "手机未开通卫星AIS数据权限，无法访问到卫星AIS数据，请联系客服TEl："+ConstManage.TelNumber, Toast.LENGTH_SHORT).show();
				break;
			default:Toast.makeText(LoginActivity.this, "登录失败", Toast.LENGTH_SHORT).show();
			break;
			}
			super.handleMessage(msg);
		}
	};	
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		// Reset on every creation so that a success message after a relaunch is handled again.
		UserService.isLogin = false;
		
		setContentView(R.layout.login);

		leftTopButton = (Button)findViewById(R.id.btn_leftTop);
		rightTopButton = (Button)findViewById(R.id.btn_rightTop);
		leftTopButton.setVisibility(View.GONE);
		rightTopButton.setVisibility(View.GONE);
		headTextView = (TextView)findViewById(R.id.tv_head);
		progressBar = (ProgressBar)findViewById(R.id.progressBar);
		// Stays hidden until a login request is sent.
		progressBar.setVisibility(View.GONE);
		leftTopButton.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		headTextView.setText("船讯网登录");
		
		// Same preferences file that loginHandler writes after a successful login.
		userSetting = getSharedPreferences("userSetting", Activity.MODE_PRIVATE);
		
		userNameEditText = (EditText)findViewById(R.id.userNameEditText);
		passwordEditText = (EditText)findViewById(R.id.passwordEditText);
		String userName = userSetting.getString("userName", "");
		String password = userSetting.getString("password", "");
		userNameEditText.setText(userName);
		passwordEditText.setText(password);
		saveCheckBox = (CheckBox)this.findViewById(R.id.saveCheckBox);
		loginButtonLinearLayout = findViewById(R.id.loginButtonLinearLayout);
		loginButtonLinearLayout.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// Inputs are trimmed, so whitespace-only fields count as empty and get a prompt
				// through MyUtil.show instead of a request.
				String userName = userNameEditText.getText().toString().trim();
				String password = passwordEditText.getText().toString().trim();
				
				if (userName.length() < 1) {
					MyUtil.show(LoginActivity.this, "请输入用户名或手机号");
				} else if (password.length() < 1) {
					MyUtil.show(LoginActivity.this, "请输入密码");
				} else {
					if(password.length() > 12){
						password.substring(0, 12);
					}

					// Shown here and hidden again by loginHandler when the service answers.
					progressBar.setVisibility(View.VISIBLE);
					// Returns before the result is known; the outcome arrives later as a message
					// to loginHandler.
					UserService.getInstance().login(loginHandler,userName, password);
				}
			}
		});

		findViewById(R.id.registerButton).setOnClickListener(new View.OnClickListener(){
			public void onClick(View v)
			{	
				startActivity(new Intent(LoginActivity.this,RegisterActivity.class));  
			}	
		});
		TextView forgetTextView = (TextView)findViewById(R.id.forgetTextView);
		forgetTextView.setText(Html.fromHtml("<u>忘记密码</u>"));
		forgetTextView.setOnClickListener(new View.OnClickListener(){
			public void onClick(View v)
			{	
				startActivity(new Intent(LoginActivity.this,ForgetActivity.class));  
			}	
		});

		MyUtil.addEventHideKeyboard(this, R.id.mainLinearLayout);
	}
	
	public void onResume() 
	{
		   super.onResume();
		   // Read again on every resume, which replaces anything typed before leaving, for example
		   // after returning from RegisterActivity or ForgetActivity.
		   String userName = userSetting.getString("userName", "");
		   String password = userSetting.getString("password", "");
		   userNameEditText.setText(userName);
		   passwordEditText.setText(password);
		   // The StatService calls are paired between onResume and onPause.
		   StatService.onResume(this);
	}
	
	public void onPause() {
	   super.onPause();
	   StatService.onPause(this);
	}

	/**
	 * Built on the first Back press and reused on later presses.
	 */
	private AlertDialog exitAppDialog;

	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			if (exitAppDialog == null) {
				AlertDialog.Builder builder = new AlertDialog.Builder(this);
				builder.setMessage(R.string.alert_dialog_msg);
				builder.setPositiveButton(R.string.alert_dialog_ok,new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						finish();
					}
				});
				builder.setNegativeButton(R.string.alert_dialog_cancel,
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog,
									int which) {
							}
						});
				exitAppDialog = builder.create();
			}
			exitAppDialog.show();
			// Back is consumed here, so only the dialog's positive button leaves.
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	/**
	 * Shows a non-cancelable dialog whose single button only dismisses it. Returns without showing
	 * anything when the text or the context is null, while a null title is passed on.
	 */
	public static void showAlertMessage(Context con, String title, String txt) {
		if (txt == null || con == null) {
			return;
		}
		AlertDialog.Builder startInfoBuilder = new AlertDialog.Builder(con);
		startInfoBuilder.setTitle(title);
		startInfoBuilder.setMessage(txt);
		startInfoBuilder.setCancelable(false);
		startInfoBuilder.setNegativeButton("确认", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int id) {

			}
		});
		AlertDialog startInfoDialog = startInfoBuilder.create();
		startInfoDialog.show();
	}
	

}
