package com.jh.common.login;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;

/**
 * Stand-in for the platform's sign-in screen: a user id field and a button. Signing in keeps the
 * user in ILoginService and sends the local "com.jh.login.broadcast" with login_content 1.
 */
public class LoginActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		LinearLayout layout = new LinearLayout(this);
		layout.setOrientation(LinearLayout.VERTICAL);
		final EditText userId = new EditText(this);
		userId.setHint("用户ID");
		userId.setSingleLine(true);
		Button login = new Button(this);
		login.setText("登录");
		layout.addView(userId);
		layout.addView(login);
		setContentView(layout);
		login.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				String id = userId.getText().toString().trim();
				if (TextUtils.isEmpty(id)) {
					userId.setError("请输入用户ID");
					return;
				}
				ILoginService.getIntance().login(id, id);
				LocalBroadcastManager.getInstance(LoginActivity.this)
						.sendBroadcast(new Intent("com.jh.login.broadcast").putExtra("login_content", 1));
				setResult(RESULT_OK);
				finish();
			}
		});
	}
}
