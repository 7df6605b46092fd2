/*
 * Shows another member's profile: follow, fan and post counts, a gender badge, the follow state,
 * and a paged list of that member's riding records with their comments and likes. onCreate wires
 * the views and calls onReLoad, which, once validationToken passes, either posts a follow toggle
 * or fetches one page of profile data. Every request goes through exchangeBase, and its reply
 * comes back in onAfterUIRun, routed by the action string set on the ExchangeBean. Comment, reply
 * and like taps store the target record and member in fields that the later send request reads.
 * After a comment, like or follow succeeds, reloadHandler resets page to 1 and fetches again.
 */
package com.lanlalor.cyclingworld.mine;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.design.widget.CollapsingToolbarLayout;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toolbar;

import com.bumptech.glide.Glide;
import com.teltetra.common.utils.ToastUtils;
import com.teltetra.exchange.ExchangeBean;
import com.lanlalor.cyclingworld.CyclingWorldApplication;
import com.lanlalor.cyclingworld.R;
import com.lanlalor.cyclingworld.adapter.CommentExpandableAdapter;
import com.lanlalor.cyclingworld.base.BaseActivity;
import com.lanlalor.cyclingworld.bean.CommentsBean;
import com.lanlalor.cyclingworld.bean.CyclingLinesBean;
import com.lanlalor.cyclingworld.bean.PraisesBean;
import com.lanlalor.cyclingworld.cyclinglines.CyclingDetileMoodsActivity;
import com.lanlalor.cyclingworld.exchange.Common;
import com.lanlalor.cyclingworld.popupwindow.CommentPopwindow;
import com.lanlalor.cyclingworld.view.base.MyListView;
import com.lanlalor.cyclingworld.view.base.NonExpandableListView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

@Deprecated
public class HisInfoActivity extends BaseActivity implements View.OnClickListener, AdapterView.OnItemClickListener, MyListView.MyListViewListener {
	private TextView back_text;
	private ImageView user_head_img;
	private TextView sex_text;
	private TextView atten_text, fans_text, publish_text;
	private TextView attenstatus_text;
	/**
	 * Records are the groups of this expandable list; group clicks are swallowed and every group
	 * is expanded after each load, so it behaves like a flat list.
	 */
	private NonExpandableListView mood_list;
	private CommentExpandableAdapter adapter;
	/**
	 * Backing list shared with the adapter. It is cleared only when a page-1 reply arrives, so
	 * replies for later pages append to it.
	 */
	private ArrayList<CyclingLinesBean> list;
	private LinearLayout my_publish_ll, fans_ll, attention_ll;
	private RelativeLayout title_rl, back_rl, empty_rl;
	private Toolbar toolbar;
	private CollapsingToolbarLayout collapsingToolbar;
	private int alpha = 255;
	/**
	 * 1-based page index sent by other_page; onRefresh and reloadHandler set it back to 1, and
	 * onLoadMore increments it before requesting.
	 */
	private int page = 1;
	private CommentPopwindow popwindow;
	/**
	 * Record targeted by the last comment, reply, detail or like tap; grade_ride and praise read
	 * it, so a tap must come before the request.
	 */
	private String bikeRecordId = "";
	private String otherMemberId = "";//其他用户Id
	/**
	 * Member being replied to; the empty string marks a top-level comment on the record.
	 */
	private String beMemberId = "";//其他用户Id
	/**
	 * onAfterUIRun posts to this handler after a successful write, so the page-1 reload runs on a
	 * later pass of the message loop instead of inside the reply callback.
	 */
	Handler reloadHandler = new Handler() {
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			page = 1;
			if (validationToken("")) onReLoad("");
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// colorId is assigned before super.onCreate so the value is already set while the base
		// class's onCreate runs.
		colorId = -1;
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_his_info_layout);
		title_rl = (RelativeLayout) findViewById(R.id.title_rl);
		back_rl = (RelativeLayout) findViewById(R.id.back_rl);
		empty_rl = (RelativeLayout) findViewById(R.id.empty_rl);
		back_rl.setOnClickListener(this);
		user_head_img = (ImageView) findViewById(R.id.user_head_img);
		back_text = (TextView) findViewById(R.id.back_text);
		back_text.setOnClickListener(this);
		sex_text = (TextView) findViewById(R.id.sex_text);
		attenstatus_text = (TextView) findViewById(R.id.attenstatus_text);
		attenstatus_text.setOnClickListener(this);
		atten_text = (TextView) findViewById(R.id.atten_text);
		fans_text = (TextView) findViewById(R.id.fans_text);
		publish_text = (TextView) findViewById(R.id.publish_text);
		// The send_btn case in onClick reads this popup's text, so comment and reply input ends up
		// in grade_ride.
		popwindow = new CommentPopwindow(this, this);
		my_publish_ll = (LinearLayout) findViewById(R.id.my_publish_ll);
		my_publish_ll.setOnClickListener(this);
		fans_ll = (LinearLayout) findViewById(R.id.fans_ll);
		fans_ll.setOnClickListener(this);
		attention_ll = (LinearLayout) findViewById(R.id.attention_ll);
		attention_ll.setOnClickListener(this);
		mood_list = (NonExpandableListView) findViewById(R.id.mood_list);
		list = new ArrayList<CyclingLinesBean>();
		// The adapter gets this activity as its listener; the comment_text, reply_text,
		// reply2_text, img_rl and like_text cases in onClick read the bean stored in the tapped
		// view's tag.
		adapter = new CommentExpandableAdapter(this, list, this);
		mood_list.setAdapter(adapter);
		mood_list.setOnItemClickListener(this);
		mood_list.setGroupIndicator(null);
		// 点击分组不折叠
		mood_list.setOnGroupClickListener(new ExpandableListView.OnGroupClickListener() {

			// Returning true consumes the group click, so an expanded record can never be
			// collapsed.
			public boolean onGroupClick(ExpandableListView parent, View v, int groupPosition, long id) {
				return true;
			}
		});
		otherMemberId = getIntent().getStringExtra("memberId");
		// On the signed-in user's own profile the follow toggle is hidden.
		if (otherMemberId.equals(CyclingWorldApplication.getUserData("memberId"))) {
			attenstatus_text.setVisibility(View.GONE);
		}
		// First load, page 1, started only when the token check passes.
		if (validationToken("")) onReLoad("");
		// Assigns collapsingToolbar with a placeholder title; the profile reply later replaces
		// that title with memberName.
		inti();
	}

	@Override
	public void onReLoad(String mark) {
		super.onReLoad(mark);
		if (mark.equals("atten")) {
			atten(otherMemberId);
		} else {
			other_page();
		}
	}

	private void inti() {
		android.support.v7.widget.Toolbar toolbar = (android.support.v7.widget.Toolbar) findViewById(R.id.toolbar);
		setSupportActionBar(toolbar);
		collapsingToolbar = (CollapsingToolbarLayout) findViewById(R.id.collapsing_toolbar);
		collapsingToolbar.setTitle("CyclingWorld");
	}

	@Override
	public void onClick(View v) {
		Intent intent;
		switch (v.getId()) {
			case R.id.back_text:
				finish();
				break;
			case R.id.attention_ll://关注
				intent = new Intent(this, MyAttentionActivity.class);
				intent.putExtra("memberId", otherMemberId);
				startActivity(intent);
				break;
			case R.id.fans_ll://粉丝
				intent = new Intent(this, MyFansActivity.class);
				intent.putExtra("memberId", otherMemberId);
				startActivity(intent);
				break;
			case R.id.my_publish_ll://发布
				intent = new Intent(this, MyPublishActivity.class);
				intent.putExtra("memberId", otherMemberId);
				intent.putExtra("FLAG", "publish");
				startActivity(intent);
				break;
			case R.id.attenstatus_text:
				// The "atten" mark goes through the token check first, then reaches atten through
				// onReLoad.
				if (validationToken("atten")) onReLoad("atten");
				break;
			case R.id.back_rl:
				finish();
				break;
			case R.id.comment_text:
				CyclingLinesBean bean = (CyclingLinesBean) v.getTag();
				bikeRecordId = bean.getId();
				// Clearing beMemberId makes the comment a top-level comment on the record, not a
				// reply.
				beMemberId = "";
				popwindow.showAtLocation(v, Gravity.BOTTOM, 0, 0);
				// The keyboard is requested 200 ms after the popup is shown; each tap creates its
				// own Timer for this.
				Timer timer = new Timer();
				timer.schedule(new TimerTask() {
					public void run() {
						popwindow.showKeyboard();
					}
				}, 200);
				break;
			case R.id.reply_text:
				CommentsBean replybean = (CommentsBean) v.getTag();
				bikeRecordId = replybean.getBikeRecordId();
				// Replying to a comment addresses that comment's author.
				beMemberId = replybean.getMemberId();
				popwindow.showAtLocation(v, Gravity.BOTTOM, 0, 0);
				Timer timer2 = new Timer();
				timer2.schedule(new TimerTask() {
					public void run() {
						popwindow.showKeyboard();
					}
				}, 200);
				break;
			case R.id.reply2_text:
				CommentsBean reply2bean = (CommentsBean) v.getTag();
				bikeRecordId = reply2bean.getBikeRecordId();
				// Replying from reply2_text addresses the comment's beMemberId, that is the member
				// the tapped comment itself was answering.
				beMemberId = reply2bean.getBeMemberId();
				popwindow.showAtLocation(v, Gravity.BOTTOM, 0, 0);
				Timer timer3 = new Timer();
				timer3.schedule(new TimerTask() {
					public void run() {
						popwindow.showKeyboard();
					}
				}, 200);
				break;
			case R.id.img_rl:
				System.out.println("=========memberId========" + otherMemberId);
				CyclingLinesBean detileBean = (CyclingLinesBean) v.getTag();
				// The detail screen gets both the record id and the profile's member id.
				bikeRecordId = detileBean.getId();
				intent = new Intent(this, CyclingDetileMoodsActivity.class);
				intent.putExtra("bikeRecordId", bikeRecordId);
				intent.putExtra("memberId", otherMemberId);
				startActivity(intent);
				break;
			case R.id.like_text:
				CyclingLinesBean likebean = (CyclingLinesBean) v.getTag();
				bikeRecordId = likebean.getId();
				praise();
				break;
			// Empty text only shows a toast and sends nothing; otherwise the comment goes to the
			// record and member stored by the last comment or reply tap.
			case R.id.send_btn:
				String text = popwindow.getText();
				if (TextUtils.isEmpty(text)) {
					ToastUtils.showTextToast(this, "评论不能为空！");
					return;
				}
				grade_ride(text);
				break;
		}
	}

	@Override
	public void onRefresh(int id) {
		page = 1;
		if (validationToken("")) onReLoad("");
	}

	@Override
	public void onLoadMore(int id) {
		// The page is advanced before the request; with pageSize 10, the third call asks for the
		// third block of ten records.
		page++;
		if (validationToken("")) onReLoad("");
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

	}

	/**
	 * Posts the token, the profile member id, page and a fixed pageSize of 10; the HTTP_OTHER_PAGE
	 * action routes the reply to the profile branch of onAfterUIRun.
	 */
	private void other_page() {
		HashMap<String, String> map = new HashMap<String, String>();
		map.put("access_token", CyclingWorldApplication.getUserData("access_token"));
		map.put("otherMemberId", otherMemberId);
		System.out.println("===========otherMemberId====" + otherMemberId);
		map.put("page", page + "");
		map.put("pageSize", "10");

		ExchangeBean exchangeBean = new ExchangeBean();
		exchangeBean.setUrl("http://203.0.113.10:8080/bike/api/v1/bikemem/other_page.do?");
		exchangeBean.setPostContent(Common.getPostContent(map));
		exchangeBean.setAction("HTTP_OTHER_PAGE");
		// The request type is set on the shared exchangeBase before every start call in this
		// class.
		exchangeBase.setRequestType("3");
		exchangeBase.start(this, exchangeBean);
	}

	/**
	 * Posts the follow toggle for otherMemberId; on success onAfterUIRun toasts the server's msg
	 * and reloads, which refreshes attenStatus.
	 */
	private void atten(String memberId) {
		HashMap<String, String> map = new HashMap<String, String>();
		map.put("access_token", CyclingWorldApplication.getUserData("access_token"));
		map.put("memberId", otherMemberId);

		ExchangeBean exchangeBean = new ExchangeBean();
		exchangeBean.setUrl("http://203.0.113.10:8080/bike/api/v1/bikemem/atten.do?");
		exchangeBean.setPostContent(Common.getPostContent(map));
		exchangeBean.setAction("HTTP_ATTEN");
		exchangeBase.setRequestType("3");
		exchangeBase.start(this, exchangeBean);
	}

	/**
	 * Sends the comment text with bikeRecordId and beMemberId as the last tap left them.
	 */
	private void grade_ride(String comment) {
		HashMap<String, String> map = new HashMap<String, String>();
		map.put("bikeRecordId", bikeRecordId);
		map.put("content", comment);
		map.put("beMemberId", beMemberId);
		map.put("access_token", CyclingWorldApplication.getUserData("access_token"));

		ExchangeBean exchangeBean = new ExchangeBean();
		exchangeBean.setUrl("http://203.0.113.10:8080/bike/api/v1/bikeriding/grade_ride.do?");
		exchangeBean.setPostContent(Common.getPostContent(map));
		exchangeBean.setAction("HTTP_GRADE_RIDE");
		exchangeBase.setRequestType("3");
		exchangeBase.start(this, exchangeBean);
	}

	/**
	 * Likes the record stored by the last like_text tap; on success a toast is shown and page 1 is
	 * reloaded.
	 */
	private void praise() {
		HashMap<String, String> map = new HashMap<String, String>();
		map.put("bikeRecordId", bikeRecordId);
		map.put("access_token", CyclingWorldApplication.getUserData("access_token"));

		ExchangeBean exchangeBean = new ExchangeBean();
		exchangeBean.setUrl("http://203.0.113.10:8080/bike/api/v1/bikeriding/praise.do?");
		exchangeBean.setPostContent(Common.getPostContent(map));
		exchangeBean.setAction("HTTP_PRAISE");
		exchangeBase.setRequestType("3");
		exchangeBase.start(this, exchangeBean);
	}

	@Override
	public void onParseDataRun(ExchangeBean result) {
		super.onParseDataRun(result);
	}

	@Override
	public void onAfterUIRun(ExchangeBean result) {
		super.onAfterUIRun(result);
		if (result != null && result.getCallBackContent() != null) {
			try {
				JSONObject json = new JSONObject(result.getCallBackContent());
				String code = json.optString("code", "");
				if (code.equals("1")) {
					if (result.getAction().equals("HTTP_OTHER_PAGE")) {
						JSONObject datas = json.optJSONObject("datas");
						if (datas != null) {
							// Clearing only on page 1 lets load-more replies append to the records
							// already shown.
							if (page == 1) list.clear();
							// optString returns "null" for a JSON null, so an absent, empty or
							// null recordVOs all land here; the empty view appears only on page 1,
							// and an empty later page leaves the list unchanged.
							if (datas.optString("recordVOs", "").equals("null") || TextUtils.isEmpty(datas.optString("recordVOs", ""))) {
								if (page == 1) {
									empty_rl.setVisibility(View.VISIBLE);
									mood_list.setVisibility(View.GONE);
								}
								System.out.println("===============" + datas.optString("recordVOs", ""));
							} else {
								JSONArray recordVOs = datas.getJSONArray("recordVOs");
								for (int i = 0; i < recordVOs.length(); i++) {
									CyclingLinesBean bean = new CyclingLinesBean();
									JSONObject Bean_obj = recordVOs.getJSONObject(i);
									bean.setEndTime(Bean_obj.optString("endTime", ""));
									bean.setMemberName(Bean_obj.optString("memberName", ""));
									bean.setHeadImgUrl(Bean_obj.optString("headImgUrl", ""));
									bean.setSumH(Bean_obj.optString("sumH", ""));
									bean.setSumKm(Bean_obj.optString("sumKm", ""));
									bean.setAccUp(Bean_obj.optString("accUp", ""));
									bean.setAccDown(Bean_obj.optString("accDown", ""));
									bean.setAvgSpeed(Bean_obj.optString("avgSpeed", ""));
									bean.setBikeH(Bean_obj.optString("bikeH", ""));
									bean.setMaxSpeed(Bean_obj.optString("maxSpeed", ""));
									bean.setBikePosition(Bean_obj.optString("bikePosition", ""));
									bean.setThumbIcon(Bean_obj.optString("thumbIcon", ""));
									bean.setBrTrack(Bean_obj.optString("brTrack", ""));
									bean.setIsGenRoute(Bean_obj.optString("isGenRoute", ""));
									bean.setCreateTime(Bean_obj.optString("createTime", ""));
									bean.setPhotoUrls(Bean_obj.optString("photoUrls", ""));
									bean.setPraiseStatus(Bean_obj.optString("praiseStatus", ""));
									bean.setId(Bean_obj.optString("id", ""));
									bean.setStartTime(Bean_obj.optString("startTime", ""));
									bean.setDescription(Bean_obj.optString("description", ""));

									// The record id is copied into each comment so a later reply
									// tap can set bikeRecordId from the comment alone.
									String bikeRecordId = Bean_obj.optString("id", "");
									//获取评论
									if (!Bean_obj.optString("bikeCommentVOs", "").equals("null") && !TextUtils.isEmpty(Bean_obj.optString("bikeCommentVOs", ""))) {
										JSONArray bikeCommentVOs = Bean_obj.getJSONArray("bikeCommentVOs");
										ArrayList<CommentsBean> commentslist = new ArrayList<CommentsBean>();
										for (int j = 0; j < bikeCommentVOs.length(); j++) {
											CommentsBean commentsbean = new CommentsBean();
											JSONObject Bean_comment = bikeCommentVOs.getJSONObject(j);
											commentsbean.setBikeRecordId(bikeRecordId);
											commentsbean.setMemberId(Bean_comment.optString("memberId", ""));
											commentsbean.setNickname(Bean_comment.optString("memberName", ""));
											commentsbean.setCreateTime(Bean_comment.optString("createTime", ""));
											commentsbean.setId(Bean_comment.optString("id", ""));
											commentsbean.setComment(Bean_comment.optString("comment", ""));
											commentsbean.setBeMemberId(Bean_comment.optString("beMemberId", ""));
											commentsbean.setBeMemberName(Bean_comment.optString("beMemberName", ""));
											commentslist.add(commentsbean);
										}
										bean.setList(commentslist);
									}
									//获取赞
									if (!Bean_obj.optString("bikePraiseVOs", "").equals("null") && !TextUtils.isEmpty(Bean_obj.optString("bikePraiseVOs", ""))) {
										JSONArray bikePraiseVOs = Bean_obj.getJSONArray("bikePraiseVOs");
										ArrayList<PraisesBean> praiselist = new ArrayList<PraisesBean>();
										for (int j = 0; j < bikePraiseVOs.length(); j++) {
											PraisesBean praisebean = new PraisesBean();
											JSONObject Bean_comment = bikePraiseVOs.getJSONObject(j);
											// Likes keep only the liker's memberId and nickname.
											praisebean.setPraiseID(Bean_comment.optString("memberId", ""));
											praisebean.setPraisename(Bean_comment.optString("nickname", ""));
											praiselist.add(praisebean);
										}
										bean.setPraiselist(praiselist);
									}
									list.add(bean);
								}
								hideDialog();
								// Every group, including those from earlier pages, is expanded so
								// comments and likes are visible under each record.
								for (int i = 0; i < list.size(); i++) {
									mood_list.expandGroup(i);
								}
								adapter.notifyDataSetChanged();
								// list.size() here counts all pages, so the empty view shows only
								// when nothing at all has loaded.
								if (list.size() == 0) {
									empty_rl.setVisibility(View.VISIBLE);
									mood_list.setVisibility(View.GONE);
								} else {
									empty_rl.setVisibility(View.GONE);
									mood_list.setVisibility(View.VISIBLE);
								}
							}
							//用户信息===================================================================
							JSONObject otherPage = datas.optJSONObject("otherPage");
							String memberId = otherPage.optString("memberId", "");
							String sex = otherPage.optString("sex", "");
							String memberName = otherPage.optString("memberName", "");
							String activityCount = otherPage.optString("activityCount", "");
							String headImgUrl = otherPage.optString("headImgUrl", "");
							String beAttenCount = otherPage.optString("beAttenCount", "");
							String attenCount = otherPage.optString("attenCount", "");
							String attenStatus = otherPage.optString("attenStatus", "");

							// Sex "1" shows the male badge and "2" the female one; any other
							// non-empty value makes the view visible and leaves its background
							// unchanged.
							if (!TextUtils.isEmpty(sex) && !sex.equals("null")) {
								sex_text.setVisibility(View.VISIBLE);
								if (sex.equals("1")) {
									sex_text.setBackgroundResource(R.mipmap.gender_man);
								} else if (sex.equals("2")) {
									sex_text.setBackgroundResource(R.mipmap.gender_woman);
								}
							} else {
								sex_text.setVisibility(View.GONE);
							}

							// Only attenStatus "1" selects the follow toggle; missing, "null" or
							// any other value deselects it.
							if (!TextUtils.isEmpty(attenStatus) && !attenStatus.equals("null")) {
								if (attenStatus.equals("1")) {
									attenstatus_text.setSelected(true);
								} else {
									attenstatus_text.setSelected(false);
								}
							} else {
								attenstatus_text.setSelected(false);
							}

							// The head image falls back to the default head_s on load error and
							// shows it until loading finishes.
							Glide.with(this)
									.load(headImgUrl)
									.centerCrop()
									.placeholder(R.mipmap.head_s)
									.error(R.mipmap.head_s)
									.crossFade()
									.into(user_head_img);
							// Counts are shown as the raw strings from the server, or empty when a
							// key is missing.
							atten_text.setText(attenCount);
							fans_text.setText(beAttenCount);
							publish_text.setText(activityCount);
							collapsingToolbar.setTitle(memberName);
						}
					} else if (result.getAction().equals("HTTP_GRADE_RIDE")) {
						JSONObject datas = json.optJSONObject("datas");
						// After a comment is sent, the popup closes, the soft keyboard is set to
						// hidden and page 1 is reloaded, so any later pages loaded before are
						// dropped.
						popwindow.dismiss();
						getWindow().setSoftInputMode(
								WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
						reloadHandler.sendEmptyMessage(0);
					} else if (result.getAction().equals("HTTP_PRAISE")) {
						ToastUtils.showTextToast(this, "点赞成功！");
						reloadHandler.sendEmptyMessage(0);
					} else if (result.getAction().equals("HTTP_ATTEN")) {
						JSONObject datas = json.optJSONObject("datas");
						String msg = json.optString("msg", "");
						ToastUtils.showTextToast(getApplicationContext(), msg);
						reloadHandler.sendEmptyMessage(0);
					}
				} else {
					String msg = json.optString("msg", "");
					ToastUtils.showTextToast(getApplicationContext(), msg);
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
	}
}
