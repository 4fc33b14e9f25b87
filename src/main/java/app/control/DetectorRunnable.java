/*
 * One Runnable type for three service tasks chosen by kind: 0 runs the scheduled occlusion check,
 * 1 runs the tab bar check, and any other value restores detection.
 */
package app.control;

import common.CommonUtils;

import com.pelvoto.antiburn.service.DetectorAccessibility;

public final class DetectorRunnable implements Runnable {
   public final DetectorAccessibility service;
   public final int kind;

   public DetectorRunnable(DetectorAccessibility service, int kind) {
      this.kind = kind;
      this.service = service;
   }

   public final void run() {
      switch(this.kind) {
      case 0:
         DetectorAccessibility.runScheduledOcclusionCheck(this.service);
         break;
      case 1:
         DetectorAccessibility.runScheduledTabBarCheck(this.service);
         break;
      default:
         DetectorAccessibility service = this.service;
         CommonUtils.checkNotNull(service, "$service");
         service.restoreDetection();
      }

   }
}
