/*
 * Checks that AppSettings keeps mask regions and show-condition rules across a MainActivity
 * restart, and that saved rules replace the built-in default. It also checks when a calibration
 * save starts an overlay refresh. Each test starts from Robolectric's fresh application, but
 * OverlayService.isRunning is a static flag and is reset after every test.
 */
package app.data;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Rect;

import com.pelvoto.antiburn.CalibrationActivity;
import com.pelvoto.antiburn.MainActivity;
import com.pelvoto.antiburn.model.MaskRegion;
import com.pelvoto.antiburn.model.ShowConditionRule;
import com.pelvoto.antiburn.service.OverlayService;

import app.ui.SaveMaskRegionAction;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;

@RunWith(RobolectricTestRunner.class)
public class AppSettingsTest {
    @After
    public void stopOverlay() {
        // Left true, the flag would carry over into later tests run in the same JVM.
        OverlayService.isRunning = false;
    }

    private static SaveMaskRegionAction calibrationSave(String id) {
        // setup() runs the activity through create, start and resume, so the save action gets a
        // live CalibrationActivity.
        CalibrationActivity calibration = Robolectric.buildActivity(CalibrationActivity.class).setup().get();
        // The rectangle 10, 20, 110, 70 comes back as x 10, y 20, width 100 and height 50, and the
        // 180 comes back as the threshold.
        return new SaveMaskRegionAction(id, new Rect(10, 20, 110, 70), "/nowhere/" + id + ".png", 0.5f, 180,
                ThemeMode.DARK, true, Collections.emptyList(), calibration);
    }

    @Test
    public void defaultRuleUntilSavedThenRegionAndRuleSurviveARestart() {
        ActivityController<MainActivity> first = Robolectric.buildActivity(MainActivity.class).setup();
        // Before anything is saved, the screen holds exactly one rule, the built-in default, and
        // no regions.
        assertEquals(1, first.get().showConditions.size());
        assertEquals(ShowConditionRule.Companion.defaultDouyinBottomTabs().getLabels(), first.get().showConditions.get(0).getLabels());
        assertTrue(first.get().regions.isEmpty());

        calibrationSave("r1").invoke(Arrays.asList("com.example.video"));
        ShowConditionRule rule = new ShowConditionRule();
        rule.setLabels(new ArrayList<>(Arrays.asList("推荐", "关注")));
        first.get().showConditions.add(rule);
        // Adding to the activity's list alone stores nothing; this call writes it. The activity is
        // then destroyed, so the second launch must read everything back from storage.
        first.get().persistShowConditions();
        first.pause().stop().destroy();

        MainActivity again = Robolectric.buildActivity(MainActivity.class).setup().get();
        assertEquals(1, again.regions.size());
        MaskRegion region = again.regions.get(0);
        assertEquals("r1", region.getId());
        assertEquals(Arrays.asList(10, 20, 100, 50, 180), Arrays.asList(region.getX(), region.getY(), region.getWidth(), region.getHeight(), region.getThreshold()));
        assertEquals("DARK", region.getDetectMode());
        assertEquals(Collections.singletonList("com.example.video"), region.getTargetPackages());
        assertEquals(2, again.showConditions.size());
        // The added rule sits after the default and keeps its id and labels across the restart.
        assertEquals(rule.getId(), again.showConditions.get(1).getId());
        assertEquals(Arrays.asList("推荐", "关注"), again.showConditions.get(1).getLabels());
    }

    @Test
    public void savedRulesReplaceTheDefaultAndOnlyEnabledOnesApply() {
        ShowConditionRule off = new ShowConditionRule();
        off.setTargetPackages(new ArrayList<>(Collections.singletonList("com.example.video")));
        off.setEnabled(false);
        // Storing one disabled rule replaces the default rather than adding to it. Its own package
        // gets no condition, nothing counts as enabled, and the default rule's package loses its
        // condition too.
        AppSettings.saveShowConditions(RuntimeEnvironment.getApplication(), Collections.singletonList(off));
        assertTrue(!AppSettings.hasShowCondition(RuntimeEnvironment.getApplication(), "com.example.video"));
        assertTrue(!AppSettings.isShowConditionEnabled(RuntimeEnvironment.getApplication()));
        assertTrue(!AppSettings.hasShowCondition(RuntimeEnvironment.getApplication(), "com.ss.android.ugc.aweme"));
    }

    @Test
    public void calibrationSaveRefreshesTheOverlayOnlyWhileAutoDetectOrOverlayIsOn() {
        // With only the running flag set and auto-detect off, the save queues no service start, so
        // getNextStartedService returns null.
        OverlayService.isRunning = true;
        calibrationSave("quiet").invoke(Collections.singletonList("com.example.video"));
        assertEquals(null, shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService());

        AppSettings.setAutoDetect(RuntimeEnvironment.getApplication(), true);
        calibrationSave("live").invoke(Collections.singletonList("com.example.video"));
        Intent refresh = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
        assertEquals("com.pelvoto.antiburn.ACTION_REFRESH_OVERLAY", refresh.getAction());
        // Both saves were stored, so the first one kept its region even though it started no
        // refresh.
        assertEquals(2, AppSettings.loadMaskRegions(RuntimeEnvironment.getApplication()).size());
    }
}
