/*
 * Routes clicks to OverlayService by kind: 0 goes to the capture handler and any other value to
 * the cancel handler, each with the service and the clicked view.
 */
package app.control;

import android.view.View;

import com.pelvoto.antiburn.service.OverlayService;

public final class OverlayClickListener implements View.OnClickListener {
   public final OverlayService service;
   public final int kind;

   public OverlayClickListener(OverlayService service, int kind) {
      this.kind = kind;
      this.service = service;
   }

   public final void onClick(View v) {
      switch(this.kind) {
      case 0:
         OverlayService.onCaptureButtonClick(this.service, v);
         break;
      default:
         OverlayService.onCaptureCancelClick(this.service, v);
      }

   }
}
