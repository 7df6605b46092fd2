/*
 * Lets the user pick a meeting point on a Baidu map, name it, and return both to the caller. One
 * location request centres the map on the device position and uses that position and its street
 * address as defaults. A tap on the map moves the point. The confirm button requires a point and a
 * non-empty name, then returns them under RESULT_OK with longitude and latitude as strings.
 * MapView lifecycle calls are forwarded from the activity.
 */
package com.lanlalor.cyclingworld.mine;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;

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
import com.baidu.mapapi.model.LatLng;
import com.teltetra.common.utils.ToastUtils;
import com.lanlalor.cyclingworld.R;
import com.lanlalor.cyclingworld.base.BaseActivity;

/**
 * 选择集合地点（发起活动）
 */
public class MakeAddressActivity extends BaseActivity implements View.OnClickListener {
    private RelativeLayout close_rl;
    private TextView ok_text;
    private EditText address_edit;// 地点名称
    private MapView mMapView;
    private BaiduMap mBaiduMap;
    private LocationClient mLocationClient;
    /**
     * Created for the first point and moved afterwards, so the map shows at most one marker.
     */
    private Marker mMarker;
    /**
     * Null until a map tap or a successful fix; the confirm button refuses to return while it is
     * null.
     */
    private LatLng latlng;// 选中的点

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_make_address_layout);
        close_rl = (RelativeLayout) findViewById(R.id.close_rl);
        close_rl.setOnClickListener(this);
        ok_text = (TextView) findViewById(R.id.ok_text);
        ok_text.setOnClickListener(this);
        address_edit = (EditText) findViewById(R.id.address_edit);
        mMapView = (MapView) findViewById(R.id.mMapView);
        mMapView.showZoomControls(false);
        mBaiduMap = mMapView.getMap();
        mBaiduMap.setOnMapClickListener(new BaiduMap.OnMapClickListener() {
            @Override
            public void onMapClick(LatLng latLng) {
                setPoint(latLng);
            }

            @Override
            public boolean onMapPoiClick(MapPoi mapPoi) {
                return false;
            }
        });
        // 单次定位
        mLocationClient = new LocationClient(getApplicationContext());
        LocationClientOption option = new LocationClientOption();
        option.setLocationMode(LocationClientOption.LocationMode.Hight_Accuracy);
        // bd09ll gives coordinates in the system the Baidu map draws in, so the fix can be placed
        // on the map without conversion.
        option.setCoorType("bd09ll");
        // A span of 0 asks for one fix instead of periodic updates.
        option.setScanSpan(0);
        // Needed for getAddrStr to return an address in the listener.
        option.setIsNeedAddress(true);
        option.setOpenGps(true);
        mLocationClient.setLocOption(option);
        mLocationClient.registerLocationListener(new MyBDLocationListener());
        mLocationClient.start();
    }

    /**
     * 设置集合点
     */
    private void setPoint(LatLng latLng) {
        latlng = latLng;
        if (mMarker == null) {
            MarkerOptions markerOptions = new MarkerOptions();
            markerOptions.icon(BitmapDescriptorFactory.fromResource(R.mipmap.location_a));
            markerOptions.position(latLng);
            mMarker = (Marker) mBaiduMap.addOverlay(markerOptions);
        } else {
            mMarker.setPosition(latLng);
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.close_rl:
                finish();
                break;
            case R.id.ok_text:
                // The name is trimmed, so one made only of spaces counts as empty.
                String address = address_edit.getText().toString().trim();
                // The point is checked before the name, so when both are missing only the point
                // message is shown.
                if (latlng == null) {
                    ToastUtils.showTextToast(this, "请在地图上选择集合地点");
                } else if (TextUtils.isEmpty(address)) {
                    ToastUtils.showTextToast(this, "请输入集合地点名称");
                } else {
                    Intent intent = new Intent();
                    intent.putExtra("AddressString", address);
                    // Sent as decimal strings: a longitude of 116.404, for example, arrives as
                    // "116.404" and must be parsed by the caller.
                    intent.putExtra("longitude", String.valueOf(latlng.longitude));
                    intent.putExtra("latitude", String.valueOf(latlng.latitude));
                    setResult(RESULT_OK, intent);
                    finish();
                }
                break;
            default:
                break;
        }
    }

    /**
     * 定位结果：地图移到当前位置，并作为默认集合点
     */
    private class MyBDLocationListener implements BDLocationListener {

        @Override
        public void onReceiveLocation(BDLocation location) {
            // Network, GPS and offline fixes count as success. Every other type, including failure
            // codes, only shows the toast.
            if (location.getLocType() == BDLocation.TypeNetWorkLocation || location.getLocType() == BDLocation.TypeGpsLocation
                    || location.getLocType() == BDLocation.TypeOffLineLocation) {
                LatLng ll = new LatLng(location.getLatitude(), location.getLongitude());
                MapStatus.Builder builder = new MapStatus.Builder();
                builder.target(ll);
                builder.zoom(18.0f);
                mBaiduMap.animateMapStatus(MapStatusUpdateFactory.newMapStatus(builder.build()));
                // If the fix arrives after the user tapped the map or typed a name, both are
                // replaced by the located point and address.
                setPoint(ll);
                address_edit.setText(location.getAddrStr());
            } else {
                ToastUtils.showTextToast(MakeAddressActivity.this, "定位失败!");
            }
            // The client is stopped after the first result, success or not.
            mLocationClient.stop();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        mMapView.onResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
        mMapView.onPause();
    }

    @Override
    protected void onDestroy() {
        // Stops the client in case the activity closes before any result arrived; the MapView is
        // destroyed last.
        mLocationClient.stop();
        super.onDestroy();
        mMapView.onDestroy();
    }
}
