/*
 * Lets the user email a text supplied by the caller. The static getIntent builds the launching
 * intent with that text, and onCreate shows it in a read-only label and wires the title's right
 * button. The click handler checks the sender, recipient, password and subject in turn, builds a
 * MailSenderInfo for the configured SMTP host and sends it on a background thread. That thread
 * posts 0 or 1 to the handler, which shows the outcome and closes the screen only on success.
 */
package com.ralsarex.mobile72.ah.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.ralsarex.mobile72.ah.Consts;
import com.ralsarex.mobile72.ah.R;
import com.ralsarex.mobile72.ah.activity.base.SchoolActivity;
import com.ralsarex.mobile72.ah.utils.L;
import com.ralsarex.mobile72.ah.utils.MailSenderInfo;
import com.ralsarex.mobile72.ah.utils.SimpleMailSender;
import com.ralsarex.mobile72.ah.utils.UIUtilities;

public class SendMailActivity extends SchoolActivity {
	private EditText mSendMail;

	private EditText mToMail;

	private EditText mSubject;

	private EditText mPassword;

	private TextView mContent;
	private TextView title_btn_right;
	private static final String MAIL_CONTENT = "mail_content";

	/**
	 * Created without a Looper argument, the handler binds to the thread that constructs the
	 * activity (the main thread). The toast and finish therefore run on the UI thread even though
	 * sending runs on a worker. On failure the screen stays open, so the user can retry.
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(android.os.Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case 0:
				UIUtilities.showToast(SendMailActivity.this, "邮件已经发送");
				finish();
				break;
			case 1:
				UIUtilities.showToast(SendMailActivity.this, "邮件发送失败");
				break;

			default:
				break;
			}
		}

	};

	private View.OnClickListener mOnClickTitleRight = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			// The checks stop at the first empty field and report only that one. The body text is
			// not checked, so an empty content label is still sent.
			final String strSendMail = mSendMail.getEditableText().toString();
			if (TextUtils.isEmpty(strSendMail)) {
				UIUtilities.showToast(SendMailActivity.this, "请输入发件人");
				return;
			}

			final String strToMail = mToMail.getEditableText().toString();
			if (TextUtils.isEmpty(strToMail)) {
				UIUtilities.showToast(SendMailActivity.this, "请输入收件人");
				return;
			}

			String strPassword = mPassword.getEditableText().toString();
			if (TextUtils.isEmpty(strPassword)) {
				UIUtilities.showToast(SendMailActivity.this, "请输入密码");
				return;
			}

			String strSubject = mSubject.getEditableText().toString();
			if (TextUtils.isEmpty(strSubject)) {
				UIUtilities.showToast(SendMailActivity.this, "请输入主题");
				return;
			}

			final MailSenderInfo mailInfo = new MailSenderInfo();
			mailInfo.setMailServerHost(Consts.MAIL_HOST);
			mailInfo.setMailServerPort(Consts.MAIL_PORT);
			// Authentication uses a fixed login name with the password typed by the user; the
			// sender field only fills the From address.
			mailInfo.setValidate(true);
			mailInfo.setUserName("mailer@mail.example");
			mailInfo.setPassword(strPassword);
			mailInfo.setFromAddress(strSendMail);
			mailInfo.setToAddress(strToMail);
			mailInfo.setSubject(strSubject);
			mailInfo.setContent(mContent.getText().toString());

			new SimpleMailSender();

			// The send runs off the main thread because it does network I/O; its boolean result is
			// turned into message 0 (sent) or 1 (failed).
			new Thread() {
				@Override
				public void run() {
					handler.sendEmptyMessage(SimpleMailSender.sendHtmlMail(mailInfo) ? 0 : 1);
				}

			}.start();
		}
	};

	/**
	 * This static overload takes arguments, so it does not replace Activity's own no-argument
	 * getIntent, which onCreate uses to read the extra back.
	 */
	public static Intent getIntent(Context from, String mail_content) {
		Intent intent = new Intent(from, SendMailActivity.class);
		intent.putExtra(MAIL_CONTENT, mail_content);
		return intent;
	}

	@Override
	protected void onCreate(final Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.send_mail);

		Bundle extras = getIntent().getExtras();
		// Without extras the activity closes before any view or listener is set up.
		if (extras == null) {
			L.e(this, "extras is null");
			finish();
			return;
		}

		setTitle("发送邮件");
		title_btn_right = (TextView) findViewById(R.id.title_btn_right_text);
		title_btn_right.setText("发送");
		title_btn_right.setVisibility(View.VISIBLE);
		title_btn_right.setOnClickListener(mOnClickTitleRight);

		mSendMail = (EditText) findViewById(R.id.edSendMail);
		mToMail = (EditText) findViewById(R.id.edtoMail);
		mPassword = (EditText) findViewById(R.id.edtoPassword);
		mSubject = (EditText) findViewById(R.id.edtoSubject);
		mContent = (TextView) findViewById(R.id.labtoContent);

		mContent.setText(extras.getString(MAIL_CONTENT));

	}
}
