/*
 * Builds the fixtures the face-screen tests share. addFrontCamera registers a front camera before
 * an activity opens one. startPreview runs the surface callbacks by hand and returns the view
 * whose worker handles frames. frame paints synthetic NV21 images, and feed passes one to the
 * camera's preview callback, then blocks in waitFor until that worker has taken it. The
 * one-argument frame reads the preview size from FacePreviewGroup, so tests run startPreview
 * before building frames from it.
 */
package com.alnotro;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.PixelFormat;
import android.hardware.Camera;
import android.os.Looper;
import android.view.SurfaceHolder;

import org.robolectric.shadows.ShadowCamera;

/**
 * Test helper: a front camera for the face screens, their preview surfaces created as the platform
 * does, and NV21 frames to hand to the preview callback.
 */
final class FaceRig {
    /**
     * Kinds accepted by frame: NO_FACE returns the plain ground, FACE draws eyes in the upper
     * half, and any other value draws the single displaced dark cell.
     */
    static final int FACE = 0, OTHER_FACE = 1, NO_FACE = 2;

    static void addFrontCamera() {
        Camera.CameraInfo info = new Camera.CameraInfo();
        info.facing = Camera.CameraInfo.CAMERA_FACING_FRONT;
        // CameraInfo reports a 270 degree sensor mounting for camera 0, so the screens see a front
        // camera that needs rotating, as on a device.
        info.orientation = 270;
        ShadowCamera.addCameraInfo(0, info);
    }

    /** Creates and sizes the surfaces of the activity's preview group, then starts the worker. */
    static FaceViewBase startPreview(FaceActivity activity) {
        FacePreviewGroup group = activity.previewGroup;
        SurfaceHolder holder = group.surfaceView.getHolder();
        group.surfaceCreated(holder);
        // Reports a 480 by 640 portrait surface; surfaceChanged is where the group learns its
        // size, before the face view's surface is created.
        group.surfaceChanged(holder, PixelFormat.RGBA_8888, 480, 640);
        group.faceView.surfaceCreated(group.faceView.getHolder());
        return group.faceView;
    }

    /**
     * An NV21 frame (of the preview size unless given): a bright face with dark eyes on a grey ground (OTHER_FACE
     * has them elsewhere), or the ground alone.
     */
    static byte[] frame(int kind) {
        return frame(kind, FacePreviewGroup.previewWidth, FacePreviewGroup.previewHeight);
    }

    static byte[] frame(int kind, int width, int height) {
        // NV21 is a full luma plane followed by interleaved chroma at quarter resolution, so 3/2
        // bytes per pixel; 640 by 480 gives 307200 luma plus 153600 chroma bytes.
        byte[] frame = new byte[width * height * 3 / 2];
        for (int i = 0; i < frame.length; i++) {
            // Luma 90 makes a mid-dark ground, and chroma 128 is the neutral value, so the frame
            // has no colour.
            frame[i] = (byte) (i < width * height ? 90 : 128);
        }
        if (kind == NO_FACE) {
            return frame;
        }
        // A square whose side is half the height, 30% in from the left and a quarter down; at 640
        // by 480 it covers x 192 to 431 and y 120 to 359.
        int left = width * 3 / 10, top = height / 4, size = height / 2;
        for (int y = top; y < top + size; y++) {
            for (int x = left; x < left + size; x++) {
                // Splits the square into a 4 by 4 grid; at size 240, x = left + 65 falls in column
                // 65*4/240 = 1.
                int cellX = (x - left) * 4 / size, cellY = (y - top) * 4 / size;
                // FACE darkens cells (1,1) and (2,1) of the second row; OTHER_FACE darkens only
                // column 0 of the third row, so the pattern no longer matches a trained face.
                boolean eye = kind == FACE ? cellY == 1 && (cellX == 1 || cellX == 2) : cellY == 2 && cellX == 0;
                frame[y * width + x] = (byte) (eye ? 40 : 210);
            }
        }
        return frame;
    }

    /** Hands the frame to the preview callback and waits until the worker has processed it. */
    static void feed(FaceActivity activity, FaceViewBase view, byte[] frame) {
        shadowOf(activity.camera).invokePreviewCallback(frame);
        // A null pendingFrame means the worker has picked the frame up; without this wait, checks
        // could run before the frame was processed.
        waitFor(() -> view.pendingFrame == null);
    }

    /** Runs the main looper until the condition holds, for five seconds at most. */
    static void waitFor(java.util.function.BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 5000;
        while (!condition.getAsBoolean()) {
            // Fails the test with "timed out" once five seconds pass without the condition
            // holding.
            assertTrue("timed out", System.currentTimeMillis() < end);
            // Runs what the worker posted to the main thread, so conditions that read UI state can
            // change between polls.
            shadowOf(Looper.getMainLooper()).idle();
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
        // One more idle flushes anything posted between the last poll and the condition becoming
        // true.
        shadowOf(Looper.getMainLooper()).idle();
    }
}
