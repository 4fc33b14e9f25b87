/*
 * Drives MainActivity through its view binding as a user would: the region and rule lists, the
 * rule dialog and its checks, the app and visibility pickers, the opacity slider, and the switches
 * that open system settings. Before each test, one region for com.app.a is stored and two launcher
 * apps labelled Alpha and Beta are registered; launch then builds the activity. Most UI work is
 * posted, so the helpers run the main looper before reading dialogs or rows. Each change is
 * checked both on screen and in AppSettings.
 */
package com.pelvoto.antiburn;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.ResolveInfo;
import android.os.Looper;
import android.provider.Settings;
import android.view.View;
import android.widget.EditText;

import androidx.appcompat.app.AlertDialog;

import com.pelvoto.antiburn.model.MaskRegion;
import com.pelvoto.antiburn.model.ShowConditionRule;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowSettings;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import app.binding.model.ActivityMainBinding;
import app.data.AppSettings;
import app.ui.ConditionViewHolder;
import app.ui.RegionViewHolder;

/** The main screen as a user drives it from the launcher. */
@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
    private final Application app = RuntimeEnvironment.getApplication();
    private ActivityController<MainActivity> controller;
    private MainActivity activity;
    private ActivityMainBinding ui;

    @Before
    public void storeOneRegionAndLaunchers() {
        // The stored opacity of 0.4 is what the screen shows as 40%, and the single target package
        // makes its row show the Alpha label.
        AppSettings.saveMaskRegions(app, new ArrayList<>(List.of(new MaskRegion("r1", 10, 20, 200, 80, "/none.png",
                0.4f, true, 200, "LIGHT", false, new ArrayList<>(List.of("com.app.a")), null))));
        // Listed out of order: the picker sorts by label.
        for (String pkg : new String[] {"com.app.b", "com.app.a"}) {
            ResolveInfo info = new ResolveInfo();
            info.activityInfo = new ActivityInfo();
            info.activityInfo.packageName = pkg;
            info.activityInfo.name = pkg + ".Main";
            info.nonLocalizedLabel = pkg.equals("com.app.a") ? "Alpha" : "Beta";
            // Each app is both installed with its label and listed as a launcher entry with the
            // same label, so whichever source the screen reads gives Alpha or Beta.
            PackageInfo installed = new PackageInfo();
            installed.packageName = pkg;
            installed.applicationInfo = new ApplicationInfo();
            installed.applicationInfo.packageName = pkg;
            installed.applicationInfo.nonLocalizedLabel = info.nonLocalizedLabel;
            shadowOf(app.getPackageManager()).installPackage(installed);
            shadowOf(app.getPackageManager()).addResolveInfoForIntent(
                    new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER), info);
        }
    }

    private void launch() {
        // setup() takes the activity through create, start and resume; the binding field then
        // gives direct access to its views.
        controller = Robolectric.buildActivity(MainActivity.class).setup();
        activity = controller.get();
        ui = activity.binding;
        idle();
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static AlertDialog latestDialog() {
        idle();
        // Idling first lets a dialog shown by posted work appear before it is fetched.
        return (AlertDialog) ShadowDialog.getLatestDialog();
    }

    private static void confirm(AlertDialog dialog) {
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
    }

    private static void tick(AlertDialog picker, int... rows) {
        // Each click toggles a multi-choice row, so a row that is already ticked becomes unticked.
        for (int row : rows) {
            shadowOf(picker.getListView()).performItemClick(row);
        }
    }

    private RegionViewHolder regionRow() {
        idle();
        // Position 0 is the only stored region; idling first lets the RecyclerView rebind after a
        // change.
        return (RegionViewHolder) ui.recyclerRegions.findViewHolderForAdapterPosition(0);
    }

    private static String text(View view) {
        return ((android.widget.TextView) view).getText().toString();
    }

    @Test
    public void opensWithListsCountsAndSavedSwitches() {
        // The setting is saved before launch, so the switch must start checked.
        AppSettings.setInteractionGate(app, true);
        launch();
        assertEquals("遮罩区域（1）", text(ui.tvRegionCount));
        assertEquals(View.GONE, ui.tvEmpty.getVisibility());
        assertEquals("适用应用：Alpha", text(regionRow().binding.tvRegionApps));
        assertEquals("显示条件（1）", text(ui.tvConditionCount));
        assertEquals(1, ui.recyclerConditions.getChildCount());
        assertEquals("40%", text(ui.tvOpacityValue));
        assertTrue(ui.switchInteractionGate.isChecked());
        assertFalse(ui.switchOverlay.isChecked());
        // Back on the screen, the switches show what was saved meanwhile.
        AppSettings.setOverlayEnabled(app, true);
        controller.pause().resume();
        assertTrue(ui.switchOverlay.isChecked());
    }

    @Test
    public void ruleIsAddedThroughTheDialogThenSwitchedOffEditedAndDeleted() {
        launch();
        ui.btnAddCondition.performClick();
        AlertDialog dialog = latestDialog();
        // No keywords: the default minimum of 3 is kept and the anchors or the feed chrome decide.
        int[] edges = {R.id.etRegionLeft, R.id.etRegionTop, R.id.etRegionRight, R.id.etRegionBottom};
        // Edges are typed on a 0 to 100 scale, and a value of 120 is refused in another test.
        String[] savedEdges = {"5", "60", "95", "90"};
        for (int i = 0; i < edges.length; i++) {
            ((EditText) dialog.findViewById(edges[i])).setText(savedEdges[i]);
        }
        dialog.findViewById(R.id.btnPickApps).performClick();
        AlertDialog picker = latestDialog();
        // Row 0 is Alpha, that is com.app.a.
        tick(picker, 0);
        confirm(picker);
        assertEquals("适用应用：Alpha", text(dialog.findViewById(R.id.tvConditionAppsLabel)));
        confirm(dialog);
        assertEquals("保存成功", ShadowToast.getTextOfLatestToast());
        assertFalse(dialog.isShowing());
        // The new rule is appended after the default at index 0, and with no keywords typed it has
        // no labels.
        ShowConditionRule added = AppSettings.loadShowConditions(app).get(1);
        assertEquals(Collections.emptyList(), added.getLabels());
        assertEquals(Collections.singletonList("com.app.a"), added.getTargetPackages());
        assertEquals("显示条件（2）", text(ui.tvConditionCount));

        ConditionViewHolder row = (ConditionViewHolder) ui.recyclerConditions.findViewHolderForAdapterPosition(1);
        row.binding.switchCondition.performClick();
        // Flipping the row's switch is saved at once, with no dialog.
        assertFalse(AppSettings.loadShowConditions(app).get(1).getEnabled());
        row.binding.btnEditCondition.performClick();
        AlertDialog edit = latestDialog();
        for (int i = 0; i < edges.length; i++) {
            assertEquals(savedEdges[i], text(edit.findViewById(edges[i])));
        }
        ((EditText) edit.findViewById(R.id.etKeywords)).setText("推荐 关注 直播");
        // The top preset replaces the typed edges, so the stored bottom checked below is the
        // fraction 0.24, not the 90 typed earlier.
        edit.findViewById(R.id.btnPresetTop).performClick();
        confirm(edit);
        List<ShowConditionRule> saved = AppSettings.loadShowConditions(app);
        assertEquals(2, saved.size());
        // Editing keeps the rule's id and its place, so there are still two rules.
        assertEquals(added.getId(), saved.get(1).getId());
        // The space-separated keywords are stored as three labels in the order typed.
        assertEquals(Arrays.asList("推荐", "关注", "直播"), saved.get(1).getLabels());
        assertEquals(0.24f, saved.get(1).getRegionBottom(), 1e-6);
        // Idling lets the list rebind after the edit before its row is fetched for the delete.
        idle();
        ((ConditionViewHolder) ui.recyclerConditions.findViewHolderForAdapterPosition(1)).binding.btnDeleteCondition.performClick();
        assertEquals(1, AppSettings.loadShowConditions(app).size());
        assertEquals("显示条件（1）", text(ui.tvConditionCount));
    }

    @Test
    public void conditionDialogRefusesBadInputAndStaysOpen() {
        launch();
        ui.btnAddCondition.performClick();
        AlertDialog dialog = latestDialog();
        int[] fields = {R.id.etKeywords, R.id.etMinMatch, R.id.etRegionLeft, R.id.etRegionTop, R.id.etRegionRight, R.id.etRegionBottom};
        // Each row holds the six field values in the order of fields, then the expected message.
        // In turn, the rows test a minimum of 3 against 2 keywords, a minimum of 0, a right edge
        // of 120, a left edge of 50 past a right edge of 20, and valid values with no app picked.
        String[][] cases = {
            {"a b", "3", "0", "0", "100", "100", "至少匹配个数不能多于关键词个数"},
            {"a", "0", "0", "0", "100", "100", "至少匹配个数需为正整数"},
            {"a", "1", "0", "0", "120", "100", "区域各边需在 0 到 100 之间"},
            {"a", "1", "50", "0", "20", "100", "区域需左小于右、上小于下"},
            {"a", "1", "0", "0", "100", "100", "请至少选择一个应用"},
        };
        // All six fields are rewritten for each case because the same dialog stays open between
        // them.
        for (String[] c : cases) {
            for (int i = 0; i < fields.length; i++) {
                ((EditText) dialog.findViewById(fields[i])).setText(c[i]);
            }
            confirm(dialog);
            assertEquals(c[6], ShadowToast.getTextOfLatestToast());
            assertTrue(dialog.isShowing());
        }
        // After every refusal, the rule list still holds only the default.
        assertEquals(1, activity.showConditions.size());
    }

    @Test
    public void storedRegionGetsAppsVisibilitySwitchAndDelete() {
        launch();
        regionRow().binding.btnEditApps.performClick();
        AlertDialog picker = latestDialog();
        // Alpha is already ticked from the stored region, so ticking row 1 adds Beta, and the
        // stored order is com.app.a then com.app.b.
        tick(picker, 1);
        confirm(picker);
        assertEquals(Arrays.asList("com.app.a", "com.app.b"), AppSettings.loadMaskRegions(app).get(0).getTargetPackages());
        assertEquals("适用应用：Alpha、Beta", text(regionRow().binding.tvRegionApps));
        // Nothing ticked: the picker says so and stays.
        regionRow().binding.btnEditApps.performClick();
        picker = latestDialog();
        // Both rows were ticked, so clicking each once leaves none ticked.
        tick(picker, 0, 1);
        confirm(picker);
        assertEquals("请至少选择一个应用", ShadowToast.getTextOfLatestToast());
        assertTrue(picker.isShowing());
        // The picker stays open after a refusal, so it is closed by hand before the next dialog.
        picker.dismiss();

        regionRow().binding.btnEditVisibility.performClick();
        // Item 1 of the visibility list makes the region follow show conditions.
        shadowOf(latestDialog().getListView()).performItemClick(1);
        idle();
        assertTrue(AppSettings.loadMaskRegions(app).get(0).followsShowCondition());
        RegionViewHolder row = regionRow();
        assertEquals("显隐：跟随显示条件（关键词备用）", text(row.binding.tvRegionVisibility));
        row.binding.switchRegion.performClick();
        assertFalse(AppSettings.loadMaskRegions(app).get(0).getEnabled());
        // Deleting the only region shows the empty view and switches the status badge to its text
        // for having no regions.
        row.binding.btnDelete.performClick();
        idle();
        assertTrue(AppSettings.loadMaskRegions(app).isEmpty());
        assertEquals(View.VISIBLE, ui.tvEmpty.getVisibility());
        assertEquals("未配置区域", text(ui.tvStatusBadge));
    }

    @Test
    public void opacitySliderReleaseSetsEveryRegion() {
        launch();
        ui.seekOpacity.setProgress(75);
        assertEquals("75%", text(ui.tvOpacityValue));
        // setProgress only updates the label. The stop-tracking callback, called here directly, is
        // what stores 75 as the global value and 0.75 on every region.
        shadowOf(ui.seekOpacity).getOnSeekBarChangeListener().onStopTrackingTouch(ui.seekOpacity);
        assertEquals(75, AppSettings.globalOpacity(app));
        assertEquals(0.75f, AppSettings.loadMaskRegions(app).get(0).getOpacity(), 1e-6);
    }

    @Test
    public void switchesAndButtonsReachTheirTargets() {
        launch();
        // No overlay permission yet: the switch asks for it and stays off.
        ui.switchOverlay.performClick();
        // getNextStartedActivity pops started activities in order, so each check sees the one its
        // own click opened.
        assertEquals(Settings.ACTION_MANAGE_OVERLAY_PERMISSION, shadowOf(activity).getNextStartedActivity().getAction());
        assertFalse(ui.switchOverlay.isChecked());
        ShadowSettings.setCanDrawOverlays(true);
        ui.switchOverlay.performClick();
        // With permission granted, turning the switch on saves the flag and starts the service
        // with the show action.
        assertTrue(AppSettings.isOverlayEnabled(app));
        assertEquals("com.pelvoto.antiburn.ACTION_SHOW_OVERLAY", shadowOf(app).getNextStartedService().getAction());

        // Auto-detect waits for the accessibility service, then comes on on return.
        ui.switchAutoDetect.performClick();
        assertEquals(Settings.ACTION_ACCESSIBILITY_SETTINGS, shadowOf(activity).getNextStartedActivity().getAction());
        assertFalse(AppSettings.isEnabled(app));
        assertTrue(AppSettings.isPendingAutoDetect(app));
        // Writing the service's component into the secure setting marks the service as enabled. On
        // resume, the pending request turns into enabled auto-detect and is cleared.
        Settings.Secure.putString(app.getContentResolver(), Settings.Secure.ENABLED_ACCESSIBILITY_SERVICES,
                "com.pelvoto.antiburn/.service.DetectorAccessibility");
        controller.pause().resume();
        assertTrue(AppSettings.isEnabled(app));
        assertFalse(AppSettings.isPendingAutoDetect(app));
        assertTrue(ui.switchAutoDetect.isChecked());

        ui.switchInteractionGate.performClick();
        assertTrue(AppSettings.isInteractionGateOn(app));
        ui.btnBatteryOpt.performClick();
        assertEquals(Settings.ACTION_REQUEST_IGNORE_BATTERY_OPTIMIZATIONS, shadowOf(activity).getNextStartedActivity().getAction());
        ui.btnAutostartHint.performClick();
        // The autostart hint is a dialog, and only confirming it opens the app's details screen.
        confirm(latestDialog());
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, shadowOf(activity).getNextStartedActivity().getAction());
        ui.btnAddRegion.performClick();
        assertEquals(CalibrationActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }
}
