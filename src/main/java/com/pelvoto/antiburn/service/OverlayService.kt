/*
 * Draws each saved mask region as a stretched image in its own overlay window at the region's
 * screen rectangle, or shows a two-button bar used to take a screenshot. Start intents select the
 * work by action, and every start first promotes the service to the foreground. Companion fields
 * publish the running state, the shown package and the excluded region ids for other code to read.
 * Each show call removes the earlier windows before adding new ones, so at most one set of masks
 * and one bar exist at a time.
 */
package com.pelvoto.antiburn.service

import android.app.Notification
import android.app.NotificationChannel
import android.app.NotificationManager
import android.app.Service
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.PixelFormat
import android.graphics.Rect
import android.os.Handler
import android.os.IBinder
import android.os.Looper
import android.provider.Settings
import android.view.Gravity
import android.view.View
import android.view.WindowManager
import android.widget.Button
import android.widget.ImageView
import android.widget.LinearLayout
import app.control.OverlayClickListener
import app.data.AppSettings
import app.data.OverlayItem
import app.ui.ScreenshotCallback
import com.pelvoto.antiburn.R

/**
 * A foreground service that draws the mask regions in overlay windows that take no touch or focus,
 * and the floating capture button of calibration.
 */
class OverlayService : Service() {

    companion object {
        private const val PREFIX = "com.pelvoto.antiburn.ACTION_"
        private const val CHANNEL_ID = "overlay"

        /**
         * Set in onCreate and cleared in onDestroy.
         */
        @JvmField var isRunning = false
        /**
         * True only while at least one mask window is attached.
         */
        @JvmField var isOverlayVisible = false
        /**
         * activePackage and excludedRegionIds echo the last show request; hideOverlays resets
         * them.
         */
        @JvmField var activePackage: String? = null
        @JvmField var excludedRegionIds: MutableSet<String> = mutableSetOf()
        /** Gets the bitmap of the capture button's screenshot (null when none could be taken). */
        @JvmField var captureResultListener: ((Bitmap?) -> Any?)? = null

        /** The button is hidden before the screenshot is taken, so it is not in the picture. */
        @JvmStatic
        fun onCaptureButtonClick(service: OverlayService, view: View?) {
            service.hideCaptureButton()
            service.isCapturing = true
            // The callback is stored before the delayed request, so the screenshot result can
            // reach it.
            DetectorAccessibility.screenshotCallback = ScreenshotCallback(2, service) as (Bitmap?) -> Unit
            // The request runs 200 ms later on the main looper, after the button was removed
            // above.
            Handler(Looper.getMainLooper()).postDelayed({
                val detector = DetectorAccessibility.instance
                if (detector != null) {
                    detector.performScreenshot()
                } else {
                    // With no accessibility instance the callback gets null at once and is then
                    // cleared, so it cannot fire a second time.
                    DetectorAccessibility.screenshotCallback?.invoke(null)
                    DetectorAccessibility.screenshotCallback = null
                }
            }, 200)
        }

        @JvmStatic
        fun onCaptureCancelClick(service: OverlayService, view: View?) {
            service.hideCaptureButton()
            captureResultListener = null
        }
    }

    @JvmField var isCapturing = false

    /**
     * Looked up on first use, once the service has its context.
     */
    private val windowManager by lazy { getSystemService(WINDOW_SERVICE) as WindowManager }
    /**
     * Keys pair each region id with its screen rectangle; values are the attached windows, which
     * are needed later for removal.
     */
    private val overlays = LinkedHashMap<OverlayItem, View>()
    private var captureButton: View? = null

    override fun onBind(intent: Intent?): IBinder? = null

    override fun onCreate() {
        super.onCreate()
        isRunning = true
    }

    override fun onStartCommand(intent: Intent?, flags: Int, startId: Int): Int {
        val manager = getSystemService(NotificationManager::class.java)
        manager.createNotificationChannel(
            NotificationChannel(CHANNEL_ID, getString(R.string.app_name), NotificationManager.IMPORTANCE_MIN))
        // This runs before the action is handled, so a start without a known action still only
        // keeps the foreground notification.
        startForeground(1, Notification.Builder(this, CHANNEL_ID)
            .setSmallIcon(android.R.drawable.ic_menu_view)
            .setContentTitle(getString(R.string.app_name))
            .build())
        when (intent?.action) {
            // Refresh is the same as show, because showOverlays rebuilds every window from
            // scratch; a missing exclude list becomes an empty set.
            PREFIX + "SHOW_OVERLAY", PREFIX + "REFRESH_OVERLAY" -> showOverlays(
                intent.getStringExtra("extra_target_package"),
                intent.getStringArrayListExtra("extra_exclude_region_ids")?.toMutableSet() ?: mutableSetOf())
            PREFIX + "HIDE_OVERLAY" -> hideOverlays()
            PREFIX + "SHOW_CAPTURE_BUTTON" -> showCaptureButton()
        }
        // Sticky restarts arrive with a null intent, which matches no action.
        return START_STICKY
    }

    override fun onDestroy() {
        hideOverlays()
        hideCaptureButton()
        isRunning = false
        super.onDestroy()
    }

    /**
     * With a target package: its enabled regions less the excluded ones. Without one: every enabled
     * region while the overlay switch is on, else none.
     */
    private fun showOverlays(pkg: String?, excluded: MutableSet<String>) {
        hideOverlays()
        activePackage = pkg
        excludedRegionIds = excluded
        // The package and exclusions are recorded before this check, so they reflect the request
        // even when nothing can be drawn.
        if (!Settings.canDrawOverlays(this)) return
        val showAll = pkg == null && AppSettings.isOverlayEnabled(this)
        for (region in AppSettings.loadMaskRegions(this)) {
            if (!region.enabled || region.id in excluded || !(showAll || region.appliesTo(pkg))) continue
            // Regions whose mask file cannot be decoded are skipped.
            val bitmap = BitmapFactory.decodeFile(region.maskPath) ?: continue
            val view = ImageView(this)
            view.scaleType = ImageView.ScaleType.FIT_XY
            view.setImageBitmap(bitmap)
            val params = overlayParams(
                WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE or WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE or
                    WindowManager.LayoutParams.FLAG_LAYOUT_IN_SCREEN)
            params.x = region.x
            params.y = region.y
            params.width = region.width
            params.height = region.height
            // Window-level alpha, 0 to 1, fades the whole mask.
            params.alpha = region.opacity
            windowManager.addView(view, params)
            // Right and bottom are exclusive: x=10 with width=100 gives left 10 and right 110.
            overlays[OverlayItem(region.id, Rect(region.x, region.y, region.x + region.width, region.y + region.height))] = view
        }
        isOverlayVisible = overlays.isNotEmpty()
    }

    private fun hideOverlays() {
        // Windows must be removed before the map is cleared, or they would stay on screen with no
        // handle left.
        for (view in overlays.values) windowManager.removeView(view)
        overlays.clear()
        isOverlayVisible = false
        activePackage = null
        excludedRegionIds = mutableSetOf()
    }

    private fun showCaptureButton() {
        hideCaptureButton()
        if (!Settings.canDrawOverlays(this)) return
        val bar = LinearLayout(this)
        for ((word, kind) in listOf("截图" to 0, "取消" to 1)) {
            val button = Button(this)
            button.text = word
            // The first label gets kind 0 and the second gets kind 1.
            button.setOnClickListener(OverlayClickListener(this, kind))
            bar.addView(button)
        }
        // Without NOT_TOUCHABLE the buttons take taps; NOT_FOCUSABLE leaves key input with the app
        // below and lets outside touches pass through.
        val params = overlayParams(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE)
        // Overrides the TOP|START default, so the bar sits centred on the right edge.
        params.gravity = Gravity.CENTER_VERTICAL or Gravity.END
        windowManager.addView(bar, params)
        captureButton = bar
    }

    private fun hideCaptureButton() {
        // Safe to call repeatedly, because it does nothing when no bar is attached.
        captureButton?.let { windowManager.removeView(it) }
        captureButton = null
    }

    /**
     * WRAP_CONTENT suits the bar; mask windows overwrite the size with the region's size.
     */
    private fun overlayParams(flags: Int) = WindowManager.LayoutParams(
        WindowManager.LayoutParams.WRAP_CONTENT, WindowManager.LayoutParams.WRAP_CONTENT,
        WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY, flags, PixelFormat.TRANSLUCENT
    ).apply { gravity = Gravity.TOP or Gravity.START }
}
