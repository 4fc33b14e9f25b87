/*
 * Keeps the main screen's lists and switches in step with the values stored through AppSettings
 * and with the overlay service. onCreate loads the rules once and wires the adapters, the opacity
 * slider and the buttons. onResume completes any pending overlay permission or auto-detect
 * request, reloads the regions from storage and brings the switches and status texts up to date.
 * Each region edit writes the whole region list back and refreshes the overlay when it is shown or
 * switched on. Rules are edited in a dialog whose own save handler validates the fields, replaces
 * or appends the rule in showConditions and saves the list.
 */
package com.pelvoto.antiburn

import android.content.ComponentName
import android.content.DialogInterface
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.os.PowerManager
import android.provider.Settings
import android.view.View
import android.widget.CompoundButton
import android.widget.TextView
import android.widget.Toast
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.app.AppCompatActivity
import androidx.recyclerview.widget.LinearLayoutManager
import app.binding.model.ActivityMainBinding
import app.binding.model.ConditionEditor
import app.control.OverlayControl
import app.data.AppPicker
import app.data.AppSettings
import app.ui.AppPickerClickListener
import app.ui.CheckedChangeListener
import app.ui.ConditionAdapter
import app.ui.ConditionClickListener
import app.ui.DialogClickListener
import app.ui.DialogShowListener
import app.ui.MainClickListener
import app.ui.OpacitySeekListener
import app.ui.RegionAdapter
import app.ui.RuleClickListener
import app.ui.ScreenshotCallback
import app.ui.UpdateConditionPackages
import app.ui.UpdateRegionPackages
import com.pelvoto.antiburn.model.MaskRegion
import com.pelvoto.antiburn.model.ShowConditionRule
import com.pelvoto.antiburn.service.DetectorAccessibility
import com.pelvoto.antiburn.service.OverlayService
import java.io.File
import java.math.RoundingMode
import kotlin.math.roundToInt

/**
 * The launcher screen: the three switches (overlay, auto-detect, interaction gate), the opacity
 * slider, battery and background help, the stored mask regions and the show-condition rules.
 * The Java listeners of app.ui reach it through the fields and the static handlers below.
 */
class MainActivity : AppCompatActivity() {

    /**
     * Public lateinit, so listener classes can reach them; reading either before onCreate throws.
     */
    lateinit var binding: ActivityMainBinding
    lateinit var adapter: RegionAdapter
    /**
     * Private, yet the companion's handlers reach it, because they belong to the same class.
     */
    private lateinit var conditionAdapter: ConditionAdapter

    /** The rows of the region list, reloaded from AppSettings each time the screen comes back. */
    @JvmField
    val regions: MutableList<MaskRegion> = ArrayList()

    /** The rows of the show-condition list; every change is saved through persistShowConditions. */
    @JvmField
    val showConditions: MutableList<ShowConditionRule> = ArrayList()

    /** Set while the overlay permission screen is open, so the overlay comes on once it is granted. */
    private var overlayPermissionPending = false

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        binding = ActivityMainBinding.inflate(layoutInflater)
        setContentView(binding.rootView)
        // Rules are loaded only here, while regions are reloaded on every resume. If nothing has
        // been saved, the list holds the default rule, which is first written on the first save.
        showConditions.addAll(AppSettings.loadShowConditions(this))
        adapter = RegionAdapter(this)
        conditionAdapter = ConditionAdapter(this)
        binding.recyclerRegions.layoutManager = LinearLayoutManager(this)
        binding.recyclerRegions.adapter = adapter
        binding.recyclerConditions.layoutManager = LinearLayoutManager(this)
        binding.recyclerConditions.adapter = conditionAdapter

        // The listener is attached only after progress is set, so it receives no change report;
        // the labels are filled directly instead. An unset value gives 40.
        val opacity = AppSettings.globalOpacity(this)
        binding.seekOpacity.progress = opacity
        updateOpacityLabels(opacity)
        binding.seekOpacity.setOnSeekBarChangeListener(
            OpacitySeekListener(this, getSharedPreferences(AppSettings.PREFS, MODE_PRIVATE))
        )
        // The index tells each MainClickListener which handler to call, in button order: battery,
        // background help, add region, add condition.
        binding.btnBatteryOpt.setOnClickListener(MainClickListener(this, 0))
        binding.btnAutostartHint.setOnClickListener(MainClickListener(this, 1))
        binding.btnAddRegion.setOnClickListener(MainClickListener(this, 2))
        binding.btnAddCondition.setOnClickListener(MainClickListener(this, 3))
    }

    override fun onResume() {
        super.onResume()
        // Back from the overlay permission screen: the overlay comes on if it was granted.
        if (overlayPermissionPending) {
            // Cleared first, so the check runs once per visit to the permission screen. If the
            // permission was refused, the switch just stays off.
            overlayPermissionPending = false
            if (Settings.canDrawOverlays(this)) {
                AppSettings.setOverlayEnabled(this, true)
                showAllMasks()
            }
        }
        // Auto-detect asked for while the accessibility service was off: finish it now it is on.
        if (AppSettings.isPendingAutoDetect(this) && isAccessibilityEnabled()) {
            // Saves auto-detect, clears the pending flag and sets the switch, before syncSwitches
            // below reads the saved values.
            onAutoDetectToggle(this, binding.switchAutoDetect, true)
        }
        regions.clear()
        // The whole list is replaced because regions can change on other screens, such as
        // calibration, while this one is paused.
        regions.addAll(AppSettings.loadMaskRegions(this))
        adapter.notifyDataSetChanged()
        updateRegionEmptyState()
        updateConditionEmptyState()
        // Runs after the pending steps above, so the switches show their results.
        syncSwitches()
        updateBatteryStatus()
        findViewById<TextView>(R.id.tvAutoDetectHint).text = if (isAccessibilityEnabled()) {
            "无障碍服务已开启，可自动识别前台应用"
        } else {
            "自动检测需要开启本应用的无障碍服务"
        }
    }

    /** Shows the saved settings without firing the switches' own handlers. */
    private fun syncSwitches() {
        setSilently(binding.switchOverlay, AppSettings.isOverlayEnabled(this), CheckedChangeListener(this, 0))
        setSilently(binding.switchAutoDetect, AppSettings.isEnabled(this), CheckedChangeListener(this, 1))
        setSilently(binding.switchInteractionGate, AppSettings.isInteractionGateOn(this), CheckedChangeListener(this, 2))
    }

    private fun setSilently(button: CompoundButton, checked: Boolean, listener: CompoundButton.OnCheckedChangeListener) {
        // The listener is detached before isChecked is set, so the change does not call the
        // handler; a new listener is attached afterwards.
        button.setOnCheckedChangeListener(null)
        button.isChecked = checked
        button.setOnCheckedChangeListener(listener)
    }

    /** Puts a switch back without firing it; index is its CheckedChangeListener's. */
    private fun setSwitch(button: CompoundButton, checked: Boolean, index: Int) {
        // Acts only when the state differs, so calling it from inside a handler while the switch
        // already shows that value changes nothing.
        if (button.isChecked != checked) setSilently(button, checked, CheckedChangeListener(this, index))
    }

    fun isAccessibilityEnabled(): Boolean {
        // A running service instance counts as enabled. Otherwise the colon-separated list of
        // enabled services in secure settings is searched for this app's component. A missing
        // setting counts as off.
        if (DetectorAccessibility.instance != null) return true
        val enabled = Settings.Secure.getString(contentResolver, Settings.Secure.ENABLED_ACCESSIBILITY_SERVICES)
            ?: return false
        val self = ComponentName(this, DetectorAccessibility::class.java)
        // Entries that do not parse become null and never equal self.
        return enabled.split(':').any { ComponentName.unflattenFromString(it) == self }
    }

    /** Every enabled region, for every app: the overlay switch's masks (no target package). */
    private fun showAllMasks() {
        val intent = Intent(this, OverlayService::class.java).setAction("com.pelvoto.antiburn.ACTION_SHOW_OVERLAY")
        // A service that is not running is started as a foreground start, and the system then
        // expects it to go foreground soon; a running one gets a plain start.
        if (OverlayService.isRunning) startService(intent) else startForegroundService(intent)
    }

    private fun refreshOverlayIfShown() {
        // Refreshes when the overlay is on screen or its switch is on; otherwise there is nothing
        // to redraw.
        if (OverlayService.isOverlayVisible || AppSettings.isOverlayEnabled(this)) {
            OverlayControl.refreshOverlay(this)
        }
    }

    private fun updateStatusBadge() {
        val enabledCount = regions.count { it.enabled }
        // Checks run in order: with no regions the text ignores the switches, and auto-detect is
        // reported before the overlay switch when both are on.
        binding.tvStatusBadge.text = when {
            regions.isEmpty() -> "未配置区域"
            AppSettings.isEnabled(this) -> "自动检测中 · 启用 $enabledCount 个区域"
            AppSettings.isOverlayEnabled(this) -> "遮罩常显 · 启用 $enabledCount 个区域"
            else -> "已暂停"
        }
    }

    private fun updateRegionEmptyState() {
        binding.tvRegionCount.text = "遮罩区域（${regions.size}）"
        // tvEmpty and the list swap visibility, so exactly one of the two is shown.
        binding.tvEmpty.visibility = if (regions.isEmpty()) View.VISIBLE else View.GONE
        binding.recyclerRegions.visibility = if (regions.isEmpty()) View.GONE else View.VISIBLE
        updateStatusBadge()
    }

    fun updateConditionEmptyState() {
        binding.tvConditionCount.text = "显示条件（${showConditions.size}）"
        binding.tvConditionEmpty.visibility = if (showConditions.isEmpty()) View.VISIBLE else View.GONE
        binding.recyclerConditions.visibility = if (showConditions.isEmpty()) View.GONE else View.VISIBLE
    }

    private fun updateBatteryStatus() {
        val ignoring = getSystemService(PowerManager::class.java).isIgnoringBatteryOptimizations(packageName)
        binding.tvBatteryStatus.text = if (ignoring) "电池优化：已忽略，后台运行不受限" else "电池优化：未忽略，后台可能被系统清理"
    }

    fun updateOpacityLabels(progress: Int) {
        // Bands are 0–29, 30–69 and 70 upward; for example, 70 already falls in the third band.
        val level = when {
            progress < 30 -> "较淡"
            progress < 70 -> "适中"
            else -> "较深"
        }
        binding.tvOpacity.text = "遮罩不透明度（$level）"
        binding.tvOpacityValue.text = "$progress%"
    }

    /** App labels joined for display, "未选择" for none. */
    fun formatAppLabels(packages: List<String>): String {
        if (packages.isEmpty()) return "未选择"
        val label = ScreenshotCallback(1, this)
        // The callable is invoked once per package and its result cast to String. Two packages
        // give two labels joined by 、.
        return packages.joinToString("、") { label(it) as String }
    }

    fun formatRegionPct(rule: ShowConditionRule): String {
        // normalizedRegion returns four fractions in left, top, right, bottom order, the same
        // order setRegionFields uses. Each is multiplied by 100 and rounded, so 0.76 shows as 76.
        val r = rule.normalizedRegion().map { (it * 100).roundToInt() }
        return "识别区域：左 ${r[0]}% 上 ${r[1]}% 右 ${r[2]}% 下 ${r[3]}%"
    }

    fun persistShowConditions() {
        AppSettings.saveShowConditions(this, showConditions)
    }

    fun toggleRegion(position: Int, enabled: Boolean) {
        // Changes the row in place, then saves the whole list.
        regions[position].enabled = enabled
        AppSettings.saveMaskRegions(this, regions)
        updateStatusBadge()
        refreshOverlayIfShown()
    }

    /** Follow the show condition or show with the app always. */
    fun editRegionVisibility(position: Int) {
        val region = regions[position]
        AlertDialog.Builder(this)
            .setTitle("区域 ${position + 1} 的显隐方式")
            .setSingleChoiceItems(
                arrayOf("随 App 常显（不跟条件）", "跟随显示条件"),
                if (region.followsShowCondition()) 1 else 0
            ) { dialog, which ->
                region.followShowCondition = which == 1
                // Saved as soon as an item is tapped; the dialog then closes itself, without a
                // confirm button.
                AppSettings.saveMaskRegions(this, regions)
                adapter.notifyItemChanged(position)
                refreshOverlayIfShown()
                dialog.dismiss()
            }
            .setNegativeButton("取消", null)
            .show()
    }

    fun editRegionApps(position: Int) {
        val region = regions[position]
        // Opens with the region's current packages. null is passed where CalibrationActivity
        // passes a cleanup callback, because there is nothing to undo here.
        AppPicker.showAppPickerDialog(this, region.packages(), "选择适用应用", null, UpdateRegionPackages(region, this, position))
    }

    fun deleteRegion(position: Int) {
        val region = regions.removeAt(position)
        // The PNG is deleted after the row has left the list, and the result of delete is not
        // checked.
        File(region.maskPath).delete()
        AppSettings.saveMaskRegions(this, regions)
        adapter.notifyItemRemoved(position)
        // The rows below move up, and their "区域 N" numbers with them.
        adapter.notifyItemRangeChanged(position, regions.size - position)
        updateRegionEmptyState()
        refreshOverlayIfShown()
        Toast.makeText(this, "已删除区域", Toast.LENGTH_SHORT).show()
    }

    /** The add (rule == null) and edit dialog of a show-condition rule. */
    fun editShowCondition(rule: ShowConditionRule?) {
        // When adding, a new ShowConditionRule supplies the defaults; when editing, base is the
        // rule being edited.
        val base = rule ?: ShowConditionRule()
        val editor = ConditionEditor.inflate(layoutInflater)
        // A mutable copy shared by the pick button and the save handler. Picks update the label
        // and reach the saved rule, while the rule's own list stays unchanged until save.
        val apps = ArrayList(base.packages())
        editor.etKeywords.setText(base.labelList().joinToString(", "))
        editor.etMinMatch.setText(base.minMatch.toString())
        val r = base.normalizedRegion()
        // The fractions are shown as percents; without setRegionFields' rounding, 0.76f × 100
        // could appear with float noise.
        setRegionFields(editor, r[0] * 100, r[1] * 100, r[2] * 100, r[3] * 100)
        refreshAppsLabel(editor, apps, this)
        editor.btnPresetBottom.setOnClickListener(RuleClickListener(editor, this, 0))
        editor.btnPresetTop.setOnClickListener(RuleClickListener(editor, this, 1))
        editor.btnPresetFull.setOnClickListener(RuleClickListener(editor, this, 2))
        editor.btnPickApps.setOnClickListener(ConditionClickListener(editor, apps, this))
        // The positive button gets no listener here; onConditionDialogShow replaces its click
        // handling after the dialog is shown.
        val dialog = AlertDialog.Builder(this)
            .setTitle(if (rule == null) "添加显示条件" else "编辑显示条件")
            .setView(editor.rootView)
            .setPositiveButton("保存", null)
            .setNegativeButton("取消", null)
            .create()
        dialog.setOnShowListener(DialogShowListener(dialog, apps, this, editor, rule, base, 0))
        dialog.show()
    }

    companion object {
        private fun setRegionFields(editor: ConditionEditor, left: Float, top: Float, right: Float, bottom: Float) {
            // The stored fractions times 100 come back as e.g. 60.000004: shown as saved, to 3 places.
            fun text(v: Float) = v.toBigDecimal().setScale(3, RoundingMode.HALF_UP).stripTrailingZeros().toPlainString()
            // Fields go in left, top, right, bottom order, the order onSaveConditionClick reads
            // them back in.
            editor.etRegionLeft.setText(text(left))
            editor.etRegionTop.setText(text(top))
            editor.etRegionRight.setText(text(right))
            editor.etRegionBottom.setText(text(bottom))
        }

        private fun toast(activity: MainActivity, text: String) =
            Toast.makeText(activity, text, Toast.LENGTH_SHORT).show()

        @JvmStatic
        fun onOverlaySwitchChanged(activity: MainActivity, button: CompoundButton?, isChecked: Boolean) {
            if (isChecked && !Settings.canDrawOverlays(activity)) {
                // Records the request and puts the switch back off; onResume turns the overlay on
                // if the permission was granted meanwhile.
                activity.overlayPermissionPending = true
                activity.setSwitch(activity.binding.switchOverlay, false, 0)
                toast(activity, "请授予“显示在其他应用上层”权限")
                activity.startActivity(
                    Intent(Settings.ACTION_MANAGE_OVERLAY_PERMISSION, Uri.parse("package:" + activity.packageName))
                )
                return
            }
            AppSettings.setOverlayEnabled(activity, isChecked)
            // Switching on shows every enabled region; switching off hides the overlay, regardless
            // of the auto-detect switch.
            if (isChecked) activity.showAllMasks() else OverlayControl.hideOverlay(activity)
            activity.updateStatusBadge()
        }

        /** The auto-detect switch: the accessibility step first, then the setting. */
        @JvmStatic
        fun onAutoDetectSwitchChanged(activity: MainActivity, button: CompoundButton?, isChecked: Boolean) {
            // All checks live in onAccessibilityToggle, so this handler and any direct caller take
            // the same path.
            onAccessibilityToggle(activity, button, isChecked)
        }

        /**
         * Detection runs in this app's accessibility service: while it is off, switching on leads
         * the user to its settings and leaves auto-detect pending (onResume finishes it).
         */
        @JvmStatic
        fun onAccessibilityToggle(activity: MainActivity, button: CompoundButton?, isChecked: Boolean) {
            if (isChecked && !activity.isAccessibilityEnabled()) {
                // The pending flag survives leaving the app and is finished by onResume once the
                // service shows as enabled.
                AppSettings.setPendingAutoDetect(activity, true)
                activity.setSwitch(activity.binding.switchAutoDetect, false, 1)
                toast(activity, "请在无障碍设置中开启「${activity.getString(R.string.app_name)}」")
                activity.startActivity(Intent(Settings.ACTION_ACCESSIBILITY_SETTINGS))
                return
            }
            onAutoDetectToggle(activity, button, isChecked)
        }

        /** Saves auto-detect and starts or stops following the app in front. */
        @JvmStatic
        fun onAutoDetectToggle(activity: MainActivity, button: CompoundButton?, isChecked: Boolean) {
            AppSettings.setAutoDetect(activity, isChecked)
            // The pending flag is cleared on every outcome, so an explicit off also cancels a
            // waiting request.
            AppSettings.setPendingAutoDetect(activity, false)
            // Matches the switch to the value, which matters when called from onResume while the
            // switch still shows off.
            activity.setSwitch(activity.binding.switchAutoDetect, isChecked, 1)
            if (isChecked) {
                if (Settings.canDrawOverlays(activity) && !OverlayService.isRunning) {
                    // The warm-up runs only when the overlay permission is held and the service is
                    // not yet running.
                    OverlayControl.warmupOverlay(activity)
                }
                // The safe call does nothing while the accessibility service has no instance.
                DetectorAccessibility.instance?.restoreDetection()
            } else if (!AppSettings.isOverlayEnabled(activity)) {
                // Turning auto-detect off hides the overlay only when the overlay switch is not
                // also on.
                OverlayControl.hideOverlay(activity)
            }
            activity.updateStatusBadge()
        }

        @JvmStatic
        fun onInteractionGateChanged(activity: MainActivity, button: CompoundButton?, isChecked: Boolean) {
            // Only the setting is stored here; the overlay is not refreshed.
            AppSettings.setInteractionGate(activity, isChecked)
            // The region rows' visibility text names the gate.
            activity.adapter.notifyDataSetChanged()
        }

        @JvmStatic
        fun onBatteryButtonClick(activity: MainActivity, view: View?) {
            val pm = activity.getSystemService(PowerManager::class.java)
            // If the app is already exempt, the general list opens; otherwise this package's own
            // request opens. Any failure to start either screen falls back to the app details
            // screen.
            val intent = if (pm.isIgnoringBatteryOptimizations(activity.packageName)) {
                Intent(Settings.ACTION_IGNORE_BATTERY_OPTIMIZATION_SETTINGS)
            } else {
                Intent(Settings.ACTION_REQUEST_IGNORE_BATTERY_OPTIMIZATIONS, Uri.parse("package:" + activity.packageName))
            }
            try {
                activity.startActivity(intent)
            } catch (e: Exception) {
                // The dialog and button arguments are unused by the handler, so null and 0 are
                // passed.
                onOpenAppDetailsClick(activity, null, 0)
            }
        }

        @JvmStatic
        fun onBackgroundHelpClick(activity: MainActivity, view: View?) {
            AlertDialog.Builder(activity)
                .setTitle("后台运行与自启动")
                .setMessage(
                    "部分系统会清理后台应用，遮罩和自动检测随之失效。请在本应用的设置中：\n" +
                        "1. 允许自启动 / 后台运行；\n2. 电池策略设为「无限制」；\n3. 在最近任务中锁定本应用。"
                )
                .setPositiveButton("去设置", DialogClickListener(activity, 3))
                .setNegativeButton("知道了", null)
                .show()
        }

        @JvmStatic
        fun onOpenAppDetailsClick(activity: MainActivity, dialog: DialogInterface?, which: Int) {
            activity.startActivity(
                Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, Uri.parse("package:" + activity.packageName))
            )
        }

        @JvmStatic
        fun onAddRegionClick(activity: MainActivity, view: View?) {
            activity.startActivity(Intent(activity, CalibrationActivity::class.java))
        }

        @JvmStatic
        fun onAddConditionClick(activity: MainActivity, view: View?) {
            activity.editShowCondition(null)
        }

        /**
         * The bottom preset covers the lowest 24 percent of the screen: top 76, bottom 100, full
         * width.
         */
        @JvmStatic
        fun onPresetBottomClick(editor: ConditionEditor, activity: MainActivity, view: View?) =
            setRegionFields(editor, 0f, 76f, 100f, 100f)

        /**
         * The top preset covers the highest 24 percent: top 0, bottom 24.
         */
        @JvmStatic
        fun onPresetTopClick(editor: ConditionEditor, activity: MainActivity, view: View?) =
            setRegionFields(editor, 0f, 0f, 100f, 24f)

        /**
         * The full preset covers the whole screen, 0 to 100 on both axes.
         */
        @JvmStatic
        fun onPresetFullClick(editor: ConditionEditor, activity: MainActivity, view: View?) =
            setRegionFields(editor, 0f, 0f, 100f, 100f)

        @JvmStatic
        fun onPickApps(activity: MainActivity, apps: MutableList<String>, editor: ConditionEditor, view: View?) {
            // The same list serves as the picker's starting selection and is handed on to
            // UpdateConditionPackages, so the list save reads is the one changed.
            AppPicker.showAppPickerDialog(activity, apps, "选择适用应用", null, UpdateConditionPackages(editor, apps, activity))
        }

        @JvmStatic
        fun refreshAppsLabel(editor: ConditionEditor, apps: List<String>, activity: MainActivity) {
            // The string resource takes the joined labels as its argument.
            editor.tvConditionAppsLabel.text = activity.getString(R.string.region_apps_label, activity.formatAppLabels(apps))
        }

        /** The save button replaces the dialog's own, so a refused input keeps the dialog open. */
        @JvmStatic
        fun onConditionDialogShow(
            dialog: AlertDialog, apps: MutableList<String>, activity: MainActivity, editor: ConditionEditor,
            rule: ShowConditionRule?, base: ShowConditionRule, dialogInterface: DialogInterface?
        ) {
            // AlertDialog buttons exist only once the dialog is shown, so the listener is set from
            // the show callback; the button's click no longer dismisses the dialog by itself.
            dialog.getButton(DialogInterface.BUTTON_POSITIVE)
                .setOnClickListener(AppPickerClickListener(apps, activity, editor, rule, base, dialog))
        }

        /**
         * Checks the dialog's fields; on bad input a message and the dialog stays. rule is the
         * edited one (null when adding), base the rule whose id and switch the saved one keeps.
         */
        @JvmStatic
        fun onSaveConditionClick(
            apps: List<String>, activity: MainActivity, editor: ConditionEditor,
            rule: ShowConditionRule?, base: ShowConditionRule, dialog: AlertDialog, view: View?
        ) {
            // Splits on ASCII and full-width commas and semicolons, the enumeration comma and
            // whitespace, dropping empty pieces; "a，b  c" gives three labels. Duplicates are kept,
            // and an empty list is allowed.
            val labels = editor.etKeywords.text.toString().split(Regex("[,，、;；\\s]+")).filter { it.isNotEmpty() }
            // Anything that is not an integer, including blank text, becomes null and is refused
            // below.
            val minMatch = editor.etMinMatch.text.toString().trim().toIntOrNull()
            val edges = listOf(editor.etRegionLeft, editor.etRegionTop, editor.etRegionRight, editor.etRegionBottom)
                .map { it.text.toString().trim().toFloatOrNull() }
            // The first failing check wins. The !! in the fourth check cannot throw, because the
            // third has already refused any null edge. minMatch 3 with two keywords is refused;
            // with no keywords any positive minMatch passes.
            val error = when {
                minMatch == null || minMatch < 1 -> "至少匹配个数需为正整数"
                labels.isNotEmpty() && minMatch > labels.size -> "至少匹配个数不能多于关键词个数"
                // The bounds are inclusive, so 0 and 100 are accepted.
                edges.any { it == null || it < 0f || it > 100f } -> "区域各边需在 0 到 100 之间"
                // Equal edges are refused too; left 50 with right 50 would give zero width.
                edges[0]!! >= edges[2]!! || edges[1]!! >= edges[3]!! -> "区域需左小于右、上小于下"
                apps.isEmpty() -> "请至少选择一个应用"
                else -> null
            }
            if (error != null) {
                toast(activity, error)
                return
            }
            // copy keeps base's other fields. The percents go back to fractions, so 76 becomes
            // 0.76.
            val saved = base.copy(
                targetPackages = ArrayList(apps),
                labels = labels.toMutableList(),
                minMatch = minMatch!!,
                regionLeft = edges[0]!! / 100f,
                regionTop = edges[1]!! / 100f,
                regionRight = edges[2]!! / 100f,
                regionBottom = edges[3]!! / 100f
            )
            val list = activity.showConditions
            // Searched by identity. Adding gives -1, and so does an edited rule no longer in the
            // list; both append.
            val index = if (rule == null) -1 else list.indexOfFirst { it === rule }
            if (index >= 0) {
                list[index] = saved
                activity.conditionAdapter.notifyItemChanged(index)
            } else {
                list.add(saved)
                // Appends at the end, so the inserted row index is the new last index.
                activity.conditionAdapter.notifyItemInserted(list.size - 1)
            }
            // Saves the whole list, including any default rule that was never stored before.
            activity.persistShowConditions()
            activity.updateConditionEmptyState()
            toast(activity, activity.getString(R.string.save_success))
            // The dialog is dismissed only on success; every refused input returned earlier and
            // left it open.
            dialog.dismiss()
        }
    }
}
