/*
 * Lets the user type free-text feedback and posts it, with the stored access token, to the
 * server's suggestion endpoint. The text watcher updates a character counter and keeps the submit
 * button selected exactly while the field has text. A click on the selected button calls
 * onReLoad("") once validationToken("") passes, and onReLoad sends the trimmed content via
 * addSuggesTion. onAfterUIRun shows a fixed thank-you message and closes on code "1", or shows the
 * server's "msg" otherwise.
 */
package com.lanlalor.cyclingworld.mine;

import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.teltetra.common.utils.ToastUtils;
import com.teltetra.exchange.ExchangeBean;
import com.lanlalor.cyclingworld.CyclingWorldApplication;
import com.lanlalor.cyclingworld.R;
import com.lanlalor.cyclingworld.base.BaseActivity;
import com.lanlalor.cyclingworld.exchange.Common;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

/***
 * 意见反馈
 */
public class FeedbackActivity extends BaseActivity implements View.OnClickListener{
	private RelativeLayout close_rl;
	private Button commit_button;
	private EditText content_edittext;
	private TextView num_text;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_feedback_layout);
		
		close_rl = (RelativeLayout) findViewById(R.id.close_rl);
		close_rl.setOnClickListener(this);
		commit_button = (Button) findViewById(R.id.commit_button);
		commit_button.setOnClickListener(this);
		
		content_edittext = (EditText) findViewById(R.id.content_edittext);
		content_edittext.addTextChangedListener(textWatcher);
		num_text = (TextView) findViewById(R.id.num_text);
	}
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.close_rl:
			finish();
			break;
		case R.id.commit_button:
			// Only a selected button submits, which the watcher allows only while the field is
			// non-empty.
			if (commit_button.isSelected()) {
				if (validationToken("")) {
					onReLoad("");
				}
			}
			break;
		default:
			break;
		}
	}
	
	@Override
	public void onReLoad(String mark) {
		super.onReLoad(mark);
		if (mark.equals("")) {
			addSuggesTion();
		}
	}
	
	/***
	 * 我要反馈
	 */
	private void addSuggesTion() {
		HashMap<String, String> map = new HashMap<String, String>();
		map.put("access_token", CyclingWorldApplication.getUserData("access_token"));
		// Trimmed at send time, while the on-screen counter counts the untrimmed characters.
		map.put("content", content_edittext.getText().toString().trim());
		
		ExchangeBean exchangeBean = new ExchangeBean();
		exchangeBean.setUrl("http://203.0.113.10:8080/bike/api/v1/member/addSuggesTion.do?");
		exchangeBean.setPostContent(Common.getPostContent(map));
		// onAfterUIRun matches this action tag to recognise the reply.
		exchangeBean.setAction("HTTP_ADDSUGGESTION");
		HashMap<String, String> maptype = new HashMap<String, String>();
		maptype.put("clientType", "Android");
		exchangeBase.setOtherParameterMap(maptype);
		exchangeBase.start(FeedbackActivity.this,exchangeBean);
	}
	
	@Override
	public void onParseDataRun(ExchangeBean result) {
		super.onParseDataRun(result);
	}
	
	@Override
	public void onAfterUIRun(ExchangeBean result) {
		super.onAfterUIRun(result);
		if(result != null && result.getCallBackContent() != null) {
			try {
				JSONObject json = new JSONObject(result.getCallBackContent());
				String code = json.optString("code","");
				if (code.equals("1")) {
					if (result.getAction().equals("HTTP_ADDSUGGESTION")) {
						json.optJSONObject("datas");
						// Success shows a fixed local message rather than the server's msg, then
						// closes the screen.
						ToastUtils.showTextToast(this, "您的反馈已提交成功，感谢你的宝贵意见！");
						this.finish();
					}
				} else {
					String msg = json.optString("msg","");
					// Any code other than "1" shows the server's "msg" and keeps the typed
					// feedback for another try.
					ToastUtils.showTextToast(this, msg);
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
	}
	
	private TextWatcher textWatcher = new TextWatcher() {			
		@Override
		public void onTextChanged(CharSequence s, int start, int before, int count) {	
			// The counter shows the current untrimmed length against 500; for example, "hello "
			// shows "6/500". This code only displays the 500.
			num_text.setText(content_edittext.getText().toString().length() + "/500");
			// Unlike the other watchers in this package, this one deselects the button again when
			// the field is emptied.
			if (!TextUtils.isEmpty(content_edittext.getText().toString())) {
				commit_button.setSelected(true);
			} else {
				commit_button.setSelected(false);
			}
		}		
		@Override
		public void beforeTextChanged(CharSequence s, int start, int count,
				int after) {
		}		
		@Override
		public void afterTextChanged(Editable s) {

		}
	};
}
