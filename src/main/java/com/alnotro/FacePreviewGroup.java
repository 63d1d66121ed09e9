/*
 * Hosts a camera preview SurfaceView and a face overlay view obtained from the hosting
 * FaceActivity, sizes both to the chosen preview aspect, and drives the camera through the surface
 * callbacks. setCamera stores the camera and its supported sizes and requests a layout; onMeasure
 * then picks previewSize, and onLayout centers both children in that aspect above the button
 * panel. surfaceCreated computes the display orientation, publishes it to FaceViewBase and the
 * static fields, and attaches the holder and frame callback; surfaceChanged applies the size and
 * starts the preview, and surfaceDestroyed stops it. Camera failures are tracked through
 * AnalyticsHelper and shown as a toast or dialog.
 */
package com.alnotro;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.hardware.Camera;
import android.os.Build;
import android.preference.PreferenceManager;
import android.util.AttributeSet;
import android.view.Surface;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.ViewGroup;
import android.widget.Toast;

import java.io.IOException;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * HIGH-level class to show face camera preview. A subclass of {@link ViewGroup}
 * . Provides both camera preview (using {@link SurfaceView}) and face detection
 * (using {@link FaceViewBase}) layouts
 */
public class FacePreviewGroup extends ViewGroup implements SurfaceHolder.Callback {

  private final String TAG = "FacePreviewGroup";

  /**
   * Set in initViews, replaced by the holder passed to surfaceCreated, and cleared on detach.
   */
  SurfaceHolder holder = null;
  SurfaceView surfaceView;
  Camera camera = null;
  /**
   * -1 whenever no camera is set.
   */
  int cameraId = -1;
  /**
   * Chosen in onMeasure and stays null until a measure pass runs with supported sizes;
   * surfaceCreated and surfaceChanged read its width and height.
   */
  Camera.Size previewSize;
  /**
   * Raw list of Camera.Size taken from the camera parameters in setCamera.
   */
  List supportedPreviewSizes;
  // cached info
  public static int cameraOrientation = -1;
  /**
   * Static values written by surfaceCreated once a camera is set and shared by every instance;
   * each stays -1 until then, and frontFacing becomes 1 or 0.
   */
  public static int frontFacing = -1;
  public static int displayRotation = -1;
  public static int rotation = -1;
  public static int previewWidth = -1;
  public static int previewHeight = -1;
  public static int userRotation = -1;
  // UI
  FaceViewBase faceView = null;
  /**
   * Only surfaceChanged sets this false, after startPreview succeeds; surfaceDestroyed stops the
   * preview only while it is false.
   */
  public boolean previewStopped = true;
  
  public FacePreviewGroup(Context context) {
    super(context);
    initViews(context);
  }

  public FacePreviewGroup(Context context, AttributeSet attrs) {
    super(context, attrs);
    initViews(context);
  }

  // Camera-related stuff
  private final static int minReasonablePreviewSize = 520;
  /**
   * Makes up to three passes, each keeping the size whose height is nearest maxSize, with strict
   * comparisons so the first of equally close sizes wins. Later passes run only if earlier ones
   * found nothing, and sizes with a zero side are skipped. Returns null for a null list or when
   * every size has a zero side.
   */
  private static Camera.Size findBestPreviewSize(List supportedSizes, int maxSize) {
    Camera.Size bestByHeight = null;
    double minDiff = Double.MAX_VALUE;
    if (supportedSizes != null) {
      // find a supported preview size with 4:3 ratio
      double bestHeightDiff = Double.MAX_VALUE;
      for (Object o : supportedSizes) {
        Camera.Size s = (Camera.Size) o;
        if (s.width != 0 && s.height != 0) {
          // Integer division accepts every ratio from 4/3 up to below 5/3, so 640x480 (1920/480 =
          // 4) and 720x480 (2160/480 = 4) both pass, while 1280x720 (3840/720 = 5) does not.
          if (s.width * 3 / s.height == 4) {
            if (Math.abs(s.height - maxSize) < bestHeightDiff) {
              bestHeightDiff = Math.abs(s.height - maxSize);
              bestByHeight = s;
            } 
          }
        }
      }
      if (bestByHeight == null) {
        // find a supported preview size with any ratio, close to 3:2
        double bestRatioDiff = Double.MAX_VALUE;
        final double ratio32diff = 0.3;
        for (Object o : supportedSizes) {
          Camera.Size s = (Camera.Size) o;
          if (s.width != 0 && s.height != 0) {
            final double ratio = (double)s.width / (double)s.height;
            // Accepts ratios from 1.2 to 1.8, so 1280x720 (about 1.78) qualifies here.
            if (Math.abs(ratio - 1.5) <= ratio32diff) {
              if (Math.abs(s.height - maxSize) < bestRatioDiff) {
                bestRatioDiff = Math.abs(s.height- maxSize);
                bestByHeight = s;
              } 
            }
          }
        }
        // find the closest size, whatever it is
        if (bestByHeight == null) {
          for (Object o : supportedSizes) {
            Camera.Size s = (Camera.Size) o;
            if (s.width != 0 && s.height != 0) {
              // Last resort: any nonzero size with the nearest height.
              if (Math.abs(s.height - maxSize) < minDiff) {
                minDiff = Math.abs(s.height - maxSize);
                bestByHeight = s;
              } 
            }
          }
        }
      }
    }
    return bestByHeight;
  }
  /**
   * A null camera sets cameraId to -1 but keeps the previous supportedPreviewSizes and
   * previewSize.
   */
  public final void setCamera(Camera newCamera, int aCameraId) {
    camera = newCamera;
    cameraId = (camera == null)? -1 : aCameraId;
    if (camera != null) {
      // let's pre-calc to see what is the best preview size to support
      final Camera.Parameters params = camera.getParameters();
      supportedPreviewSizes = params.getSupportedPreviewSizes(); 
      // The layout pass reruns onMeasure, which selects previewSize from the new list.
      requestLayout(); 
    }
  }

  @Override
  protected void onDetachedFromWindow() {
    super.onDetachedFromWindow();
    // Only the references are dropped. A later surfaceCreated stores whatever holder it receives.
    surfaceView = null;
    holder = null;
  }

  @Override
  protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
    // We purposely disregard child measurements because act as a
    // wrapper to a SurfaceView that centers the camera preview instead
    // of stretching it.
    final int width = right - left;
    int height = bottom - top;
    
    // The context is cast to FaceActivity, so hosting this view in any other context throws
    // ClassCastException here.
    final FaceActivity fa = (FaceActivity) getContext();
    // subtract button panel height
    ViewGroup buttonsLayout = fa!=null ?  (ViewGroup) fa.findViewById(R.id.layoutButtons) : null;
    final int buttonsHeight = (buttonsLayout!=null? buttonsLayout.getMeasuredHeight() : 0);
    // The measured height of the button panel is removed, so the preview is centered only in the
    // area above it.
    height -= buttonsHeight;

    // Children are positioned only when the bounds changed and are non-empty; otherwise they keep
    // their previous rectangle.
    if (changed && getChildCount() > 0 && right != left && bottom != top ) {
      // These locals shadow the static previewWidth and previewHeight, which this method leaves
      // untouched.
      int previewWidth = width;
      int previewHeight = height;
      if (previewSize!=null && previewSize.width != 0 && previewSize.height != 0) {
        // In portrait the preview dimensions are swapped so the frame is fitted upright.
        if (height >= width) {
          previewHeight = previewSize.width;
          previewWidth = previewSize.height;
        } else {
          previewHeight = previewSize.height;
          previewWidth = previewSize.width;
        }
      }
      // Center the child SurfaceView within the parent.
      int newLeft = 0;
      int newTop = 0;
      int newRight = width;
      int newBottom = height;
      // The child is fitted inside the area. Example: a 1080x1600 area with a 640x480 preview in
      // portrait gives 480 wide by 640 high; 1080*640 <= 1600*480, so the scaled height is
      // 640*1080/480 = 1440 and the rectangle is 0,80 to 1080,1520.
      if (width * previewHeight <= height * previewWidth) {
        final int scaledChildHeight = previewHeight * width / previewWidth;
        newTop = (height - scaledChildHeight) / 2;
        newBottom = (height + scaledChildHeight) / 2;
      } else {
        final int scaledChildWidth = previewWidth * height / previewHeight;
        newLeft = (width - scaledChildWidth) / 2;
        newRight = (width + scaledChildWidth) / 2;
      }
      // The preview and the overlay get the same rectangle, so overlay coordinates line up with
      // the camera image.
      for (int i=0; i<getChildCount(); i++) {
        getChildAt(i).layout(newLeft, newTop, newRight, newBottom);
      }
    }
  }

  @Override
  protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
    // Takes all the space the parent offers; child measurements are not used.
    int width = resolveSize(getSuggestedMinimumWidth(), widthMeasureSpec);
    int height = resolveSize(getSuggestedMinimumHeight(), heightMeasureSpec);
    setMeasuredDimension(width, height);

    // If either side is under 520 the target is 520. Otherwise the target is the shorter side: the
    // height in landscape, the width in portrait. Example: 1080x1920 targets 1080.
    if (supportedPreviewSizes != null) {
      int autoSize1 = minReasonablePreviewSize, autoSize2 = minReasonablePreviewSize;
      if (width < autoSize1 || height < autoSize1) {
        autoSize1 = Math.max(width, height);
        autoSize2 = Math.min(width, height);
        previewSize = findBestPreviewSize(supportedPreviewSizes, minReasonablePreviewSize);
      } else if (width > height) {
        autoSize2 = height;
        previewSize = findBestPreviewSize(supportedPreviewSizes, autoSize2);
      } else 
        previewSize = findBestPreviewSize(supportedPreviewSizes, width);
    }
  }

  private void initViews(Context context) {
    surfaceView = new SurfaceView(context);
    try {
      // If the context is not a FaceActivity, or createView throws, no child is added and holder
      // stays null, so no surface callbacks arrive.
      faceView = ((FaceActivity) getContext()).createView();
    } catch (Exception e) {
      e.printStackTrace();
      AnalyticsHelper.trackEvent("FPGerrConstruct");
      return;
    }
    // Puts the overlay's surface in the media overlay layer so it draws above the preview surface.
    faceView.setZOrderMediaOverlay(true);
    addView(surfaceView);
    addView(faceView, new ViewGroup.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));

    holder = surfaceView.getHolder();
    // Registers this view for the preview surface's lifecycle callbacks.
    holder.addCallback(this);
    // Push buffers are required for camera preview surfaces on platform versions before Honeycomb
    // and are ignored later.
    holder.setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);
  }

  @Override
  public void surfaceChanged(SurfaceHolder holder, int format, int w, int h) {
    // The format and the w and h arguments are ignored; the size comes from previewSize as chosen
    // in onMeasure.
    if (camera != null) {
      String exc_err = "";
      final Camera.Parameters parameters = camera.getParameters();
      parameters.setPreviewSize(previewSize.width, previewSize.height);
      requestLayout();
      // Tells the overlay the frame size in camera pixels, before orientation is applied.
      faceView.setFrameSize(previewSize.width, previewSize.height);
      // important: call startPreview() to start updates on holder, see docs
      try {
        camera.setParameters(parameters);
        camera.startPreview();
        previewStopped = false;
      } catch (RuntimeException e) {
        e.printStackTrace();
        exc_err = e.getMessage();
        camera = null;
      }
      if (camera == null) {
        final Map<String, String> p1 = new HashMap<String, String>();
        p1.put( "exc_err", exc_err );
        AnalyticsHelper.trackEvent( "STARTPREVIEW_FAIL", p1 );

        // The dialog is built on the context, which must be an Activity.
        final Activity activity = (Activity) getContext();
        String sdkNote = "";
        if (Build.VERSION.SDK_INT<Build.VERSION_CODES.GINGERBREAD) sdkNote =
          "Please remember as well that Android 2.2 doesn't support front-facing cameras and "+
          "workarounds are needed for each particular device; not all of them will be supported";

        AlertDialog.Builder alert = new AlertDialog.Builder(activity);

        alert.setMessage("Failed to start camera preview. " +
        		"Sorry for the inconvenience. Please check your settings and contact us if you need support." + sdkNote)
          .setCancelable(true)
          .setTitle("Camera failed")
          .setPositiveButton("OK", new FinishActivityListener(this));

        AlertDialog alertDialog = alert.create();
        alertDialog.show();
      }
    }
  }

  @Override
  public void surfaceCreated(SurfaceHolder holder) {
    String exc_type = "", exc_err = "";
    try {
      // The given holder replaces the one from initViews; a null argument keeps the old one.
      if (holder!=null) 
        this.holder = holder;
      if (camera!=null) {
        final Activity act = ((Activity) getContext());
        final Camera pcam = camera;
        final SharedPreferences myPreferences = PreferenceManager.getDefaultSharedPreferences(this.getContext());
        boolean cameraFacing = false;
        int camOri = 0;
        // Before Gingerbread there is no CameraInfo, so facing comes from the useFrontCamera
        // preference and orientation defaults to 90, or 270 for a front camera.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.GINGERBREAD) {
          final Camera.CameraInfo ci = new Camera.CameraInfo();
          Camera.getCameraInfo(cameraId, ci);
          cameraFacing = ci.facing == Camera.CameraInfo.CAMERA_FACING_FRONT;
          camOri = ci.orientation; 
        } else {
          // Camera.CameraInfo.orientation is approximated by a function depending on SharedPreferences.useFrontCamera
          camOri = 90; // unknown, let's use default
          boolean isFrontCamera = false;
          if (myPreferences!=null) {
            isFrontCamera = myPreferences.getBoolean("useFrontCamera", false);
              if (isFrontCamera) camOri = 270;
          }
          cameraFacing = isFrontCamera;
        }
        // The display's rotation constant is converted to degrees; an unknown value counts as 0.
        final int surfaceRotation = act.getWindowManager().getDefaultDisplay().getRotation();
        int rotation = 0;
        switch (surfaceRotation) {
        case Surface.ROTATION_0: 
          break;
        case Surface.ROTATION_90: 
          rotation = 90;
          break;
        case Surface.ROTATION_180: 
          rotation = 180;
          break;
        case Surface.ROTATION_270: 
          rotation = 270;
          break;
        default: 
          rotation = 0;
        }
        int result = 0;

        if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.GINGERBREAD_MR1 &&
            (android.os.Build.MANUFACTURER.compareTo("HTC") == 0) && (android.os.Build.MODEL.compareTo("PC36100") == 0) &&
            cameraFacing && camOri == 0) {
          // hack to fix front facing camera orientation on HTC Evo
          camOri = 270;
        }
        // Front cameras add the display rotation and then negate it to undo the mirror; back
        // cameras subtract it. Example: front 270 at 90 gives (270+90)%360 = 0, then 0; back 90 at
        // 0 gives 90.
        if (cameraFacing) {
          result = (camOri + rotation) % 360;
          result = (360 - result) % 360;  // compensate the mirror
        } else {
          result = (camOri - rotation + 360) % 360;
        }

        // user setting to override rotation
        int curRot = 0;
        if (myPreferences!=null) {
          // The preference is stored as a string. A missing value reads "0", and unparsable text
          // leaves the override at 0.
          String rotateOverride = myPreferences.getString("userRotate", ""+curRot);
          int override = 0;
          try {
            override = Integer.parseInt(rotateOverride);
          } catch (NumberFormatException e) {
            // invalid setting: no override
          }
          if(override != 0) {
            // Adds the user override to the computed angle, e.g. 270 + 180 = 450 % 360 = 90;
            // curRot records the override.
            result = (result+override) % 360;
            curRot = override;
          }
        }
        // A result of 0 or 180 means landscape, because (result/90) & 1 is 0 for both.
        FaceViewBase.SetLandscape(((result/90) & 0x01) == 0);
        FaceViewBase.SetFlipRotate(cameraFacing, result);
        cameraOrientation = camOri;
        frontFacing =   cameraFacing ? 1 : 0;
        displayRotation = rotation;
        FacePreviewGroup.rotation = result;
        FacePreviewGroup.userRotation = curRot;
        // previewSize must already be chosen by onMeasure.
        FacePreviewGroup.previewWidth = previewSize.width;
        FacePreviewGroup.previewHeight = previewSize.height;

        // A failure here is reported but not fatal; the holder and callback are still attached
        // below.
        try {
          pcam.setDisplayOrientation(result);
        } catch (RuntimeException e) {
          e.printStackTrace();
          Toast.makeText(this.getContext(), "Failed to set camera orientation", Toast.LENGTH_LONG).show();
          
          AnalyticsHelper.trackEvent("CAM_SETDISPORIENT_FAILED");
        }
      }
      // The holder and frame callback are attached here; the preview itself starts in
      // surfaceChanged.
      if (camera != null && this.holder!=null) {
        camera.setPreviewDisplay(this.holder); // important: call startPreview() to start updates according to the docs
        faceView.setCamera(camera, this);
        // Frames go to the overlay through the buffered callback, so it receives frames only when
        // buffers have been queued.
        camera.setPreviewCallbackWithBuffer(faceView);
      }
    } catch (IOException exception) {
      exc_type = "IOException";
      exc_err = exception.getMessage();
    } catch (NullPointerException e) {
      exc_type = "NullPointerException-really";
      exc_err = e.getMessage();
    } catch (RuntimeException e) {
      exc_type = "RuntimeException";
      exc_err = e.getMessage();
    } catch (Exception e) {
      exc_type = e.getClass().getCanonicalName();
      exc_err = e.getMessage();
    } finally {
      // A caught exception is reported unless its message is empty; a null message reads "null".
      if (exc_err == null || exc_err.length()>0) {
        final Map<String, String> p1 = new HashMap<String, String>();
        String note = this.holder==null? "-mholdernull" : "";
        p1.put( "exc_type", exc_type + note );
        p1.put( "exc_err", String.valueOf(exc_err) );
        p1.put( "SDK", Integer.toString(Build.VERSION.SDK_INT) );
        AnalyticsHelper.trackEvent( "FPGsurfCreatedExc", p1 );

        Toast.makeText(this.getContext(), "Camera error", Toast.LENGTH_SHORT).show();
      }
    }
  }

  @Override
  public void surfaceDestroyed(SurfaceHolder holder) {
    // Holds this view's lock while stopping the preview.
    synchronized (this) {
      if (camera != null) {
        // stopPreview runs only if a preview was started and not stopped since; setting the flag
        // keeps a second callback from stopping it again.
        if (!previewStopped) {
          camera.setPreviewCallback(null);
          camera.stopPreview();
        }
        previewStopped = true;
        // Detaches the overlay from the camera; the camera reference itself is kept.
        faceView.setCamera(null, null);
      }
    }
  }

}
