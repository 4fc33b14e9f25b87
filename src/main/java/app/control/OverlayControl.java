/*
 * Static helpers that drive OverlayService by sending it intents with an action string. Hide and
 * refresh do nothing while OverlayService.isRunning is false, because startService would otherwise
 * create the service just to handle them; warmup always starts the service in the foreground.
 */
package app.control;

import common.CommonUtils;

import android.content.Context;
import android.content.Intent;

import androidx.annotation.NonNull;

import com.pelvoto.antiburn.service.OverlayService;

import java.util.ArrayList;

public final class OverlayControl {
   public static void hideOverlay(@NonNull Context context) {
      CommonUtils.checkNotNull(context, "context");
      if (OverlayService.isRunning) {
         Intent intent = new Intent(context, OverlayService.class);
         intent.setAction("com.pelvoto.antiburn.ACTION_HIDE_OVERLAY");
         context.startService(intent);
      }
   }

   public static void refreshOverlay(@NonNull Context context) {
      CommonUtils.checkNotNull(context, "context");
      if (OverlayService.isRunning) {
         Intent intent = new Intent(context, OverlayService.class);
         intent.setAction("com.pelvoto.antiburn.ACTION_REFRESH_OVERLAY");
         String targetPackage = OverlayService.activePackage;
         if (targetPackage != null) {
            intent.putExtra("extra_target_package", targetPackage);
         }

         // Extras are added only when present. The excluded IDs are copied into a new ArrayList,
         // the type this extra needs, so later changes to the service's collection do not alter
         // the sent intent.
         if (!OverlayService.excludedRegionIds.isEmpty()) {
            intent.putStringArrayListExtra("extra_exclude_region_ids", new ArrayList(OverlayService.excludedRegionIds));
         }

         context.startService(intent);
      }
   }

   public static void warmupOverlay(@NonNull Context context) {
      CommonUtils.checkNotNull(context, "context");
      Intent intent = new Intent(context, OverlayService.class);
      intent.setAction("com.pelvoto.antiburn.ACTION_WARMUP_OVERLAY");
      // A service started this way must call startForeground promptly, or the system stops it.
      context.startForegroundService(intent);
   }
}
