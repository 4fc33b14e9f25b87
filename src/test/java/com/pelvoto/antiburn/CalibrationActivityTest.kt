/*
 * Drives CalibrationActivity on a synthetic 60 by 40 screenshot, with native graphics so that
 * Bitmap pixels hold real values. Capturing runs through OverlayService's floating window to
 * DetectorAccessibility.screenshotCallback. Touches mapped from screenshot pixels to the preview
 * set the selection, detect builds the mask, and the save dialogs store the region. Static hooks
 * on both services are cleared after each test.
 */
package com.pelvoto.antiburn

import android.app.Activity
import android.content.DialogInterface
import android.content.Intent
import android.content.pm.ActivityInfo
import android.content.pm.ResolveInfo
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Color
import android.os.Looper
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import app.data.AppSettings
import com.pelvoto.antiburn.service.DetectorAccessibility
import com.pelvoto.antiburn.service.OverlayService
import common.CommonUtils
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.GraphicsMode
import org.robolectric.shadow.api.Shadow
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowSettings
import org.robolectric.shadows.ShadowToast
import org.robolectric.shadows.ShadowWindowManagerImpl
import java.io.File
import kotlin.math.min

@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class CalibrationActivityTest {
    private val app = RuntimeEnvironment.getApplication()

    @After
    fun tearDown() {
        // These hooks are static, so a service or listener set here would otherwise still be seen
        // by the next test.
        DetectorAccessibility.instance = null
        DetectorAccessibility.screenshotCallback = null
        OverlayService.captureResultListener = null
    }

    /** A dark ground (lum 20) with a white bar at x 25..34, y 17..22. */
    private fun picture() = Bitmap.createBitmap(60, 40, Bitmap.Config.ARGB_8888).apply {
        eraseColor(Color.rgb(20, 20, 20))
        for (x in 25 until 35) for (y in 17 until 23) setPixel(x, y, Color.WHITE)
    }

    /**
     * Runs the tasks posted to the main looper, so dialogs, toasts and callbacks have happened
     * before the next assertion.
     */
    private fun idle() = shadowOf(Looper.getMainLooper()).idle()

    private fun click(a: Activity, id: Int) {
        a.findViewById<View>(id).performClick()
        idle()
    }

    private fun dialog() = ShadowDialog.getLatestDialog() as AlertDialog

    /** A drag on the preview between two screenshot points. */
    private fun drag(a: CalibrationActivity, x0: Int, y0: Int, x1: Int, y1: Int) {
        val v = a.findViewById<ViewGroup>(R.id.previewContainer).getChildAt(0)
        val shot = a.screenshot!!
        // The preview is expected to fit the picture, centred, at the smaller scale of the two
        // axes, and the half-pixel offset aims at pixel centres. For a 600 by 400 view over the 60
        // by 40 shot, s is 10 and the point 20, 12 lands at 205, 125.
        val s = min(v.width / shot.width.toFloat(), v.height / shot.height.toFloat())
        fun touch(action: Int, x: Int, y: Int) = v.dispatchTouchEvent(MotionEvent.obtain(
            0, 0, action, (v.width - shot.width * s) / 2 + (x + 0.5f) * s, (v.height - shot.height * s) / 2 + (y + 0.5f) * s, 0))
        touch(MotionEvent.ACTION_DOWN, x0, y0)
        touch(MotionEvent.ACTION_MOVE, x1, y1)
        touch(MotionEvent.ACTION_UP, x1, y1)
    }

    /**
     * Returns the mask columns with non-zero alpha in row y. The mask is in selection coordinates,
     * so column 0 is the selection's left edge.
     */
    private fun maskedColumns(a: CalibrationActivity, y: Int) = a.mask!!.let { m -> (0 until m.width).filter { Color.alpha(m.getPixel(it, y)) > 0 } }

    /** Capture through the floating button, select, detect, save for two apps; the main screen lists it. */
    @Test
    fun addRegionFromMainScreen() {
        ShadowSettings.setCanDrawOverlays(true)
        // The instance is built but not created; it only has to be present for the capture to go
        // ahead.
        DetectorAccessibility.instance = Robolectric.buildService(DetectorAccessibility::class.java).get()
        for (pkg in listOf("com.app.one", "com.app.two")) {
            shadowOf(app.packageManager).addResolveInfoForIntent(
                Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER),
                ResolveInfo().apply { nonLocalizedLabel = pkg; activityInfo = ActivityInfo().apply { packageName = pkg; name = "$pkg.Main" } })
        }
        val main = Robolectric.buildActivity(MainActivity::class.java).setup()
        click(main.get(), R.id.btnAddRegion)
        val opened = shadowOf(main.get()).nextStartedActivity
        // Main is stopped while the calibration screen is on top, so the restart and resume at the
        // end re-read the region count.
        main.pause().stop()
        val a = Robolectric.buildActivity(CalibrationActivity::class.java, opened).setup().get()

        click(a, R.id.btnCapture)
        // The service is built from the intent that the capture queued and is started once, which
        // adds its floating window. The first child of the last added window is the button that
        // asks for the screenshot.
        Robolectric.buildService(OverlayService::class.java, shadowOf(app).nextStartedService).create().startCommand(0, 1)
        val wm = Shadow.extract<ShadowWindowManagerImpl>(app.getSystemService(Activity.WINDOW_SERVICE))
        (wm.views.last() as ViewGroup).getChildAt(0).performClick()
        // The device's part: the picture reaches the accessibility service's pending callback.
        val pending = DetectorAccessibility.screenshotCallback!!
        // The callback is cleared before it is called, so it runs once. Idling then lets the
        // posted delivery reach the activity.
        DetectorAccessibility.screenshotCallback = null
        val shot = picture()
        pending(shot)
        idle()
        assertEquals(shot, a.screenshot)

        drag(a, 20, 12, 40, 28)
        assertEquals(android.graphics.Rect(20, 12, 40, 28), a.selection)
        click(a, R.id.btnDetect)
        // Dilate 2 by default: the bar's columns 25..34 grow to 23..36 (selection x 20 + 3..16).
        assertEquals((3..16).toList(), maskedColumns(a, 8))
        // Row 8 is screen y 20, inside the bar. Row 0 is screen y 12, but the bar dilated by 2
        // spans only y 15 to 24, so that row stays empty.
        assertEquals(emptyList<Int>(), maskedColumns(a, 0))

        click(a, R.id.btnSaveRegion)
        // The first dialog's negative button opens the app picker, and ticking rows 0 and 1 picks
        // both launchers. The stored region then does not follow show conditions.
        dialog().getButton(DialogInterface.BUTTON_NEGATIVE).performClick()
        idle()
        val picker = dialog()
        for (i in 0..1) picker.listView.performItemClick(picker.listView, i, i.toLong())
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        idle()

        val region = AppSettings.loadMaskRegions(app).single()
        // The stored bounds are the selection: 40 - 20 = 20 wide and 28 - 12 = 16 high.
        assertEquals(listOf(20, 12, 20, 16), listOf(region.x, region.y, region.width, region.height))
        assertEquals(setOf("com.app.one", "com.app.two"), region.targetPackages!!.toSet())
        assertEquals(false, region.followShowCondition)
        val png = File(region.maskPath).readBytes().let { BitmapFactory.decodeByteArray(it, 0, it.size) }
        // Mask pixel 10, 4 is screen 30, 16, inside the dilated bar, so it is opaque black. Pixel
        // 0, 0 is screen 20, 12, outside the bar, so it is transparent.
        assertEquals(Color.BLACK, png.getPixel(10, 4))
        assertEquals(0, Color.alpha(png.getPixel(0, 0)))
        val anchors = region.bgAnchors!!
        assertTrue(anchors.size >= 6)
        // Anchors must lie outside the selection and carry the luminance of that very screenshot
        // pixel. They are therefore in screenshot coordinates, and the same shot must match them.
        for (p in anchors) {
            assertFalse(p.x in 20 until 40 && p.y in 12 until 28)
            assertEquals(CommonUtils.luminance(shot.getPixel(p.x, p.y)), p.lum)
        }
        assertTrue(CommonUtils.matchesAnchor(shot, region))

        dialog().getButton(DialogInterface.BUTTON_NEUTRAL).performClick()
        idle()
        assertTrue(a.isFinishing)
        main.restart().resume()
        assertEquals("遮罩区域（1）", main.get().findViewById<TextView>(R.id.tvRegionCount).text.toString())
    }

    /** Moving, resizing by a corner and an edge, a larger dilate, DARK mode, clear. */
    @Test
    fun selectionEditsAndDetectRules() {
        val a = Robolectric.buildActivity(CalibrationActivity::class.java).setup().get()
        a.onScreenshotCaptured(picture())
        drag(a, 20, 12, 40, 28)
        // A drag that starts inside the selection moves it: going from 30, 20 to 35, 22 shifts
        // Rect(20, 12, 40, 28) by 5, 2.
        drag(a, 30, 20, 35, 22) // inside: moves by (5, 2)
        assertEquals(android.graphics.Rect(25, 14, 45, 30), a.selection)
        drag(a, 45, 30, 50, 33) // bottom-right corner
        // The corner drag starts exactly on 45, 30 and moves the right and bottom edges to 50, 33.
        // The edge drag starts on x 25 and moves only the left side, to 22.
        drag(a, 25, 23, 22, 23) // left edge
        assertEquals(android.graphics.Rect(22, 14, 50, 33), a.selection)

        a.findViewById<android.widget.SeekBar>(R.id.seekDilate).progress = 0
        assertEquals("膨胀半径：0 像素", a.findViewById<TextView>(R.id.tvDilate).text.toString())
        click(a, R.id.btnDetect)
        // Row 6 is screen y 20. With no dilation, the bar's columns 25 to 34 minus the left edge
        // 22 give 3 to 12, and a radius of 3 widens them to 0 to 15.
        assertEquals((3..12).toList(), maskedColumns(a, 6))
        a.findViewById<android.widget.SeekBar>(R.id.seekDilate).progress = 3
        click(a, R.id.btnDetect)
        assertEquals((0..15).toList(), maskedColumns(a, 6))
        // Mask pixel 2, 0 is screen 24, 14, which is one column left of the bar and three rows
        // above it, and it is still masked.
        assertTrue(Color.alpha(a.mask!!.getPixel(2, 0)) > 0)

        a.findViewById<View>(R.id.rbModeDark).performClick()
        a.findViewById<android.widget.SeekBar>(R.id.seekDilate).progress = 0
        click(a, R.id.btnDetect)
        // In DARK mode the dark ground is masked and the white bar is not, giving all 28 columns
        // of the selection except 3 to 12.
        assertEquals((0..27).filter { it !in 3..12 }, maskedColumns(a, 6))

        click(a, R.id.btnClear)
        assertTrue(a.selection.isEmpty)
        assertNull(a.mask)
    }

    /** What is missing is said and nothing else happens; a failed screenshot and a save without mask are refused. */
    @Test
    fun refusals() {
        val a = Robolectric.buildActivity(CalibrationActivity::class.java).setup().get()
        // Without overlay permission, the toast names both requirements. With the permission but
        // no accessibility instance, it names only the accessibility service, and no service start
        // or result listener is left behind.
        ShadowSettings.setCanDrawOverlays(false)
        click(a, R.id.btnCapture)
        assertEquals("请先开启悬浮窗权限和无障碍服务", ShadowToast.getTextOfLatestToast())
        ShadowSettings.setCanDrawOverlays(true)
        click(a, R.id.btnCapture)
        assertEquals("请先开启无障碍服务", ShadowToast.getTextOfLatestToast())
        assertNull(shadowOf(app).nextStartedService)
        assertNull(OverlayService.captureResultListener)

        // A null screenshot gives a failure toast. Saving before any mask exists is refused before
        // a dialog opens, so nothing is stored.
        a.onScreenshotCaptured(null)
        assertTrue(ShadowToast.getTextOfLatestToast().startsWith("截图失败"))
        click(a, R.id.btnSaveRegion)
        assertTrue(ShadowToast.getTextOfLatestToast().startsWith("还没有遮罩"))
        assertNull(ShadowDialog.getLatestDialog())
        assertTrue(AppSettings.loadMaskRegions(app).isEmpty())
    }
}
