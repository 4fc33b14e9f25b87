/*
 * Broadcast receiver tied to one DetectorAccessibility instance. Every broadcast it gets, whatever
 * its action or extras, calls restoreDetection on that service; the filter used when registering
 * it decides which broadcasts arrive.
 */
package app.control;

import common.CommonUtils;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import androidx.annotation.NonNull;

import com.pelvoto.antiburn.service.DetectorAccessibility;

public final class RestoreReceiver extends BroadcastReceiver {
   public final DetectorAccessibility service;

   public RestoreReceiver(DetectorAccessibility service) {
      super();
      this.service = service;
   }

   public void onReceive(@NonNull Context context, @NonNull Intent intent) {
      CommonUtils.checkNotNull(context, "context");
      CommonUtils.checkNotNull(intent, "intent");
      this.service.restoreDetection();
   }
}
