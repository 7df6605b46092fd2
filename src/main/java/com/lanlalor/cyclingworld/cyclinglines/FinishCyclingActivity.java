/*
 * Shows the summary screen after a ride. A background thread reads the ride's JSON file, named by
 * the "filePath" extra, fills the statistic views and builds the track point list. Whichever of
 * map loading and data parsing finishes second draws the track on a map with gestures disabled. A
 * few seconds later a map snapshot is saved as a JPEG. The user can add up to nine pictures and a
 * note; confirming as a logged-in member stores them in SQLite, broadcasts the save and offers the
 * route-book screen. Clicks from the views and from both popups all go through one onClick switch.
 */
package com.lanlalor.cyclingworld.cyclinglines;

import android.animation.Animator;
import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.BitmapDescriptorFactory;
import com.baidu.mapapi.map.MapStatusUpdateFactory;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.MarkerOptions;
import com.baidu.mapapi.map.OverlayOptions;
import com.baidu.mapapi.map.PolylineOptions;
import com.baidu.mapapi.map.UiSettings;
import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.model.LatLngBounds;
import com.teltetra.common.utils.ImageUtils;
import com.teltetra.common.utils.ToastUtils;
import com.lanlalor.cyclingworld.CyclingWorldApplication;
import com.lanlalor.cyclingworld.R;
import com.lanlalor.cyclingworld.activity.LoginActivity;
import com.lanlalor.cyclingworld.adapter.AddGridAdapter;
import com.lanlalor.cyclingworld.base.BaseActivity;
import com.lanlalor.cyclingworld.mine.SaveRoadsBookActivity;
import com.lanlalor.cyclingworld.popupwindow.GpsTipsPopupWindow;
import com.lanlalor.cyclingworld.popupwindow.RoadSavePopupWindow;
import com.lanlalor.cyclingworld.sqlite.SQLiteDataHelper;
import com.lanlalor.cyclingworld.until.FileUtils;
import com.lanlalor.cyclingworld.until.MobileUtils;
import com.lanlalor.cyclingworld.until.TimeUtils;
import com.lanlalor.cyclingworld.view.base.NonScrollGridview;

import java.io.File;
import java.io.IOException;
import java.math.BigDecimal;
import java.text.DecimalFormat;
import java.util.ArrayList;

import me.nereo.multi_image_selector.MultiImageSelectorActivity;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class FinishCyclingActivity extends BaseActivity implements View.OnClickListener {
	private static final String TAG = "FinishCyclingActivity";
	/**
	 * Request code for the single-select picker opened from set_pictrue_rl; onActivityResult does
	 * not check for this code.
	 */
	private static final int REQUEST_IMAGE = 2;
	/**
	 * Despite its name, this is the request code for the grid's multi-select picker, and it is the
	 * only code onActivityResult acts on.
	 */
	private static final int PERMISSION_REQUEST_CODE = 1;
	private TextView mDistance;
	private TextView mTime;
	private TextView mAveSpeed;
	private TextView mMaxSpeed;
	private TextView mUp;
	private TextView mDown;
	private Button ok_button;
	private Button login_button;
	private TextView roadbook_check;// 是否制作路书

	private MapView mMapView;
	private BaiduMap mBaiduMap;
	private ArrayList<LatLng> latLngs;
	/**
	 * These three flags coordinate drawing. isMapLoad is set by the map-loaded callback and
	 * isDataLoad by the parse thread. setMapLine runs from whichever side sees the other flag
	 * already set, and isShowLine keeps the map callback from drawing a second time.
	 */
	private boolean isShowLine = false;
	private boolean isMapLoad = false;
	private boolean isDataLoad = false;

	private GpsTipsPopupWindow popupWindow;
	private EditText input_edit;
	private NonScrollGridview img_grid;
	private AddGridAdapter adapter;
	private ArrayList<String> picList;// 本地用户添加的图片集合
	private ArrayList<String> picUrlList;// 服务器图片URL集合

	/**
	 * Last selection returned by the multi-select picker. It is removed from picList before a new
	 * result is added and is passed back to the picker as its default selection.
	 */
	private ArrayList<String> mSelectPath;
	private RelativeLayout offline_map_rl;
	private TextView location_text, timeduring_text;

	/**
	 * true while the map is expanded to full screen height; full_text toggles it and picks the
	 * animation direction from it.
	 */
	private boolean isFull = false;
	private TextView full_text;
	/**
	 * Path of the saved map snapshot JPEG. It stays null until a snapshot callback runs, and
	 * whatever it holds at confirm time is written to SQLite.
	 */
	private String filePath;
	private TextView detelemood_text;

	private String uploadtoken = "";
	/**
	 * Ride time formatted by TimeUtils; sumH and BikeH hold hour counts as strings.
	 */
	private String bikeSecond = "";
	private String sumH;
	private String BikeH;
	/**
	 * "1" when roadbook_check is selected, "2" otherwise; on confirm it is stored under the key
	 * "isGenRoute" plus the ride id.
	 */
	private String isGenRoute = "2";// 是否生成路书

	private String brTrackName;// 路书轨迹名称

	/**
	 * Map height taken from its layout params after the first post; the base for the full-screen
	 * ratio.
	 */
	private int mapHeight;

	private String STime;// 开始时间
	private String ETime;// 结束时间

	private String bikePosition = "";// 骑行位置信息(最后一个有效地址)
	private String POPWINDOW_falg = "";// 区分popwindow
	/**
	 * Path of the ride JSON file from the intent; it is forwarded in the save broadcast.
	 */
	private String FilePath;
	/**
	 * Ride id from the JSON; optLong gives 0 when the key is missing.
	 */
	private long cyclingId;

	private RoadSavePopupWindow REpopupWindow;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		colorId = Color.WHITE;
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_finish_cycling_layout);
		// Translucent status bar on API 19 and above.
		if (Build.VERSION.SDK_INT>=Build.VERSION_CODES.KITKAT){
			Window window = getWindow();
			window.addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
		}
		initView();
		ok_button = (Button) findViewById(R.id.ok_button);
		full_text = (TextView) findViewById(R.id.full_text);
		full_text.setOnClickListener(this);
		ok_button.setOnClickListener(this);

		login_button = (Button) findViewById(R.id.login_button);
		login_button.setOnClickListener(this);
		img_grid = (NonScrollGridview) findViewById(R.id.img_grid);
		img_grid.setOnItemClickListener(new tOnItemClickListener());
		// The activity is passed in as a click listener, so delete clicks from grid items reach
		// onClick as detele_text with the position in the view tag.
		adapter = new AddGridAdapter(FinishCyclingActivity.this, this);
		picList = new ArrayList<String>();
		picUrlList = new ArrayList<String>();

		// The adapter shares the picList instance, so every change to picList must be followed by
		// notifyDataSetChanged.
		adapter.setmList(picList);
		img_grid.setAdapter(adapter);
		offline_map_rl = (RelativeLayout) findViewById(R.id.offline_map_rl);
		location_text = (TextView) findViewById(R.id.location_text);
		timeduring_text = (TextView) findViewById(R.id.timeduring_text);
		roadbook_check = (TextView) findViewById(R.id.roadbook_check);
		detelemood_text = (TextView) findViewById(R.id.detelemood_text);
		detelemood_text.setOnClickListener(this);
		roadbook_check.setOnClickListener(this);
		input_edit = (EditText) findViewById(R.id.input_edit);
		input_edit.setFocusable(true);
		input_edit.setFocusableInTouchMode(true);
		// Focuses the note field and asks the soft keyboard to show for it.
		input_edit.requestFocus();
		InputMethodManager inputManager = (InputMethodManager) input_edit.getContext().getSystemService(
				Context.INPUT_METHOD_SERVICE);
		inputManager.showSoftInput(input_edit, 0);
		FilePath = getIntent().getStringExtra("filePath");
		offline_map_rl.setVisibility(View.GONE);
		// Created up front so cancle_text and ok_text clicks always have a popup to dismiss; the
		// delete click builds a fresh one.
		popupWindow = new GpsTipsPopupWindow(this, this, "您确定要删除本段记录？");
		pareCyclingData();

	}

	/**
	 * Binds the statistic views and sets the map up as a static picture: no scale or zoom
	 * controls, all gestures off.
	 */
	private void initView() {
		mDistance = (TextView) findViewById(R.id.mDistance);
		mTime = (TextView) findViewById(R.id.mTime);
		mAveSpeed = (TextView) findViewById(R.id.mSpeed);
		mMaxSpeed = (TextView) findViewById(R.id.mMaxSpeed);
		mUp = (TextView) findViewById(R.id.mUp);
		mDown = (TextView) findViewById(R.id.mDown);

		mMapView = (MapView) findViewById(R.id.mMapView);
		if (mMapView != null) {
			mMapView.showScaleControl(false);
			mMapView.showZoomControls(false);
			mBaiduMap = mMapView.getMap();
			UiSettings mUiSettings = mBaiduMap.getUiSettings();
			mUiSettings.setAllGesturesEnabled(false);
			mBaiduMap.setOnMapLoadedCallback(new BaiduMap.OnMapLoadedCallback() {

				@Override
				public void onMapLoaded() {
					isMapLoad = true;
					if (!isShowLine && isDataLoad) {
						setMapLine();
					}

				}
			});
			// Runs after the current queue, once the view is attached. It reads the height from
			// the layout params, so it is the value set in the layout rather than a measured one.
			mMapView.postDelayed(new Runnable() {

				@Override
				public void run() {
					mapHeight = mMapView.getLayoutParams().height;
				}
			}, 0);

		}
	}

	/**
	 * 解析骑行数据文件
	 */
	private void pareCyclingData() {

		new Thread(new Runnable() {

			@Override
			public void run() {
				try {
					// A missing path or the literal "null" leaves every view at its default and
					// isDataLoad false, so no track is drawn.
					if (TextUtils.isEmpty(FilePath) || FilePath.equals("null")) {
						return;
					}
					// Any read or JSON error, including a missing "data" array in getJSONArray,
					// lands in the catch below with isDataLoad still false.
					String json = FileUtils.readFile(FilePath);
					JSONObject jsonObject = new JSONObject(json);
					cyclingId = jsonObject.optLong("cyclingId");
					jsonObject.optString("userId");
					long startTime = jsonObject.optLong("startTime");// 开始时间
					STime = startTime + "";
					long endTime = jsonObject.optLong("endTime");// 结束时间
					ETime = endTime + "";
					// Example: a start of 0 and an end of 5400000 ms give 1.5 hours.
					BigDecimal sumHours = new BigDecimal((endTime - startTime) / (1000d * 60 * 60));
					sumH = sumHours + "";

					final double maxSpeed = jsonObject.optDouble("maxSpeed");
					final double averageSpeed = jsonObject.optDouble("averageSpeed");
					final double totalDistance = jsonObject.optDouble("totalDistance");
					final long time = jsonObject.optLong("time");// 时间
					// This is long division, so only whole hours are kept: 5400000 ms gives 1.
					BigDecimal bikeHours = new BigDecimal(time / (1000 * 60 * 60));
					BikeH = bikeHours + "";
					bikeSecond = TimeUtils.formatTime(time);
					final double totalUp = jsonObject.optDouble("totalUp");
					final double totalDown = jsonObject.optDouble("totalDown");
					JSONArray jsonArray = jsonObject.getJSONArray("data");
					if (jsonArray != null) {
						latLngs = new ArrayList<LatLng>();
						for (int i = 0; i < jsonArray.length(); i++) {
							JSONObject object = jsonArray.optJSONObject(i);
							double lat = object.optDouble("latitude");
							double lng = object.optDouble("longitude");
							// Each valid address overwrites the last one, so bikePosition ends as
							// the last non-empty address that is neither the unknown-address
							// placeholder nor "null".
							if (!TextUtils.isEmpty(object.optString("address")) && !object.optString("address").equals("未知地址")
									&& !object.optString("address").equals("null")) {
								bikePosition = object.optString("address");
							}

							// Every point is added whatever its address; optDouble returns NaN for
							// missing coordinates.
							latLngs.add(new LatLng(lat, lng));
						}
					}
					isDataLoad = true;
					runOnUiThread(new Runnable() {

						@Override
						public void run() {
							// Two decimals, e.g. 3.5 becomes "3.50". totalDistance is divided by
							// 1000 first, so 12340 shows as "12.34".
							DecimalFormat format = new DecimalFormat("#0.00");
							format.setMaximumFractionDigits(2);

							mAveSpeed.setText(format.format(averageSpeed));
							mMaxSpeed.setText(format.format(maxSpeed));
							mDistance.setText(format.format(totalDistance / 1000));
							mUp.setText(format.format(totalUp));
							mDown.setText(format.format(totalDown));
							mTime.setText(TimeUtils.formatTime(time));
							if (!TextUtils.isEmpty(STime) && !TextUtils.isEmpty(ETime)) {
								// For each of the start and end times, keeps the characters
								// between the first five and the last three of getDateTimeSS's
								// result, and joins the two with a dash.
								timeduring_text.setText(MobileUtils.getDateTimeSS(STime).substring(5, MobileUtils.getDateTimeSS(STime).length() - 3)
										+ "-" + MobileUtils.getDateTimeSS(ETime).substring(5, MobileUtils.getDateTimeSS(ETime).length() - 3));
							} else {
								timeduring_text.setText(STime + "-" + ETime);
							}

							location_text.setText(bikePosition);
							// If the map is not loaded yet, the map-loaded callback draws the
							// track instead.
							if (isMapLoad) {
								setMapLine();
							}
						}
					});
				} catch (JSONException | IOException e) {
					e.printStackTrace();
				}
			}
		}).start();

	}

	/**
	 * Splits a second count into zero-padded hours, minutes and seconds, e.g. 3725 becomes
	 * "01:02:05".
	 */
	private String formatTime(int time) {
		int hour = time / 3600;
		int min = (time - hour * 3600) / 60;
		int s = time - hour * 3600 - min * 60;
		DecimalFormat format = new DecimalFormat("00");
		String h = format.format(hour);
		String m = format.format(min);
		String ss = format.format(s);
		return h + ":" + m + ":" + ss;
	}

	/**
	 * Draws the track as a 10-pixel polyline and fits the map to the bounds of all points. It adds
	 * start and end markers at zIndex 9, then schedules a snapshot 3000 ms later.
	 */
	private void setMapLine() {
		LatLngBounds.Builder builder = new LatLngBounds.Builder();

		// With a null or empty track nothing is drawn, isShowLine stays false, no snapshot is
		// taken and filePath stays null.
		if (latLngs != null && !latLngs.isEmpty()) {
			for (LatLng ll : latLngs) {
				builder.include(ll);
			}
			OverlayOptions line = new PolylineOptions().width(10).color(getResources().getColor(R.color.colorMap)).points(latLngs).dottedLine(false);
			mBaiduMap.addOverlay(line);
			// 移动到轨迹范围
			mBaiduMap.setMapStatus(MapStatusUpdateFactory.newLatLngBounds(builder.build()));
			// 添加起点、终点标记
			MarkerOptions start = new MarkerOptions().position(latLngs.get(0)).icon(BitmapDescriptorFactory.fromResource(R.mipmap.location_a)).zIndex(9);
			mBaiduMap.addOverlay(start);
			MarkerOptions end = new MarkerOptions().position(latLngs.get(latLngs.size() - 1)).icon(BitmapDescriptorFactory.fromResource(R.mipmap.location_c))
					.zIndex(9);
			mBaiduMap.addOverlay(end);
			isShowLine = true;
			new Handler().postDelayed(new Runnable() {

				@Override
				public void run() {
					mBaiduMap.snapshot(new BaiduMap.SnapshotReadyCallback() {

						@Override
						public void onSnapshotReady(Bitmap bitmap) {

							File file = new File(CyclingWorldApplication.basePath + "/tmp");
							if (!file.exists()) {
								file.mkdirs();
							}
							// The current millis go into the file name, so each snapshot writes a
							// new file under basePath/tmp.
							filePath = CyclingWorldApplication.basePath + "/tmp/" + System.currentTimeMillis() + ".jpg";
							ImageUtils.saveFile(bitmap, filePath);

						}
					});
				}
			}, 3000);
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.set_pictrue_rl:// 添加图片
			// Opens the picker in single mode, allowing only as many pictures as the remaining
			// slots out of nine.
			Intent intent = new Intent(FinishCyclingActivity.this, MultiImageSelectorActivity.class);
			// 是否显示调用相机拍照
			intent.putExtra(MultiImageSelectorActivity.EXTRA_SHOW_CAMERA, true);
			// 最大可选择图片数量
			intent.putExtra(MultiImageSelectorActivity.EXTRA_SELECT_COUNT, 9 - picList.size());
			// 选择模式
			intent.putExtra(MultiImageSelectorActivity.EXTRA_SELECT_MODE, MultiImageSelectorActivity.MODE_SINGLE);
			// 默认选择
			if (mSelectPath != null && mSelectPath.size() > 0) {
				intent.putExtra(MultiImageSelectorActivity.EXTRA_DEFAULT_SELECTED_LIST, mSelectPath);

			}
			startActivityForResult(intent, REQUEST_IMAGE);

			break;
		case R.id.full_text:
			// Clicks during a running resize animation are ignored.
			if (isAnimator) {
				break;
			}
			if (isFull) {
				isFull = false;
				// Ratios are fractions of the screen height. With mapHeight 600 and SCREEN_HEIGHT
				// 1920, shrinking animates from 1.0 back to 0.3125.
				setMapSize(1.0F, (float) mapHeight
						/ CyclingWorldApplication.SCREEN_HEIGHT);
			} else {
				isFull = true;
				setMapSize((float) mapHeight / CyclingWorldApplication.SCREEN_HEIGHT,
						1.0F);
			}
			break;
		case R.id.detelemood_text:// 放弃本次记录
			popupWindow = new GpsTipsPopupWindow(this, this, "您确定要删除本段记录？");
			POPWINDOW_falg = "DELETE";
			popupWindow.showAtLocation(detelemood_text, Gravity.CENTER, 0, 0);
			break;
		case R.id.roadbook_check:// 是否制作路书

			if (roadbook_check.isSelected()) {
				roadbook_check.setSelected(false);
				isGenRoute = "2";
			} else {
				roadbook_check.setSelected(true);
				isGenRoute = "1";
			}
			break;
		case R.id.login_button:
			Intent LoginIntent = new Intent(this, LoginActivity.class);
			startActivity(LoginIntent);
			break;
		case R.id.ok_button:
			// Only the logged-in branch sends this broadcast; without a member id the intent is
			// built and the screen just finishes.
			Intent saveIntent = new Intent("ACTION_SAVE_DATA_TO_USER");
			saveIntent.putExtra("cyclingId", cyclingId);
			if (TextUtils.isEmpty(CyclingWorldApplication.getUserData("memberId"))) {
				saveIntent.putExtra("user_id", "123456");
				finish();
			} else {
				String IMGS = "";
				// Paths are joined with a trailing comma, e.g. "a.jpg,b.jpg,".
				for (int i = 0; i < picList.size(); i++) {
					String imgpath = picList.get(i);
					IMGS = IMGS + imgpath + ",";
				}
				saveIntent.putExtra("user_id", CyclingWorldApplication.getUserData("memberId"));
				SQLiteDataHelper helper = new SQLiteDataHelper(getApplicationContext());
				// filePath is still null here if the confirm comes before the delayed snapshot has
				// been saved.
				helper.insertCyclingMood(CyclingWorldApplication.getUserData("memberId"), cyclingId + "", filePath, IMGS, input_edit.getText()
						.toString());
				helper.close();
				saveIntent.putExtra("FilePath", FilePath);
				CyclingWorldApplication.setUserData("isGenRoute" + cyclingId, isGenRoute);
				sendBroadcast(saveIntent);
				
				// The buttons of this popup come back to this method as roadok_text and
				// roadcancle_text.
				REpopupWindow = new RoadSavePopupWindow(this, this);
				POPWINDOW_falg = "ROAD";
				REpopupWindow.showAtLocation(detelemood_text, Gravity.CENTER, 0,
						0);
			}
			break;
		case R.id.cancle_text:
			popupWindow.dismiss();
			break;
		case R.id.detele_text:

			// The tag holds the adapter position of the picture to remove.
			int dete_position = (int) v.getTag();
			picList.remove(dete_position);
			adapter.notifyDataSetChanged();
			break;
		case R.id.ok_text:
			// Confirming the delete prompt closes the screen without saving anything.
			popupWindow.dismiss();
			finish();
			break;
		case R.id.roadcancle_text:
			REpopupWindow.dismiss();
			finish();
			break;
		case R.id.roadok_text:
			REpopupWindow.dismiss();
			// A null track means parsing never reached the "data" array, so the screen closes. An
			// empty track only shows the toast and keeps the screen open.
			if (latLngs==null) {
			Toast.makeText(FinishCyclingActivity.this, "还没有生成骑行轨迹哦!", Toast.LENGTH_SHORT).show();
			finish();
		}else {
		if (latLngs.size()==0) {
			Toast.makeText(FinishCyclingActivity.this, "还没有生成骑行轨迹哦!", Toast.LENGTH_SHORT).show();
		}else {
		
			// Hands the first point, the last point and the whole track to the route-book screen,
			// then closes this one.
			Intent roadIntent = new Intent(this, SaveRoadsBookActivity.class);
			roadIntent.putExtra("start", latLngs.get(0));
			roadIntent.putExtra("end", latLngs.get(latLngs.size() - 1));
			roadIntent.putExtra("line", latLngs);
			startActivity(roadIntent);
			finish();
		}
		}
			
			break;
		default:
			break;
		}

	}

	/*************************************************************
	 * 按键事件
	 ************************************************************/
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// The back key shows a confirm dialog; the positive button closes the screen and the
		// negative one only dismisses the dialog.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			/***************************************************************
			 * 退出提示框
			 ***************************************************************/
			AlertDialog isExit = new AlertDialog.Builder(this).create();
			isExit.setTitle("温馨提示");
			isExit.setMessage("退出将不会保存骑行记录，确定要退出吗？");
			isExit.setButton("确定", listener);
			isExit.setButton2("取消", listener);
			isExit.show();
		}
		return false;
	}

	/**
	 * 监听对话框里面的button点击事件
	 */
	DialogInterface.OnClickListener listener = new DialogInterface.OnClickListener() {
		public void onClick(DialogInterface dialog, int which) {
			switch (which) {
			case AlertDialog.BUTTON_POSITIVE:// "确定"按钮关闭页面
				finish();
				break;
			case AlertDialog.BUTTON_NEGATIVE:// "取消"按钮取消对话框

				break;
			default:
				break;
			}
		}
	};

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// This matches the request code used by the grid picker; the picker returns the whole
		// selection (the previous one was its default), which replaces the previous one in picList.
		if (requestCode == PERMISSION_REQUEST_CODE && data != null) {
			if (mSelectPath != null) {
				picList.removeAll(mSelectPath);
			}
			// The new result replaces the old one. Example: with a previous selection of [a, b]
			// and a new one of [b, c], a and b are removed and then b and c are added.
			mSelectPath = data.getStringArrayListExtra(MultiImageSelectorActivity.EXTRA_RESULT);
			StringBuilder sb = new StringBuilder();
			for (String p : mSelectPath) {
				sb.append(p);
				picList.add(p);
				adapter.notifyDataSetChanged();
			}

		}
	}

	/**
	 * 全屏动画
	 */

	private boolean isAnimator = false;

	private void setMapSize(float startRatio, float endRatio) {
		// Animates a ratio from startRatio to endRatio over 500 ms. Each frame sets the map height
		// to SCREEN_HEIGHT times the ratio, e.g. 0.5 on a 1920 screen gives 960.
		ValueAnimator animator = ObjectAnimator.ofFloat(startRatio, endRatio);
		animator.setDuration(500);
		animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {

			@Override
			public void onAnimationUpdate(ValueAnimator animation) {
				float value = (float) animation.getAnimatedValue();
				ViewGroup.LayoutParams params = mMapView.getLayoutParams();
				params.height = (int) (CyclingWorldApplication.SCREEN_HEIGHT * value);
				mMapView.setLayoutParams(params);
			}
		});
		// Keeps isAnimator true from start until end or cancel, which is what the full_text guard
		// checks.
		animator.addListener(new Animator.AnimatorListener() {

			@Override
			public void onAnimationStart(Animator animation) {
				isAnimator = true;
			}

			@Override
			public void onAnimationEnd(Animator animation) {
				isAnimator = false;
			}

			@Override
			public void onAnimationCancel(Animator animation) {
				isAnimator = false;
			}

			@Override
			public void onAnimationRepeat(Animator animation) {
				isAnimator = true;
			}
		});
		animator.start();
	}

	/**
	 * Handles taps on the picture grid.
	 */
	private class tOnItemClickListener implements AdapterView.OnItemClickListener {

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

			// Only the cell just past the last picture, the add cell, opens the picker; taps on
			// picture cells do nothing here.
			if (position == picList.size()) {
				if (picList.size() >= 9) {
					ToastUtils.showTextToast(FinishCyclingActivity.this, "最多只能添加9张图片！");
				} else {
					Intent intent = new Intent(FinishCyclingActivity.this, MultiImageSelectorActivity.class);
					// 是否显示调用相机拍照
					intent.putExtra(MultiImageSelectorActivity.EXTRA_SHOW_CAMERA, true);
					// 最大可选择图片数量
					intent.putExtra(MultiImageSelectorActivity.EXTRA_SELECT_COUNT, 9 - picList.size());
					// 选择模式
					intent.putExtra(MultiImageSelectorActivity.EXTRA_SELECT_MODE, MultiImageSelectorActivity.MODE_MULTI);
					// 默认选择
					if (mSelectPath != null && mSelectPath.size() > 0) {
						intent.putExtra(MultiImageSelectorActivity.EXTRA_DEFAULT_SELECTED_LIST, mSelectPath);

					}
					startActivityForResult(intent, PERMISSION_REQUEST_CODE);

				}
			}
		}

	}

	/**
	 * On any message, takes a map snapshot and saves it exactly as the delayed runnable in
	 * setMapLine does, updating filePath.
	 */
	Handler snapshot = new Handler() {
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			mBaiduMap.snapshot(new BaiduMap.SnapshotReadyCallback() {

				@Override
				public void onSnapshotReady(Bitmap bitmap) {

					File file = new File(CyclingWorldApplication.basePath + "/tmp");
					if (!file.exists()) {
						file.mkdirs();
					}
					filePath = CyclingWorldApplication.basePath + "/tmp/" + System.currentTimeMillis() + ".jpg";
					ImageUtils.saveFile(bitmap, filePath);

				}
			});
		};
	};

	@Override
	protected void onResume() {
		super.onResume();
		mMapView.onResume();
		// Checked on every resume, so coming back from LoginActivity switches the screen to its
		// logged-in form.
		if (TextUtils.isEmpty(CyclingWorldApplication.getUserData("memberId"))) {
			login_button.setVisibility(View.VISIBLE);
			ok_button.setBackgroundResource(R.drawable.btn_gray_select);
			ok_button.setTextColor(getResources().getColor(R.color.text_black));
			// While logged out, the note field is disabled and shows a login hint, and the picture
			// grid is hidden.
			input_edit.setEnabled(false);
			input_edit.setText("温馨提示：你目前处于未登录状态，如选择直接完成，您的本段骑行将不会被保存！建议您选择登录，登录后您还可以对本段骑行的添加心情及图片。");
			img_grid.setVisibility(View.GONE);
		} else {
			login_button.setVisibility(View.GONE);
			ok_button.setBackgroundResource(R.drawable.btn_select);
			ok_button.setTextColor(getResources().getColor(R.color.white));
			input_edit.setEnabled(true);
			// Clears the field only if the login hint is still in it, so a note the user typed is
			// kept.
			if (input_edit.getText().toString().contains("你目前处于未登录状态，如选择直接完成，您的本段骑行将不会被保存！建议您选择登录，登录后您还可以对本段骑行的添加心情及图片。")) {
				input_edit.setText("");
			}
			img_grid.setVisibility(View.VISIBLE);
		}
	}

	@Override
	protected void onPause() {
		super.onPause();
		// The map view gets the activity's pause and destroy calls forwarded, as it does resume
		// above.
		mMapView.onPause();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		mMapView.onDestroy();
	}
}
