/*
 * Shows riding records, fetched for the memberId stored in CyclingWorldApplication, as an
 * expandable list with one group per record and its comments and praises beneath it, and lets the
 * user comment, reply, praise or open a record's details. Loading goes through ride_list, which
 * posts a paged request, and onAfterUIRun parses the HTTP_RIDE_LIST reply into CyclingLinesBean
 * objects, expands every group and moves page forward only when a full page of 10 came back.
 * Tapping a comment or reply view stores bikeRecordId and beMemberId in fields, and send_btn later
 * reads them in grade_ride. A successful comment or praise posts to reloadHandler, which resets
 * page to 1 and reloads from the start.
 */
package com.lanlalor.cyclingworld.mine;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ExpandableListView;
import android.widget.RelativeLayout;

import com.teltetra.common.utils.StringUtil;
import com.teltetra.common.utils.ToastUtils;
import com.teltetra.exchange.ExchangeBean;
import com.lanlalor.cyclingworld.CyclingWorldApplication;
import com.lanlalor.cyclingworld.R;
import com.lanlalor.cyclingworld.adapter.CommentExpandableAdapter;
import com.lanlalor.cyclingworld.base.BaseFragment;
import com.lanlalor.cyclingworld.bean.CommentsBean;
import com.lanlalor.cyclingworld.bean.CyclingLinesBean;
import com.lanlalor.cyclingworld.bean.PraisesBean;
import com.lanlalor.cyclingworld.cyclinglines.CyclingDetileMoodsActivity;
import com.lanlalor.cyclingworld.exchange.Common;
import com.lanlalor.cyclingworld.popupwindow.CommentPopwindow;
import com.lanlalor.cyclingworld.view.base.MyExpandableListView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The fragment is its own click listener, item click listener and pull-list listener, and it is
 * passed to both the adapter and the popup, so taps on views built by those objects come back into
 * onClick here.
 */
public class MyCyclingLinesFragment extends BaseFragment implements View.OnClickListener,AdapterView.OnItemClickListener,MyExpandableListView.MyListViewListener{
    private static final String TAG = "MyCyclingLinesFragment";
    private MyExpandableListView mood_list;
    private CommentExpandableAdapter adapter;
    /**
     * Number of the next page to request. It is reset to 1 by refresh, resume and reloadHandler,
     * and it is incremented only in onAfterUIRun when a full page arrives.
     */
    private int page = 1;
    /**
     * Optional day filter sent as "day". setDate only stores it, so it takes effect on the next
     * ride_list call.
     */
    private String date;
    private RelativeLayout  empty_rl;
    private CommentPopwindow popwindow;
    private ArrayList<CyclingLinesBean> list;
    /**
     * Target of the next comment or praise. It is set by the tap that opens the popup and read
     * later by grade_ride or praise, so it must be written before send_btn is pressed.
     */
    private String bikeRecordId = "";
    /**
     * Member being replied to. It is empty for a top-level comment on a record and filled for
     * replies, and it is sent as beMemberId by grade_ride.
     */
    private String beMemberId = "";


    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {

        // v is reused across view recreations, so initView runs only once. A cached view still
        // attached to its old parent is detached first, because Android refuses to add a view that
        // already has a parent.
        if (v == null) {
            v = inflater.inflate(R.layout.activity_mycyclingline_layout, null);
            initView(v);
        } else {
            ViewGroup p = (ViewGroup) v.getParent();
            if (p != null) {
                p.removeView(v);
            }
        }
        return v;
    }


    private void initView(View v) {
        mood_list = (MyExpandableListView) v.findViewById(R.id.mood_list);
        // Pull-to-load-more starts off and is switched on in onAfterUIRun only after a full page
        // of 10 records has been received.
        mood_list.setPullLoadEnable(false);
        mood_list.setPullRefreshEnable(true);
        mood_list.setMyListViewListenerAndDownloadID(this, 0);
        mood_list.setRefreshTime();
        list = new ArrayList<>();
        // The adapter is built over list, and onAfterUIRun fills that same list in place before
        // calling notifyDataSetChanged.
        adapter = new CommentExpandableAdapter(getActivity(),list,this);
        empty_rl = (RelativeLayout) v.findViewById(R.id.empty_rl);
        mood_list.setAdapter(adapter);
        mood_list.setOnItemClickListener(this);

        popwindow = new CommentPopwindow(getActivity(),this);

        mood_list.setOnItemClickListener(this);
        mood_list.setGroupIndicator(null);
        // Returning true consumes every group click, so groups cannot be collapsed by tapping.
        // Combined with expandGroup after each load, all comments stay visible.
        mood_list.setOnGroupClickListener(new ExpandableListView.OnGroupClickListener() {
            @Override
            public boolean onGroupClick(ExpandableListView parent, View v,
                                        int groupPosition, long id) {
                return true;
            }
        });
    }
    /**
     * Reload after a successful comment or praise. It resets page to 1 so the refreshed list
     * replaces the old one instead of being appended to it.
     */
    Handler reloadHandler = new Handler(){
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            page = 1;
            if (validationToken("")) {
                onReLoad("");
            }
        }
    };
    /**
     * Every load path (refresh, load more, resume, reloadHandler) ends here, and it always
     * requests the current page.
     */
    @Override
    public void onReLoad(String mark) {
        super.onReLoad(mark);
        ride_list();
    }
    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.close_rl:
                getActivity().finish();
                break;
            case R.id.comment_text:
                CyclingLinesBean bean = (CyclingLinesBean) v.getTag();
                // Opening the popup from a record's own comment view clears beMemberId, so the
                // text is sent as a top-level comment on that record.
                bikeRecordId = bean.getId();
                beMemberId = "";
                popwindow.showAtLocation(v, Gravity.BOTTOM, 0, 0);
                // A Timer waits 200 ms after the popup is shown before calling showKeyboard. Each
                // tap creates a new Timer for this single task.
                Timer timer = new Timer();
                timer.schedule(new TimerTask() {
                    @Override
                    public void run() {
                        popwindow.showKeyboard();
                    }
                }, 200);
                break;
            case R.id.reply_text:

                // Replying to a comment: the record id comes from the comment, and beMemberId is
                // set to that comment's author.
                CommentsBean replybean = (CommentsBean) v.getTag();
                bikeRecordId = replybean.getBikeRecordId();
                beMemberId = replybean.getMemberId();
                popwindow.showAtLocation(v, Gravity.BOTTOM, 0, 0);
                Timer timer1 = new Timer();
                timer1.schedule(new TimerTask() {
                    @Override
                    public void run() {
                        popwindow.showKeyboard();
                    }
                }, 200);
                break;
            case R.id.reply2_text:
                // For this view beMemberId is taken from the comment's own beMemberId rather than
                // its memberId, so the reply targets the member that comment was addressed to.
                CommentsBean reply2bean = (CommentsBean) v.getTag();
                bikeRecordId = reply2bean.getBikeRecordId();
                beMemberId = reply2bean.getBeMemberId();
                popwindow.showAtLocation(v, Gravity.BOTTOM, 0, 0);
                Timer timer2 = new Timer();
                timer2.schedule(new TimerTask() {
                    @Override
                    public void run() {
                        popwindow.showKeyboard();
                    }
                }, 200);
                break;
            case R.id.img_rl:

                // Opens the record's detail screen. It also overwrites the bikeRecordId field,
                // which a later send would then use.
                CyclingLinesBean detile_bean = (CyclingLinesBean) v.getTag();
                bikeRecordId = detile_bean.getId();
                Intent intent = new Intent(getActivity(), CyclingDetileMoodsActivity.class);
                intent.putExtra("bikeRecordId",bikeRecordId);
                startActivity(intent);
                break;
            case R.id.like_text:
                // Praise is sent at once for the tapped record, with no popup.
                CyclingLinesBean likebean = (CyclingLinesBean) v.getTag();
                bikeRecordId = likebean.getId();
                praise();
                break;

            case R.id.send_btn:
                // An empty text shows a toast and sends nothing. Otherwise the comment goes to the
                // bikeRecordId and beMemberId chosen when the popup was opened.
                String comment = popwindow.getText();
                if (TextUtils.isEmpty(comment)){
                    ToastUtils.showTextToast(getActivity(), "评论不能为空！");
                }else {
                    grade_ride(comment);
                }
                break;
        }
    }
    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

        // An id of -1 is ignored. Any other id is used directly as an index into list, so a record
        // with id 3 opens list.get(3).
        if (id != -1){
            int realPosition = (int) id;

            Intent intent = new Intent(getActivity(), CyclingDetileMoodsActivity.class);
            intent.putExtra("bikeRecordId",list.get(realPosition).getId());
            startActivity(intent);
        }
    }

    @Override
    public void onRefresh(int download_id) {
        // Pull-to-refresh starts again from page 1, and onAfterUIRun then clears list before
        // adding the new records.
        page = 1;
        if (validationToken("")) {
            onReLoad("");
        }
    }

    @Override
    public void onLoadMore(int download_id) {
        // page is not changed here, because onAfterUIRun already advanced it after the last full
        // page. For example, after page 1 returns 10 records page is 2, so this call requests page
        // 2.
        if (validationToken("")) {
            onReLoad("");
        }

    }
    public void setDate(String date){
        this.date = date;
    }
    private void ride_list(){
        HashMap<String, String> map = new HashMap<>();
        // The stored memberId is sent as otherMemberId, so the list shows that member's own rides.
        map.put("access_token",CyclingWorldApplication.getUserData("access_token"));
        map.put("otherMemberId",CyclingWorldApplication.getUserData("memberId"));
        // A null or empty date is sent as an empty day value instead of being left out of the
        // request.
        if (StringUtil.isNull(date)){
            map.put("day","");
        }else {
            map.put("day",date);
        }
        map.put("page",""+page);
        // The page size of 10 must match the page * 10 check in onAfterUIRun that decides whether
        // more pages exist.
        map.put("pageSize","10");
        ExchangeBean exchangeBean = new ExchangeBean();
        exchangeBean.setUrl("http://203.0.113.10:8080/bike/api/v1/bikeriding/ride_list.do?");
        exchangeBean.setPostContent(Common.getPostContent(map));
        exchangeBean.setAction("HTTP_RIDE_LIST");
        HashMap<String, String> maptype = new HashMap<>();
        maptype.put("clientType", "Android");
        // Adds clientType as an extra parameter on the shared exchangeBase for this request.
        exchangeBase.setOtherParameterMap(maptype);

        exchangeBase.start(this, exchangeBean);
        Log.e("==请求===",exchangeBean.getUrl());
    }

    private void grade_ride(String comment){
        HashMap<String, String> map = new HashMap<>();
        // bikeRecordId and beMemberId hold the values stored by the onClick branch that opened the
        // popup. An empty beMemberId means a top-level comment.
        map.put("bikeRecordId",bikeRecordId);
        map.put("content",comment);
        map.put("beMemberId",beMemberId);
        map.put("access_token",CyclingWorldApplication.getUserData("access_token"));
        ExchangeBean exchangeBean = new ExchangeBean();
        exchangeBean.setUrl("http://203.0.113.10:8080/bike/api/v1/bikeriding/grade_ride.do?");
        exchangeBean.setPostContent(Common.getPostContent(map));
        exchangeBean.setAction("HTTP_GRADE_RIDE");
        exchangeBase.setRequestType("3");
        exchangeBase.start(this, exchangeBean);
    }
    private void praise(){
        HashMap<String, String> map = new HashMap<>();
        map.put("bikeRecordId",bikeRecordId);
        map.put("access_token",CyclingWorldApplication.getUserData("access_token"));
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
        // Both completion messages are sent for every reply, including failures and parse errors,
        // so the pull header and footer always stop their indicators.
        mood_list.cHandler.sendEmptyMessage(mood_list.REFRESH_COMPLETE);
        mood_list.cHandler.sendEmptyMessage(mood_list.DOWNLOAD_COMPLETE);
        try {
            // Only a code of "1" counts as success. Any other code shows the server's msg in a
            // toast, and a null result or null content does nothing beyond stopping the
            // indicators.
            if (result != null && result.getCallBackContent() != null) {
                JSONObject json = new JSONObject(result.getCallBackContent());
                String code = json.optString("code", "");
                if (code.equals("1")){
                    if (result.getAction().equals("HTTP_RIDE_LIST")){
                        JSONObject datas = json.optJSONObject("datas");
                        if (datas != null){

                            // Page 1 replaces the list, and later pages append to it.
                            if (page == 1 ){
                                list.clear();
                            }

                            // The records field is skipped when it is missing (empty string) or a
                            // JSON null, which optString returns as the text "null".
                            if (!datas.optString("recordVOs","").equals("null") && !TextUtils.isEmpty(datas.optString("recordVOs",""))){
                                JSONArray recordVOs = datas.getJSONArray("recordVOs");
                                for (int i =0;i<recordVOs.length();i++){
                                    CyclingLinesBean bean = new CyclingLinesBean();
                                    JSONObject Bean_obj = recordVOs.getJSONObject(i);
                                    bean.setEndTime(Bean_obj.optString("endTime",""));
                                    bean.setMemberName(Bean_obj.optString("memberName",""));
                                    bean.setHeadImgUrl(Bean_obj.optString("headImgUrl",""));
                                    bean.setSumH(Bean_obj.optString("sumH",""));
                                    bean.setSumKm(Bean_obj.optString("sumKm",""));
                                    bean.setAccUp(Bean_obj.optString("accUp",""));
                                    bean.setAccDown(Bean_obj.optString("accDown",""));
                                    bean.setAvgSpeed(Bean_obj.optString("avgSpeed",""));
                                    bean.setBikeH(Bean_obj.optString("bikeH",""));
                                    bean.setMaxSpeed(Bean_obj.optString("maxSpeed",""));
                                    bean.setBikePosition(Bean_obj.optString("bikePosition",""));
                                    bean.setThumbIcon(Bean_obj.optString("thumbIcon",""));
                                    bean.setBrTrack(Bean_obj.optString("brTrack",""));
                                    bean.setIsGenRoute(Bean_obj.optString("isGenRoute",""));
                                    bean.setCreateTime(Bean_obj.optString("createTime",""));
                                    bean.setPhotoUrls(Bean_obj.optString("photoUrls",""));
                                    bean.setId(Bean_obj.optString("id",""));
                                    bean.setStartTime(Bean_obj.optString("startTime",""));
                                    bean.setDescription(Bean_obj.optString("description",""));

                                    bean.setPraiseStatus(Bean_obj.optString("praiseStatus",""));
                                    bean.setBikeSecond(Bean_obj.optString("bikeSecond",""));
                                    // A local copy of the record id is written into each of its
                                    // comments, so a reply tap on a comment knows which record it
                                    // belongs to.
                                    String bikeRecordId = Bean_obj.optString("id","");
                                    // Comments are attached only when present and not JSON null.
                                    // Otherwise the bean's comment list is left unset.
                                    if (!Bean_obj.optString("bikeCommentVOs","").equals("null") && !TextUtils.isEmpty(Bean_obj.optString("bikeCommentVOs",""))){
                                        JSONArray bikeCommentVOs = Bean_obj.getJSONArray("bikeCommentVOs");
                                        ArrayList<CommentsBean> commentslist = new ArrayList<>();
                                        for (int j =0;j<bikeCommentVOs.length();j++){
                                            CommentsBean commentsbean = new CommentsBean();
                                            JSONObject Bean_comment = bikeCommentVOs.getJSONObject(j);
                                            commentsbean.setBikeRecordId(bikeRecordId);
                                            commentsbean.setMemberId(Bean_comment.optString("memberId",""));
                                            commentsbean.setNickname(Bean_comment.optString("memberName",""));
                                            commentsbean.setCreateTime(Bean_comment.optString("createTime",""));
                                            commentsbean.setId(Bean_comment.optString("id",""));
                                            commentsbean.setComment(Bean_comment.optString("comment",""));

                                            commentsbean.setBeMemberId(Bean_comment.optString("beMemberId",""));
                                            commentsbean.setBeMemberName(Bean_comment.optString("beMemberName",""));
                                            commentslist.add(commentsbean);
                                        }
                                        bean.setList(commentslist);
                                    }
                                    // Praises follow the same missing or null rule as comments,
                                    // taking memberId and nickname from each entry.
                                    if (!Bean_obj.optString("bikePraiseVOs","").equals("null") && !TextUtils.isEmpty(Bean_obj.optString("bikePraiseVOs",""))){
                                        JSONArray bikePraiseVOs = Bean_obj.getJSONArray("bikePraiseVOs");
                                        ArrayList<PraisesBean> praiselist = new ArrayList<>();
                                        for (int j =0;j<bikePraiseVOs.length();j++){
                                            PraisesBean praisebean = new PraisesBean();
                                            JSONObject Bean_comment = bikePraiseVOs.getJSONObject(j);
                                            praisebean.setPraiseID(Bean_comment.optString("memberId",""));
                                            praisebean.setPraisename(Bean_comment.optString("nickname",""));
                                            praiselist.add(praisebean);
                                        }
                                        bean.setPraiselist(praiselist);
                                    }
                                    list.add(bean);
                                }

                                // Every group, old and new, is expanded after each load, because
                                // group clicks are consumed and cannot expand them.
                                for (int j = 0;j<list.size();j++){
                                    mood_list.expandGroup(j);
                                }

                                adapter.notifyDataSetChanged();
                                // The empty view is shown only when the list is still empty after
                                // this reply, for example when page 1 returns an empty array.
                                if (list.size() == 0){
                                    empty_rl.setVisibility(View.VISIBLE);
                                    mood_list.setVisibility(View.GONE);
                                }else {
                                    empty_rl.setVisibility(View.GONE);
                                    mood_list.setVisibility(View.VISIBLE);
                                }

                                // More pages are assumed only if the adapter's group count reached
                                // page * 10. For example, on page 2 with 14 groups, 14 < 20 turns
                                // load more off. With exactly 20 groups, page becomes 3 and load
                                // more stays on.
                                if (adapter.getGroupCount() < page * 10) {
                                    mood_list.setPullLoadEnable(false);
                                    mood_list.stopLoadMore();
                                } else {
                                    page++;
                                    mood_list.setPullLoadEnable(true);
                                }

                            }else if (page == 1){
                                // A missing or null records field on the first page means there is
                                // nothing to show.
                                empty_rl.setVisibility(View.VISIBLE);
                                mood_list.setVisibility(View.GONE);
                            }else {
                                // A missing or null records field on a later page means the end
                                // was reached, and the list already on screen is kept.
                                mood_list.setPullLoadEnable(false);
                            }

                        }
                    }else if (result.getAction().equals("HTTP_GRADE_RIDE")){
                        JSONObject datas = json.optJSONObject("datas");
                        // After a successful comment the popup is closed, the soft keyboard is
                        // hidden, and the list is reloaded from page 1 so the new comment appears.
                        popwindow.dismiss();
                        getActivity().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
                        reloadHandler.sendEmptyMessage(0);
                    }else if (result.getAction().equals("HTTP_PRAISE")){
                        // The server's msg is shown as a toast, and the list is reloaded so the
                        // praise state and praise list update.
                        String msg = json.optString("msg","");
                        ToastUtils.showTextToast(getActivity(),msg);
                        reloadHandler.sendEmptyMessage(0);
                    }
                }else {
                    // Failure messages use the application context.
                    String msg = json.optString("msg","");
                    ToastUtils.showTextToast(getActivity().getApplicationContext(), msg);
                }
            }
        } catch (JSONException e) {
            // A malformed reply is only printed. The list keeps whatever was added before the
            // exception.
            e.printStackTrace();
        }
    }
    @Override
    public void onResume() {
        super.onResume();
        // Each time the fragment resumes the list is reloaded from page 1, so changes made on the
        // detail screen show up when the user returns.
        page = 1;
        if (validationToken("")) {
            onReLoad("");
        }
    }
}
