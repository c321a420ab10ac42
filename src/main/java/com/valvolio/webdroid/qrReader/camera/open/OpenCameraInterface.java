/*
 * Abstraction over how a Camera instance is obtained and opened.
 */
package com.valvolio.webdroid.qrReader.camera.open;

import android.hardware.Camera;

public interface OpenCameraInterface {

  Camera open();

}
