/*
 * Shows the signed-in member's profile page. It inflates and caches one layout, sends taps on its
 * rows to other screens, and fills in the name, counts, wallet balance, gender icon, unread
 * marker, avatar and QR image from a server reply. Each onResume that passes validationToken runs
 * onReLoad, which calls get_personal to post the request through the inherited exchangeBase. The
 * reply comes back to onAfterUIRun, which checks its action tag before touching any view. The QR
 * image shown on tap lives in one ImagePopupWindow created with the layout; it is fed either an
 * image URL from the reply or a bitmap built by createQRImage.
 */
package com.lanlalor.cyclingworld.mine;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.EncodeHintType;
import com.google.zxing.WriterException;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;
import com.teltetra.exchange.ExchangeBean;
import com.lanlalor.cyclingworld.CyclingWorldApplication;
import com.lanlalor.cyclingworld.R;
import com.lanlalor.cyclingworld.activity.LoginActivity;
import com.lanlalor.cyclingworld.base.BaseFragment;
import com.lanlalor.cyclingworld.exchange.Common;
import com.lanlalor.cyclingworld.popupwindow.ImagePopupWindow;

import java.text.DecimalFormat;
import java.util.HashMap;
import java.util.Hashtable;

import org.json.JSONException;
import org.json.JSONObject;

public class MineFragmentActvity extends BaseFragment implements View.OnClickListener {
    private RelativeLayout setting_rl, my_activity_layout;
    private RelativeLayout my_cyclings_rl, my_roads_rl, my_wallet_rl, my_message_rl;
    private RelativeLayout ranking_rl;
    private LinearLayout info_ll, my_publish_ll, fans_ll, attention_ll;
    private TextView sex_text, memberName_text, attenCount_text, beAttenCount_text, activityCount_text, wallet_num_text, read_text, twoDimImageUrl_text;
    private ImageView user_head_img;
    private ImagePopupWindow imagepopupWindow;
    private String access_token = "";
    private String memberId = "";
    /**
     * Every message delivered here, whatever its what value, opens LoginActivity; the message
     * contents are not read.
     */
    Handler reloadHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            Intent intent = new Intent(getActivity(), LoginActivity.class);
            startActivity(intent);
        }
    };

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The first call inflates the layout and wires every view and listener. Later calls reuse
        // the same view tree, so the fields below stay bound to the views on screen across
        // fragment re-creation of the view.
        if (v == null) {
            v = inflater.inflate(R.layout.mine_layout, null);
            user_head_img = (ImageView) v.findViewById(R.id.user_head_img);
            user_head_img.setOnClickListener(this);
            info_ll = (LinearLayout) v.findViewById(R.id.info_ll);
            info_ll.setOnClickListener(this);
            my_message_rl = (RelativeLayout) v.findViewById(R.id.my_message_rl);
            my_message_rl.setOnClickListener(this);
            my_wallet_rl = (RelativeLayout) v.findViewById(R.id.my_wallet_rl);
            my_wallet_rl.setOnClickListener(this);
            my_activity_layout = (RelativeLayout) v.findViewById(R.id.my_activity_layout);
            my_activity_layout.setOnClickListener(this);
            my_roads_rl = (RelativeLayout) v.findViewById(R.id.my_roads_rl);
            my_roads_rl.setOnClickListener(this);
            ranking_rl = (RelativeLayout) v.findViewById(R.id.ranking_rl);
            ranking_rl.setOnClickListener(this);
            setting_rl = (RelativeLayout) v.findViewById(R.id.setting_rl);
            setting_rl.setOnClickListener(this);
            my_cyclings_rl = (RelativeLayout) v.findViewById(R.id.my_cyclings_rl);
            my_cyclings_rl.setOnClickListener(this);
            my_publish_ll = (LinearLayout) v.findViewById(R.id.my_publish_ll);
            my_publish_ll.setOnClickListener(this);
            fans_ll = (LinearLayout) v.findViewById(R.id.fans_ll);
            fans_ll.setOnClickListener(this);
            attention_ll = (LinearLayout) v.findViewById(R.id.attention_ll);
            attention_ll.setOnClickListener(this);
            twoDimImageUrl_text = (TextView) v.findViewById(R.id.twoDimImageUrl_text);
            memberName_text = (TextView) v.findViewById(R.id.memberName_text);
            attenCount_text = (TextView) v.findViewById(R.id.attenCount_text);
            beAttenCount_text = (TextView) v.findViewById(R.id.beAttenCount_text);
            activityCount_text = (TextView) v.findViewById(R.id.activityCount_text);
            wallet_num_text = (TextView) v.findViewById(R.id.wallet_num_text);
            read_text = (TextView) v.findViewById(R.id.read_text);
            sex_text = (TextView) v.findViewById(R.id.sex_text);
            twoDimImageUrl_text.setOnClickListener(this);
            // The popup is created once, together with the views, so the reply handler and
            // createQRImage both write into the same window that the QR text opens.
            imagepopupWindow = new ImagePopupWindow(getActivity());
        } else {
            // A View can have only one parent, so the cached tree is detached from its previous
            // container before it is returned again.
            ViewGroup parent = (ViewGroup) v.getParent();
            if (parent != null) {
                parent.removeView(v);
            }
        }
        return v;
    }

    @Override
    public void onClick(View v) {
        // Dispatches on the tapped view's id. Most rows just start their screen; the QR text opens
        // the popup instead of an activity.
        switch (v.getId()) {
            case R.id.attention_ll:
                Intent attentionIntent = new Intent(getActivity(), MyAttentionActivity.class);
                startActivity(attentionIntent);
                break;
            case R.id.fans_ll:
                Intent fansIntent = new Intent(getActivity(), MyFansActivity.class);
                startActivity(fansIntent);
                break;
            case R.id.my_publish_ll:
                Intent publishIntent = new Intent(getActivity(), MyPublishActivity.class);
                // The same screen is opened with FLAG "join" from MyActivitiesActivity, so this
                // extra selects which list it shows.
                publishIntent.putExtra("FLAG", "publish");
                startActivity(publishIntent);
                break;
            case R.id.user_head_img:
                Intent infoIntent = new Intent(getActivity(), MyInfoActivity.class);
                startActivity(infoIntent);
                break;
            case R.id.setting_rl:
                Intent settingIntent = new Intent(getActivity(), SettingActivity.class);
                startActivity(settingIntent);
                break;
            case R.id.my_activity_layout:
                Intent activitiesIntent = new Intent(getActivity(), MyActivitiesActivity.class);
                startActivity(activitiesIntent);
                break;
            case R.id.my_roads_rl:
                Intent roadsIntent = new Intent(getActivity(), MyRoadsActivity.class);
                startActivity(roadsIntent);
                break;
            case R.id.twoDimImageUrl_text:
                // Centers the popup over the whole window. It shows whatever image the last reply
                // or createQRImage set, or none if neither has run yet.
                imagepopupWindow.showAtLocation(twoDimImageUrl_text, Gravity.CENTER, 0, 0);
                break;
            case R.id.my_message_rl:
                Intent messageIntent = new Intent(getActivity(), MyMessageActivity.class);
                startActivity(messageIntent);
                break;
            case R.id.my_wallet_rl:
                Intent walletIntent = new Intent(getActivity(), MyWalletActivity.class);
                startActivity(walletIntent);
                break;
            case R.id.my_cyclings_rl:
                Intent cyclingsIntent = new Intent(getActivity(), MyCyclingLinesActivity.class);
                startActivity(cyclingsIntent);
                break;
            case R.id.ranking_rl:
                Intent rankingIntent = new Intent(getActivity(), RankingActivity.class);
                startActivity(rankingIntent);
                break;

            default:
                break;
        }

    }

    @Override
    public void onResume() {
        super.onResume();
        // The profile is refetched on every resume, so changes made in the screens opened above
        // appear on return, but only while validationToken("") reports true.
        if (validationToken("")) {
            onReLoad("");
        }
    }

    @Override
    public void onReLoad(String mark) {
        super.onReLoad(mark);
        // The base class runs first, then the profile request is sent.
        get_personal();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }

    private void get_personal() {
        HashMap<String, String> map = new HashMap<String, String>();
        // The token is read from the application's stored user data on each call; the access_token
        // field is not used here.
        map.put("access_token", CyclingWorldApplication.getUserData("access_token"));
        map.put("memberId", memberId);
        ExchangeBean exchangeBean = new ExchangeBean();
        exchangeBean.setUrl("http://203.0.113.1:8080/bike/api/v1/bikemem/main_pageinfo.do?");
        exchangeBean.setPostContent(Common.getPostContent(map));
        exchangeBean.setAction("HTTP_MAIN_PAGEINFO");
        HashMap<String, String> maptype = new HashMap<String, String>();
        maptype.put("clientType", "Android");
        // clientType travels as an extra parameter map beside the posted form content, and is set
        // again before every start.
        exchangeBase.setOtherParameterMap(maptype);
        // Passing this as the callback routes the reply to onParseDataRun and then onAfterUIRun.
        // The action string set above is what onAfterUIRun matches.
        exchangeBase.start(this, exchangeBean);
    }

    @Override
    public void onParseDataRun(ExchangeBean result) {
        super.onParseDataRun(result);
    }

    @Override
    public void onAfterUIRun(ExchangeBean result) {
        super.onAfterUIRun(result);
        // The dialog is hidden before any checks, so it closes even when the reply is null,
        // unparsable or reports failure.
        hideDialog();
        if (result != null) {
            if (result.getCallBackContent() != null) {
                try {
                    JSONObject json = new JSONObject(result.getCallBackContent());
                    String code = json.optString("code", "");
                    // Only a code of "1" updates the views. Any other code, or a missing one
                    // (which defaults to ""), leaves the page as it was and shows no message.
                    if (code.equals("1")) {
                        if (result.getAction().equals("HTTP_MAIN_PAGEINFO")) {
                            JSONObject datas = json.optJSONObject("datas");
                            if (datas != null) {
                                String memberName = datas.optString("memberName", "");
                                String headImgUrl = datas.optString("headImgUrl", "");
                                String walletAmount = datas.optString("walletAmount", "");
                                String sex = datas.optString("sex", "");
                                String twoDimImageUrl = datas.optString("twoDimImageUrl", "");
                                String hasMessge = datas.optString("hasMessge", "");
                                String activityCount = datas.optString("activityCount", "");
                                String beAttenCount = datas.optString("beAttenCount", "");
                                String attenCount = datas.optString("attenCount", "");
                                String twoDimCode = datas.optString("twoDimCode", "");
                                memberName_text.setText(memberName);
                                attenCount_text.setText(attenCount);
                                activityCount_text.setText(activityCount);
                                beAttenCount_text.setText(beAttenCount);
                                DecimalFormat df = new DecimalFormat("#0.00");
                                // optString yields the text "null" for a JSON null, so both that
                                // and an empty value leave the previous balance on screen.
                                // Otherwise walletAmount must parse as a double: for example,
                                // "12.5" becomes "¥12.50" and "3" becomes "¥3.00".
                                if (!TextUtils.isEmpty(walletAmount) && !walletAmount.equals("null")) {
                                    wallet_num_text.setText("¥" + df.format(Double.parseDouble(walletAmount)));
                                }
                                // "2" hides the unread marker and "1" shows it; any other value
                                // leaves its visibility unchanged.
                                if (hasMessge.equals("2")) {
                                    read_text.setVisibility(View.GONE);
                                } else if (hasMessge.equals("1")) {
                                    read_text.setVisibility(View.VISIBLE);
                                }
                                // A present gender value shows the icon. "1" and "2" pick the man
                                // or woman background, and any other value keeps whatever
                                // background was set before.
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
                                // Only the URL is handed to the popup here; the image appears when
                                // the QR text is tapped.
                                if (!TextUtils.isEmpty(twoDimImageUrl) && !twoDimImageUrl.equals("null")) {
                                    imagepopupWindow.setImageHttp(twoDimImageUrl);
                                }
                                // An empty or failing avatar URL falls back to the same head_s
                                // image used while loading.
                                Glide.with(getActivity()).load(headImgUrl).centerCrop().placeholder(R.mipmap.head_s).error(R.mipmap.head_s).crossFade().into(user_head_img);
                            }
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * The QR bitmap is square, 480 by 480 pixels, and these sizes also set the pixel buffer length
     * and row stride below.
     */
    private int QR_WIDTH = 480, QR_HEIGHT = 480;

    public void createQRImage(String url) {
        try {
            // 判断URL合法性
            if (url == null || "".equals(url) || url.length() < 1) {
                return;
            }
            Hashtable<EncodeHintType, String> hints = new Hashtable<EncodeHintType, String>();
            // UTF-8 is set so that non-ASCII text in url is encoded as its UTF-8 bytes.
            hints.put(EncodeHintType.CHARACTER_SET, "utf-8");
            QRCodeWriter writer = new QRCodeWriter();
            // The writer scales the code to the requested size, so the matrix read below is 480 by
            // 480 modules.
            BitMatrix bitMatrix = writer.encode(url, BarcodeFormat.QR_CODE, QR_WIDTH, QR_HEIGHT, hints);
            // 参数顺序分别为：编码内容，编码类型，生成图片宽度，生成图片高度，设置参数
            int[] pixels = new int[QR_WIDTH * QR_HEIGHT];
            // The bitmap is filled row by row in row-major order: pixel (x=3, y=2) lands at index
            // 2*480+3 = 963. Set modules become opaque black and clear ones opaque white.
            for (int y = 0; y < QR_HEIGHT; y++) {
                for (int x = 0; x < QR_WIDTH; x++) {
                    if (bitMatrix.get(x, y)) {
                        pixels[y * QR_WIDTH + x] = 0xff000000;
                    } else {
                        pixels[y * QR_WIDTH + x] = 0xffffffff;
                    }
                }
            }
            // 生成二维码图片的格式，使用ARGB_8888
            Bitmap bitmap = Bitmap.createBitmap(QR_WIDTH, QR_HEIGHT, Bitmap.Config.ARGB_8888);
            // The stride equals QR_WIDTH because the rows in pixels have no padding.
            bitmap.setPixels(pixels, 0, QR_WIDTH, 0, 0, QR_WIDTH, QR_HEIGHT);
            // This replaces the image the popup shows, including one set from a URL by
            // onAfterUIRun.
            imagepopupWindow.setImage(bitmap);
        } catch (WriterException e) {
            e.printStackTrace();
        }
    }
}
