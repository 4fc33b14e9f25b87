/*
 * Completes a tab bar scan for one package. It marks the scan as finished and applies the boolean
 * result only if the target app is still in the foreground under the same package. If another scan
 * was requested while this one ran, it schedules one after TAB_THROTTLE_MS in either case.
 */
package app.control;

import common.CommonUtils;

import com.pelvoto.antiburn.service.DetectorAccessibility;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Lambda;

public final class TabScanCallback extends Lambda implements Function1 {
   public final DetectorAccessibility service;
   public final String packageName;

   public TabScanCallback(DetectorAccessibility service, String packageName) {
      super(1);
      this.service = service;
      this.packageName = packageName;
   }

   @Override
   public final Object invoke(Object result) {
      // Expects a non-null Boolean; a null argument would throw on unboxing before the in-flight
      // flag is cleared.
      boolean showCondition = ((Boolean)result).booleanValue();
      this.service.tabScanInFlight = false;
      boolean rescanPending = this.service.tabRescanPending;
      this.service.tabRescanPending = false;
      if (this.service.isTargetForeground && CommonUtils.areEqual(this.service.currentForegroundPackage, this.packageName)) {
         this.service.applyLegacyShowConditionResult(this.packageName, showCondition);
         if (rescanPending) {
            this.service.scheduleTabBarCheck(this.service.TAB_THROTTLE_MS);
         }

         return Unit.INSTANCE;
      } else {
         if (rescanPending) {
            this.service.scheduleTabBarCheck(this.service.TAB_THROTTLE_MS);
         }

         return Unit.INSTANCE;
      }
   }
}
