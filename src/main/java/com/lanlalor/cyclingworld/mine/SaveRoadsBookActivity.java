/*
 * Publishes a cycling route: it draws the route passed in the launching Intent on a Baidu map,
 * lets the user name it, and on save uploads a map snapshot and the route's point list to Qiniu
 * storage before registering the route with the app server. An upload token is requested when the
 * screen opens and stored in uploadtoken, and saving is refused while it is empty. Saving runs in
 * a fixed chain: snapshot callback, icon upload thread, track upload thread, then the add request,
 * each started from the previous step's success. The storage keys of both uploads and the summed
 * distance are kept in fields so the final add request can send them. Server replies for both
 * requests arrive in onAfterUIRun and are told apart by their action string.
 */
package com.lanlalor.cyclingworld.mine;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.BitmapDescriptorFactory;
import com.baidu.mapapi.map.MapStatusUpdateFactory;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.MarkerOptions;
import com.baidu.mapapi.map.OverlayOptions;
import com.baidu.mapapi.map.PolylineOptions;
import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.model.LatLngBounds;
import com.baidu.mapapi.utils.DistanceUtil;
import com.qiniu.android.http.ResponseInfo;
import com.qiniu.android.storage.UpCompletionHandler;
import com.qiniu.android.storage.UploadManager;
import com.teltetra.common.utils.ImageUtils;
import com.teltetra.common.utils.StringUtil;
import com.teltetra.common.utils.ToastUtils;
import com.teltetra.exchange.ExchangeBean;
import com.lanlalor.cyclingworld.CyclingWorldApplication;
import com.lanlalor.cyclingworld.R;
import com.lanlalor.cyclingworld.base.BaseActivity;
import com.lanlalor.cyclingworld.exchange.Common;
import com.lanlalor.cyclingworld.until.FileUtils;
import com.lanlalor.cyclingworld.until.MobileUtils;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONStringer;

/**
 * 描述：发布落谱
 *
 */
public class SaveRoadsBookActivity extends BaseActivity {
    private EditText inputTitle;
    private Button mSaveBook;
    private RelativeLayout close_rl;
    private static final String TAG = "SaveRoadsBookActivity";
    private BaiduMap mBaiduMap;
    private MapView mMapView;
    /**
     * isMapLoad is set by the map-loaded callback and isDataLoad by initData; together they make
     * the route drawn once, whether onCreate or the callback sees the loaded map first.
     */
    private boolean isMapLoad = false;
    private boolean isDataLoad = false;
    /**
     * Empty until the HTTP_GET_UPLOADTOKEN reply supplies upload_token; the save button checks it
     * before doing anything.
     */
    private String uploadtoken = "";
    private Bitmap snapshotBitmap;
    /**
     * thumbIcon and routeTrack hold the Qiniu keys of the uploaded snapshot and track file; each
     * is reset to empty if its upload fails, and add sends both.
     */
    private String thumbIcon = "";
    /**
     * Local path of the JSON track file written in the snapshot callback and uploaded by
     * uploadRoadData.
     */
    private String path;
    /**
     * Route points from the Intent's line extra; they are drawn as the polyline, fitted into view,
     * summed for distance and serialised to JSON.
     */
    private ArrayList<LatLng> line;
    private String routeTrack = "";
    /**
     * Route length in metres, the sum of straight-line distances between consecutive points of
     * line.
     */
    private double distance = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.save_roads_book_layout);
        initUI();
        // The token request goes through the base class's validationToken and onReLoad with the
        // mark get_uploadtoken, the same path add uses with its own mark.
        if (validationToken("get_uploadtoken")) {
            onReLoad("get_uploadtoken");
        }
        // Normally false at this point because the map loads asynchronously; the map-loaded
        // callback registered in initUI then draws the route.
        if (isMapLoad) {
            initData();
        }
    }

    @Override
    public void onReLoad(String mark) {
        super.onReLoad(mark);
        // Dispatches the two marks used in this class to their request methods after the base
        // class has seen the call.
        if (mark.equals("get_uploadtoken")) {
            get_uploadtoken();
        } else if (mark.equals("add")) {
            add();
        }
    }

    /**
     * Binds views and listeners; when the map view exists, it takes the map and registers the load
     * callback that triggers drawing.
     */
    private void initUI() {
        inputTitle = (EditText) findViewById(R.id.inputTitle);
        inputTitle.addTextChangedListener(textWatcher);
        mSaveBook = (Button) findViewById(R.id.mSaveBook);
        close_rl = (RelativeLayout) findViewById(R.id.close_rl);
        close_rl.setOnClickListener(onclickListener);
        if (mSaveBook != null) {
            mSaveBook.setOnClickListener(onclickListener);
        }
        mMapView = (MapView) findViewById(R.id.mMapView);
        if (mMapView != null) {
            mBaiduMap = mMapView.getMap();
            // Controls and gestures are turned off so the camera stays where initData fits it and
            // the snapshot shows the whole route.
            mMapView.showScaleControl(false);
            mMapView.showZoomControls(false);
            mBaiduMap.getUiSettings().setAllGesturesEnabled(false);
            mBaiduMap.setOnMapLoadedCallback(new BaiduMap.OnMapLoadedCallback() {
                @Override
                public void onMapLoaded() {
                    isMapLoad = true;
                    // isDataLoad keeps the route from being drawn a second time if initData has
                    // already run.
                    if (!isDataLoad) {
                        initData();
                    }
                }
            });
        }
    }

    /**
     * Reads the optional start, end and waypoint extras and the line extra, adds a marker for each
     * point present (start and end above waypoints by z-index), draws line as a solid polyline and
     * moves the camera to its bounds. line is read without a hasExtra check, so callers must pass
     * it.
     */
    private void initData() {
        LatLng start = null;
        if (getIntent().hasExtra("start")) {
            start = getIntent().getParcelableExtra("start");
        }
        LatLng end = null;
        if (getIntent().hasExtra("end")) {
            end = getIntent().getParcelableExtra("end");
        }
        ArrayList<LatLng> way = null;
        if (getIntent().hasExtra("way")) {
            way = getIntent().getParcelableArrayListExtra("way");
        }
        line = getIntent().getParcelableArrayListExtra("line");
        if (mMapView != null) {
            if (start != null) {
                MarkerOptions s = new MarkerOptions();
                s.position(start);
                s.zIndex(9);
                s.icon(BitmapDescriptorFactory.fromResource(R.mipmap.location_a));
                mBaiduMap.addOverlay(s);
            }
            if (end != null) {
                MarkerOptions e = new MarkerOptions();
                e.icon(BitmapDescriptorFactory.fromResource(R.mipmap.location_c));
                e.position(end);
                e.zIndex(9);
                mBaiduMap.addOverlay(e);
            }
            if (way != null && way.size() > 0) {
                for (LatLng ll : way) {
                    MarkerOptions o = new MarkerOptions();
                    o.position(ll);
                    o.icon(BitmapDescriptorFactory.fromResource(R.mipmap.location_b));
                    o.zIndex(1);
                    mBaiduMap.addOverlay(o);
                }
            }
            OverlayOptions l = new PolylineOptions().width(10).color(getResources().getColor(R.color.colorMap)).points(line).dottedLine(false);
            mBaiduMap.addOverlay(l);
            // Every line point is included, so the zoom is chosen to show the whole track.
            LatLngBounds.Builder builder = new LatLngBounds.Builder();
            for (LatLng ll : line) {
                builder.include(ll);
            }
            mBaiduMap.setMapStatus(MapStatusUpdateFactory.newLatLngBounds(builder.build()));

        }
        isDataLoad = true;
    }

    private TextWatcher textWatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count,
                                      int after) {
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before,
                                  int count) {
            // The button's selected state serves as its enabled flag: the click handler only saves
            // when it is selected, that is, when the title is non-empty.
            if (!TextUtils.isEmpty(inputTitle.getText().toString()))
                mSaveBook.setSelected(true);
            else
                mSaveBook.setSelected(false);
        }

        @Override
        public void afterTextChanged(Editable s) {

        }
    };

    private View.OnClickListener onclickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.close_rl:
                    finish();
                    break;
                case R.id.mSaveBook:
                    // Checked before the snapshot: with no network or no upload token yet, the
                    // save stops with a toast.
                    if (!MobileUtils.isNetworkAvailable(SaveRoadsBookActivity.this) || TextUtils.isEmpty(uploadtoken)) {
                        hideDialog();
                        Toast.makeText(getApplicationContext(), "网络连接失败，请重试！", Toast.LENGTH_SHORT).show();
                        return;
                    }
                    if (mSaveBook.isSelected()) {
                        showDialog();
                        // snapshot is asynchronous; all remaining save work happens in
                        // onSnapshotReady.
                        mBaiduMap.snapshot(new BaiduMap.SnapshotReadyCallback() {

                            @Override
                            public void onSnapshotReady(Bitmap bitmap) {
                                File file = new File(CyclingWorldApplication.basePath + "/tmp");
                                if (!file.exists())
                                    file.mkdirs();
                                String filePath = CyclingWorldApplication.basePath + "/tmp/" + System.currentTimeMillis() + ".jpg";
                                ImageUtils.saveFile(bitmap, filePath);
                                // Kept in a field because uploadIconData reads it on its own
                                // thread.
                                snapshotBitmap = bitmap;
                                String json = lineToJson(line);
                                // Reset before summing so a repeated save does not add to the
                                // previous total. Example: points A, B, C with A to B 300 m and B
                                // to C 450 m give 750, which add sends as routeKm 0.75.
                                distance = 0;
                                if (line.size() > 1) {
                                    for (int i = 1; i < line.size(); i++) {
                                        distance += DistanceUtil.getDistance(line.get(i - 1), line.get(i));
                                    }
                                }
                                // Uploads start only when the track serialised; the network is
                                // checked again because the snapshot may arrive some time after
                                // the click.
                                if (!StringUtil.isNull(json)) {
                                    path = CyclingWorldApplication.basePath + "/tmp/" + System.currentTimeMillis();
                                    FileUtils.writeFile(path, json);
                                    if (MobileUtils.isNetworkAvailable(SaveRoadsBookActivity.this)) {
                                        uploadIconData();
                                    } else {
                                        hideDialog();
                                        Toast.makeText(getApplicationContext(), "网络连接失败，请重试！", Toast.LENGTH_SHORT).show();
                                    }
                                }
                            }
                        });
                    }
                    break;
            }
        }
    };

    /**
     * Second upload step, started only after the snapshot upload succeeds: sends the JSON file at
     * path under a new timestamped key, and on HTTP 200 moves on to the add request through the
     * add mark.
     */
    private void uploadRoadData() {
        new Thread(new Runnable() {
            @Override
            public void run() {
                UploadManager uploadManager = new UploadManager();
                String key = "CyclingWorld_" + System.currentTimeMillis() + "_roadbook";
                // The key is stored before the upload so add can send it; it is cleared again if
                // the upload fails.
                routeTrack = key;
                String token = uploadtoken;
                uploadManager.put(path, key, token,
                        new UpCompletionHandler() {
                            @Override
                            public void complete(String key, ResponseInfo info, JSONObject response) {
                                if (info.statusCode == 200) {
                                    if (validationToken("add")) {
                                        onReLoad("add");
                                    }
                                } else {
                                    hideDialog();
                                    ToastUtils.showTextToast(SaveRoadsBookActivity.this, "上传失败");
                                    routeTrack = "";
                                }
                            }
                        }, null);
            }
        }).start();
    }

    /**
     * PNG is lossless, so the quality argument of 100 has no effect on the bytes produced.
     */
    public byte[] Bitmap2Bytes(Bitmap bm) {
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        bm.compress(Bitmap.CompressFormat.PNG, 100, baos);
        return baos.toByteArray();
    }

    /**
     * First upload step: compresses snapshotBitmap to PNG bytes and uploads them under a
     * timestamped key ending in _RoadBook.jpg, then chains to uploadRoadData on HTTP 200.
     */
    private void uploadIconData() {
        new Thread(new Runnable() {
            @Override
            public void run() {
                String key = "CyclingWorld_" + System.currentTimeMillis() + "_RoadBook.jpg";
                thumbIcon = key;
                String token = uploadtoken;
                UploadManager uploadManager = new UploadManager();
                uploadManager.put(Bitmap2Bytes(snapshotBitmap), key, token,
                        new UpCompletionHandler() {
                            @Override
                            public void complete(String key, ResponseInfo info, JSONObject response) {
                                if (info.statusCode == 200) {
                                    uploadRoadData();
                                } else {
                                    hideDialog();
                                    ToastUtils.showTextToast(SaveRoadsBookActivity.this, "上传失败");
                                    thumbIcon = "";
                                }
                            }
                        }, null);
            }
        }).start();
    }

    /**
     * Serialises points as an object holding a data array, e.g. one point (30.5, 114.3) gives
     * {"data":[{"mLatitude":30.5,"mLongitude":114.3}]}; an empty list gives an empty array, and a
     * JSONException returns null.
     */
    private String lineToJson(ArrayList<LatLng> line) {
        String json = null;
        JSONStringer js = new JSONStringer();
        try {
            js.object();
            js.key("data");
            js.array();
            for (LatLng ll : line) {
                js.object();
                js.key("mLatitude").value(ll.latitude);
                js.key("mLongitude").value(ll.longitude);
                js.endObject();
            }
            js.endArray();
            js.endObject();
            json = js.toString();
        } catch (JSONException e) {
            e.printStackTrace();
            return null;
        }
        return json;
    }

    /**
     * The MapView lifecycle calls mirror the activity's own, as the Baidu map SDK requires.
     */
    @Override
    protected void onResume() {
        super.onResume();
        if (mMapView != null) {
            mMapView.onResume();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        if (mMapView != null) {
            mMapView.onPause();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (mMapView != null) {
            mMapView.onDestroy();
        }
    }

    /**
     * Requests an upload token for the current user's access_token; the reply is handled in
     * onAfterUIRun under HTTP_GET_UPLOADTOKEN.
     */
    private void get_uploadtoken() {
        HashMap<String, String> map = new HashMap<>();
        map.put("access_token", CyclingWorldApplication.getUserData("access_token"));
        ExchangeBean exchangeBean = new ExchangeBean();
        exchangeBean.setUrl("http://203.0.113.1:8080/bike/api/v1/qiniu/get_uploadtoken.do?");
        exchangeBean.setPostContent(Common.getPostContent(map));
        exchangeBean.setAction("HTTP_GET_UPLOADTOKEN");
        exchangeBase.setRequestType("3");
        exchangeBase.start(SaveRoadsBookActivity.this, exchangeBean);
    }

    /**
     * Final save step, after both uploads: posts the title, the length in kilometres and the two
     * storage keys.
     */
    private void add() {
        HashMap<String, String> map = new HashMap<>();
        map.put("access_token", CyclingWorldApplication.getUserData("access_token"));
        map.put("routeName", inputTitle.getText().toString());
        // distance is in metres, so 1234.5 m is sent as the string 1.2345.
        map.put("routeKm", "" + distance / 1000);
        map.put("thumbIcon", thumbIcon);
        map.put("routeTrack", routeTrack);
        ExchangeBean exchangeBean = new ExchangeBean();
        exchangeBean.setUrl("http://203.0.113.1:8080/bike/api/v1/route/add.do?");
        exchangeBean.setPostContent(Common.getPostContent(map));
        exchangeBean.setAction("HTTP_ROUTE_ADD");
        exchangeBase.setRequestType("3");
        exchangeBase.start(SaveRoadsBookActivity.this, exchangeBean);
    }

    @Override
    public void onParseDataRun(ExchangeBean result) {
        super.onParseDataRun(result);
    }

    /**
     * Handles both requests: the dialog is hidden first, a code of 1 means success, and any other
     * code shows the server's msg text.
     */
    @Override
    public void onAfterUIRun(ExchangeBean result) {
        super.onAfterUIRun(result);
        hideDialog();
        if (result != null && result.getCallBackContent() != null) {
            try {
                JSONObject json = new JSONObject(result.getCallBackContent());
                String code = json.optString("code", "");
                if (code.equals("1")) {
                    // A saved route closes the screen; a token reply only stores the token for the
                    // next save.
                    if (result.getAction().equals("HTTP_ROUTE_ADD")) {
                        json.optJSONObject("datas");
                        ToastUtils.showTextToast(this, "保存成功！");
                        finish();
                    } else if (result.getAction().equals("HTTP_GET_UPLOADTOKEN")) {
                        JSONObject data = json.optJSONObject("datas");
                        if (data != null) {
                            uploadtoken = data.optString("upload_token", "");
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

}
