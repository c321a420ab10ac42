/*
 * Relays each candidate point the barcode decoder reports straight to the viewfinder view through
 * addPossibleResultPoint, holding no state of its own.
 */
package com.valvolio.webdroid.qrReader.view;

import com.google.zxing.ResultPoint;
import com.google.zxing.ResultPointCallback;

/**
 * 将可能的结果点转交给取景框的回调
 */
public final class ViewfinderResultCallback implements ResultPointCallback {
    /**
     * The view that receives every point; it is fixed at construction.
     */
    private final ViewfinderView viewfinder;

    public ViewfinderResultCallback(ViewfinderView viewfinder) {
        this.viewfinder = viewfinder;
    }

    @Override
    public void foundPossibleResultPoint(ResultPoint point) {
        viewfinder.addPossibleResultPoint(point);
    }
}
