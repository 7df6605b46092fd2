/*
 * Scans a QR code from the live camera preview and submits its text to the server. The camera
 * opens when the preview surface is created and passes each frame to onPreviewFrame, which decodes
 * it with one shared QRCodeReader. A newly seen code stops further decoding and is posted with the
 * access token. If the reply names a memberId, the member's page opens and the scanner closes;
 * otherwise decoding resumes. The camera is released on pause or when the surface goes away, and
 * closeCamera may safely run twice.
 */
package com.lanlalor.cyclingworld.finds;

import android.content.Intent;
import android.hardware.Camera;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.widget.RelativeLayout;

import com.google.zxing.BinaryBitmap;
import com.google.zxing.PlanarYUVLuminanceSource;
import com.google.zxing.ReaderException;
import com.google.zxing.Result;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;
import com.teltetra.common.utils.ToastUtils;
import com.teltetra.exchange.ExchangeBean;
import com.lanlalor.cyclingworld.CyclingWorldApplication;
import com.lanlalor.cyclingworld.R;
import com.lanlalor.cyclingworld.base.BaseActivity;
import com.lanlalor.cyclingworld.exchange.Common;
import com.lanlalor.cyclingworld.mine.HisCyclingsActivity;

import java.io.IOException;
import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 扫一扫（扫描骑友二维码）
 */
public class ScanActivity extends BaseActivity implements View.OnClickListener, SurfaceHolder.Callback, Camera.PreviewCallback {
    private RelativeLayout close_rl;
    private SurfaceView preview_view;
    private Camera camera;
    /**
     * One reader serves all frames and is reset after each attempt.
     */
    private QRCodeReader reader = new QRCodeReader();
    /**
     * Text of the last submitted code, compared in onPreviewFrame so the same code is not posted
     * again.
     */
    private String twoDimCode = "";
    private boolean decoding = true;// 是否继续识别预览帧

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_scan_layout);
        close_rl = (RelativeLayout) findViewById(R.id.close_rl);
        close_rl.setOnClickListener(this);
        preview_view = (SurfaceView) findViewById(R.id.preview_view);
        preview_view.getHolder().addCallback(this);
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
    public void surfaceCreated(SurfaceHolder holder) {
        try {
            // Camera.open() without an argument opens the first back-facing camera.
            camera = Camera.open();
            camera.setPreviewDisplay(holder);
            camera.setPreviewCallback(this);
            camera.startPreview();
        } catch (IOException | RuntimeException e) {
            e.printStackTrace();
            ToastUtils.showTextToast(this, "无法打开相机");
        }
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        closeCamera();
    }

    @Override
    protected void onPause() {
        super.onPause();
        closeCamera();
    }

    private void closeCamera() {
        if (camera != null) {
            // The callback is cleared before stopping and releasing, so no frame is delivered for
            // a released camera. Setting camera to null afterwards turns a second call into a
            // no-op.
            camera.setPreviewCallback(null);
            camera.stopPreview();
            camera.release();
            camera = null;
        }
    }

    /**
     * 识别预览帧（NV21）中的二维码
     */
    @Override
    public void onPreviewFrame(byte[] data, Camera camera) {
        if (!decoding) {
            return;
        }
        // The first width*height bytes of an NV21 frame are the luminance plane, and that plane is
        // all the source reads. For a 640x480 preview that is 307200 bytes, cropped to the full
        // frame and not mirrored.
        Camera.Size size = camera.getParameters().getPreviewSize();
        PlanarYUVLuminanceSource source = new PlanarYUVLuminanceSource(data, size.width, size.height,
                0, 0, size.width, size.height, false);
        try {
            Result result = reader.decode(new BinaryBitmap(new HybridBinarizer(source)));
            // Once a code has been posted and decoding has resumed, holding the same code in view
            // does nothing until a different code is read.
            if (result.getText().equals(twoDimCode)) {
                return;// 同一个二维码已提交过
            }
            // Cleared before posting so frames that arrive while the request is pending are
            // dropped at the top of this method.
            decoding = false;
            twoDimCode = result.getText();
            if (validationToken("")) {
                onReLoad("");
            }
        } catch (ReaderException e) {
            // 本帧没有二维码，继续识别下一帧
        } finally {
            reader.reset();
        }
    }

    @Override
    public void onReLoad(String mark) {
        super.onReLoad(mark);
        scanning();
    }

    /**
     * 扫描结果提交
     */
    private void scanning() {
        HashMap<String, String> map = new HashMap<String, String>();
        map.put("access_token", CyclingWorldApplication.getUserData("access_token"));
        map.put("twoDimCode", twoDimCode);
        ExchangeBean exchangeBean = new ExchangeBean();
        exchangeBean.setUrl(Common.HTTP_SCANNING);
        exchangeBean.setPostContent(Common.getPostContent(map));
        exchangeBean.setAction("HTTP_SCANNING");
        exchangeBase.start(this, exchangeBean);
    }

    @Override
    public void onAfterUIRun(ExchangeBean result) {
        super.onAfterUIRun(result);
        if (result != null && result.getAction().equals("HTTP_SCANNING")) {
            if (result.getCallBackContent() != null) {
                try {
                    JSONObject json = new JSONObject(result.getCallBackContent());
                    if (json.optString("code", "").equals("1")) {
                        JSONObject datas = json.optJSONObject("datas");
                        // A missing datas object gives an empty memberId.
                        String memberId = datas == null ? "" : datas.optString("memberId", "");
                        // optString can return the text "null" for a JSON null, so that value is
                        // treated as no member as well.
                        if (!TextUtils.isEmpty(memberId) && !memberId.equals("null")) {
                            // 骑友二维码：进入骑友主页
                            Intent intent = new Intent(this, HisCyclingsActivity.class);
                            intent.putExtra("memberId", memberId);
                            startActivity(intent);
                            finish();
                            return;
                        }
                        // The server message is shown only for code "1" without a member. Other
                        // codes and an unparsable reply resume scanning silently.
                        ToastUtils.showTextToast(this, json.optString("msg", ""));
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
            // 不是骑友二维码，继续扫描
            decoding = true;
        }
    }
}
