/*
 * Checks a set of small app-side wrappers under Robolectric, each test building its own objects.
 * TextLayoutParams is compared by paint values, and SwipeConfig by reading private fields back
 * from the behaviour it was given. DelegatingDrawableCallback is checked by recording what reaches
 * the owner's callback, and ApiCompat by reading the framework objects it returns or fills. The
 * last test drives CheckedChangeListener with a Chip in a single-selection ChipGroup.
 */
package app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.graphics.Insets;
import android.graphics.Rect;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.text.TextDirectionHeuristics;
import android.text.TextPaint;
import android.view.ContextThemeWrapper;
import android.view.View;
import android.view.WindowInsets;
import android.view.animation.LinearInterpolator;

import app.control.ApiCompat;
import app.drawable.DelegatingDrawableCallback;
import app.swipe.SwipeConfig;
import app.text.TextLayoutParams;
import app.ui.CheckedChangeListener;

import com.google.android.material.behavior.SwipeDismissBehavior;
import com.google.android.material.chip.Chip;
import com.google.android.material.chip.ChipGroup;

import d1.c0_2;
import d1.d0_2;
import d1.x_2;
import d1.y_2;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The shrunk library parts that the app holds, and the Chip branch of CheckedChangeListener. */
@RunWith(RobolectricTestRunner.class)
public class LibraryPartsTest {
    /**
     * Chip and ChipGroup check for a MaterialComponents theme when they are built, so the
     * application context is wrapped in one; the plain views in the other tests reuse it.
     */
    private final Context context = new ContextThemeWrapper(RuntimeEnvironment.getApplication(),
            com.google.android.material.R.style.Theme_MaterialComponents_Light);

    /**
     * Every call makes a new TextPaint, so two results with equal arguments share no paint object.
     * They can only be equal if equality looks at paint values such as the text size.
     */
    private static TextLayoutParams params(float textSize, int breakStrategy) {
        TextPaint paint = new TextPaint();
        paint.setTextSize(textSize);
        return new TextLayoutParams(paint, TextDirectionHeuristics.LTR, breakStrategy, 0);
    }

    @Test
    public void textLayoutParamsOfEqualPaintsAreEqualAndHashAlike() {
        TextLayoutParams first = params(12f, 1);
        assertEquals(first, params(12f, 1));
        assertEquals(first.hashCode(), params(12f, 1).hashCode());
        // Each of these changes one input: 13f alters only the text size, and 2 only the break
        // strategy.
        assertNotEquals(first, params(13f, 1));
        assertNotEquals(first, params(12f, 2));
        assertTrue(first.toString(), first.toString().contains("textSize=12.0") && first.toString().contains("breakStrategy=1"));
    }

    private static Object field(Object owner, String name) throws Exception {
        // The field is looked up on SwipeDismissBehavior itself because getDeclaredField sees only
        // fields declared by that exact class. setAccessible is needed because the fields are
        // private.
        java.lang.reflect.Field field = SwipeDismissBehavior.class.getDeclaredField(name);
        field.setAccessible(true);
        return field.get(owner);
    }

    @Test
    public void swipeConfigSetsTheBehavioursDistancesAndDirection() throws Exception {
        SwipeDismissBehavior<View> behavior = new SwipeDismissBehavior<>();
        // The new instance is discarded, because the constructor's side effect on the behaviour is
        // what is checked. A delta of 0 demands the exact float values.
        new SwipeConfig(behavior);
        assertEquals(0.1f, (Float) field(behavior, "alphaStartSwipeDistance"), 0f);
        assertEquals(0.6f, (Float) field(behavior, "alphaEndSwipeDistance"), 0f);
        assertEquals(SwipeDismissBehavior.SWIPE_DIRECTION_START_TO_END, field(behavior, "swipeDirection"));
    }

    @Test
    public void delegatingCallbackReachesTheOwningDrawable() {
        final List<Object> calls = new ArrayList<>();
        // Each method records a different kind of value (the drawable, the time or the runnable),
        // so one list shows both which methods were reached and in what order.
        Drawable.Callback owners = new Drawable.Callback() {
            public void invalidateDrawable(Drawable who) {
                calls.add(who);
            }

            public void scheduleDrawable(Drawable who, Runnable what, long when) {
                calls.add(when);
            }

            public void unscheduleDrawable(Drawable who, Runnable what) {
                calls.add(what);
            }
        };
        ColorDrawable owner = new ColorDrawable();
        owner.setCallback(owners);
        DelegatingDrawableCallback callback = new DelegatingDrawableCallback(owner);
        Runnable what = () -> { };
        // Each call passes a fresh drawable as the source, yet invalidateDrawable must receive the
        // owner. The delegate therefore has to hand on the drawable it was built with.
        callback.invalidateDrawable(new ColorDrawable());
        callback.scheduleDrawable(new ColorDrawable(), what, 42L);
        callback.unscheduleDrawable(new ColorDrawable(), what);
        assertEquals(List.of(owner, 42L, what), calls);
    }

    @Test
    public void apiCompatWrappersReachTheFramework() {
        Insets low = Insets.of(1, 2, 3, 4);
        Insets high = Insets.of(5, 6, 7, 8);
        assertEquals(high, ApiCompat.newInsetsBounds(low, high).getUpperBound());
        LinearInterpolator interpolator = new LinearInterpolator();
        assertEquals(250L, ApiCompat.newInsetsAnimation(1, interpolator, 250L).getDurationMillis());
        WindowInsets.Builder builder = new WindowInsets.Builder();
        ApiCompat.setBuilderInsets(builder, WindowInsets.Type.statusBars(), low);
        assertEquals(low, builder.build().getInsets(WindowInsets.Type.statusBars()));
    }

    @Test
    public void viewHelpersSetEdgesAndTransitionAlpha() {
        // The same check runs on an instance of each type; the array's element type means a d0_2
        // is usable wherever a c0_2 is expected.
        for (c0_2 setter : new c0_2[] {new c0_2(), new d0_2()}) {
            View view = new View(context);
            // The view starts at 0, 0, 10, 10, so every expected edge differs from where it began,
            // and an edge left untouched would fail.
            view.layout(0, 0, 10, 10);
            setter.g(view, 30, 40, 35, 60);
            assertEquals(new Rect(30, 40, 35, 60), new Rect(view.getLeft(), view.getTop(), view.getRight(), view.getBottom()));
        }
        View view = new View(context);
        y_2.a(view, 1, 2, 3, 4);
        assertEquals(4, view.getBottom());
        y_2.a.d(view, 0.25f);
        assertEquals(0.25f, view.getTransitionAlpha(), 0f);
        assertEquals(0.25f, y_2.a.c(view), 0f);
        // Plain alpha staying at 1 shows that the value went to the transition alpha, which View
        // keeps apart from getAlpha.
        assertEquals(1f, view.getAlpha(), 0f);
    }

    @Test
    public void transitionValuesCompareViewAndValuesOnly() {
        View view = new View(context);
        x_2 first = new x_2(view);
        x_2 second = new x_2(view);
        first.a.put("k", 1);
        second.a.put("k", 1);
        // The two objects differ only in the entry added to second.c, yet their equality and hash
        // codes must match. The comparison with an object over a new View afterwards must fail.
        second.c.add(new d1.f_2());
        assertEquals(first, second);
        assertEquals(first.hashCode(), second.hashCode());
        assertNotEquals(first, new x_2(new View(context)));
        assertTrue(first.toString(), first.toString().endsWith("    values:    k: 1\n"));
    }

    @Test
    public void chipBranchHandsTheEventToTheChipsOwnListener() {
        ChipGroup group = new ChipGroup(context);
        group.setSingleSelection(true);
        Chip chip = new Chip(context);
        chip.setCheckable(true);
        group.addView(chip);
        // The listener is given the chip it belongs to. The group, not just the chip, must then
        // report it as checked, and the id lookup confirms that the id resolves to this very chip.
        new CheckedChangeListener(chip, 5).onCheckedChanged(chip, true);
        assertEquals(chip.getId(), group.getCheckedChipId());
        assertSame(chip, group.findViewById(group.getCheckedChipId()));
    }
}
