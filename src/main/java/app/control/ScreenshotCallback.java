/*
 * Delivers accessibility screenshot results to the listener stored in
 * DetectorAccessibility.screenshotCallback and then clears that field. A failure reaches the
 * listener as null; a success reaches it as a software copy of the bitmap, or as null when
 * wrapping or copying fails.
 */
package app.control;

import common.CommonUtils;

import android.accessibilityservice.AccessibilityService;
import android.graphics.Bitmap;
import android.util.Log;

import com.pelvoto.antiburn.service.DetectorAccessibility;

import kotlin.jvm.functions.Function1;

public final class ScreenshotCallback implements AccessibilityService.TakeScreenshotCallback {
   public void onFailure(int errorCode) {
      StringBuilder message = new StringBuilder("Screenshot failed: ");
      Log.e("DetectorAccessibility", message.append(errorCode).toString());
      Function1 listener = DetectorAccessibility.screenshotCallback;
      if (listener != null) {
         listener.invoke((Object)null);
      }

      DetectorAccessibility.screenshotCallback = (Function1)null;
   }

   public void onSuccess(AccessibilityService.ScreenshotResult result) {
      CommonUtils.checkNotNull((Object)result, "result");
      Bitmap.Config config = Bitmap.Config.ARGB_8888;
      Bitmap hardwareBitmap = Bitmap.wrapHardwareBuffer(result.getHardwareBuffer(), result.getColorSpace());
      // Copy into a software bitmap so the hardware buffer can be released
      Bitmap bitmap = hardwareBitmap != null ? hardwareBitmap.copy(config, false) : null;
      if (hardwareBitmap != null) {
         hardwareBitmap.recycle();
      }

      // The hardware buffer is closed after copying, so the bitmap the listener receives does not
      // depend on it; the listener is then in charge of recycling that copy.
      result.getHardwareBuffer().close();
      Function1 listener = DetectorAccessibility.screenshotCallback;
      if (listener != null) {
         listener.invoke(bitmap);
      }

      DetectorAccessibility.screenshotCallback = (Function1)null;
   }
}
