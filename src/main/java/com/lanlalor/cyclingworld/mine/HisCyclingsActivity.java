/*
 * Shows another member's profile and their cycling records, with each record's comments and
 * praises, in an always-expanded list, and lets the viewer follow the member, comment, reply and
 * praise. Each request method builds a form map carrying the access token, tags an ExchangeBean
 * with an action name and starts the inherited exchangeBase. Every response comes back to
 * onAfterUIRun, which branches on that action name. Click handlers store the target record and
 * reply member in shared fields before the comment popup sends. After a successful comment, praise
 * or follow, reloadHandler resets paging and fetches the first page again.
 */
package com.lanlalor.cyclingworld.mine;

import android.content.Intent;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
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

import com.bumptech.glide.Glide;
import com.teltetra.common.utils.ToastUtils;
import com.teltetra.exchange.ExchangeBean;
import com.lanlalor.cyclingworld.CyclingWorldApplication;
import com.lanlalor.cyclingworld.R;
import com.lanlalor.cyclingworld.adapter.HisCyclingExpandableAdapter;
import com.lanlalor.cyclingworld.base.BaseActivity;
import com.lanlalor.cyclingworld.bean.CommentsBean;
import com.lanlalor.cyclingworld.bean.CyclingLinesBean;
import com.lanlalor.cyclingworld.bean.PraisesBean;
import com.lanlalor.cyclingworld.cyclinglines.CyclingDetileMoodsActivity;
import com.lanlalor.cyclingworld.exchange.Common;
import com.lanlalor.cyclingworld.popupwindow.CommentPopwindow;
import com.lanlalor.cyclingworld.until.MobileUtils;
import com.lanlalor.cyclingworld.view.base.MyExpandableListView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 他人骑行记界面
 *
 */
public class HisCyclingsActivity extends BaseActivity implements
        View.OnClickListener, AdapterView.OnItemClickListener, MyExpandableListView.MyListViewListener {
    /**
     * One-based page number sent to other_page. It is reset to 1 on refresh and after every
     * successful action. onAfterUIRun raises it only when a full page of 10 records has arrived,
     * so the next load-more request asks for the following page.
     */
    private int page = 1;
    /**
     * Id of the record that the next comment or praise request targets. The comment, reply, like
     * and image handlers in onClick set it, and grade_ride or praise read it later.
     */
    private String bikeRecordId = "";
    /**
     * Member whose page is shown, taken from the "memberId" extra. If the extra is absent it stays
     * empty, and then the profile links, the follow button and the image click do nothing.
     */
    private String otherMemberId = "";
    /**
     * Member being replied to. It is cleared for a top-level comment and set from the tapped
     * CommentsBean for replies, then sent as "beMemberId" by grade_ride.
     */
    private String beMemberId="";
    /**
     * Backing list shared with the adapter, so group position N is record N. It is cleared when
     * page 1 arrives and appended to on later pages.
     */
    private ArrayList<CyclingLinesBean> list;
    private HisCyclingExpandableAdapter adapter;
    private MyExpandableListView mood_list;
    private RelativeLayout title_rl, empty_rl;
    private CommentPopwindow popwindow;
    private TextView back_text, memberName_text, atten_text,
            fans_text, publish_text;
    private TextView attenstatus_text, sex_text;//关注状态按钮,性别
    private LinearLayout my_publish_ll, fans_ll, attention_ll;
    private ImageView user_head_img;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Assigned before super.onCreate so the value is already in place while the base class
        // runs its own creation steps.
        colorId = Color.WHITE;
        super.onCreate(savedInstanceState);
        // The translucent status-bar flag exists only from API 19 (KITKAT), so older devices skip
        // it.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT){
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        }
        setContentView(R.layout.activity_hiscycling_layout);

        empty_rl = (RelativeLayout) findViewById(R.id.empty_rl);
        title_rl = (RelativeLayout) findViewById(R.id.title_rl);

        user_head_img = (ImageView) findViewById(R.id.user_head_img);

        back_text = (TextView) findViewById(R.id.back_text);
        back_text.setOnClickListener(this);
        memberName_text = (TextView) findViewById(R.id.memberName_text);
        sex_text = (TextView) findViewById(R.id.sex_text);
        attenstatus_text = (TextView) findViewById(R.id.attenstatus_text);
        attenstatus_text.setOnClickListener(this);
        atten_text = (TextView) findViewById(R.id.atten_text);
        fans_text = (TextView) findViewById(R.id.fans_text);
        publish_text = (TextView) findViewById(R.id.publish_text);

        my_publish_ll = (LinearLayout) findViewById(R.id.my_publish_ll);
        my_publish_ll.setOnClickListener(this);
        fans_ll = (LinearLayout) findViewById(R.id.fans_ll);
        fans_ll.setOnClickListener(this);
        attention_ll = (LinearLayout) findViewById(R.id.attention_ll);
        attention_ll.setOnClickListener(this);

        // The popup receives this activity as its click listener, which is how its send button
        // reaches the send_btn case of onClick.
        popwindow = new CommentPopwindow(HisCyclingsActivity.this, this);
        mood_list = (MyExpandableListView) findViewById(com.lanlalor.cyclingworld.R.id.mood_list);
        list = new ArrayList<CyclingLinesBean>();
        // The adapter shares this activity's list and gets this activity as listener, so row views
        // tagged with their beans (comment, reply, like, image) are handled in onClick.
        adapter = new HisCyclingExpandableAdapter(HisCyclingsActivity.this, list, this);
        mood_list.setAdapter(adapter);
        mood_list.setOnItemClickListener(this);
        mood_list.setGroupIndicator(null);
        // Consuming every group click with true keeps groups from collapsing. Together with the
        // expandGroup loop in onAfterUIRun, every record always shows its comments.
        mood_list.setOnGroupClickListener(new ExpandableListView.OnGroupClickListener() {

            @Override
            public boolean onGroupClick(ExpandableListView parent, View v,
                                        int groupPosition, long id) {
                return true;
            }
        });
        // Load-more stays off until a response shows a full page. Pull-to-refresh is on from the
        // start.
        mood_list.setPullLoadEnable(false);
        mood_list.setPullRefreshEnable(true);
        // The id 0 given here is passed back to onRefresh and onLoadMore, which do not use it.
        mood_list.setMyListViewListenerAndDownloadID(this, 0);
        mood_list.setRefreshTime();

        // A null extra and an empty extra both go to the else branch. That branch shows the empty
        // state without any request.
        if (getIntent().getStringExtra("memberId") != null
                && !TextUtils.isEmpty(getIntent().getStringExtra("memberId"))) {
            otherMemberId = getIntent().getStringExtra("memberId");
            // On the viewer's own page the follow button is hidden, because following oneself has
            // no meaning.
            if (otherMemberId.equals(CyclingWorldApplication
                    .getUserData("memberId"))) {
                attenstatus_text.setVisibility(View.GONE);
            }
            // A request is sent only when a network is available and validationToken("") passes.
            // onReLoad("") then routes to other_page.
            if (MobileUtils.isNetworkAvailable(HisCyclingsActivity.this)) {
                if (validationToken("")) {
                    onReLoad("");
                }
            } else {
                // Without a network, the follow button and list are hidden and the empty view is
                // shown with the title bar, since no data will arrive.
                attenstatus_text.setVisibility(View.GONE);
                empty_rl.setVisibility(View.VISIBLE);
                mood_list.setVisibility(View.GONE);
                title_rl.setVisibility(View.VISIBLE);
            }
        }else {
            System.out.println("================");
            attenstatus_text.setVisibility(View.GONE);
            empty_rl.setVisibility(View.VISIBLE);
            mood_list.setVisibility(View.GONE);
            title_rl.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onReLoad(String mark) {
        // Dispatches on the mark: "atten" sends the follow request for otherMemberId, and any
        // other mark loads the profile page at the current page number.
        super.onReLoad(mark);
        if (mark.equals("atten")) {
            atten(otherMemberId);
        } else {
            other_page();
        }
    }

    @Override
    public void onClick(View view) {

        switch (view.getId()) {

            case R.id.back_text:
                finish();
                break;

            // An empty otherMemberId makes this tap, and the profile taps below, do nothing.
            case R.id.attention_ll:// 关注列表
                if (TextUtils.isEmpty(otherMemberId)) {
                } else {
                    Intent intent = new Intent(HisCyclingsActivity.this,
                            MyAttentionActivity.class);
                    intent.putExtra("memberId", otherMemberId);
                    startActivity(intent);
                }
                break;
            case R.id.fans_ll:// 粉丝列表
                if (TextUtils.isEmpty(otherMemberId)) {
                } else {
                    Intent intent = new Intent(HisCyclingsActivity.this,
                            MyFansActivity.class);
                    intent.putExtra("memberId", otherMemberId);
                    startActivity(intent);
                }
                break;
            case R.id.my_publish_ll:// 他的活动列表
                if (TextUtils.isEmpty(otherMemberId)) {
                } else {
                    Intent intent = new Intent(HisCyclingsActivity.this,
                            MyPublishActivity.class);
                    intent.putExtra("memberId", otherMemberId);
                    // Besides the member id, "FLAG" = "publish" is passed to MyPublishActivity.
                    intent.putExtra("FLAG", "publish");
                    startActivity(intent);
                }
                break;
            case R.id.attenstatus_text:// 关注or取消关注按钮
                if (TextUtils.isEmpty(otherMemberId)) {

                } else {
                    // The follow request is sent only if validationToken("atten") passes. The
                    // button's selected state is not changed here; it is updated from attenStatus
                    // when the page reloads after success.
                    if (validationToken("atten")) {
                        onReLoad("atten");
                    }
                }
                break;

            // A comment tap carries its CyclingLinesBean as tag. beMemberId is cleared so
            // grade_ride sends a top-level comment. The popup is shown first and the keyboard is
            // requested 200 ms later from a Timer.
            case R.id.comment_text:
                CyclingLinesBean bean = (CyclingLinesBean) view.getTag();
                bikeRecordId = bean.getId();
                beMemberId = "";
                popwindow.showAtLocation(view, Gravity.BOTTOM, 0, 0);
                Timer timer = new Timer();
                timer.schedule(new TimerTask() {
                    @Override
                    public void run() {
                        popwindow.showKeyboard();
                    }
                }, 200);
                break;
            // Reply to a comment's author: the CommentsBean tag supplies the record id and the
            // comment's own memberId as the reply target.
            case R.id.reply_text:
                CommentsBean replybean = (CommentsBean) view.getTag();
                bikeRecordId=replybean.getBikeRecordId();
                beMemberId=replybean.getMemberId();
                popwindow.showAtLocation(view, Gravity.BOTTOM, 0, 0);
                Timer timer2 = new Timer();
                timer2.schedule(new TimerTask() {
                    @Override
                    public void run() {
                        popwindow.showKeyboard();
                    }
                }, 200);
                break;
            // Second reply variant: the target is the comment's beMemberId, the member that
            // comment was itself addressed to, rather than its author.
            case R.id.reply2_text:
                CommentsBean reply2bean = (CommentsBean) view.getTag();
                bikeRecordId=reply2bean.getBikeRecordId();
                beMemberId=reply2bean.getBeMemberId();
                popwindow.showAtLocation(view, Gravity.BOTTOM, 0, 0);
                Timer timer3 = new Timer();
                timer3.schedule(new TimerTask() {
                    @Override
                    public void run() {
                        popwindow.showKeyboard();
                    }
                }, 200);
                break;
            // Image tap opens the record detail with both the record id and otherMemberId.
            // onItemClick passes only the record id.
            case R.id.img_rl:
                if (TextUtils.isEmpty(otherMemberId)) {

                } else {
                    CyclingLinesBean detileBean = (CyclingLinesBean) view.getTag();
                    bikeRecordId = detileBean.getId();
                    Intent intent = new Intent(HisCyclingsActivity.this, CyclingDetileMoodsActivity.class);
                    intent.putExtra("bikeRecordId", bikeRecordId);
                    intent.putExtra("memberId", otherMemberId);
                    startActivity(intent);
                }
                break;
            // Like sets the target record and sends praise. On success the page reloads and shows
            // the new praise state.
            case R.id.like_text:
                CyclingLinesBean likebean = (CyclingLinesBean) view.getTag();
                bikeRecordId = likebean.getId();
                praise();
                break;

            // The popup text is checked here: empty text shows a toast. Otherwise grade_ride sends
            // it using the bikeRecordId and beMemberId stored by the earlier comment or reply tap.
            case R.id.send_btn:
                String text = popwindow.getText();
                if (TextUtils.isEmpty(text)) {
                    ToastUtils.showTextToast(HisCyclingsActivity.this,"评论不能为空！");
                } else {
                    grade_ride(text);
                }
                break;
        }
    }

    @Override
    public void onRefresh(int id) {
        // Pull-to-refresh always restarts at page 1, so onAfterUIRun clears the list before adding
        // the fresh records.
        page = 1;
        if (validationToken("")) {
            onReLoad("");
        }
    }

    /**
     * Used after a successful comment, praise or follow. Posting a message runs the reload on a
     * later pass of the main loop, after the current onAfterUIRun call returns, instead of
     * starting a new request from inside it.
     */
    Handler reloadHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            page = 1;
            if (validationToken("")) {
                onReLoad("");
            }
        }
    };

    @Override
    public void onLoadMore(int id) {
        // Page is not changed here: onAfterUIRun has already advanced it after the last full page,
        // so this call fetches the next one.
        if (validationToken("")) {
            onReLoad("");
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position,
                            long id) {
        // An id of -1 is skipped. Any other id is cast and used directly as an index into list to
        // find the record id for the detail screen.
        if (id != -1) {
            int realPosition = (int) id;
            Intent intent = new Intent(HisCyclingsActivity.this,
                    CyclingDetileMoodsActivity.class);
            intent.putExtra("bikeRecordId", list.get(realPosition).getId());
            startActivity(intent);
        }
    }

    /**
     * 他人个人主页api
     */
    private void other_page() {
        // Every request map carries the access token stored by CyclingWorldApplication.
        HashMap<String, String> map = new HashMap<String, String>();
        map.put("access_token",
                CyclingWorldApplication
                        .getUserData("access_token"));
        map.put("otherMemberId", otherMemberId);
        System.out.println("===========otherMemberId====" + otherMemberId);
        map.put("page", page + "");
        // Page size 10 must match the page * 10 test in onAfterUIRun that decides whether more
        // pages exist.
        map.put("pageSize", "10");

        ExchangeBean exchangeBean = new ExchangeBean();

        exchangeBean.setUrl("http://203.0.113.10:8080/bike/api/v1/bikemem/other_page.do?");
        exchangeBean.setPostContent(Common.getPostContent(map));
        // The action string is the key onAfterUIRun uses to recognise this response.
        exchangeBean.setAction("HTTP_OTHER_PAGE");

        HashMap<String, String> maptype = new HashMap<String, String>();
        maptype.put("clientType", "Android");

        // The shared exchangeBase gets the clientType map before each start; every request method
        // here sets the same map.
        exchangeBase.setOtherParameterMap(maptype);

        exchangeBase.start(HisCyclingsActivity.this, exchangeBean);
    }

    /**
     * 关注api
     */
    private void atten(String memberId) {
        HashMap<String, String> map = new HashMap<String, String>();
        map.put("access_token",
                CyclingWorldApplication
                        .getUserData("access_token"));
        // The request body uses the otherMemberId field for "memberId".
        map.put("memberId", otherMemberId);

        ExchangeBean exchangeBean = new ExchangeBean();

        exchangeBean.setUrl("http://203.0.113.10:8080/bike/api/v1/bikemem/atten.do?");
        exchangeBean.setPostContent(Common.getPostContent(map));
        exchangeBean.setAction("HTTP_ATTEN");

        HashMap<String, String> maptype = new HashMap<String, String>();
        maptype.put("clientType", "Android");

        exchangeBase.setOtherParameterMap(maptype);

        exchangeBase.start(HisCyclingsActivity.this, exchangeBean);
    }

    /**
     * 评论发表api
     */

    private void grade_ride(String comment) {
        HashMap<String, String> map = new HashMap<String, String>();
        map.put("bikeRecordId", bikeRecordId);
        map.put("content", comment);
        // beMemberId is empty for a top-level comment and holds the reply target otherwise.
        map.put("beMemberId",beMemberId);
        map.put("access_token",
                CyclingWorldApplication
                        .getUserData("access_token"));

        ExchangeBean exchangeBean = new ExchangeBean();

        exchangeBean.setUrl("http://203.0.113.10:8080/bike/api/v1/bikeriding/grade_ride.do?");
        exchangeBean.setPostContent(Common.getPostContent(map));
        exchangeBean.setAction("HTTP_GRADE_RIDE");

        HashMap<String, String> maptype = new HashMap<String, String>();
        maptype.put("clientType", "Android");

        exchangeBase.setOtherParameterMap(maptype);

        exchangeBase.start(HisCyclingsActivity.this, exchangeBean);
    }

    /**
     * 点赞发表api
     */

    private void praise() {
        HashMap<String, String> map = new HashMap<String, String>();
        // Only the record id and token are sent; the result of the tap is read back from
        // praiseStatus after the reload.
        map.put("bikeRecordId", bikeRecordId);
        map.put("access_token",
                CyclingWorldApplication
                        .getUserData("access_token"));

        ExchangeBean exchangeBean = new ExchangeBean();

        exchangeBean.setUrl("http://203.0.113.10:8080/bike/api/v1/bikeriding/praise.do?");
        exchangeBean.setPostContent(Common.getPostContent(map));
        exchangeBean.setAction("HTTP_PRAISE");

        HashMap<String, String> maptype = new HashMap<String, String>();
        maptype.put("clientType", "Android");

        exchangeBase.setOtherParameterMap(maptype);

        exchangeBase.start(HisCyclingsActivity.this, exchangeBean);
    }

    @Override
    public void onParseDataRun(ExchangeBean result) {

        // Adds nothing beyond the base class's parse step; all handling happens in onAfterUIRun.
        super.onParseDataRun(result);
    }

    @Override
    public void onAfterUIRun(ExchangeBean result) {
        super.onAfterUIRun(result);

        // Both completion messages are sent before any check, so the pull-to-refresh and load-more
        // indicators stop even when the result is null, the code is a failure, or parsing throws.
        mood_list.cHandler.sendEmptyMessage(mood_list.REFRESH_COMPLETE);
        mood_list.cHandler.sendEmptyMessage(mood_list.DOWNLOAD_COMPLETE);

        if (result == null) {
            return;
        }

        if (result.getCallBackContent() != null) {
            try {
                JSONObject json = new JSONObject(result.getCallBackContent());

                String code = json.optString("code", "");
                // Code "1" means success and leads to the branch for the action. Any other code
                // only shows the server's "msg" as a toast.
                if (code.equals("1")) {
                    if (result.getAction().equals("HTTP_OTHER_PAGE")) {
                        JSONObject datas = json.optJSONObject("datas");
                        if (datas != null) {
                            // Page 1 replaces the list rather than appending, so refresh and
                            // post-action reloads do not duplicate records.
                            if (page == 1) {
                                list.clear();
                            }
                            JSONObject otherPage = datas
                                    .optJSONObject("otherPage");
                            // The profile header comes from "otherPage" and is read on every page,
                            // so counts and follow state refresh on each load.
                            String memberId = otherPage.optString("memberId", "");
                            String sex = otherPage.optString("sex", "");
                            String memberName = otherPage.optString("memberName", "");
                            String activityCount = otherPage.optString("activityCount", "");
                            String headImgUrl = otherPage.optString("headImgUrl", "");
                            String beAttenCount = otherPage.optString("beAttenCount", "");
                            String attenCount = otherPage.optString("attenCount", "");
                            String attenStatus = otherPage.optString("attenStatus", "");
                            // The literal text "null" is treated as missing, since optString
                            // returns it for a JSON null value.
                            if (TextUtils.isEmpty(sex) || sex.equals("null")) {
                                sex_text.setVisibility(View.GONE);
                            } else {
                                sex_text.setVisibility(View.VISIBLE);
                                // Sex "1" shows the male icon and "2" the female icon. Any other
                                // non-empty value keeps the view visible with its background
                                // unchanged.
                                if (sex.equals("1")) {
                                    sex_text.setBackgroundResource(R.mipmap.gender_man);
                                } else if (sex.equals("2")) {
                                    sex_text.setBackgroundResource(R.mipmap.gender_woman);
                                }
                            }
                            // Only attenStatus "1" marks the follow button selected. Empty, "null"
                            // or any other value leaves it unselected.
                            if (!TextUtils.isEmpty(attenStatus) && !attenStatus.equals("null")) {
                                if (attenStatus.equals("1")) {
                                    attenstatus_text.setSelected(true);
                                } else {
                                    attenstatus_text.setSelected(false);
                                }
                            } else {
                                attenstatus_text.setSelected(false);
                            }

                            // The head image falls back to the same placeholder while loading and
                            // on error, including for an empty URL.
                            Glide.with(this).load(headImgUrl)
                                    .centerCrop()
                                    .placeholder(R.mipmap.head_s)
                                    .error(R.mipmap.head_s)
                                    .crossFade()
                                    .into(user_head_img);

                            atten_text.setText(attenCount);
                            fans_text.setText(beAttenCount);
                            publish_text.setText(activityCount);
                            memberName_text.setText(memberName);

                            // The records array is read as text first, so a missing key (empty) or
                            // a JSON null ("null") takes the empty-state branch instead of
                            // throwing from getJSONArray.
                            if (!datas.optString("recordVOs", "").equals("null") && !TextUtils.isEmpty(datas.optString("recordVOs", ""))) {
                                title_rl.setVisibility(View.GONE);

                                JSONArray recordVOs = datas.getJSONArray("recordVOs");
                                for (int i = 0; i < recordVOs.length(); i++) {
                                    CyclingLinesBean bean = new CyclingLinesBean();
                                    JSONObject Bean_obj = recordVOs.getJSONObject(i);

                                    // The profile header values are copied onto every record bean
                                    // so the adapter can draw them from any row.
                                    bean.setMemberId(memberId);
                                    bean.setSex(sex);
                                    bean.setHismemberName(memberName);
                                    bean.setActivityCount(activityCount);
                                    bean.setHisheadImgUrl(headImgUrl);
                                    bean.setBeAttenCount(beAttenCount);
                                    bean.setAttenCount(attenCount);
                                    bean.setAttenStatus(attenStatus);
                                    bean.setOtherMemberId(otherMemberId);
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

                                    // This local shadows the field. Each comment stores its record
                                    // id so a reply tap can set the field back to it.
                                    String bikeRecordId = Bean_obj.optString("id", "");
                                    if (!Bean_obj.optString("bikeCommentVOs", "").equals("null") && !TextUtils.isEmpty(Bean_obj.optString("bikeCommentVOs", ""))) {
                                        JSONArray bikeCommentVOs = Bean_obj.getJSONArray("bikeCommentVOs");
                                        ArrayList<CommentsBean> commentslist = new ArrayList<CommentsBean>();
                                        for (int j = 0; j < bikeCommentVOs.length(); j++) {
                                            CommentsBean commentsbean = new CommentsBean();
                                            JSONObject Bean_comment = bikeCommentVOs.getJSONObject(j);
                                            commentsbean.setBikeRecordId(bikeRecordId);
                                            commentsbean.setMemberId(Bean_comment.optString
                                                    ("memberId", ""));
                                            commentsbean.setNickname(Bean_comment.optString
                                                    ("memberName", ""));
                                            commentsbean.setCreateTime(Bean_comment.optString
                                                    ("createTime", ""));
                                            commentsbean.setId(Bean_comment.optString
                                                    ("id", ""));
                                            commentsbean.setComment(Bean_comment.optString
                                                    ("comment", ""));
                                            // The comment's beMemberId is kept so the reply2_text
                                            // tap can answer the member that comment was addressed
                                            // to.
                                            commentsbean.setBeMemberId(Bean_comment.optString("beMemberId",""));
                                            commentsbean.setBeMemberName(Bean_comment.optString
                                                    ("beMemberName", ""));
                                            commentslist.add(commentsbean);
                                        }
                                        bean.setList(commentslist);
                                    }
                                    if (!Bean_obj.optString("bikePraiseVOs", "").equals("null") && !TextUtils.isEmpty(Bean_obj.optString("bikePraiseVOs", ""))) {
                                        JSONArray bikePraiseVOs = Bean_obj.getJSONArray("bikePraiseVOs");
                                        ArrayList<PraisesBean> praiselist = new ArrayList<PraisesBean>();
                                        for (int j = 0; j < bikePraiseVOs.length(); j++) {
                                            PraisesBean praisebean = new PraisesBean();
                                            JSONObject Bean_comment = bikePraiseVOs.getJSONObject(j);
                                            // Each praise keeps only the praising member's id and
                                            // nickname.
                                            praisebean.setPraiseID(Bean_comment.optString
                                                    ("memberId", ""));
                                            praisebean.setPraisename(Bean_comment.optString
                                                    ("nickname", ""));
                                            praiselist.add(praisebean);
                                        }
                                        bean.setPraiselist(praiselist);
                                    }
                                    list.add(bean);

                                }
                                // The loading dialog is hidden only in this branch, where records
                                // were present.
                                hideDialog();

                                // Expands every group, both earlier pages and new ones, since
                                // adapter groups map one-to-one onto list.
                                for (int i = 0; i < list.size(); i++) {
                                    mood_list.expandGroup(i);
                                }

                                adapter.notifyDataSetChanged();


                                // The list can still be empty if the array had no elements. Then
                                // the empty view replaces the list.
                                if (list.size() == 0) {
                                    empty_rl.setVisibility(View.VISIBLE);
                                    mood_list.setVisibility(View.GONE);
                                } else {
                                    empty_rl.setVisibility(View.GONE);
                                    mood_list.setVisibility(View.VISIBLE);
                                }

                                // Example: on page 2 with 15 groups, 15 < 20, so load-more is
                                // turned off. With 20 groups, page becomes 3 and load-more stays
                                // on.
                                if (adapter.getGroupCount() < page * 10) {
                                    mood_list.setPullLoadEnable(false);
                                    mood_list.stopLoadMore();
                                } else {
                                    page++;
                                    mood_list.setPullLoadEnable(true);
                                }

                            }else {
                                // No records on page 1 shows the empty state. On later pages the
                                // records already loaded stay visible.
                                if (page == 1) {
                                    empty_rl.setVisibility(View.VISIBLE);
                                    mood_list.setVisibility(View.GONE);
                                    title_rl.setVisibility(View.VISIBLE);
                                }
                            }
                        }
                    } else if (result.getAction().equals("HTTP_GRADE_RIDE")) {
                        JSONObject jsonObject = json.optJSONObject("datas");
                        // After a sent comment the popup closes and the keyboard is hidden before
                        // the page reloads from page 1.
                        popwindow.dismiss();
                        getWindow().setSoftInputMode(
                                WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
                        reloadHandler.sendEmptyMessage(0);
                    } else if (result.getAction().equals("HTTP_PRAISE")) {
                        // A successful praise shows a toast and reloads.
                        ToastUtils.showTextToast(HisCyclingsActivity.this, "点赞成功！");
                        reloadHandler.sendEmptyMessage(0);
                    } else if (result.getAction().equals("HTTP_ATTEN")) {
                        JSONObject jsonObject = json.optJSONObject("datas");
                        // Follow success shows the server's message and reloads, which updates the
                        // button from the new attenStatus.
                        String msg = json.optString("msg", "");
                        ToastUtils.showTextToast(getApplicationContext(),
                                msg);
                        reloadHandler.sendEmptyMessage(0);
                    }
                } else {
                    // On any non-success code the server's message is shown, and the list and
                    // header stay as they were.
                    String msg = json.optString("msg", "");
                    ToastUtils.showTextToast(getApplicationContext(),
                            msg);
                }
            } catch (JSONException e) {
                // A malformed response is only logged. The completion messages were already sent
                // at the top of this method.
                e.printStackTrace();
            }
        }
    }
}
