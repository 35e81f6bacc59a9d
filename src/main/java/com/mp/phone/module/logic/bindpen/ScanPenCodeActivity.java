/*
 * Barcode-scanning screen for a pen's serial number, built on a camera preview SurfaceView. It
 * opens the camera through CameraManager once the surface exists, sizes the crop area, and creates
 * a CaptureHandler that drives decoding. When a result comes back in onScanResult, the serial is
 * sent on to BindPenStateActivity. The camera and handler are opened in onResume and released in
 * onPause, and PenScanner is created in onCreate and released in onDestroy. A text link skips
 * scanning and opens BindPenActivity directly.
 */
package com.mp.phone.module.logic.bindpen;

import android.content.Intent;
import android.graphics.Point;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.ScaleAnimation;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.zxing.Result;
import com.mp.phone.R;
import com.mp.phone.module.base.ActivityStack;
import com.mp.phone.module.base.BaseActivity;
import com.mp.phone.module.base.ui.view.BaseTitleView;
import com.mp.phone.module.logic.bindpen.camera.CameraManager;
import com.mp.phone.module.logic.bindpen.camera.CaptureHandler;
import com.mp.phone.module.logic.bindpen.camera.PenScanner;

import java.io.IOException;

public class ScanPenCodeActivity extends BaseActivity implements View.OnClickListener {

    private TextView autoSearchText;

    private RelativeLayout containerLayout = null;      // 预览视频显示的布局

    private RelativeLayout cropLayout = null;           // 截取的矩形框

    /**
     * The crop size in camera-preview pixels, computed in initCamera and mirrored into
     * CameraManager's static fields.
     */
    private int previewWidth = 0;                       // 预览图片剪裁后的宽度

    private int previewHeight = 0;                      // 预览图片剪裁后的高度

    private BaseTitleView titleBar;

    private CaptureHandler captureHandler;

    private PenScanner penScanner;

    /**
     * True while the preview surface exists. It stops the camera from being opened twice and tells
     * onResume whether it has to wait for surfaceCreated.
     */
    private boolean surfaceReady;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.module_activity_scan_code);
        ActivityStack.getInstance().addActivity(this);
        this.findViews();
        this.initTitleAndSearch();
        this.startScanLineAnimation();
        // 相机初始化的工作
        CameraManager.init(this);
        this.surfaceReady = false;
        this.penScanner = new PenScanner(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        SurfaceHolder surfaceHolder = ((SurfaceView) this.findViewById(
                R.id.capture_preview)).getHolder();
        // On first resume the surface doesn't exist yet, so a callback opens the camera in
        // surfaceCreated. On later resumes the surface may still be alive, so the camera is
        // reopened straight away.
        if (surfaceReady) {
            // surface 已存在，直接重新初始化Camera
            initCamera(surfaceHolder);
        } else {
            // 确保surfaceView 已经创建
            surfaceHolder.addCallback(new SurfaceHolder.Callback() {

                @Override
                public void surfaceChanged (SurfaceHolder holder, int format,
                        int width, int height) {

                }

                @Override
                public void surfaceCreated (SurfaceHolder holder) {
                    // The guard stops a second camera open if onResume runs again and adds another
                    // callback before the surface is destroyed.
                    if (!surfaceReady) {
                        surfaceReady = true;
                        initCamera(holder);
                    }
                }

                @Override
                public void surfaceDestroyed (SurfaceHolder holder) {
                    surfaceReady = false;
                }
            });
            // 只是为了兼容老版本的Android，新版无需设置
            surfaceHolder.setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);
        }
    }

    @Override
    protected void onPause() {
        super.onPause();

        // The handler is set to null so that the next initCamera creates a fresh one after the
        // camera is reopened.
        if (null != captureHandler) {
            captureHandler.quit();
            captureHandler = null;
        }
        CameraManager.getInstance().close();

    }

    @Override
    protected void onDestroy() {
        this.penScanner.release();
        super.onDestroy();
    }

    private void findViews() {

        titleBar = (BaseTitleView) this.findViewById(R.id.titleBar);
        containerLayout = (RelativeLayout) findViewById(R.id.capture_containter);
        cropLayout = (RelativeLayout) findViewById(R.id.capture_crop_layout);
        autoSearchText = (TextView) this.findViewById(R.id.tv_auto_search);
    }

    private void initTitleAndSearch () {
        titleBar.setTitle(getString(R.string.init_pen));
        titleBar.setLeftText("");
        autoSearchText.setOnClickListener(this);
    }

    private void startScanLineAnimation() {
        ImageView scanLine = (ImageView) this.findViewById(R.id.capture_scan_line);
        this.scaleUpDown(scanLine);
    }

    /**
     * 拉伸动画
     */
    public void scaleUpDown(View view) {
        // Only the Y scale changes, from 0 to 1 around the top-left pivot, so the line grows
        // downward over 1200 ms and then starts again from zero height.
        ScaleAnimation animation = new ScaleAnimation(1.0f, 1.0f, 0.0f, 1.0f);
        animation.setRepeatCount(Animation.INFINITE);//动画重复执行的次数
        animation.setRepeatMode(Animation.RESTART);
        animation.setInterpolator(new LinearInterpolator());//LinearInterpolator为匀速效果
        animation.setDuration(1200);
        view.startAnimation(animation);
    }

    public Handler getCaptureHandler() {
        // Returns null before the camera has opened successfully and after onPause.
        return captureHandler;
    }

    /**
     * 处理扫描结果
     */
    public void onScanResult(Result result) {
        // 扫描结束
        this.penScanner.stop();

        String serialNumber = result.getText();
        // Two fixed scanned codes are replaced by fixed serial numbers before they are used.
        if ("RJ90A1846000001".equals(serialNumber)) {
            // 调试条码
            serialNumber = "T917060000007";
        }

        if ("RJ90A1846000002".equals(serialNumber)) {
            // 调试条码
            serialNumber = "V917100045877";
        }

        if (!TextUtils.isEmpty(serialNumber)) {
            // 条码识别成功，跳转到点读笔状态页面
            Intent intent = new Intent(this, BindPenStateActivity.class);
            intent.putExtra("serialNumber", serialNumber);
            // The pen type this screen was started with is forwarded unchanged, and it is null
            // when no "penType" extra was supplied.
            intent.putExtra("penType", this.getIntent().getStringExtra("penType"));
            this.startActivity(intent);
        } else {
            // 重新开始扫描
            if (null != captureHandler) {
                // An empty result asks the handler to restart the preview so scanning continues.
                // If the camera failed to open, there is no handler and nothing restarts.
                captureHandler.sendEmptyMessage(R.id.restart_preview);
            }
        }
    }

    /**
     * 设置相机参数
     */
    private void initCamera(SurfaceHolder surfaceHolder) {
        try {
            CameraManager.getInstance().openDriver(surfaceHolder);
            // 提前计算预览框的大小位置 (参考相机大小)
            Point point = CameraManager.getInstance().getCameraResolution();
            // The camera resolution's axes are swapped, so its y value is used as the width and
            // its x value as the height.
            int width = point.y;
            int height = point.x;
            // The crop size is scaled from screen layout pixels to camera pixels, and integer
            // division truncates. For example, with a 1920x1080 resolution (width 1080, height
            // 1920), a 600x600 crop in a 1080x1800 container gives 600 by 640.
            int cropWidth = cropLayout.getWidth() * width
                    / containerLayout.getWidth();
            int cropHeight = cropLayout.getHeight() * height
                    / containerLayout.getHeight();
            this.setPreviewWidth(cropWidth);
            this.setPreviewHeight(cropHeight);
        } catch (IOException ioe) {
            // An IOException or a RuntimeException (an ArithmeticException from a zero-width
            // container would be one) ends the method before the handler is created, so no
            // decoding runs.
            return;
        } catch (RuntimeException e) {
            return;
        }
        // An existing handler is reused, and one is created only after the camera has opened
        // successfully.
        if (captureHandler == null) {
            captureHandler = new CaptureHandler(this);
        }
    }

    /**
     * 设置预览剪裁图片的宽度
     */
    public void setPreviewWidth(int previewWidth) {
        this.previewWidth = previewWidth;
        // The value is mirrored into a static field of CameraManager, so the camera-side code sees
        // the crop size from this screen.
        CameraManager.previewWidth = this.previewWidth;
    }

    /**
     * 设置预览剪裁图片的高度
     */
    public void setPreviewHeight(int previewHeight) {
        this.previewHeight = previewHeight;
        CameraManager.previewHeight = this.previewHeight;
    }

    @Override
    public void onClick (View v) {
        switch (v.getId()) {
            case R.id.tv_auto_search :
                // The bind screen is opened here without the "penType" extra that InitPenActivity
                // sets.
                this.startActivity(new Intent(this, BindPenActivity.class));
                break;
            default:
                break;
        }
    }
}
