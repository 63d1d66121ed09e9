/*
 * Base full-screen camera activity. onCreate sets window flags and records the static density and
 * menu-key state. Only when the activity is neither FaceTrainActivity nor FaceRecActivity does it
 * load the test layout and find the preview group. It also registers a screen on/off receiver,
 * which onDestroy unregisters. onResume picks a camera by the preferred facing and hands it to the
 * preview group; onPause detaches and releases it under the group's lock. If the camera fails to
 * open, a toast is shown, an analytics event is logged and the activity finishes.
 */
package com.alnotro;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.hardware.Camera;
import android.os.Build;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Toast;

import java.util.HashMap;
import java.util.Map;

public class FaceActivity extends Activity {
    /**
     * scaledDensity of the default display. It is static, so every instance shares it, and each
     * onCreate overwrites it.
     */
    public static float density = 1;
    BroadcastReceiver screenReceiver;
    protected FacePreviewGroup previewGroup;
    Camera camera;
    /**
     * Static and written by every onCreate. applyImmersiveFlags reads it, so its navigation-hiding
     * choice reflects the most recently created activity.
     */
    protected static boolean hasMenuKey = false;

    // Android 3.x+ low profile mode
    protected static void applyImmersiveFlags(View win) {
        if (win == null || Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB) {
            return;
        }
        try {
            int flags = View.SYSTEM_UI_FLAG_LOW_PROFILE;
            // && binds tighter than ||, so navigation is hidden on API 14–18 only when there is no
            // permanent menu key, and on API 19+ always. For example, API 16 with a menu key gets
            // only LOW_PROFILE.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH && !hasMenuKey
                    || Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                flags |= View.SYSTEM_UI_FLAG_HIDE_NAVIGATION;
            }
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                flags |= View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY;
            }

            // The method is looked up on the view's runtime class. Any lookup or invocation
            // failure is printed and leaves the UI flags unchanged.
            win.getClass().getMethod("setSystemUiVisibility",
                    new Class[] {int.class}).invoke(win, flags);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    // Android 3.0+ large layout size check
    protected static boolean isLargeLayout(Context context) {
        // Below API 11 the result is always false.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            Configuration config = context.getResources().getConfiguration();
            try {
                // Any reflection failure falls through to false.
                return (Boolean)config.getClass().getMethod("isLayoutSizeAtLeast",
                        new Class[] {int.class}).invoke(config, Configuration.SCREENLAYOUT_SIZE_LARGE);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        return false;
    }

    protected final boolean isTablet() {
        return isLargeLayout(this);
    }

    public FaceViewBase createView() {
        return new FaceViewTest(this);
    }

    /**
     * Runs Activity.onResume directly, skipping the camera opening in this class's onResume, for
     * subclasses that override it.
     */
    protected final void resumeBase() {
        super.onResume();
    }

    public void donePressed(View view) {
        finish();
    }

    public void resetPressed(View v) {
    }

    public void trainPressed(View v) {
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // API 14+ asks the device. API 11–13 is treated as having no menu key, and anything older
        // as having one.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
            hasMenuKey = ViewConfiguration.get(this).hasPermanentMenuKey();
        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            hasMenuKey = false;
        } else {
            hasMenuKey = true;
        }

        DisplayMetrics metrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(metrics);
        density = metrics.scaledDensity;

        // Must run before setContentView, which the test-mode branch below calls.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        Window win = getWindow();
        win.addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        win.addFlags(WindowManager.LayoutParams.FLAG_LAYOUT_IN_SCREEN);

        // The unlock activity gets lockscreen flags only while training is active; every other
        // subclass keeps the screen on instead.
        if (this instanceof FaceRecActivity) {
            if (FaceTrainActivity.trainingActive) {
                PreferenceManager.getDefaultSharedPreferences(this);
                win.addFlags(WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED);
                win.addFlags(WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD);

                // Orientation is locked only when a face is required and the screen is not a large
                // layout.
                if (LockStateService.faceRequired && !isLargeLayout(this)) {
                    setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_NOSENSOR);
                }
            }
        } else {
            win.addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        }

        // Test mode setup for activities other than training and unlock
        if (!(this instanceof FaceTrainActivity)
                && !(this instanceof FaceRecActivity)) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_FULL_SENSOR);

            // previewGroup is assigned here only in this branch, and onResume opens a camera only
            // when previewGroup is non-null.
            setContentView(R.layout.fdk_trainactivity);
            previewGroup = (FacePreviewGroup)findViewById(R.id.facePreviewT);
            FaceViewBase.SetTestMode(true);
        }

        // Registered on every create. onDestroy unregisters it, so the two calls must stay paired.
        IntentFilter filter = new IntentFilter(Intent.ACTION_SCREEN_ON);
        filter.addAction(Intent.ACTION_SCREEN_OFF);
        screenReceiver = new ScreenStateReceiver(this);
        registerReceiver(screenReceiver, filter);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        unregisterReceiver(screenReceiver);
        screenReceiver = null;
        previewGroup = null;
        camera = null;
        // Test mode is a static switch on FaceViewBase, so destroying any instance turns it off
        // for all views.
        FaceViewBase.SetTestMode(false);
    }

    @Override
    protected void onPause() {
        super.onPause();

        if (camera != null) {
            if (previewGroup != null) {
                // The preview is detached first, then the callback is cleared, then stopPreview
                // runs, and the camera is released last. All of this holds the group's monitor.
                // previewStopped stops a second stopPreview on an already stopped preview.
                synchronized (previewGroup) {
                    Camera local = camera;
                    previewGroup.setCamera(null, -1);

                    if (!previewGroup.previewStopped) {
                        local.setPreviewCallback(null);
                        local.stopPreview();
                        previewGroup.previewStopped = true;
                    }

                    camera = null;
                    local.release();
                }
            } else {
                // Without a preview group, previewStopped cannot be checked, so the preview is
                // always stopped before release.
                Camera local = camera;
                local.setPreviewCallback(null);
                local.stopPreview();
                camera = null;
                local.release();
            }
        }
    }

    /**
     * Starts as the front camera. It is rewritten on each onResume that has a preview group.
     */
    private int cameraFacing = Camera.CameraInfo.CAMERA_FACING_FRONT;

    @Override
    protected void onResume() {
        super.onResume();
        int camId = -1;

        // With no preview group, no camera is opened and camId stays -1.
        if (previewGroup != null) {
            // Android 2.3+ facing camera select
            SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(this);
            if (pref != null) {
                // Defaults to the front camera.
                cameraFacing = pref.getBoolean("useFrontCamera", true)
                        ? Camera.CameraInfo.CAMERA_FACING_FRONT : Camera.CameraInfo.CAMERA_FACING_BACK;
            } else {
                cameraFacing = Camera.CameraInfo.CAMERA_FACING_FRONT;
            }

            try {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.GINGERBREAD) {
                    Camera.CameraInfo info = new Camera.CameraInfo();
                    int count = Camera.getNumberOfCameras();
                    int i = 0;

                    // Pick facing
                    for (i = 0; i < count; i++) {
                        Camera.getCameraInfo(i, info);
                        if (info.facing == cameraFacing) {
                            break;
                        }
                    }
                    if (i < count) {
                        camId = i;
                    } else {
                        // Fall back to camera 0
                        camId = 0;
                    }

                    try {
                        camera = Camera.open(camId);
                    } catch (RuntimeException ex) {

                        // Retry once after a short pause
                        try {
                            Thread.sleep(350);
                        } catch (InterruptedException ex1) {
                        }

                        // A second failure is not caught here; it goes to the outer handler.
                        camera = Camera.open(camId);
                    }
                } else {
                    // Pre-Android 2.3 use default camera
                    camera = Camera.open();

                    if (camera != null && cameraFacing == Camera.CameraInfo.CAMERA_FACING_FRONT) {
                        // Select front camera via the camera-id parameter
                        Camera.Parameters cparams = camera.getParameters();
                        cparams.set("camera-id", 2);
                        camera.setParameters(cparams);
                    }
                }

            } catch (RuntimeException ex) {
                // The failure report records SDK, CPU type, the exception message, the
                // preview-stopped state and "camId/front". For example, "1/true" means id 1 with
                // the front camera preferred. camId is -1 if the failure came before a camera was
                // selected, and also on the pre-2.3 path.
                camera = null;
                Toast.makeText(this, getString(R.string.FA_FailedOpenCamera),
                        Toast.LENGTH_LONG).show();

                Map<String, String> opt = new HashMap<String, String>();
                opt.put("SDK", Integer.toString(Build.VERSION.SDK_INT));
                opt.put("CPU", Integer.toString(FaceViewBase.cpuType));
                opt.put("exgetMessage", ex.getMessage());
                opt.put("pgcamStopped", previewGroup == null ? "pgnull" : previewGroup.previewStopped ? "true" : "false");
                opt.put("camId/frontcfg", Integer.toString(camId) + "/" + (
                        cameraFacing == Camera.CameraInfo.CAMERA_FACING_FRONT ? "true" : "false"));
                AnalyticsHelper.trackEvent("CAMFAILOPEN_FACEA_ONRESUME_NEW", opt);

                // For the unlock activity, flags on the service and the activity are set before
                // finish, so an exit and restart are requested and the lock is disabled.
                if (this instanceof FaceRecActivity) {
                    LockStateService.exitRequested = true;
                    FaceRecActivity unlockAct = (FaceRecActivity)FaceActivity.this;
                    unlockAct.restartRequested = true;
                    unlockAct.lockEnabled = false;
                    unlockAct.finish();
                } else {
                    finish();
                }
            }

            if (camera != null) {
                // On the pre-2.3 path camId is still -1 here.
                previewGroup.setCamera(camera, camId);
            }
        }
    }
}
