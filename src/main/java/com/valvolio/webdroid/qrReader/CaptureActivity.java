/*
 * Runs a QR scan over the camera preview. onResume opens the camera and arms a one-shot preview
 * callback, and the preview starts once both camera and surface exist, whichever comes second.
 * Each delivered frame is decoded in onPreviewFrame: a miss re-arms the one-shot callback, and a
 * hit hands the text to MainActivity.onLoginResult and closes the screen. Points the decoder finds
 * reach the ViewfinderView through the hint map. onPause releases the camera, so every resume
 * opens it anew.
 */
package com.valvolio.webdroid.qrReader;

import android.app.Activity;
import android.hardware.Camera;
import android.os.Bundle;
import android.util.Log;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import com.google.zxing.BinaryBitmap;
import com.google.zxing.DecodeHintType;
import com.google.zxing.PlanarYUVLuminanceSource;
import com.google.zxing.ReaderException;
import com.google.zxing.Result;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;
import com.valvolio.webdroid.MainActivity;
import com.valvolio.webdroid.R;
import com.valvolio.webdroid.qrReader.camera.open.OpenCameraInterface;
import com.valvolio.webdroid.qrReader.view.ViewfinderResultCallback;
import com.valvolio.webdroid.qrReader.view.ViewfinderView;

import java.io.IOException;
import java.lang.reflect.Constructor;
import java.util.Collections;
import java.util.Map;

/**
 * Scanner screen: decodes the camera's preview frames as QR codes and confirms the scanned session id.
 */
public final class CaptureActivity extends Activity implements SurfaceHolder.Callback, Camera.PreviewCallback {

  private final QRCodeReader reader = new QRCodeReader();
  private ViewfinderView viewfinderView;
  /**
   * Holds a single hint, a callback that forwards the points the decoder finds to the overlay
   * view.
   */
  private Map<DecodeHintType, ?> hints;
  private SurfaceHolder holder;
  /**
   * Records whether the preview surface exists, so onResume and surfaceCreated can arrive in
   * either order and still start the preview only when both camera and surface are ready.
   */
  private boolean hasSurface;
  private Camera camera;

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.capture);
    viewfinderView = (ViewfinderView) findViewById(R.id.viewfinder_view);
    hints = Collections.singletonMap(DecodeHintType.NEED_RESULT_POINT_CALLBACK, new ViewfinderResultCallback(viewfinderView));
    holder = ((SurfaceView) findViewById(R.id.preview_view)).getHolder();
    holder.addCallback(this);
  }

  @Override
  protected void onResume() {
    super.onResume();
    try {
      // DefaultOpenCameraInterface is package-private to camera/open
      Constructor<?> opener = Class.forName("com.valvolio.webdroid.qrReader.camera.open.DefaultOpenCameraInterface").getDeclaredConstructor();
      opener.setAccessible(true);
      camera = ((OpenCameraInterface) opener.newInstance()).open();
      camera.setOneShotPreviewCallback(this);
    } catch (Exception e) { // also no camera (open() returned null) or camera in use
      Log.w("CaptureActivity", "Cannot open the camera", e);
      camera = null;
      finish();
      return;
    }
    if (hasSurface) {
      startPreview();
    }
  }

  @Override
  protected void onPause() {
    if (camera != null) {
      // The callback is cleared before stopping and releasing, and the field is set to null, so a
      // later surfaceCreated does not start a preview on a released camera.
      camera.setPreviewCallback(null);
      camera.stopPreview();
      camera.release();
      camera = null;
    }
    super.onPause();
  }

  private void startPreview() {
    try {
      camera.setPreviewDisplay(holder);
      camera.startPreview();
    } catch (IOException e) {
      Log.w("CaptureActivity", "Cannot start the preview", e);
      finish();
    }
  }

  @Override
  public void onPreviewFrame(byte[] data, Camera cam) {
    Camera.Size size = cam.getParameters().getPreviewSize();
    viewfinderView.setPreviewSize(size.width, size.height);
    try {
      // The whole frame is the luminance source, because the first width*height bytes of the
      // default NV21 preview format are the Y plane. For example, a 640x480 frame reads 307200
      // bytes.
      Result result = reader.decode(new BinaryBitmap(new HybridBinarizer(
          new PlanarYUVLuminanceSource(data, size.width, size.height, 0, 0, size.width, size.height, false))), hints);
      cam.setPreviewCallback(null);
      MainActivity.onLoginResult(-1, result.getText());
      finish();
    } catch (ReaderException e) {
      cam.setOneShotPreviewCallback(this); // no QR code in this frame: wait for the next one
    }
  }

  @Override
  public void surfaceCreated(SurfaceHolder surfaceHolder) {
    hasSurface = true;
    if (camera != null) {
      startPreview();
    }
  }

  @Override
  public void surfaceChanged(SurfaceHolder surfaceHolder, int format, int width, int height) {
  }

  @Override
  public void surfaceDestroyed(SurfaceHolder surfaceHolder) {
    hasSurface = false;
  }
}
