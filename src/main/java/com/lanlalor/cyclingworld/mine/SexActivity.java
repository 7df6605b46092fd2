/*
 * Gender picker that reads the current code from the "sex" extra and highlights it: "1" selects
 * the men row, "2" the women row and "0" neither. Tapping a row returns "1" or "2" in the "result"
 * extra with RESULT_OK and closes the screen, while close_rl finishes without setting a result.
 */
package com.lanlalor.cyclingworld.mine;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.lanlalor.cyclingworld.R;
import com.lanlalor.cyclingworld.base.BaseActivity;

public class SexActivity extends BaseActivity implements View.OnClickListener {
	private RelativeLayout close_rl,men_rl,women_rl;
	private TextView men_text,women_text;
	private String sex = "";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.activity_sex_layout);

		close_rl = (RelativeLayout) findViewById(R.id.close_rl);
		close_rl.setOnClickListener(this);

		men_rl = (RelativeLayout) findViewById(R.id.men_rl);
		men_rl.setOnClickListener(this);
		
		women_rl = (RelativeLayout) findViewById(R.id.women_rl);
		women_rl.setOnClickListener(this);

		men_text = (TextView) findViewById(R.id.men_text);
		
		women_text = (TextView) findViewById(R.id.women_text);
		
		// A code other than "0", "1" or "2" leaves both texts in their layout-default selection
		// state.
		sex = getIntent().getStringExtra("sex");
		if (sex.equals("0")) {
			men_text.setSelected(false);
			women_text.setSelected(false);
		}else if (sex.equals("1")) {
			men_text.setSelected(true);
			women_text.setSelected(false);
		}else if (sex.equals("2")) {
			men_text.setSelected(false);
			women_text.setSelected(true);
		}

	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.close_rl:
			finish();
			break;
		case R.id.men_rl:
			men_text.setSelected(true);
			women_text.setSelected(false);
			// setResult must come before finish so the caller receives the choice in its activity
			// result.
			Intent men_i = new Intent();
			men_i.putExtra("result", "1");
			setResult(RESULT_OK, men_i);
			finish();
			break;
		case R.id.women_rl:
			men_text.setSelected(false);
			women_text.setSelected(true);
			Intent women_i = new Intent();
			women_i.putExtra("result", "2");
			setResult(RESULT_OK, women_i);
			finish();
			break;

		default:
			break;
		}
	}
}
