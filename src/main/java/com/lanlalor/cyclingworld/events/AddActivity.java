/*
 * Screen for creating a new cycling activity or editing a stored one. It gathers name, type,
 * route, meeting address, four date-times, leader details, limits, text and pictures, then posts
 * them to the server. onCreate wires the views and picks add or edit mode from the "Flag" extra;
 * requests go out through exchangeBase, and their replies are handled in onAfterUIRun by action
 * string. Child screens for type, route, address, image picking and cropping return through
 * onActivityResult by request code and fill shared fields such as actTypeId, routeId, assAddress
 * and picList. Pictures upload on background threads with the token fetched at start, and the keys
 * left in actIcon and picUrlList are what save_activity or update_activity send.
 */
package com.lanlalor.cyclingworld.events;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.qiniu.android.http.ResponseInfo;
import com.qiniu.android.storage.UpCompletionHandler;
import com.qiniu.android.storage.UploadManager;
import com.ta.utdid2.android.utils.StringUtils;
import com.teltetra.common.utils.ToastUtils;
import com.teltetra.exchange.ExchangeBean;
import com.lanlalor.cyclingworld.CyclingWorldApplication;
import com.lanlalor.cyclingworld.R;
import com.lanlalor.cyclingworld.adapter.AddGridAdapter;
import com.lanlalor.cyclingworld.base.BaseActivity;
import com.lanlalor.cyclingworld.exchange.Common;
import com.lanlalor.cyclingworld.mine.MakeAddressActivity;
import com.lanlalor.cyclingworld.mine.MyRoadsActivity;
import com.lanlalor.cyclingworld.until.ImageUtils;
import com.lanlalor.cyclingworld.until.MobileUtils;
import com.lanlalor.cyclingworld.until.sortlistview.DateHourTimePickDialogUtil;
import com.lanlalor.cyclingworld.view.base.NonScrollGridview;
import com.lanlalor.cyclingworld.view.base.ScrollViewEditText;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;

import me.nereo.multi_image_selector.MultiImageSelectorActivity;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Implements OnClickListener so one onClick handles the row taps and the save button. It also
 * handles the detele_text case, which is not wired in onCreate: it serves any view whose listener
 * is this activity and whose tag holds a picture index.
 */
public class AddActivity extends BaseActivity implements View.OnClickListener {
    private RelativeLayout close_rl;
    private RelativeLayout type_rl;
    private RelativeLayout apply_end_rl;
    private RelativeLayout activity_begin_rl;
    private RelativeLayout activity_loca_rl;
    private RelativeLayout myroads_rl;
    private RelativeLayout activity_end_rl;
    private RelativeLayout apply_start_rl;
    private RelativeLayout set_pictrue_rl;
    private TextView title_text;
    private EditText actName_edit;
    private EditText apply_end_edit;
    private EditText apply_start_edit;
    private EditText activity_loca_edit;
    private EditText activity_end_edit;
    private EditText routename_text;
    private EditText type_edit;
    private EditText leaderMobile;
    private EditText actLeader;
    private EditText maxPeople;
    private EditText applyPrice;
    private EditText activity_begin_edit;
    private EditText content_edit;
    private ScrollViewEditText disclaimer;
    private NonScrollGridview img_grid;
    private AddGridAdapter adapter;
    private Button save_button;
    /**
     * Current time in the picker's own "yyyy年MM月dd日 HH:mm" form. It is set once in onCreate and is
     * the starting value of all four date-time dialogs.
     */
    private String initStartDateTime = "";
    /**
     * Server time cut to minutes, filled only by the HTTP_TIME reply. That request is made only in
     * add mode, so the field stays empty when editing, and the edit save path never compares
     * against it.
     */
    private String nowTime = "";
    /**
     * Token from the HTTP_GET_UPLOADTOKEN reply. It is empty until that reply arrives, and both
     * upload methods pass whatever it holds at the moment they run.
     */
    private String uploadtoken = "";
    private ImageView pictrue_img;
    /**
     * Cropped cover bitmap from request code 3; ImgloadData reads it on its own upload thread.
     */
    private Bitmap btm;
    /**
     * Type id from the type screen (request 1000) or from the details reply; it is sent as-is and
     * is not checked before saving.
     */
    private String actTypeId = "";
    /**
     * Route id from the route screen (request 1005) or from the details reply; the save click
     * refuses to send while it is empty.
     */
    private String routeId = "";
    /**
     * Cover image: either the upload key set in ImgloadData, or the full address from the details
     * reply, which the edit save path cuts down to the part after ".com/".
     */
    private String actIcon = "";
    /**
     * longitude, latitude and assAddress are set together, from the address screen (request 1008)
     * or from the details reply, and are sent unchanged.
     */
    private String longitude = "";
    private String latitude = "";
    private String assAddress = "";
    /**
     * Mode switch. It stays "ADD" unless the intent carries a non-empty "Flag" extra, in which
     * case that value replaces it and the screen works in edit mode.
     */
    private String Flag = "ADD";
    /**
     * Activity id from the "actId" extra. It is set only in edit mode, so it is still null when
     * save_activity puts it in the request map.
     */
    private String ID;
    /**
     * JSON array text built from picUrlList on the save click, just before the save or update
     * request is sent.
     */
    private String photos = "";
    private ArrayList<String> picList, picUrlList;
    private static final int REQUEST_IMAGE = 2;
    private static final int PERMISSION_REQUEST_CODE = 1;
    /**
     * Count, during one upImgsloadData run, of the pictures already on the server plus the local
     * uploads that finished with success.
     */
    private int uploadnum;
    /**
     * Last selection returned by the image selector. It is passed back as default_list so the
     * earlier picks come up already checked.
     */
    private ArrayList<String> mSelectPath;
    private DateFormat format = new SimpleDateFormat(
            "yyyy-MM-dd");// 通过格式化输出日期

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_add_activity_layout);
        close_rl = (RelativeLayout) findViewById(R.id.close_rl);
        close_rl.setOnClickListener(this);
        routename_text = (EditText) findViewById(R.id.routename_text);
        apply_start_edit = (EditText) findViewById(R.id.apply_start_edit);
        activity_loca_edit = (EditText) findViewById(R.id.activity_loca_edit);
        actName_edit = (EditText) findViewById(R.id.actName_edit);

        maxPeople = (EditText) findViewById(R.id.maxPeople);
        applyPrice = (EditText) findViewById(R.id.applyPrice);
        actLeader = (EditText) findViewById(R.id.actLeader);
        leaderMobile = (EditText) findViewById(R.id.leaderMobile);
        content_edit = (EditText) findViewById(R.id.content_edit);
        disclaimer = (ScrollViewEditText) findViewById(R.id.disclaimer);

        // Each required text field gets the same watcher, so save_button's selected state is
        // recomputed on any edit. Route, type, address and the four times are not watched; the
        // save click checks them separately.
        maxPeople.addTextChangedListener(textWatcher);
        applyPrice.addTextChangedListener(textWatcher);
        leaderMobile.addTextChangedListener(textWatcher);
        content_edit.addTextChangedListener(textWatcher);
        disclaimer.addTextChangedListener(textWatcher);
        actLeader.addTextChangedListener(textWatcher);
        actName_edit.addTextChangedListener(textWatcher);

        title_text = (TextView) findViewById(R.id.title_text);
        save_button = (Button) findViewById(R.id.save_button);
        save_button.setOnClickListener(this);
        type_rl = (RelativeLayout) findViewById(R.id.type_rl);
        type_rl.setOnClickListener(this);
        set_pictrue_rl = (RelativeLayout) findViewById(R.id.set_pictrue_rl);
        set_pictrue_rl.setOnClickListener(this);
        apply_end_rl = (RelativeLayout) findViewById(R.id.apply_end_rl);
        apply_end_rl.setOnClickListener(this);
        apply_end_edit = (EditText) findViewById(R.id.apply_end_edit);
        apply_start_rl = (RelativeLayout) findViewById(R.id.apply_start_rl);
        apply_start_rl.setOnClickListener(this);
        activity_loca_rl = (RelativeLayout) findViewById(R.id.activity_loca_rl);
        activity_loca_rl.setOnClickListener(this);
        myroads_rl = (RelativeLayout) findViewById(R.id.myroads_rl);
        myroads_rl.setOnClickListener(this);
        activity_begin_rl = (RelativeLayout) findViewById(R.id.activity_begin_rl);
        activity_begin_rl.setOnClickListener(this);
        activity_begin_edit = (EditText) findViewById(R.id.activity_begin_edit);
        activity_end_rl = (RelativeLayout) findViewById(R.id.activity_end_rl);
        activity_end_rl.setOnClickListener(this);
        activity_end_edit = (EditText) findViewById(R.id.activity_end_edit);
        type_edit = (EditText) findViewById(R.id.type_edit);
        pictrue_img = (ImageView) findViewById(R.id.pictrue_img);
        img_grid = (NonScrollGridview) findViewById(R.id.img_grid);
        // The adapter is given the same picList object, so adding to or removing from picList and
        // then calling notifyDataSetChanged is enough to redraw the grid.
        img_grid.setOnItemClickListener(new tOnItemClickListener());
        adapter = new AddGridAdapter(this, this);
        picList = new ArrayList<String>();
        picUrlList = new ArrayList<String>();
        adapter.setmList(picList);
        img_grid.setAdapter(adapter);

        // With no "Flag" extra the screen is in add mode and fetches the server time for the
        // "later than now" check. Otherwise it reads the id and flag and loads the stored activity
        // to prefill the form.
        if (TextUtils.isEmpty(getIntent().getStringExtra("Flag"))) {
            title_text.setText("新增活动");
            get_time();
        } else {
            title_text.setText("编辑活动");
            ID = getIntent().getStringExtra("actId");
            Flag = getIntent().getStringExtra("Flag");
            // The request runs here only when validationToken approves the mark. The mark is the
            // same string that onReLoad dispatches on.
            if (validationToken("activity_details")) {
                onReLoad("activity_details");
            }
        }
        SimpleDateFormat formatter = new SimpleDateFormat(
                "yyyy年MM月dd日 HH:mm");
        Date curDate = new Date(System.currentTimeMillis());// 获取当前时间
        // Formatted only once, so every dialog opened later still starts at the moment the screen
        // was created.
        initStartDateTime = formatter.format(curDate);
        // Fetched in both modes, because the cover and grid uploads need the token whether an
        // activity is being added or edited.
        if (validationToken("get_uploadtoken")) {
            onReLoad("get_uploadtoken");
        }
    }

    @Override
    public void onReLoad(String mark) {
        super.onReLoad(mark);
        if (mark.equals("get_uploadtoken")) {
            get_uploadtoken();
        }else if (mark.equals("activity_details")) {
            activity_details();
        } else if (mark.equals("save_activity")) {
            save_activity();
        } else if (mark.equals("update_activity")) {
            update_activity();
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.close_rl:
                finish();
                break;
            case R.id.type_rl://选择活动类型
                Intent typeIntent = new Intent(this, ActivityTypeActivity.class);
                // Request codes 1000, 1005 and 1008 are matched in onActivityResult, which reads
                // the type, route and address results back from these screens.
                startActivityForResult(typeIntent, 1000);
                break;
            case R.id.set_pictrue_rl://设置封面
                // Cover pick: the selector opens with camera, mode 0 and a limit of 9. Its result
                // comes back under REQUEST_IMAGE, and that handler then opens the crop screen.
                Intent intent = new Intent(this, MultiImageSelectorActivity.class);
                intent.putExtra("show_camera", true);
                intent.putExtra("max_select_count", 9);
                intent.putExtra("select_count_mode", 0);
                if (mSelectPath != null && mSelectPath.size() > 0) {
                    intent.putExtra("default_list", mSelectPath);
                }
                startActivityForResult(intent, REQUEST_IMAGE);
                break;
            case R.id.apply_start_rl://报名开始
                // All four pickers start at initStartDateTime and write straight into their
                // EditText. The order rules between the four times are checked only when save is
                // tapped.
                DateHourTimePickDialogUtil dateTimePicKDialog = new DateHourTimePickDialogUtil(this, initStartDateTime);
                dateTimePicKDialog.dateTimePicKDialog(apply_start_edit);
                break;
            case R.id.apply_end_rl://报名结束
                DateHourTimePickDialogUtil applyEndDialog = new DateHourTimePickDialogUtil(this, initStartDateTime);
                applyEndDialog.dateTimePicKDialog(apply_end_edit);
                break;
            case R.id.activity_begin_rl://活动开始
                DateHourTimePickDialogUtil beginDialog = new DateHourTimePickDialogUtil(this, initStartDateTime);
                beginDialog.dateTimePicKDialog(activity_begin_edit);
                break;
            case R.id.activity_end_rl://活动结束
                DateHourTimePickDialogUtil endDialog = new DateHourTimePickDialogUtil(this, initStartDateTime);
                endDialog.dateTimePicKDialog(activity_end_edit);
                break;
            case R.id.activity_loca_rl:
                Intent addressIntent = new Intent(this, MakeAddressActivity.class);
                startActivityForResult(addressIntent, 1008);
                break;
            case R.id.myroads_rl://挑选我的路书
                Intent roadsIntent = new Intent(this, MyRoadsActivity.class);
                // MyRoadsActivity receives the value under "Flag", and the chosen route comes back
                // under request code 1005.
                roadsIntent.putExtra("Flag", "Flag");
                startActivityForResult(roadsIntent, 1005);
                break;
            case R.id.save_button:
                // textWatcher selects the button only when all seven watched fields are non-empty,
                // so a tap before that does nothing.
                if (save_button.isSelected()) {
                    try {
                        // Add mode also needs the application start to be later than the server
                        // time in nowTime. Edit mode skips that one check but runs the rest in the
                        // same order. Each failed check shows its own toast and stops there.
                        if (Flag.equals("ADD")) {
                            // DateBeforeCompare means strictly later, so equal times fail. If a
                            // field or nowTime is empty or not in "yyyy-MM-dd HH:mm" form, parse
                            // throws, the catch below only prints the trace, and no request is
                            // sent.
                            if (DateBeforeCompare(apply_start_edit.getText().toString(), nowTime)) {
                                if (DateBeforeCompare(apply_end_edit.getText().toString(), apply_start_edit.getText().toString())) {
                                    if (DateBeforeCompare(activity_begin_edit.getText().toString(), apply_end_edit.getText().toString())) {
                                        if (DateBeforeCompare(activity_end_edit.getText().toString(), activity_begin_edit.getText().toString())) {
                                            // Only the exact text "0" is rejected here. An empty
                                            // field is already ruled out, because the button could
                                            // not be selected.
                                            if (maxPeople.getText().toString().equals("0")) {
                                                ToastUtils.showTextToast(this, "参与人数至少1人！");
                                            } else {
                                                // The length counts the characters of the untrimmed
                                                // text: a 2-character name passes, an 11-character
                                                // name fails.
                                                if (actLeader.getText().toString().length() >= 2 && actLeader.getText().toString().length() <= 10) {
                                                    if (TextUtils.isEmpty(routeId)) {
                                                        ToastUtils.showTextToast(this, "请选择路书！");
                                                    } else {
                                                        // Turns the keys in picUrlList into a JSON array
                                                        // string; for example, keys a.jpg and b.jpg give
                                                        // ["a.jpg","b.jpg"]. An empty list gives [].
                                                        JSONArray IMGS = new JSONArray();
                                                        for (int i = 0; i < picUrlList.size(); i++) {
                                                            String imgpath = picUrlList.get(i);
                                                            IMGS.put(imgpath);
                                                        }
                                                        photos = IMGS.toString();

                                                        if (Flag.equals("ADD")) {
                                                            //添加
                                                            if (validationToken("save_activity")) {
                                                                onReLoad("save_activity");
                                                            }
                                                        } else {
                                                            // The server gave actIcon as a full address, and
                                                            // only the part after ".com/" is sent back. A value
                                                            // shaped prefix.com/key splits into two parts and
                                                            // key is kept; with any other number of parts
                                                            // actIcon is left as it was.
                                                            if (actIcon.contains(".com/")) {
                                                                String[] imgs = actIcon.split(".com/");
                                                                if (imgs.length == 2) {
                                                                    actIcon = imgs[1];
                                                                }
                                                            }
                                                            //修改
                                                            if (validationToken("update_activity")) {
                                                                onReLoad("update_activity");
                                                            }
                                                        }
                                                    }
                                                } else {
                                                    ToastUtils.showTextToast(this, "活动领队长度2至10位！");
                                                }
                                            }

                                        } else {
                                            ToastUtils.showTextToast(this, "活动结束时间应大于活动开始时间！");
                                        }
                                    } else {
                                        ToastUtils.showTextToast(this, "活动开始时间应大于报名结束时间！");
                                    }
                                } else {
                                    ToastUtils.showTextToast(this, "报名结束时间应大于报名开始时间！");
                                }
                            } else {
                                ToastUtils.showTextToast(this, "报名开始时间应大于当前时间！");
                            }
                        } else {
                            // Edit branch: the same chain as above without the check against the
                            // current time, because nowTime is never loaded in this mode.
                            if (DateBeforeCompare(apply_end_edit.getText().toString(), apply_start_edit.getText().toString())) {
                                if (DateBeforeCompare(activity_begin_edit.getText().toString(), apply_end_edit.getText().toString())) {
                                    if (DateBeforeCompare(activity_end_edit.getText().toString(), activity_begin_edit.getText().toString())) {
                                        if (maxPeople.getText().toString().equals("0")) {
                                            ToastUtils.showTextToast(this, "参与人数至少1人！");
                                        } else {
                                            if (actLeader.getText().toString().length() >= 2 && actLeader.getText().toString().length() <= 10) {
                                                if (TextUtils.isEmpty(routeId)) {
                                                    ToastUtils.showTextToast(this, "请选择路书！");
                                                } else {
                                                    JSONArray IMGS = new JSONArray();
                                                    for (int i = 0; i < picUrlList.size(); i++) {
                                                        String imgpath = picUrlList.get(i);
                                                        IMGS.put(imgpath);
                                                    }
                                                    photos = IMGS.toString();

                                                    if (Flag.equals("ADD")) {
                                                        //添加
                                                        if (validationToken("save_activity")) {
                                                            onReLoad("save_activity");
                                                        }
                                                    } else {
                                                        if (actIcon.contains(".com/")) {
                                                            String[] imgs = actIcon.split(".com/");
                                                            if (imgs.length == 2) {
                                                                actIcon = imgs[1];
                                                            }
                                                        }
                                                        //修改
                                                        if (validationToken("update_activity")) {
                                                            onReLoad("update_activity");
                                                        }
                                                    }
                                                }
                                            } else {
                                                ToastUtils.showTextToast(this, "活动领队长度2至10位！");
                                            }
                                        }

                                    } else {
                                        ToastUtils.showTextToast(this, "活动结束时间应大于活动开始时间！");
                                    }
                                } else {
                                    ToastUtils.showTextToast(this, "活动开始时间应大于报名结束时间！");
                                }
                            } else {
                                ToastUtils.showTextToast(this, "报名结束时间应大于报名开始时间！");
                            }
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                }
                break;
            // Delete button from a grid cell. After the removal every picture goes through
            // upImgsloadData again, so picUrlList matches the shorter list.
            case R.id.detele_text:
                if (this.Flag.equals("ADD")) {
                    // The tag must hold an Integer; the cast unboxes it to the index to remove.
                    int dete_position = (int) v.getTag();
                    picList.remove(dete_position);
                } else {
                    int dete_position = (int) v.getTag();
                    picList.remove(dete_position);
                }
                adapter.notifyDataSetChanged();
                upImgsloadData();
                break;
            default:
                break;
        }
    }

    /**
     * Returns true when s1 is at least one whole hour after s2. The millisecond gap is divided by
     * 3,600,000 with integer division: 90 minutes gives 5,400,000 / 3,600,000 = 1, so true; 59
     * minutes gives 0, so false; s1 before s2 gives zero or less, so false. Both strings must
     * parse as "yyyy-MM-dd HH:mm", or ParseException reaches the caller.
     */
    public Boolean DateCompare(String s1, String s2) throws Exception {
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm");
        Date d1 = sdf.parse(s1);//开始时间
        Date d2 = sdf.parse(s2);//结束时间
        Boolean b;
        // 毫秒ms
        long diff = d1.getTime() - d2.getTime();
        long diffHours = diff / (60 * 60 * 1000);
        if (diffHours >= 1) {
            System.out.println("大于1小时");
            b = true;
        } else {
            System.out.println("小于1小时");
            b = false;
        }
        return b;
    }

    /**
     * True only when s1 is strictly later than s2, at minute precision. One minute later gives a
     * gap of 60,000 > 0, so true; equal times give 0, so false. A new SimpleDateFormat is made on
     * every call, and text that cannot be parsed throws ParseException to the caller.
     */
    public Boolean DateBeforeCompare(String s1, String s2) throws Exception {
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm");
        Date d1 = sdf.parse(s1);//开始时间
        Date d2 = sdf.parse(s2);//结束时间
        Boolean b;
        // 毫秒ms
        long diff = d1.getTime() - d2.getTime();
        if (diff > 0) {
            System.out.println("大于");
            b = true;
        } else {
            System.out.println("小于");
            b = false;
        }
        return b;
    }

    /**
     * Runs on every change in the seven watched fields. The save button is selected only if name,
     * max people, price, leader, mobile, content and disclaimer are all non-empty. The text is not
     * trimmed, so spaces count as content. The setText calls in the details reply fire it too, so
     * a full prefill makes the button selectable.
     */
    private TextWatcher textWatcher = new TextWatcher() {

        public void onTextChanged(CharSequence s, int start, int before,
                                  int count) {
            if (!TextUtils.isEmpty(actName_edit.getText().toString())) {
                if (!TextUtils.isEmpty(maxPeople.getText().toString())) {
                    if (!TextUtils.isEmpty(applyPrice.getText().toString())) {
                        if (!TextUtils.isEmpty(actLeader.getText().toString())) {
                            if (!TextUtils.isEmpty(leaderMobile.getText().toString())) {
                                if (!TextUtils.isEmpty(content_edit.getText().toString())) {
                                    if (!TextUtils.isEmpty(disclaimer.getText().toString())) {
                                        save_button.setSelected(true);
                                    } else {
                                        save_button.setSelected(false);
                                    }
                                } else {
                                    save_button.setSelected(false);
                                }

                            } else {
                                save_button.setSelected(false);
                            }
                        } else {
                            save_button.setSelected(false);
                        }
                    } else {
                        save_button.setSelected(false);
                    }
                } else {
                    save_button.setSelected(false);
                }
            } else {
                save_button.setSelected(false);
            }
        }

        public void beforeTextChanged(CharSequence s, int start, int count,
                                      int after) {

        }

        public void afterTextChanged(Editable s) {

        }
    };

    //获取活动详情
    private void activity_details() {
        // Posts the actId and access token. The reply, with action HTTP_ACTIVITY_DETAILS, prefills
        // the form in onAfterUIRun.
        HashMap<String, String> map = new HashMap<String, String>();
        map.put("id", ID);
        map.put("access_token", CyclingWorldApplication.getUserData("access_token"));

        ExchangeBean exchangeBean = new ExchangeBean();
        exchangeBean.setUrl("http://203.0.113.10:8080/bike/api/v1/activity/activity_details.do?");
        exchangeBean.setPostContent(Common.getPostContent(map));
        exchangeBean.setAction("HTTP_ACTIVITY_DETAILS");
        HashMap<String, String> maptype = new HashMap<String, String>();
        maptype.put("clientType", "Android");
        // The clientType map is set on the shared exchangeBase before each start; update_activity
        // calls setRequestType instead.
        exchangeBase.setOtherParameterMap(maptype);
        exchangeBase.start(this, exchangeBean);
    }


    private void get_uploadtoken() {
        // Asks for the upload token; onAfterUIRun stores datas.upload_token in uploadtoken.
        HashMap<String, String> map = new HashMap<String, String>();
        map.put("access_token", CyclingWorldApplication.getUserData("access_token"));
        ExchangeBean exchangeBean = new ExchangeBean();
        exchangeBean.setUrl("http://203.0.113.10:8080/bike/api/v1/qiniu/get_uploadtoken.do?");
        exchangeBean.setPostContent(Common.getPostContent(map));
        exchangeBean.setAction("HTTP_GET_UPLOADTOKEN");
        HashMap<String, String> maptype = new HashMap<String, String>();
        maptype.put("clientType", "Android");
        exchangeBase.setOtherParameterMap(maptype);
        exchangeBase.start(this, exchangeBean);
    }

    private void get_time() {
        // Posts an empty map to get the server time; the reply sets nowTime.
        HashMap<String, String> map = new HashMap<String, String>();
        ExchangeBean exchangeBean = new ExchangeBean();
        exchangeBean.setUrl("http://203.0.113.10:8080/bike/api/v1/bike/time.do?");
        exchangeBean.setPostContent(Common.getPostContent(map));
        exchangeBean.setAction("HTTP_TIME");
        HashMap<String, String> maptype = new HashMap<String, String>();
        maptype.put("clientType", "Android");
        exchangeBase.setOtherParameterMap(maptype);
        exchangeBase.start(this, exchangeBean);
    }

    private void save_activity() {
        // Builds the create request from the form and the shared fields. photos must already have
        // been filled by the save click, and actIcon holds the key left by ImgloadData, or is
        // empty if no cover upload succeeded.
        HashMap<String, String> map = new HashMap<String, String>();
        map.put("access_token", CyclingWorldApplication.getUserData("access_token"));
        // ID is null in add mode and goes into the map as it is.
        map.put("id", ID);
        map.put("actTypeId", actTypeId);
        map.put("routeId", routeId);
        map.put("actIcon", actIcon);
        map.put("actName", actName_edit.getText().toString().trim());
        // Appends ":00" to each of the four times, so the minute-precision text from the pickers
        // gains a seconds part.
        map.put("startTime", activity_begin_edit.getText().toString().trim() + ":00");
        map.put("endTime", activity_end_edit.getText().toString().trim() + ":00");
        map.put("applyStartTime", apply_start_edit.getText().toString().trim() + ":00");
        map.put("applyEndTime", apply_end_edit.getText().toString().trim() + ":00");
        map.put("applyPrice", applyPrice.getText().toString().trim());
        map.put("assAddress", assAddress);
        map.put("maxPeople", maxPeople.getText().toString().trim());
        map.put("actLeader", actLeader.getText().toString().trim());
        map.put("leaderMobile", leaderMobile.getText().toString().trim());
        map.put("content", content_edit.getText().toString().trim());
        map.put("disclaimer", disclaimer.getText().toString().trim());
        map.put("longitude", longitude);
        map.put("latitude", latitude);
        map.put("photos", photos);
        ExchangeBean exchangeBean = new ExchangeBean();
        exchangeBean.setUrl("http://203.0.113.10:8080/bike/api/v1/activity/save_activity.do?");
        exchangeBean.setPostContent(Common.getPostContent(map));
        exchangeBean.setAction("HTTP_SAVE_ACTIVITY");
        HashMap<String, String> maptype = new HashMap<String, String>();
        maptype.put("clientType", "Android");
        exchangeBase.setOtherParameterMap(maptype);
        exchangeBase.start(this, exchangeBean);
    }

    //修改活动
    private void update_activity() {
        // Sends the same fields as save_activity, but to the update endpoint with action
        // HTTP_UPDATE_ACTIVITY. By this point the save click has cut actIcon down to its key.
        HashMap<String, String> map = new HashMap<String, String>();
        map.put("access_token", CyclingWorldApplication.getUserData("access_token"));
        map.put("id", ID);
        map.put("actTypeId", actTypeId);
        map.put("routeId", routeId);
        map.put("actIcon", actIcon);
        map.put("actName", actName_edit.getText().toString().trim());
        map.put("startTime", activity_begin_edit.getText().toString().trim() + ":00");
        map.put("endTime", activity_end_edit.getText().toString().trim() + ":00");
        map.put("applyStartTime", apply_start_edit.getText().toString().trim() + ":00");
        map.put("applyEndTime", apply_end_edit.getText().toString().trim() + ":00");
        map.put("applyPrice", applyPrice.getText().toString().trim());
        map.put("assAddress", assAddress);
        map.put("maxPeople", maxPeople.getText().toString().trim());
        map.put("actLeader", actLeader.getText().toString().trim());
        map.put("leaderMobile", leaderMobile.getText().toString().trim());
        map.put("content", content_edit.getText().toString().trim());
        map.put("disclaimer", disclaimer.getText().toString().trim());
        map.put("longitude", longitude);
        map.put("latitude", latitude);
        map.put("photos", photos);
        ExchangeBean exchangeBean = new ExchangeBean();
        exchangeBean.setUrl("http://203.0.113.10:8080/bike/api/v1/activity/update_activity.do?");
        exchangeBean.setPostContent(Common.getPostContent(map));
        exchangeBean.setAction("HTTP_UPDATE_ACTIVITY");
        // Sets request type "3" on exchangeBase; the other requests here set the clientType map
        // instead.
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
                    if (result.getAction().equals("HTTP_SAVE_ACTIVITY")) {
                        Toast toast = Toast.makeText(getApplicationContext(),
                                "活动保存成功！", Toast.LENGTH_SHORT);
                        toast.show();
                        finish();
                    } else if (result.getAction().equals("HTTP_UPDATE_ACTIVITY")) {
                        Toast toast = Toast.makeText(getApplicationContext(),
                                "活动修改成功！", Toast.LENGTH_SHORT);
                        toast.show();
                        finish();
                    } else if (result.getAction().equals("HTTP_GET_UPLOADTOKEN")) {
                        JSONObject datas = json.optJSONObject("datas");
                        if (datas != null) {
                            // A missing upload_token leaves uploadtoken as the empty default.
                            uploadtoken = datas.optString("upload_token", "");
                        }
                    } else if (result.getAction().equals("HTTP_TIME")) {
                        JSONObject datas = json.optJSONObject("datas");
                        if (datas != null) {
                            String systemTime = datas.optString("systemTime", "");
                            // Drops the last three characters; for a value ending in ":ss", this
                            // leaves the minute-precision text that the add-mode start check
                            // compares against.
                            nowTime = systemTime.substring(0, systemTime.length() - 3);
                        }
                    } else if (result.getAction().equals("HTTP_ACTIVITY_DETAILS")) {
                        JSONObject datas = json.optJSONObject("datas");
                        if (datas != null) {

                            JSONObject activityDetails = datas.optJSONObject("activityDetails");
                            String endTime = activityDetails.optString("endTime", "");
                            String applyPriceString = activityDetails.optString("applyPrice", "");
                            String havePeople = activityDetails.optString("havePeople", "");
                            String applyStatus = activityDetails.optString("applyStatus", "");
                            String applyStartTime = activityDetails.optString("applyStartTime", "");
                            String applyEndTime = activityDetails.optString("applyEndTime", "");
                            String typeName = activityDetails.optString("typeName", "");

                            String maxPeopleString = activityDetails.optString("maxPeople", "");
                            String actLeaderstring = activityDetails.optString("actLeader", "");
                            String leaderMobileString = activityDetails.optString("leaderMobile", "");
                            String disclaimerString = activityDetails.optString("disclaimer", "");
                            // Loaded into shared fields so that an edit which never reopens the
                            // route, cover or address screens still sends the stored values back.
                            routeId = activityDetails.optString("routeId", "");
                            actIcon = activityDetails.optString("actIcon", "");
                            longitude = activityDetails.optString("longitude", "");
                            latitude = activityDetails.optString("latitude", "");
                            assAddress = activityDetails.optString("assAddress", "");

                            String id = activityDetails.optString("id", "");
                            String routeName = activityDetails.optString("routeName", "");
                            String contentString = activityDetails.optString("content", "");
                            String startTime = activityDetails.optString("startTime", "");

                            String sum = activityDetails.optString("sum", "");
                            String actName = activityDetails.optString("actName", "");
                            String status = activityDetails.optString("status", "");
                            String createStatus = activityDetails.optString("createStatus", "");
                            String applyId = activityDetails.optString("applyId", "");
                            String htmlAddress = activityDetails.optString("htmlAddress", "");

                            if (activityDetails.has("photoUrls")) {
                                JSONArray photoUrls = activityDetails.getJSONArray("photoUrls");
                                for (int i = 0; i < photoUrls.length(); i++) {
                                    String downpath = (String) photoUrls.get(i);
                                    picList.add(downpath);
                                }
                                picUrlList.clear();
                                for (int i = 0; i < picList.size(); i++) {
                                    if (picList.get(i).contains("http://")) {
                                        String[] imgs = picList.get(i).split(".com/");
                                        if (imgs.length == 2) {
                                            picUrlList.add(imgs[1]);
                                        }
                                    }
                                }
                                adapter.notifyDataSetChanged();
                            }
                            // The stored typeId becomes actTypeId until the type screen returns a
                            // new one.
                            actTypeId = activityDetails.optString("typeId", "");
                            // Glide loads the cover from actIcon's full address, and shows
                            // img_activity while loading and on error.
                            Glide.with(this)
                                    .load(actIcon)
                                    .centerCrop()
                                    .placeholder(R.mipmap.img_activity)
                                    .error(R.mipmap.img_activity)
                                    .crossFade()
                                    .into(pictrue_img);
                            // Each setText fires textWatcher, so once all seven watched fields are
                            // filled the save button becomes selected.
                            actLeader.setText(actLeaderstring);
                            actName_edit.setText(actName);
                            // The times go through MobileUtils.getDateTime before display. Saving
                            // later appends ":00" to whatever text these fields hold, and the
                            // order checks parse them as "yyyy-MM-dd HH:mm".
                            activity_begin_edit.setText(MobileUtils.getDateTime(startTime));
                            activity_end_edit.setText(MobileUtils.getDateTime(endTime));
                            apply_start_edit.setText(MobileUtils.getDateTime(applyStartTime));
                            apply_end_edit.setText(MobileUtils.getDateTime(applyEndTime));

                            applyPrice.setText(applyPriceString);
                            routename_text.setText(routeName);
                            activity_loca_edit.setText(assAddress);
                            maxPeople.setText(maxPeopleString);
                            leaderMobile.setText(leaderMobileString);
                            content_edit.setText(contentString);
                            disclaimer.setText(disclaimerString);
                            type_edit.setText(typeName);


                        }
                    }
                } else {
                    String msg = json.optString("msg", "");
                    ToastUtils.showTextToast(this, msg);
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

    }

    /**
     * Only a tap at index picList.size(), one past the last picture, does anything; taps on the
     * pictures themselves are ignored here. With 9 or more pictures it refuses with a toast.
     * Otherwise it opens the selector in mode 1, with a limit of 10 minus adapter.getCount(): for
     * example, a count of 4 allows 6.
     */
    private class tOnItemClickListener implements
            android.widget.AdapterView.OnItemClickListener {
        public void onItemClick(AdapterView<?> parent, View view, int position,
                                long id) {
            if (position == picList.size()) {
                if (picList.size() >= 9) {
                    ToastUtils.showTextToast(AddActivity.this,
                            "最多只能添加9张图片！");
                } else {
                    //自定义多选
                    Intent intent = new Intent(AddActivity.this, MultiImageSelectorActivity.class);
                    intent.putExtra("show_camera", true);
                    intent.putExtra("max_select_count", 10 - adapter.getCount());
                    intent.putExtra("select_count_mode", 1);
                    if (mSelectPath != null && mSelectPath.size() > 0) {
                        intent.putExtra("default_list", mSelectPath);
                    }
                    // The picks come back under PERMISSION_REQUEST_CODE (1), where they are merged
                    // into picList.
                    startActivityForResult(intent, PERMISSION_REQUEST_CODE);
                }
            }
        }

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Sends each child result to its handler by request code: 2 cover pick, 1 grid pick, 1000
        // type, 1005 route, 1008 address, 3 crop. Type, route, address and crop results are used
        // only when resultCode is RESULT_OK.
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == REQUEST_IMAGE) {
            if (resultCode == RESULT_OK) {
                // All returned paths are joined with no separator. The result equals a file path
                // only when one path comes back, and that file is then cropped and previewed.
                mSelectPath = data.getStringArrayListExtra("select_result");
                StringBuilder sb = new StringBuilder();
                for (String p : mSelectPath) {
                    sb.append(p);
                }
                File bmp = new File(sb.toString());
                if (data != null) {
                    // The crop screen answers under request code 3. Meanwhile showPhoto previews
                    // the uncropped file.
                    startPhotoZoom(Uri.fromFile(bmp));
                }
                showPhoto(pictrue_img, sb.toString());
            }
        } else if (requestCode == PERMISSION_REQUEST_CODE) {
            // Grid picks are taken whenever data is present; resultCode is not checked.
            if (data != null) {
                mSelectPath = data.getStringArrayListExtra("select_result");
                StringBuilder sb = new StringBuilder();
                for (String p : mSelectPath) {
                    sb.append(p);
                    // So a repeated path is skipped, and new paths are appended after the existing
                    // ones in the order they were returned.
                    if (!picList.contains(p)) {// 已选的图片作为默认列表传入，会再次返回
                        picList.add(p);
                    }
                }
                adapter.notifyDataSetChanged();
                // Every picture is handled again from scratch, not only the new ones, and
                // picUrlList is rebuilt.
                upImgsloadData();
            }
        } else if (requestCode == 1000) {//选择活动类型
            if (resultCode == RESULT_OK) {
                String type_name = data.getStringExtra("type_name");
                actTypeId = data.getStringExtra("type_id");
                type_edit.setText(type_name);
            }
        } else if (requestCode == 1005) {//选择路书
            if (resultCode == RESULT_OK) {
                String routeName = data.getStringExtra("routeName");
                routeId = data.getStringExtra("routeId");
                routename_text.setText(routeName);
            }
        } else if (requestCode == 1008) {//获取地址
            if (resultCode == RESULT_OK) {
                assAddress = data.getStringExtra("AddressString");
                longitude = data.getStringExtra("longitude");
                latitude = data.getStringExtra("latitude");
                activity_loca_edit.setText(assAddress);
            }
        } else if (requestCode == 3) {// 裁剪返回的数据
            if (resultCode == RESULT_OK) {
                Bundle bundle = data.getExtras();
                if (bundle != null) {
                    // Since the crop was asked to return its data, the bitmap is looked for under
                    // "data" first; if that is absent, a file path under "filePath" is decoded
                    // instead.
                    btm = bundle.getParcelable("data");
                    if (btm == null) {
                        String filePath = bundle.getString("filePath");
                        if (!StringUtils.isEmpty(filePath)) {
                            btm = BitmapFactory.decodeFile(filePath);
                        }
                    }
                    pictrue_img.setImageBitmap(btm);
                    pictrue_img.setMaxHeight(350);// 单位:像素(px)
                    // The upload starts only after btm is set, because ImgloadData reads btm on
                    // another thread.
                    ImgloadData();
                }
            }
        }
    }

    /**
     * 裁剪图片方法实现
     *
     * @param uri
     */
    private void startPhotoZoom(Uri uri) {

        // Asks the system crop action for a square 1:1 crop scaled to 200 by 200 pixels, returned
        // in the result intent as data; the answer comes back under request code 3.
        Intent intent = new Intent("com.android.camera.action.CROP");
        intent.setDataAndType(uri, "image/*");
        // crop为true是设置在开启的intent中设置显示的view可以剪裁
        intent.putExtra("crop", "true");

        // aspectX aspectY 是宽高的比例,这里设置正方形
        intent.putExtra("aspectX", 1);
        intent.putExtra("aspectY", 1);

        // outputX,outputY 是剪裁图片的宽高
        intent.putExtra("outputX", 200);
        intent.putExtra("outputY", 200);
        intent.putExtra("return-data", true);
        startActivityForResult(intent, 3);
    }

    /**
     * 上传封面图片
     */
    private void ImgloadData() {
        // Uploads btm as PNG bytes under a key built from the current milliseconds,
        // CyclingWorld_<millis>_picture.jpg. actIcon is set to the key before the upload finishes,
        // so a save sent in the meantime carries the key; a status other than 200 resets actIcon
        // to empty.
        new Thread(new Runnable() {
            @Override
            public void run() {
                UploadManager uploadManager = new UploadManager();
                String key = "CyclingWorld_" + System.currentTimeMillis()
                        + "_picture.jpg";
                actIcon = key;
                uploadManager.put(Bitmap2Bytes(btm), key, uploadtoken,
                        new UpCompletionHandler() {

                            @Override
                            public void complete(String s, ResponseInfo responseInfo, JSONObject jsonObject) {
                                // On status 200 actIcon keeps the key; this branch does nothing
                                // else.
                                if (responseInfo.statusCode == 200) {

                                } else {
                                    ToastUtils.showTextToast(
                                            AddActivity.this, "上传失败");
                                    actIcon = "";
                                }
                            }
                        }, null);
            }
        }).start();
    }

    /**
     * Rebuilds picUrlList and uploadnum on a background thread from the current picList. A remote
     * entry gives its key at once. A local file is passed to ImageUtils.getPathscaleImg with 300,
     * 300 and uploaded under add_<millis>.jpg. Upload callbacks run later, so the keys of local
     * files are appended in the order the uploads complete, after the remote keys.
     */
    private void upImgsloadData() {
        new Thread(new Runnable() {
            @Override
            public void run() {
                UploadManager uploadManager = new UploadManager();
                picUrlList.clear();
                uploadnum = 0;
                for (int i = 0; i < picList.size(); i++) {
                    System.out.println("=======picList.get(i)====" + picList.get(i));
                    if (picList.get(i).contains("http://")) {
                        String[] imgs = picList.get(i).split(".com/");
                        // A remote address counts as already uploaded; its key is the part after
                        // ".com/", and it is kept only when the split gives exactly two parts.
                        if (imgs.length == 2) {
                            uploadnum++;
                            picUrlList.add(imgs[1]);
                        }
                    } else {
                        final String filename = "add_" + System.currentTimeMillis()
                                + ".jpg";
                        Bitmap bitmap = ImageUtils.getPathscaleImg(picList.get(i), 300, 300);
                        uploadManager.put(Bitmap2Bytes(bitmap), filename, uploadtoken,
                                new UpCompletionHandler() {

                                    @Override
                                    public void complete(String s, ResponseInfo responseInfo, JSONObject jsonObject) {
                                        // The filename is added whether or not the upload
                                        // succeeded; only uploadnum depends on success.
                                        picUrlList.add(filename);
                                        if (responseInfo.isOK()) {
                                            uploadnum++;
                                            if (uploadnum == picUrlList.size()) {

                                            }
                                        } else {
                                            ToastUtils.showTextToast(
                                                    getApplicationContext(),
                                                    "图片上传失败");
                                        }
                                    }
                                }, null);
                    }
                }
            }
        }).start();
    }


    /**
     * Encodes the bitmap as PNG into an in-memory buffer and returns its bytes. PNG is lossless,
     * so the quality value 100 has no effect.
     */
    public byte[] Bitmap2Bytes(Bitmap bm) {
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        bm.compress(Bitmap.CompressFormat.PNG, 100, baos);
        return baos.toByteArray();
    }

    /**
     * Decodes a downsampled preview. The first pass reads only the size; inSampleSize is then the
     * width divided by 300, truncated, and at least 1. A 1000-pixel-wide image gives 3, while a
     * 250-pixel one gives 0, which becomes 1. An empty path does nothing.
     */
    private void showPhoto(ImageView photo, String picturePath) {

        if (!picturePath.equals("")) {
            int baseLen = 300;
            BitmapFactory.Options options = new BitmapFactory.Options();
            options.inJustDecodeBounds = true;
            BitmapFactory.decodeFile(picturePath, options);
            // 计算缩放比
            int scale = (int) (options.outWidth / (float) baseLen);
            if (scale <= 0) {
                scale = 1;
            }
            options.inSampleSize = scale;
            options.inJustDecodeBounds = false;
            Bitmap bitmap = BitmapFactory.decodeFile(picturePath, options);
            photo.setImageBitmap(bitmap);
            photo.setMaxHeight(350);// 单位:像素(px)，而非dp
        }
    }

}
