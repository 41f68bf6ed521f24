package com.zallador.idport.ui.common;

import android.content.Context;
import android.util.AttributeSet;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.Result;

import java.nio.charset.StandardCharsets;
import java.util.Collections;

import me.dm7.barcodescanner.zxing.ZXingScannerView;

/**
 * The camera QR scanner of the scan screens, filling its whole parent, restricted to QR codes.
 * A scanned code reaches the screen through its {@link ZXingScannerView.ResultHandler}, once per
 * {@link #setResultHandler} / {@link #resumeCameraPreview}, as with the library's scanner.
 * {@link #deliverScan(String)} hands over a code's text the same way, for a code read without the
 * camera (e.g. where the device has none).
 */
public class FullScreenZXingScannerView extends ZXingScannerView {

    @Nullable
    private ResultHandler resultHandler;

    public FullScreenZXingScannerView(Context context) {
        super(context);
        init();
    }

    public FullScreenZXingScannerView(Context context, AttributeSet attributeSet) {
        super(context, attributeSet);
        init();
    }

    private void init() {
        setFormats(Collections.singletonList(BarcodeFormat.QR_CODE));
    }

    @Override
    public void setResultHandler(ResultHandler resultHandler) {
        this.resultHandler = resultHandler;
        super.setResultHandler(clearingHandler(resultHandler));
    }

    @Override
    public void resumeCameraPreview(ResultHandler resultHandler) {
        this.resultHandler = resultHandler;
        super.resumeCameraPreview(clearingHandler(resultHandler));
    }

    @Nullable
    private ResultHandler clearingHandler(@Nullable final ResultHandler handler) {
        if (handler == null) {
            return null;
        }
        return new ResultHandler() {
            @Override
            public void handleResult(Result rawResult) {
                if (resultHandler == handler) {
                    resultHandler = null;
                }
                handler.handleResult(rawResult);
            }
        };
    }

    /**
     * Hands {@code text} to the result handler as a scanned QR code. As after a camera scan, the
     * handler is then cleared until {@link #resumeCameraPreview} sets it again.
     *
     * @return false when no handler is waiting for a code
     */
    public boolean deliverScan(@NonNull String text) {
        ResultHandler handler = resultHandler;
        if (handler == null) {
            return false;
        }
        resultHandler = null;
        super.setResultHandler(null);
        stopCameraPreview();
        handler.handleResult(new Result(text, text.getBytes(StandardCharsets.UTF_8), null,
                BarcodeFormat.QR_CODE, System.currentTimeMillis()));
        return true;
    }
}
