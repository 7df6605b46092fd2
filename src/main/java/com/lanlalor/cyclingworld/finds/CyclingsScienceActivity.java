/*
 * Shows one paged list of articles whose category comes from the "FLAG" intent extra, ten articles
 * per request, and opens a detail screen when a row is tapped. onCreate maps FLAG to a title and
 * an ArticletypeId, then getArticleList posts page, page size and type id through the inherited
 * exchangeBase. onAfterUIRun parses the reply and appends rows to list, which the adapter
 * displays. It then decides from the row count whether another page exists and advances page.
 * onRefresh resets page to 1 so the next reply replaces list instead of extending it.
 */
package com.lanlalor.cyclingworld.finds;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.teltetra.common.utils.ToastUtils;
import com.teltetra.exchange.ExchangeBean;
import com.lanlalor.cyclingworld.R;
import com.lanlalor.cyclingworld.adapter.ScienceAdapter;
import com.lanlalor.cyclingworld.base.BaseActivity;
import com.lanlalor.cyclingworld.bean.ArtBean;
import com.lanlalor.cyclingworld.exchange.Common;
import com.lanlalor.cyclingworld.view.base.MyListView;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 文章列表页面
 */
public class CyclingsScienceActivity extends BaseActivity implements View.OnClickListener, AdapterView.OnItemClickListener, MyListView.MyListViewListener {
    private RelativeLayout close_rl,empty_rl;
    /**
     * Category key from the launching intent. onCreate handles "science", "strategy",
     * "competition_news" and "competition_info", and the key is passed on unchanged to the detail
     * screen.
     */
    private String FLAG="";
    private MyListView science_list;
    private ScienceAdapter adapter;
    private ArrayList<ArtBean> list;
    private TextView title_text;
    /**
     * Sent as the ArticletypeId request parameter; it stays empty if FLAG matches none of the four
     * keys.
     */
    private String ArticletypeId="";//1 2 3 4
    /**
     * Next page to request, starting at 1. onAfterUIRun advances it only after a full page, and
     * onRefresh resets it.
     */
    private int page = 1;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_cycling_science_layout);
        title_text=(TextView)findViewById(R.id.title_text);
        FLAG=getIntent().getStringExtra("FLAG");
        close_rl=(RelativeLayout)findViewById(R.id.close_rl);
        close_rl.setOnClickListener(this);
        empty_rl=(RelativeLayout)findViewById(R.id.empty_rl);
        science_list=(MyListView)findViewById(R.id.science_list);
        list=new ArrayList<ArtBean>();
        adapter=new ScienceAdapter(this,this,list);
        science_list.setAdapter(adapter);
        science_list.setOnItemClickListener(this);
        // Load-more stays off until a first full page of ten rows arrives, while pull-to-refresh
        // works at once.
        science_list.setPullLoadEnable(false);
        science_list.setPullRefreshEnable(true);
        science_list.setMyListViewListenerAndDownloadID(this, 0);
        science_list.setRefreshTime();
        // Each key sets the title and a type id: science is 1, strategy 2, competition_news 3,
        // competition_info 4. Any other key keeps the layout's title and an empty type id.
        if(FLAG.equals("science")){
            title_text.setText("骑行科普");
            ArticletypeId="1";
        }else if(FLAG.equals("strategy")){
            title_text.setText("旅行攻略");
            ArticletypeId="2";
        }else if(FLAG.equals("competition_news")){
            title_text.setText("竞赛新闻");
            ArticletypeId="3";
        }else if(FLAG.equals("competition_info")){
            title_text.setText("比赛信息");
            ArticletypeId="4";
        }

        getArticleList();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.close_rl:
            	finish();
                break;
            default:
                break;
        }
    }

    @Override
    public void onRefresh(int id) {
        // Resetting to 1 makes the next reply clear list before adding rows, so a refresh replaces
        // the data rather than appending duplicates.
        page = 1;
        getArticleList();
    }

    @Override
    public void onLoadMore(int id) {
        // page is not changed here because onAfterUIRun already advanced it after the last full
        // page.
        getArticleList();
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // A row whose id is -1 is ignored. Any other id is used directly as an index into list to
        // find the article id, which is sent on as "ArtId" together with FLAG.
        if (id!=-1) {
            int realPosition=(int)id;
            Intent intent=new Intent(CyclingsScienceActivity.this,ScienceDetileActivity.class);
            intent.putExtra("FLAG",FLAG);
            intent.putExtra("ArtId",list.get(realPosition).getId());
            startActivity(intent);
        }

    }
    private void getArticleList() {

        HashMap<String, String> map = new HashMap<String, String>();
        map.put("page", page + "");
        // Ten rows per page; this 10 must match the page*10 check in onAfterUIRun, which detects
        // the last page.
        map.put("pageSize", 10 + "");
        map.put("ArticletypeId", ArticletypeId);
        ExchangeBean exchangeBean = new ExchangeBean();
        exchangeBean.setUrl("http://203.0.113.10:8080/bike/api/v1/member/getArticleList.do?");
        exchangeBean.setPostContent(Common.getPostContent(map));
        // onAfterUIRun parses a reply only when its action equals this label.
        exchangeBean.setAction("HTTP_GETARTICLELIST");
        HashMap<String, String> maptype = new HashMap<String, String>();
        maptype.put("clientType", "Android");
        exchangeBase.setOtherParameterMap(maptype);
        exchangeBase.start(this, exchangeBean);
    }

    @Override
    public void onParseDataRun(ExchangeBean result) {
        super.onParseDataRun(result);
    }

    @Override
    public void onAfterUIRun(ExchangeBean result) {
        super.onAfterUIRun(result);
        // end the refresh and load-more states of the list
        science_list.cHandler.sendEmptyMessage(science_list.REFRESH_COMPLETE);
        science_list.cHandler.sendEmptyMessage(science_list.DOWNLOAD_COMPLETE);
        // The two messages above are sent before this check, so the list's indicators stop even
        // when the reply is null, carries an error code or fails to parse.
        if (result != null && result.getCallBackContent() != null) {
            try {
                JSONObject json = new JSONObject(result.getCallBackContent());
                // Only code "1" counts as success. Any other code shows the server's msg as a
                // toast and leaves list unchanged.
                if (json.optString("code", "").equals("1")) {
                    if (result.getAction().equals("HTTP_GETARTICLELIST") ) {
                        JSONObject datas= json.optJSONObject("datas");
                        if(datas!=null){
                            if(page==1){
                                list.clear();
                            }
                            // A missing ArticleList, an empty one, or the literal string "null"
                            // means no rows. On page 1 the empty view replaces the list; on later
                            // pages load-more is turned off.
                            if (datas.optString("ArticleList", "").equals("null") || TextUtils.isEmpty(datas.optString("ArticleList", ""))) {
                                if (page == 1) {
                                    empty_rl.setVisibility(View.VISIBLE);
                                    science_list.setVisibility(View.GONE);
                                } else {
                                    science_list.setPullLoadEnable(false);
                                    science_list.stopLoadMore();
                                }
                            } else {
                                // optString turns missing fields into empty strings, so each
                                // element still yields an ArtBean.
                                JSONArray ArticleList = datas.getJSONArray("ArticleList");
                                for (int i = 0; i < ArticleList.length(); i++) {
                                    ArtBean bean=new ArtBean();
                                    JSONObject Bean_obj = ArticleList.getJSONObject(i);
                                    bean.setId(Bean_obj.optString("id", ""));
                                    bean.setContent(Bean_obj.optString("content", ""));
                                    bean.setIcon(Bean_obj.optString("icon", ""));
                                    bean.setCreateTime(Bean_obj.optString("createTime", ""));
                                    bean.setArticleTitle(Bean_obj.optString("articleTitle", ""));
                                    bean.setSummarysummary(Bean_obj.optString("summarysummary", ""));
                                    bean.setArticleFrom(Bean_obj.optString("articleFrom", ""));
                                    bean.setArticleAuthor(Bean_obj.optString("articleAuthor", ""));
                                    bean.setIsRecommend(Bean_obj.optString("isRecommend", ""));
                                    bean.setArticleStatus(Bean_obj.optString("articleStatus", ""));
                                    bean.setPubTime(Bean_obj.optString("pubTime", ""));
                                    bean.setCollectSum(Bean_obj.optString("collectSum", ""));
                                    list.add(bean);
                                }
                                adapter.notifyDataSetChanged();
                                if(list.size()==0){
                                    empty_rl.setVisibility(View.VISIBLE);
                                    science_list.setVisibility(View.GONE);
                                }else{
                                    empty_rl.setVisibility(View.GONE);
                                    science_list.setVisibility(View.VISIBLE);
                                }
                                // Example: page 1 returns 10 rows, and a count of 10 is not below
                                // 10, so page becomes 2 and load-more turns on. Page 2 then
                                // returns 4 rows, and 14 is below 20, so load-more turns off and
                                // page stays 2.
                                if (adapter.getCount() < page*10) {
                                    science_list.setPullLoadEnable(false);
                                    science_list.stopLoadMore();
                                }else{
                                    page++;
                                    science_list.setPullLoadEnable(true);
                                }
                            }

                        }
                    }
                } else {
                    String msg = json.optString("msg", "");
                    ToastUtils.showTextToast(getApplicationContext(), msg);
                }
            } catch (JSONException e) {
                // A malformed reply is only logged; handling stops at the failing element and the
                // views are not updated.
                e.printStackTrace();
            }
        }

    }



}
