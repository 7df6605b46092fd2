/*
 * Lists the cities offered by the Baidu offline map module and starts a download for a city when
 * its row is tapped, while the close area finishes the screen. The MKOfflineMap is created and
 * initialised in onCreate, and it is destroyed in onDestroy. Its city list feeds both the adapter
 * and the click handler.
 */
package com.lanlalor.cyclingworld.mine;

import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.RelativeLayout;

import com.baidu.mapapi.map.offline.MKOLSearchRecord;
import com.baidu.mapapi.map.offline.MKOfflineMap;
import com.baidu.mapapi.map.offline.MKOfflineMapListener;
import com.teltetra.common.utils.ToastUtils;
import com.lanlalor.cyclingworld.R;
import com.lanlalor.cyclingworld.adapter.MapListAdapter;
import com.lanlalor.cyclingworld.base.BaseActivity;

import java.util.ArrayList;

/**
 * 离线地图
 */
public class OfflineDemo extends BaseActivity implements View.OnClickListener, AdapterView.OnItemClickListener, MKOfflineMapListener {
    private RelativeLayout close_rl;
    private ListView city_list;
    /**
     * Created in onCreate with this activity as its listener, used by row clicks, and released in
     * onDestroy, so it lives as long as the screen does.
     */
    private MKOfflineMap mOffline;
    /**
     * The same list instance backs the adapter, so a row position indexes it directly.
     */
    private ArrayList<MKOLSearchRecord> allCities;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_offline_layout);
        close_rl = (RelativeLayout) findViewById(R.id.close_rl);
        close_rl.setOnClickListener(this);
        mOffline = new MKOfflineMap();
        mOffline.init(this);
        allCities = mOffline.getOfflineCityList();
        city_list = (ListView) findViewById(R.id.city_list);
        city_list.setAdapter(new MapListAdapter(allCities));
        city_list.setOnItemClickListener(this);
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
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        MKOLSearchRecord record = allCities.get(position);
        mOffline.start(record.cityID);
        ToastUtils.showTextToast(this, "开始下载离线地图：" + record.cityName);
    }

    /**
     * State reports are left unhandled, so the screen shows nothing after the starting toast.
     */
    @Override
    public void onGetOfflineMapState(int type, int state) {
    }

    @Override
    protected void onDestroy() {
        mOffline.destroy();
        super.onDestroy();
    }
}
