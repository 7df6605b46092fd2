/*
 * Lets the user build a cycling route book on a Baidu map and pass it on to SaveRoadsBookActivity.
 * A mode button (start, way point or end) sets mAction, and later map taps or taps on POI search
 * result markers place or move the marker for that mode. The create button runs a chain of biking
 * route searches, one segment at a time, in the order start, each way marker, end. Each result
 * appends its step points to the shared latLngs list, and the last result draws one polyline and
 * fits the camera to it. A one-time location fix supplies the city and position that the keyword
 * POI search needs. The save button sends the marker positions and the route points to the next
 * screen.
 */
package com.lanlalor.cyclingworld.mine;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;
import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.BitmapDescriptorFactory;
import com.baidu.mapapi.map.MapPoi;
import com.baidu.mapapi.map.MapStatus;
import com.baidu.mapapi.map.MapStatusUpdateFactory;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.Marker;
import com.baidu.mapapi.map.MarkerOptions;
import com.baidu.mapapi.map.OverlayOptions;
import com.baidu.mapapi.map.Polyline;
import com.baidu.mapapi.map.PolylineOptions;
import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.model.LatLngBounds;
import com.baidu.mapapi.search.core.SearchResult;
import com.baidu.mapapi.search.poi.OnGetPoiSearchResultListener;
import com.baidu.mapapi.search.poi.PoiCitySearchOption;
import com.baidu.mapapi.search.poi.PoiDetailResult;
import com.baidu.mapapi.search.poi.PoiResult;
import com.baidu.mapapi.search.poi.PoiSearch;
import com.baidu.mapapi.search.route.BikingRouteLine;
import com.baidu.mapapi.search.route.BikingRoutePlanOption;
import com.baidu.mapapi.search.route.BikingRouteResult;
import com.baidu.mapapi.search.route.DrivingRouteResult;
import com.baidu.mapapi.search.route.OnGetRoutePlanResultListener;
import com.baidu.mapapi.search.route.PlanNode;
import com.baidu.mapapi.search.route.RoutePlanSearch;
import com.baidu.mapapi.search.route.TransitRouteResult;
import com.baidu.mapapi.search.route.WalkingRouteResult;
import com.teltetra.common.utils.StringUtil;
import com.teltetra.utils.LogUtil;
import com.lanlalor.cyclingworld.R;
import com.lanlalor.cyclingworld.base.BaseActivity;

import java.util.ArrayList;
import java.util.List;

/**
 * Implements View.OnClickListener so that one onClick switch serves the close, save, mode, delete
 * and create views.
 */
public class MakeRoadsBookActivity extends BaseActivity implements View.OnClickListener {
    private static final String TAG = "MakeRoadsBookActivity";
    private RelativeLayout close_rl;//返回按钮

    private TextView save_text;//保存路书
    private EditText mAddress;//地址
    private MapView mMapView;//地图
    private BaiduMap mBaiduMap;
    private TextView mStart;// 起点
    private TextView mWay;// 经过点
    private TextView mEnd;// 终点
    private TextView mDelete;// 删除
    private TextView mCreate;// 生成路书
    private PoiSearch mPoiSearch;
    RoutePlanSearch mRoutePlanSearch;
    private String city;// 搜索地址的城市
    /**
     * Holds only the markers from the latest POI search. They are removed on a new search, when
     * the text is cleared, or when one of them is chosen as a route point.
     */
    private ArrayList<Marker> poiResults;// 存放搜索出来的点
    /**
     * Set only by the location callback. While it is null, a keyword search is skipped, so
     * searching does nothing until the first location fix arrives.
     */
    private LatLng latlng;// 当前定位的点
    //路书制作开始
    private final int ACTION_START = 1;//路书开始点
    private final int ACTION_WAY = 2;//路书途径点
    private final int ACTION_END = 3;//路书结束点
    /**
     * Stays 0 until a mode button is pressed. With 0, neither the map click switch nor the POI
     * marker branch matches, so taps place nothing.
     */
    private int mAction = 0;
    /**
     * Route points gathered from every segment result of one create chain, in route order. Create
     * and delete clear it, and save refuses to continue while it is empty.
     */
    private ArrayList<LatLng> latLngs;
    private ArrayList<Marker> mWayMarkers;//存储添加的经过点
    private Marker mStartMarker;//一个开始点
    private Marker mEndMarker;//一个结束点
    /**
     * The way marker placed most recently from a map tap. The next tap in way mode moves it unless
     * isAddMarker is set.
     */
    private Marker mWayMarker;//添加过的经过点
    /**
     * Set by pressing the way button or by picking a POI as a way point, and cleared after one map
     * tap. So one press adds one new way marker, and further taps replace that marker.
     */
    private boolean isAddMarker = false;//是否可以添加经过点
    /**
     * Becomes true once the segment that ends at the end marker has been requested, so the next
     * successful result draws the line instead of starting another search.
     */
    private boolean isEnd = false;//是否绘制最终跟结束点的线路
    private Polyline polyline;
    /**
     * Index of the way marker the current segment search ends at. -1 means there are no way
     * points, so the whole route is a single start-to-end search.
     */
    private int mWayPosition = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_make_roadbook_layout);
        close_rl = findViewById(R.id.close_rl);
        close_rl.setOnClickListener(this);
        initView();
        // Creates poiResults, latLngs, mWayMarkers and the search objects. The listeners set up in
        // initView rely on these once the user starts typing or tapping.
        initRoutePlan();
    }


    /**
     * 初始化view
     */
    private void initView() {
        mAddress = findViewById(R.id.mAddress);
        mMapView = findViewById(R.id.mMapView);
        mStart = findViewById(R.id.mStart);
        mWay = findViewById(R.id.mWay);
        mEnd = findViewById(R.id.mEnd);
        mDelete = findViewById(R.id.mDelete);
        mCreate = findViewById(R.id.mCreate);
        save_text = findViewById(R.id.save_text);
        if (save_text != null) {
            save_text.setOnClickListener(this);
        }
        if (mStart != null) {
            mStart.setOnClickListener(this);
        }
        if (mWay != null) {
            mWay.setOnClickListener(this);
        }
        if (mEnd != null) {
            mEnd.setOnClickListener(this);
        }
        if (mDelete != null) {
            mDelete.setOnClickListener(this);
        }
        if (mCreate != null) {
            mCreate.setOnClickListener(this);
        }
        if (mMapView != null) {
            mMapView.showZoomControls(false);
            mMapView.showScaleControl(false);
            mBaiduMap = mMapView.getMap();
            mBaiduMap.setOnMapClickListener(onMapClickListener);//设置地图点击监听
            // Lets taps on markers pick POI results as route points, while taps on route markers
            // are left to the map.
            mBaiduMap.setOnMarkerClickListener(onMarkerClickListener);//设置地图点上的marker的监听
        }
        mAddress.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // Reacts to the keyboard search action or to Enter. Any other editor action
                // returns false so the default handling runs.
                if (actionId == EditorInfo.IME_ACTION_SEARCH
                        || (event != null && event.getKeyCode() == KeyEvent.KEYCODE_ENTER)) {
                    // Old result markers are removed before checking the text, so an empty query
                    // still clears the previous results.
                    for (Marker m : poiResults) {
                        m.remove();
                    }
                    poiResults.clear();
                    // The search needs both text and a location fix, because the city passed below
                    // is filled by the same fix.
                    if (!StringUtil.isNull(v.getText().toString()) && latlng != null) {
                        showDialog();
                        // Only the first result page is requested. Results arrive in
                        // onGetPoiSearchResultListener, which hides the dialog shown above.
                        mPoiSearch.searchInCity(new PoiCitySearchOption().city(
                                city).keyword(v.getText().toString()).pageNum(0));
                    }
                    return true;
                }
                return false;
            }
        });
        mAddress.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start,
                                      int before, int count) {
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start,
                                          int count, int after) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // Emptying the search box removes the result markers without running a search.
                if (StringUtil.isNull(s.toString())) {
                    clearPoiMarker();
                }
            }
        });
    }

    /**
     * 初始化规划路线和定位类
     */
    private void initRoutePlan() {
        //POI检索
        mPoiSearch = PoiSearch.newInstance();
        mPoiSearch.setOnGetPoiSearchResultListener(onGetPoiSearchResultListener);
        // 初始化规划路径
        mRoutePlanSearch = RoutePlanSearch.newInstance();
        mRoutePlanSearch.setOnGetRoutePlanResultListener(listener);
        //初始化要用到的集合
        latLngs = new ArrayList<>();
        mWayMarkers = new ArrayList<>();
        poiResults = new ArrayList<>();
        //定位初始化
        LocationClient mLocationClient = new LocationClient(getApplicationContext());
        //配置定位SDK参数
        initLocation(mLocationClient);
        //注册监听函数
        mLocationClient.registerLocationListener(new MyBDLocationListener());
        mLocationClient.start();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.close_rl://关闭当前页面
                finish();
                break;
            case R.id.save_text://跳转到保存路书页面
                // latLngs is empty until a create chain has finished at least one segment, and
                // delete empties it again.
                if (latLngs.size() == 0) {
                    Toast.makeText(MakeRoadsBookActivity.this, "还没有生成骑行轨迹哦!", Toast.LENGTH_SHORT).show();
                } else {
                    Intent intent = new Intent(MakeRoadsBookActivity.this, SaveRoadsBookActivity.class);
                    // latLngs is filled only by searches started from the create branch, which
                    // requires both markers. Delete clears the list together with the markers, so
                    // both are set whenever this branch runs.
                    intent.putExtra("start", mStartMarker.getPosition());
                    intent.putExtra("end", mEndMarker.getPosition());
                    // Way positions are copied in list order, which is also the order the route
                    // segments followed.
                    ArrayList<LatLng> ways = new ArrayList<>();
                    for (Marker m : mWayMarkers) {
                        ways.add(m.getPosition());
                    }
                    intent.putParcelableArrayListExtra("way", ways);
                    intent.putExtra("line", latLngs);
                    startActivity(intent);
                    finish();
                }
                break;
            case R.id.mStart:
                // 标记开始地址
                mStart.setBackgroundResource(R.mipmap.location_a_click);
                mWay.setBackgroundResource(R.mipmap.location_b);
                mEnd.setBackgroundResource(R.mipmap.location_c);
                mAction = ACTION_START;
                break;
            case R.id.mWay:
                // 标记经过的地址
                mStart.setBackgroundResource(R.mipmap.location_a);
                mWay.setBackgroundResource(R.mipmap.location_b_click);
                mEnd.setBackgroundResource(R.mipmap.location_c);
                mAction = ACTION_WAY;
                // Allows the next map tap to add a new way marker rather than move the last one.
                isAddMarker = true;
                break;
            case R.id.mEnd:
                // 标记结束的地址
                mStart.setBackgroundResource(R.mipmap.location_a);
                mWay.setBackgroundResource(R.mipmap.location_b);
                mEnd.setBackgroundResource(R.mipmap.location_c_click);
                mAction = ACTION_END;
                break;
            case R.id.mDelete:// 清空页面上所有的标记

                mStart.setBackgroundResource(R.mipmap.location_a);
                mWay.setBackgroundResource(R.mipmap.location_b);
                mEnd.setBackgroundResource(R.mipmap.location_c);
                if (mBaiduMap != null) {
                    // Removes every overlay from the map, so each marker and line reference is
                    // reset to null below to match.
                    mBaiduMap.clear();
                }
                polyline = null;
                mStartMarker = null;
                mEndMarker = null;
                mWayMarker = null;
                isEnd = false;
                mWayMarkers.clear();
                latLngs.clear();
                break;
            case R.id.mCreate://将线路绘制到上面
                mStart.setBackgroundResource(R.mipmap.location_a);
                mWay.setBackgroundResource(R.mipmap.location_b);
                mEnd.setBackgroundResource(R.mipmap.location_c);
                // The old search instance is destroyed on every press, before the checks. A fresh
                // instance with the same listener is made below only when both endpoints exist.
                mRoutePlanSearch.destroy();
                if (mStartMarker == null) {
                    Toast.makeText(MakeRoadsBookActivity.this, "请选择开始地点!", Toast.LENGTH_SHORT).show();
                } else if (mEndMarker == null) {
                    Toast.makeText(MakeRoadsBookActivity.this, "请选择结束地点!", Toast.LENGTH_SHORT).show();
                } else {
                    if (polyline != null) {
                        polyline.remove();
                        polyline = null;
                    }
                    // Segment results append to latLngs, so old points must go before a new chain
                    // starts.
                    latLngs.clear();
                    //当有经过点时,先查起点与经过点之间的线路,没有经过点时,查起点与结束点之间的线路
                    PlanNode stNode = PlanNode.withLocation(mStartMarker.getPosition());
                    PlanNode edNode;
                    LatLng latLng;
                    // With no way markers, the first search goes straight from start to end. With
                    // way markers W0 and W1, it goes from start to W0 and mWayPosition stays 0 for
                    // the listener to continue from.
                    if (mWayMarkers.size() == 0) {
                        mWayPosition = -1;
                        latLng = mEndMarker.getPosition();
                    } else {
                        mWayPosition = 0;
                        latLng = mWayMarkers.get(mWayPosition).getPosition();
                    }
                    edNode = PlanNode.withLocation(latLng);
                    isEnd = false;
                    showDialog();
                    mRoutePlanSearch = RoutePlanSearch.newInstance();
                    mRoutePlanSearch.setOnGetRoutePlanResultListener(listener);
                    // The result is delivered to listener.onGetBikingRouteResult, which continues
                    // the chain.
                    mRoutePlanSearch.bikingSearch(new BikingRoutePlanOption().from(stNode).to(edNode));
                }
                break;
        }
    }


    /**
     * @Description: 清除页面上的标记
     */
    private void clearPoiMarker() {
        // Returns early on a null or empty list, so it is harmless to call after a chosen marker
        // has already been taken out.
        if (poiResults == null || poiResults.size() == 0) {
            return;
        }
        for (Marker m : poiResults) {
            m.remove();
        }
        poiResults.clear();
    }

    /**
     * @Description: 添加覆盖物到地图上
     */
    private void addOverlayToMap() {
        // The first draw adds a polyline overlay. Later draws reuse it by replacing its points,
        // which keeps only one route line on the map.
        if (polyline == null) {
            OverlayOptions line = new PolylineOptions().width(10)
                    .color(getResources().getColor(R.color.colorAccent))
                    .points(latLngs).dottedLine(false);
            polyline = (Polyline)mBaiduMap.addOverlay(line);
        } else {
            polyline.setPoints(latLngs);
        }
        // Builds bounds over every route point so the camera shows the whole route. This assumes
        // latLngs is non-empty, which holds after a successful segment.
        LatLngBounds.Builder builder = new LatLngBounds.Builder();
        for (LatLng ll : latLngs) {
            builder.include(ll);
        }
        mBaiduMap.setMapStatus(MapStatusUpdateFactory.newLatLngBounds(builder.build()));
        hideDialog();
    }

    /**
     * 百度地图点击事件
     */
    private BaiduMap.OnMapClickListener onMapClickListener = new BaiduMap.OnMapClickListener() {
        @Override
        public void onMapClick(LatLng latLng) {
            switch (mAction) {
                case ACTION_START:
                    if (mBaiduMap != null) {
                        // The first tap in start mode creates the marker, and later taps only move
                        // it, so there is at most one start marker.
                        if (mStartMarker == null) {
                            MarkerOptions markerOptions = new MarkerOptions();
                            markerOptions.icon(BitmapDescriptorFactory
                                    .fromResource(R.mipmap.location_a));
                            markerOptions.position(latLng);
                            // zIndex 9 draws the start marker above way markers and POI markers,
                            // which keep the default z-index.
                            markerOptions.zIndex(9);
                            mStartMarker = (Marker) mBaiduMap.addOverlay(markerOptions);
                        } else {
                            mStartMarker.setPosition(latLng);
                        }
                        // The title tells onMarkerClickListener to ignore this marker.
                        mStartMarker.setTitle("start");
                    }
                    break;
                case ACTION_WAY:
                    if (mBaiduMap != null) {
                        final MarkerOptions markerOptions = new MarkerOptions();
                        markerOptions.icon(BitmapDescriptorFactory
                                .fromResource(R.mipmap.location_b));
                        markerOptions.position(latLng);
                        // Example: after pressing the way button, tap A adds marker A. Tap B then
                        // removes A and adds B, unless the button was pressed again first.
                        if (isAddMarker || mWayMarker == null) {
                            mWayMarker = (Marker) mBaiduMap.addOverlay(markerOptions);
                            mWayMarkers.add(mWayMarker);
                        } else {
                            // The marker is taken out of mWayMarkers before its overlay is
                            // removed, so the list never keeps a reference to a removed overlay.
                            mWayMarkers.remove(mWayMarker);
                            mWayMarker.remove();
                            mWayMarker = (Marker) mBaiduMap.addOverlay(markerOptions);
                            mWayMarkers.add(mWayMarker);
                        }
                        mWayMarker.setTitle("way");
                        isAddMarker = false;
                    }
                    break;
                case ACTION_END:
                    if (mBaiduMap != null) {
                        if (mEndMarker == null) {
                            MarkerOptions markerOptions = new MarkerOptions();
                            markerOptions.icon(BitmapDescriptorFactory
                                    .fromResource(R.mipmap.location_c));
                            markerOptions.position(latLng);
                            markerOptions.zIndex(9);
                            mEndMarker = (Marker) mBaiduMap.addOverlay(markerOptions);
                        } else {
                            mEndMarker.setPosition(latLng);
                        }
                        mEndMarker.setTitle("end");
                    }
                    break;
            }
        }

        @Override
        public boolean onMapPoiClick(MapPoi mapPoi) {
            return false;
        }
    };

    /**
     * 百度地图点上的marker的监听
     */
    private BaiduMap.OnMarkerClickListener onMarkerClickListener = new BaiduMap.OnMarkerClickListener() {
        @Override
        public boolean onMarkerClick(Marker marker) {
            // Route markers return false, so the map applies its default marker handling and
            // nothing changes here.
            if (marker.getTitle() != null
                    && (marker.getTitle().equals("start")
                    || marker.getTitle().equals("way")
                    || marker.getTitle().equals("end"))) {
                return false;
            }
            // Only markers from the current POI search are handled. Any other marker also falls
            // through to false.
            if (poiResults.contains(marker)) {
                if (mAction == ACTION_START) {
                    // The chosen marker is taken out of poiResults first, so clearPoiMarker
                    // removes only the other results and keeps this one.
                    poiResults.remove(marker);
                    clearPoiMarker();
                    marker.setIcon(BitmapDescriptorFactory
                            .fromResource(R.mipmap.location_a));
                    marker.setZIndex(9);
                    if (mStartMarker == null) {
                        mStartMarker = marker;
                    } else {
                        // An existing start marker is moved to the POI position, and the POI
                        // marker itself is removed, which keeps a single start marker.
                        mStartMarker.setPosition(marker.getPosition());
                        marker.remove();
                    }
                } else if (mAction == ACTION_WAY) {

                    marker.setIcon(BitmapDescriptorFactory
                            .fromResource(R.mipmap.location_b));
                    // The POI marker is added to the end of the way marker order. Because
                    // mWayMarker is not changed, the next map tap will not move this marker.
                    mWayMarkers.add(marker);
                    poiResults.remove(marker);
                    clearPoiMarker();
                    isAddMarker = true;

                } else if (mAction == ACTION_END) {
                    marker.setIcon(BitmapDescriptorFactory
                            .fromResource(R.mipmap.location_c));
                    marker.setZIndex(9);
                    if (mEndMarker == null) {
                        mEndMarker = marker;
                    } else {
                        mEndMarker.setPosition(marker.getPosition());
                        marker.remove();
                    }
                    poiResults.remove(marker);
                    clearPoiMarker();
                }
                // Returning true consumes the tap, so the map does not also handle it.
                return true;
            }
            return false;
        }
    };

    /**
     * 由起点和终点规划路线的监听器
     */
    OnGetRoutePlanResultListener listener = new OnGetRoutePlanResultListener() {

        @Override
        public void onGetWalkingRouteResult(WalkingRouteResult walkingRouteResult) {
        }

        @Override
        public void onGetTransitRouteResult(TransitRouteResult transitRouteResult) {
        }

        @Override
        public void onGetDrivingRouteResult(DrivingRouteResult drivingRouteResult) {
        }

        @Override
        public void onGetBikingRouteResult(BikingRouteResult result) {
            // A null or failed result ends the chain, and latLngs keeps whatever earlier segments
            // added.
            if (result == null
                    || result.error != SearchResult.ERRORNO.NO_ERROR) {
                hideDialog();
                Toast.makeText(MakeRoadsBookActivity.this, "未找到路线,请重试!", Toast.LENGTH_SHORT).show();
                return;
            }
            if (result.error == SearchResult.ERRORNO.AMBIGUOUS_ROURE_ADDR) {
                hideDialog();
                Toast.makeText(MakeRoadsBookActivity.this, "起终点有问题!", Toast.LENGTH_SHORT).show();
            } else if (result.error == SearchResult.ERRORNO.NO_ERROR) {
                List<BikingRouteLine> l = result.getRouteLines();
                // The step points of every returned route line are appended in order, so latLngs
                // grows segment after segment along the route.
                for (BikingRouteLine brl : l) {
                    List<BikingRouteLine.BikingStep> ls = brl.getAllStep();
                    for (BikingRouteLine.BikingStep bb : ls) {
                        latLngs.addAll(bb.getWayPoints());
                    }
                }
                // The next segment search, or the final drawing, runs 200 ms later on a Handler
                // for the current thread.
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        /**
                         * 判断是否需要标记经过点，做出相关操作
                         */
                        if (mWayPosition == -1) {
                            hideDialog();
                            addOverlayToMap();
                        } else if (isEnd) {
                            hideDialog();
                            addOverlayToMap();
                        } else {
                            // Trace with way markers W0 and W1. The result for start to W0 leads
                            // to a search from W0 to W1, with mWayPosition 1. That result leads to
                            // a search from W1, with mWayPosition 2, which is not below 2, so the
                            // search goes to the end marker and isEnd is set. The last result
                            // draws the line, for three searches in all.
                            PlanNode stNode = PlanNode
                                    .withLocation(mWayMarkers.get(mWayPosition)
                                            .getPosition());
                            PlanNode edNode;
                            mWayPosition += 1;
                            if (mWayPosition < mWayMarkers.size()) {
                                edNode = PlanNode.withLocation(mWayMarkers
                                        .get(mWayPosition).getPosition());
                            } else {
                                edNode = PlanNode.withLocation(mEndMarker
                                        .getPosition());
                                isEnd = true;
                            }
                            LogUtil.e(TAG, "=====================>>>>>>>>");
                            mRoutePlanSearch.bikingSearch(new BikingRoutePlanOption()
                                    .from(stNode).to(edNode));
                        }
                    }
                }, 200);
            }
        }
    };

    /**
     * POI查询的监听器
     */
    private OnGetPoiSearchResultListener onGetPoiSearchResultListener = new OnGetPoiSearchResultListener() {
        @Override
        public void onGetPoiResult(PoiResult result) {
            // The dialog shown before searchInCity is hidden first, on success or failure.
            hideDialog();
            if (result == null
                    || result.error == SearchResult.ERRORNO.RESULT_NOT_FOUND) {
                Toast.makeText(MakeRoadsBookActivity.this, "未找到搜索结果!", Toast.LENGTH_SHORT).show();
                return;
            }

            // Old result markers are removed again here, because the map could have changed since
            // the search was requested.
            for (Marker m : poiResults) {
                m.remove();
            }
            poiResults.clear();

            ArrayList<LatLng> l = new ArrayList<LatLng>();
            if (result.getAllPoi() != null) {
                // Each POI becomes a marker with the way-point icon, and its position is also
                // collected for the camera bounds below.
                for (int i = 0; i < result.getAllPoi().size(); i++) {
                    MarkerOptions markerOptions = new MarkerOptions();
                    markerOptions.position(result.getAllPoi().get(i).location);
                    markerOptions.icon(BitmapDescriptorFactory
                            .fromResource(R.mipmap.location_b));
                    poiResults.add((Marker) mBaiduMap.addOverlay(markerOptions));
                    l.add(result.getAllPoi().get(i).location);
                }
                LatLngBounds.Builder builder = new LatLngBounds.Builder();
                for (LatLng ll : l) {
                    builder.include(ll);
                }
                // Fits the camera to all result markers. This block is skipped when the result has
                // no POI list.
                mBaiduMap
                        .setMapStatus(MapStatusUpdateFactory
                                .newLatLngBounds(builder.build()));
            }
        }

        @Override
        public void onGetPoiDetailResult(PoiDetailResult result) {
            LogUtil.e(TAG,"==========onGetPoiDetailResult");
        }
    };

    /**
     * 初始化定位参数配置
     * @param mLocationClient
     */
    private void initLocation(LocationClient mLocationClient) {
        // Sets up the location client that MyBDLocationListener receives fixes from.
        LocationClientOption option = new LocationClientOption();
        option.setLocationMode(LocationClientOption.LocationMode.Hight_Accuracy);
        //可选，设置定位模式，默认高精度
//LocationMode.Hight_Accuracy：高精度；
//LocationMode. Battery_Saving：低功耗；
//LocationMode. Device_Sensors：仅使用设备；

        option.setCoorType("bd09ll");
        //可选，设置返回经纬度坐标类型，默认gcj02
//gcj02：国测局坐标；
//bd09ll：百度经纬度坐标；
//bd09：百度墨卡托坐标；
//海外地区定位，无需设置坐标类型，统一返回wgs84类型坐标

        option.setScanSpan(0);
        //可选，设置发起定位请求的间隔，int类型，单位ms
//如果设置为0，则代表单次定位，即仅定位一次，默认为0
//如果设置非0，需设置1000ms以上才有效

        option.setIsNeedAddress(true);
        //可选，设置是否使用地址信息，默认不使用

        option.setOpenGps(true);
        //可选，设置是否使用gps，默认false
//使用高精度和仅用设备两种定位模式的，参数必须设置为true

        option.setLocationNotify(false);
        //可选，设置是否当GPS有效时按照1S/1次频率输出GPS结果，默认false

        option.setIsNeedLocationDescribe(false);
        //可选，设置是否需要位置语义化结果，可以在BDLocation.getLocationDescribe里得到，结果类似于“在北京天安门附近”，默认为false

        option.setIsNeedLocationPoiList(false);
        //可选，设置是否需要POI结果，可以在BDLocation.getPoiList里得到，默认为false

        option.setIgnoreKillProcess(false);
        //可选，定位SDK内部是一个service，并放到了独立进程。
//设置是否在stop的时候杀死这个进程，默认（建议）不杀死，即setIgnoreKillProcess(true)

        option.SetIgnoreCacheException(false);
        //可选，设置是否收集Crash信息，默认收集，即参数为false

        option.setEnableSimulateGps(false);
        //可选，设置是否需要过滤GPS仿真结果，默认需要，即参数为false
        mLocationClient.setLocOption(option);
    }

    /**
     * 实现BDLocationListener定位结果回调接口
     */
    private class MyBDLocationListener implements BDLocationListener {

        @Override
        public void onReceiveLocation(BDLocation location) {
            try {
                // Only network, GPS and offline fixes are used. Any other location type shows the
                // failure toast and leaves city and latlng unchanged.
                if (location.getLocType() == BDLocation.TypeNetWorkLocation || location.getLocType() == BDLocation.TypeGpsLocation
                        || location.getLocType() == BDLocation.TypeOffLineLocation) {
                    location.getAddrStr();// 获取详细地址信息
                    // The city and latlng set here are what the POI search in initView checks and
                    // uses.
                    city = location.getCity();
                    latlng = new LatLng(location.getLatitude(),
                            location.getLongitude());
                    MapStatus.Builder builder = new MapStatus.Builder();
                    builder.target(latlng);
                    // Zoom 20 centres the map closely on the current position.
                    builder.zoom(20.0f);
                    mBaiduMap.animateMapStatus(MapStatusUpdateFactory
                            .newMapStatus(builder.build()));
                } else {
                    Toast.makeText(MakeRoadsBookActivity.this, "定位失败!", Toast.LENGTH_SHORT).show();
                }

            } catch (Exception e) {
                e.printStackTrace();
            }
        }

    }

    @Override
    protected void onResume() {
        super.onResume();
        // activity 恢复时同时恢复地图控件
        if (mMapView != null) {
            // The MapView follows the activity lifecycle, resuming here, pausing in onPause and
            // being destroyed in onDestroy.
            mMapView.onResume();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        // activity 暂停时同时暂停地图控件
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
        // Releases the route search instance currently held, including one that onClick recreated
        // for a create chain.
        if (mRoutePlanSearch != null) {
            mRoutePlanSearch.destroy();
        }
        if (mPoiSearch != null) {
            mPoiSearch.destroy();
        }
    }
}
