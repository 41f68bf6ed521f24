/*
 * Binds the scanner view and the wrong-code text view into the scanner activity's fields, and
 * nulls them again in unbind. This binding has no click listeners, so unbind only clears fields. A
 * second unbind throws.
 */
package com.zallador.idport.transaction;

import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.zallador.idport.R;
import com.zallador.idport.ui.common.FullScreenZXingScannerView;

public final class TransactionQrCodeScannerActivity_ViewBinding implements Unbinder {
  private TransactionQrCodeScannerActivity target;

  public TransactionQrCodeScannerActivity_ViewBinding(TransactionQrCodeScannerActivity target) {
    // Searches the window's decor view, which covers the whole activity layout.
    this(target, target.getWindow().getDecorView());
  }

  public TransactionQrCodeScannerActivity_ViewBinding(TransactionQrCodeScannerActivity target,
      View source) {
    this.target = target;

    // Both lookups throw if the id is missing or the view has another type, so layout mistakes
    // show up at bind time.
    target.zxingScannerView = Utils.findRequiredViewAsType(source, R.id.full_screen_zxing, "field 'zxingScannerView'", FullScreenZXingScannerView.class);
    target.txtWrongQrCode = Utils.findRequiredViewAsType(source, R.id.txt_wrongQrCode, "field 'txtWrongQrCode'", TextView.class);
  }

  @Override
  public void unbind() {
    TransactionQrCodeScannerActivity target = this.target;
    // target is cleared on the first call, so unbinding twice throws here instead of silently
    // doing nothing.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.zxingScannerView = null;
    target.txtWrongQrCode = null;
  }
}
