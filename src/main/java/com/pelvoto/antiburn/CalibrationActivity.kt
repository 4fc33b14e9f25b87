/*
 * Turns a selected rectangle of a screenshot into a mask bitmap that is black where pixels match
 * and transparent elsewhere, then passes it on to be stored as a region. onCaptureClick registers
 * a ScreenshotCallback with OverlayService and moves this task to the back; the screenshot comes
 * back in onScreenshotCaptured, which resets the selection. SelectionView draws the screenshot
 * fitted to its own size and turns touches into edits of the selection, dropping any mask while a
 * drag moves. detect thresholds the luminance inside the selection and grows the hits, then keeps
 * the mask together with its bounds, threshold and mode. Saving asks whether the region follows
 * the show condition, writes the PNG under filesDir/masks, samples dark anchor points around it
 * and opens the app picker.
 */
package com.pelvoto.antiburn

import android.content.DialogInterface
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.PorterDuff
import android.graphics.PorterDuffColorFilter
import android.graphics.Rect
import android.os.Bundle
import android.provider.Settings
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.RadioGroup
import android.widget.SeekBar
import android.widget.TextView
import android.widget.Toast
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.app.AppCompatActivity
import app.data.AppPicker
import app.data.AppSettings
import app.data.ThemeMode
import app.ui.CalibrationClickListener
import app.ui.DialogClickListener
import app.ui.SaveMaskRegionAction
import app.ui.ScreenshotCallback
import app.ui.SeekBarListener
import app.ui.SelectionMode
import com.pelvoto.antiburn.model.BgAnchor
import com.pelvoto.antiburn.service.DetectorAccessibility
import com.pelvoto.antiburn.service.OverlayService
import common.CommonUtils
import java.io.File
import java.io.FileOutputStream
import java.util.UUID
import kotlin.math.abs
import kotlin.math.max
import kotlin.math.min

/**
 * Calibration: a screenshot of another app, a rectangle selected on it, the mask detected in that
 * rectangle, and the mask saved as a region (SaveMaskRegionAction). All coordinates are
 * screenshot pixels, which are the screen's.
 */
class CalibrationActivity : AppCompatActivity() {
    /**
     * Set only by onScreenshotCaptured with a non-null bitmap, so a failed capture leaves the
     * previous screenshot in place.
     */
    var screenshot: Bitmap? = null
        private set

    /** The selected rectangle; empty when nothing is selected. */
    val selection = Rect()

    /** Black where the region is masked, transparent elsewhere; it covers maskBounds. */
    var mask: Bitmap? = null
        private set
    /**
     * The rectangle the current mask was detected in, held as a copy separate from selection.
     * onDraw draws the mask at its top-left corner, and pickApps saves it as the region's bounds
     * and places the anchors around it.
     */
    private val maskBounds = Rect()
    /**
     * maskThreshold and maskMode keep the slider value and mode that produced the current mask.
     * Moving the slider or changing the radio group before saving therefore does not change what
     * is stored with the mask.
     */
    private var maskThreshold = 0
    private var maskMode = ThemeMode.AUTO
    /**
     * Kept so onPositiveDialogClick can tell this dialog apart, by identity, from the save dialog
     * that reaches the same handler.
     */
    private var continueDialog: DialogInterface? = null

    private lateinit var preview: SelectionView
    private lateinit var tvHint: TextView
    private lateinit var tvThreshold: TextView
    private lateinit var tvDilate: TextView
    private lateinit var seekThreshold: SeekBar
    private lateinit var seekDilate: SeekBar
    private lateinit var rgDetectMode: RadioGroup

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_calibration)
        title = "校准遮罩区域"
        tvHint = findViewById(R.id.tvCalibHint)
        tvThreshold = findViewById(R.id.tvThreshold)
        tvDilate = findViewById(R.id.tvDilate)
        seekThreshold = findViewById(R.id.seekThreshold)
        seekDilate = findViewById(R.id.seekDilate)
        rgDetectMode = findViewById(R.id.rgDetectMode)
        // An inner class added in code, so it reads this activity's screenshot, mask and selection
        // directly.
        preview = SelectionView()
        findViewById<FrameLayout>(R.id.previewContainer)
            .addView(preview, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT)
        seekThreshold.setOnSeekBarChangeListener(SeekBarListener(this, 0))
        seekDilate.setOnSeekBarChangeListener(SeekBarListener(this, 1))
        // The list index is CalibrationClickListener's: capture, save, clear, detect, cancel.
        listOf(R.id.btnCapture, R.id.btnSaveRegion, R.id.btnClear, R.id.btnDetect, R.id.btnCancelCalibration)
            .forEachIndexed { i, id -> findViewById<View>(id).setOnClickListener(CalibrationClickListener(this, i)) }
        // Fills both labels from the bars' starting values, before any change has been reported.
        updateThresholdLabel(seekThreshold.progress)
        updateDilateLabel()
    }

    override fun onDestroy() {
        // A capture still pending would otherwise hand its screenshot to this finished screen.
        if ((OverlayService.captureResultListener as? ScreenshotCallback)?.payload === this) {
            // Cleared only when the registered callback carries this activity. A capture
            // registered by another instance stays in place.
            OverlayService.captureResultListener = null
        }
        super.onDestroy()
    }

    fun updateThresholdLabel(progress: Int) {
        tvThreshold.text = "亮度阈值：$progress"
    }

    fun updateDilateLabel() {
        tvDilate.text = "膨胀半径：${seekDilate.progress} 像素"
    }

    /** ScreenshotRunnable (kind 3) brings the screenshot here on the UI thread; null on failure. */
    fun onScreenshotCaptured(bitmap: Bitmap?) {
        // The user is still in the other app: bring this screen back (the overlay permission that
        // capture requires allows the start from the background).
        startActivity(Intent(this, CalibrationActivity::class.java).addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT))
        // On failure the old screenshot, selection and mask stay as they were; only the toast
        // appears.
        if (bitmap == null) {
            toast("截图失败，请确认无障碍服务已开启后重试")
            return
        }
        screenshot = bitmap
        // Any selection and mask belonged to the previous screenshot's pixels. clearMask also
        // invalidates the preview, so the new bitmap is drawn.
        clearSelection()
        tvHint.text = "截图 ${bitmap.width}×${bitmap.height}：拖动框选区域，拖动框内移动，拖动边或角调整大小。"
    }

    fun showContinueDialog() {
        // With setCancelable(false), back and outside taps do nothing; only the two buttons close
        // the dialog.
        continueDialog = AlertDialog.Builder(this)
            .setTitle("继续添加？")
            .setMessage("可在当前截图上框选下一个区域，或返回主界面。")
            .setPositiveButton("继续添加", DialogClickListener(this, 0))
            .setNeutralButton("返回主界面", DialogClickListener(this, 2))
            .setCancelable(false)
            .show()
    }

    private fun toast(text: String) = Toast.makeText(this, text, Toast.LENGTH_SHORT).show()

    private fun clearSelection() {
        selection.setEmpty()
        clearMask()
    }

    private fun detect(shot: Bitmap) {
        val r = Rect(selection)
        val w = r.width()
        val h = r.height()
        val pixels = IntArray(w * h)
        // Reads into a row-major array with offset 0 and stride w, so pixel (x, y) of the
        // selection sits at index y*w+x. A 100×40 selection gives 4000 entries.
        shot.getPixels(pixels, 0, w, r.left, r.top, w, h)
        val lum = IntArray(pixels.size) { CommonUtils.luminance(pixels[it]) }
        val mode = when (rgDetectMode.checkedRadioButtonId) {
            R.id.rbModeLight -> ThemeMode.LIGHT
            R.id.rbModeDark -> ThemeMode.DARK
            else -> ThemeMode.AUTO
        }
        val threshold = seekThreshold.progress
        // AUTO: a dark ground along the selection's edge means the shape to mask is the bright part.
        val light = when (mode) {
            ThemeMode.LIGHT -> true
            ThemeMode.DARK -> false
            // The border pixels are those in the first or last column (it % w), the first row (it
            // < w) or the last row (it >= w*(h-1)). For w=3, h=3 that is every index except 4. A
            // border average below 128 counts as a dark ground.
            ThemeMode.AUTO -> lum.indices.filter { it % w == 0 || it % w == w - 1 || it < w || it >= w * (h - 1) }
                .map { lum[it] }.average() < 128
        }
        // In light mode a pixel is hit when it is brighter than the threshold; otherwise it is hit
        // when it is darker. A pixel equal to the threshold is never hit. The hits are then grown
        // by the dilate slider's radius.
        val hit = grow(BooleanArray(lum.size) { if (light) lum[it] > threshold else lum[it] < threshold }, w, h, seekDilate.progress)
        // With no hits, any earlier mask is discarded as well, so Save then reports that there is
        // no mask.
        if (hit.none { it }) {
            clearMask()
            toast("选区内没有符合阈值的像素，请调整阈值或模式")
            return
        }
        // Uses the same row-major order as the pixel array, so the w×h bitmap lines up with
        // maskBounds' top-left corner.
        mask = Bitmap.createBitmap(IntArray(hit.size) { if (hit[it]) Color.BLACK else Color.TRANSPARENT }, w, h, Bitmap.Config.ARGB_8888)
        maskBounds.set(r)
        maskThreshold = threshold
        maskMode = mode
        preview.invalidate()
        toast("已生成遮罩，可保存")
    }

    private fun clearMask() {
        mask = null
        preview.invalidate()
    }

    /** Grows the picked pixels by radius r in every direction (a square), row pass then column pass. */
    private fun grow(src: BooleanArray, w: Int, h: Int, r: Int): BooleanArray {
        // Radius 0 returns the input array itself rather than a copy.
        if (r <= 0) return src
        val rows = BooleanArray(src.size)
        for (y in 0 until h) for (x in 0 until w) if (src[y * w + x]) {
            // Row pass: each hit marks up to r pixels on either side in its own row, clipped to
            // the row. For example, x=1, r=2, w=10 marks columns 0 to 3.
            for (i in max(0, x - r)..min(w - 1, x + r)) rows[y * w + i] = true
        }
        val out = BooleanArray(src.size)
        for (y in 0 until h) for (x in 0 until w) if (rows[y * w + x]) {
            // The column pass spreads the row result vertically. Together the two passes cover a
            // (2r+1)×(2r+1) square around each original hit, clipped at the selection's edges.
            for (j in max(0, y - r)..min(h - 1, y + r)) out[j * w + x] = true
        }
        return out
    }

    /**
     * Points ANCHOR_GAP pixels outside the rectangle, five along each side, kept where the
     * screenshot is dark; lum is CommonUtils.luminance, as CommonUtils.matchesAnchor compares it.
     */
    private fun backgroundAnchors(shot: Bitmap, r: Rect): List<BgAnchor> {
        // Five evenly spaced columns from the first to the last pixel, by integer division. For
        // left=100 and width 41 they are 100, 110, 120, 130 and 140. ys does the same for rows.
        val xs = (0..4).map { r.left + (r.width() - 1) * it / 4 }
        val ys = (0..4).map { r.top + (r.height() - 1) * it / 4 }
        // Points go above the top row and below the last row, and left of the first column and
        // right of the last. Rect's right and bottom are exclusive, hence the -1. That makes 20
        // points, with no two at the same place.
        val points = xs.flatMap { x -> listOf(x to r.top - ANCHOR_GAP, x to r.bottom - 1 + ANCHOR_GAP) } +
            ys.flatMap { y -> listOf(r.left - ANCHOR_GAP to y, r.right - 1 + ANCHOR_GAP to y) }
        // Points outside the screenshot are dropped, so a rectangle near a screen edge gets fewer
        // anchors. Only points at or below ANCHOR_DARK_LUM remain, and the result may be empty.
        return points.filter { (x, y) -> x in 0 until shot.width && y in 0 until shot.height }
            .map { (x, y) -> BgAnchor(x, y, CommonUtils.luminance(shot.getPixel(x, y))) }
            .filter { it.lum <= ANCHOR_DARK_LUM }
    }

    /** Writes the mask PNG, then lets the user pick the apps; SaveMaskRegionAction stores the region. */
    private fun pickApps(followShowCondition: Boolean) {
        // Both returns are silent: no file is written and no picker opens.
        val maskBitmap = mask ?: return
        val shot = screenshot ?: return
        // The random id names the PNG file and is the same id handed to SaveMaskRegionAction.
        val id = UUID.randomUUID().toString()
        // mkdirs creates the masks folder the first time; later calls leave it as it is.
        val file = File(File(filesDir, "masks").apply { mkdirs() }, "$id.png")
        // use closes the stream even if compress throws. PNG is lossless, so the quality value 100
        // has no effect.
        FileOutputStream(file).use { maskBitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
        // Opacity is read from the main screen's saved slider value at save time and mapped from
        // 0–100 to 0–1, so 40 becomes 0.4. The bounds are copied so that a later detection cannot
        // change them.
        val save = SaveMaskRegionAction(
            id, Rect(maskBounds), file.absolutePath, AppSettings.globalOpacity(this) / 100f, maskThreshold,
            maskMode, followShowCondition, backgroundAnchors(shot, maskBounds), this
        )
        // onDone runs only when no apps were confirmed: the PNG then belongs to no region.
        AppPicker.showAppPickerDialog(this, emptyList<String>(), "选择适用的应用", { file.delete() }, save)
    }

    /** The screenshot scaled to fit, the mask over it and the selection frame; touch edits the selection. */
    inner class SelectionView : View(this@CalibrationActivity) {
        /**
         * Chosen by hit on ACTION_DOWN and reset on release. NONE makes drag do nothing.
         */
        private var mode = SelectionMode.NONE
        private var downX = 0
        private var downY = 0
        private val downRect = Rect()
        private val bitmapPaint = Paint(Paint.FILTER_BITMAP_FLAG)
        private val maskPaint = Paint().apply {
            // SRC_IN keeps the mask's alpha and replaces its colour. Black mask pixels therefore
            // show in the filter colour at alpha 170, while transparent pixels stay clear.
            colorFilter = PorterDuffColorFilter(0xFFFF4081.toInt(), PorterDuff.Mode.SRC_IN)
            alpha = 170
        }
        private val framePaint = Paint().apply {
            style = Paint.Style.STROKE
            color = Color.CYAN
        }

        /**
         * Fit-inside factor. A 1080×2400 screenshot in a 540×900 view gives min(0.5, 0.375) =
         * 0.375; the image is then 405 wide and centred with a 67.5 pixel margin on each side.
         */
        private fun scale(shot: Bitmap) = min(width / shot.width.toFloat(), height / shot.height.toFloat())

        override fun onDraw(canvas: Canvas) {
            val shot = screenshot ?: return
            val s = scale(shot)
            canvas.save()
            canvas.translate((width - shot.width * s) / 2, (height - shot.height * s) / 2)
            // After the translate and the scale, everything below is drawn in screenshot pixels,
            // the same units as selection and maskBounds.
            canvas.scale(s, s)
            canvas.drawBitmap(shot, 0f, 0f, bitmapPaint)
            mask?.let { canvas.drawBitmap(it, maskBounds.left.toFloat(), maskBounds.top.toFloat(), maskPaint) }
            if (!selection.isEmpty) {
                // Divided by the scale so the frame is always 3 view pixels wide, whatever the
                // zoom.
                framePaint.strokeWidth = 3f / s
                canvas.drawRect(selection, framePaint)
            }
            canvas.restore()
        }

        override fun onTouchEvent(event: MotionEvent): Boolean {
            // Returns false while there is no screenshot, so the touch is not consumed.
            val shot = screenshot ?: return false
            val s = scale(shot)
            // Inverts onDraw's centring and scaling. The clamp is inclusive of width and height,
            // so a side can reach the screenshot's right or bottom, which Rect treats as
            // exclusive.
            val x = ((event.x - (width - shot.width * s) / 2) / s).toInt().coerceIn(0, shot.width)
            val y = ((event.y - (height - shot.height * s) / 2) / s).toInt().coerceIn(0, shot.height)
            when (event.actionMasked) {
                MotionEvent.ACTION_DOWN -> {
                    // Converts 24 dp to screenshot pixels. At density 2.75 and scale 0.375 that is
                    // 66/0.375 = 176.
                    mode = hit(x, y, (TOUCH_SLOP_DP * resources.displayMetrics.density / s).toInt())
                    downX = x
                    downY = y
                    // The start rectangle is kept, so each move is measured from the touch-down
                    // point and errors do not build up across events.
                    downRect.set(selection)
                }
                MotionEvent.ACTION_MOVE -> {
                    drag(x, y, shot)
                    mask = null // a mask belongs to the rectangle it was detected in
                }
                MotionEvent.ACTION_UP, MotionEvent.ACTION_CANCEL -> {
                    // A selection smaller than MIN_SIZE in either dimension is discarded, for
                    // example the 0×0 rectangle left by a tap outside the selection.
                    if (selection.width() < MIN_SIZE || selection.height() < MIN_SIZE) selection.setEmpty()
                    mode = SelectionMode.NONE
                }
            }
            invalidate()
            return true
        }

        /**
         * Corners first, then edges (within t of them, at most a third of the selection so its middle
         * still moves it), then inside; anywhere else starts anew.
         */
        private fun hit(x: Int, y: Int, slop: Int): SelectionMode {
            val r = selection
            if (r.isEmpty) return SelectionMode.NEW_SELECTION
            // The grab zone is capped at a third of the shorter side. For a 30×300 selection with
            // slop 176, t = 10.
            val t = min(slop, min(r.width(), r.height()) / 3)
            val l = abs(x - r.left) <= t
            val rt = abs(x - r.right) <= t
            val tp = abs(y - r.top) <= t
            val b = abs(y - r.bottom) <= t
            // inX and inY limit edge hits to the span of that side plus t, so a point far beyond a
            // side's ends does not grab that side.
            val inX = x in r.left - t..r.right + t
            val inY = y in r.top - t..r.bottom + t
            return when {
                l && tp -> SelectionMode.RESIZE_TL
                rt && tp -> SelectionMode.RESIZE_TR
                l && b -> SelectionMode.RESIZE_BL
                rt && b -> SelectionMode.RESIZE_BR
                l && inY -> SelectionMode.RESIZE_L
                rt && inY -> SelectionMode.RESIZE_R
                tp && inX -> SelectionMode.RESIZE_T
                b && inX -> SelectionMode.RESIZE_B
                // contains excludes the right and bottom coordinates; points outside every zone
                // start a new selection.
                r.contains(x, y) -> SelectionMode.MOVE
                else -> SelectionMode.NEW_SELECTION
            }
        }

        private fun drag(x: Int, y: Int, shot: Bitmap) {
            val r = selection
            when (mode) {
                SelectionMode.NONE -> {}
                // Spans from the touch-down point to the finger in any direction, so dragging up
                // or left still gives a valid rectangle.
                SelectionMode.NEW_SELECTION -> r.set(min(downX, x), min(downY, y), max(downX, x), max(downY, y))
                SelectionMode.MOVE -> {
                    // Resets to the start rectangle, then offsets it. Clamping dx to
                    // -left..width-right keeps the whole rectangle inside the screenshot.
                    r.set(downRect)
                    r.offset((x - downX).coerceIn(-r.left, shot.width - r.right), (y - downY).coerceIn(-r.top, shot.height - r.bottom))
                }
                else -> {
                    // RESIZE_ + the sides it moves (T, B, L, R); a side never passes its opposite.
                    val sides = mode.name.removePrefix("RESIZE_")
                    // Each side stops one pixel short of its opposite, so the rectangle never
                    // inverts or collapses while dragging; MIN_SIZE is only applied on release.
                    if ('L' in sides) r.left = min(x, r.right - 1)
                    if ('R' in sides) r.right = max(x, r.left + 1)
                    if ('T' in sides) r.top = min(y, r.bottom - 1)
                    if ('B' in sides) r.bottom = max(y, r.top + 1)
                }
            }
        }
    }

    companion object {
        const val ACTION_SHOW_CAPTURE_BUTTON = "com.pelvoto.antiburn.ACTION_SHOW_CAPTURE_BUTTON"
        /**
         * ANCHOR_GAP is the distance in pixels between the rectangle and the anchor points;
         * ANCHOR_DARK_LUM is the highest luminance an anchor may have to be kept.
         */
        private const val ANCHOR_GAP = 8
        private const val ANCHOR_DARK_LUM = 60
        private const val TOUCH_SLOP_DP = 24
        /**
         * Minimum width and height, in screenshot pixels, for a selection that survives release.
         */
        private const val MIN_SIZE = 4

        /** Without the overlay permission or the accessibility service, it only says what is missing. */
        @JvmStatic
        fun onCaptureClick(activity: CalibrationActivity, view: View?) {
            // Both checks run before anything else, so the toast names one or both missing items
            // at once.
            val missing = listOfNotNull(
                if (Settings.canDrawOverlays(activity)) null else "悬浮窗权限",
                if (DetectorAccessibility.instance != null) null else "无障碍服务"
            )
            if (missing.isNotEmpty()) {
                activity.toast("请先开启" + missing.joinToString("和"))
                return
            }
            // Registered before the service is started, so a result has somewhere to go; onDestroy
            // removes it only while it still carries this activity.
            OverlayService.captureResultListener = ScreenshotCallback(0, activity)
            activity.startService(Intent(activity, OverlayService::class.java).setAction(ACTION_SHOW_CAPTURE_BUTTON))
            activity.toast("请打开要校准的应用，点悬浮按钮截图")
            // Moves the whole task back so the user can open the app to be calibrated;
            // onScreenshotCaptured brings this screen to the front again.
            activity.moveTaskToBack(true)
        }

        @JvmStatic
        fun onSaveClick(activity: CalibrationActivity, view: View?) {
            // A mask exists only after a successful detect with no drag since, because each move
            // clears it.
            if (activity.mask == null) {
                activity.toast("还没有遮罩：请先框选区域并点「检测」")
                return
            }
            AlertDialog.Builder(activity)
                .setTitle("显隐方式")
                .setMessage("该区域跟随显示条件显示，还是在所选应用中常显？")
                .setPositiveButton("跟随显示条件", DialogClickListener(activity, 0))
                .setNegativeButton("常显", DialogClickListener(activity, 1))
                .show()
        }

        @JvmStatic
        fun onClearClick(activity: CalibrationActivity, view: View?) = activity.clearSelection()

        @JvmStatic
        fun onDetectClick(activity: CalibrationActivity, view: View?) {
            // Checks run in order: a missing screenshot is reported before an empty selection.
            val shot = activity.screenshot
            when {
                shot == null -> activity.toast("请先截图")
                activity.selection.isEmpty -> activity.toast("请先在截图上框选区域")
                else -> activity.detect(shot)
            }
        }

        @JvmStatic
        fun onCancelClick(activity: CalibrationActivity, view: View?) = activity.finish()

        /** Save's dialog: follow the show condition. Continue dialog: select another region. */
        @JvmStatic
        fun onPositiveDialogClick(activity: CalibrationActivity, dialog: DialogInterface?, which: Int) {
            // The continue dialog is recognised by identity and just clears the selection for the
            // next region. Any other dialog, or a null one, goes on to pick apps with follow set
            // to true.
            if (dialog != null && dialog === activity.continueDialog) activity.clearSelection() else activity.pickApps(true)
        }

        /** Save's dialog: shown whenever the app is in front. */
        @JvmStatic
        fun onNegativeDialogClick(activity: CalibrationActivity, dialog: DialogInterface?, which: Int) = activity.pickApps(false)

        /** Continue dialog: back to the main screen. */
        @JvmStatic
        fun onNeutralDialogClick(activity: CalibrationActivity, dialog: DialogInterface?, which: Int) = activity.finish()
    }
}
