/*
 * Checks the timing of a delayed transition frame by frame. With the Choreographer paused, the
 * main looper's clock moves in 16 ms steps. The tests compare child positions and alpha() against
 * fixed times after the change is drawn. The root stacks three 100 px children, so hiding the
 * first moves the second's top from 100 to 0 and showing the third brings it in. With 300 ms
 * animators run one after another, checks at 150, 450 and 750 ms fall inside the first, second and
 * third. In the together case all three share 0 to 300 ms, so 150 is mid-way and 400 is past the
 * end.
 */
package d1;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.os.SystemClock;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import java.time.Duration;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowChoreographer;

/** s_2.a, a delayed transition on a laid-out root, seen through the main looper's clock (each animator runs 300 ms). */
@RunWith(RobolectricTestRunner.class)
public class DelayedTransitionTest {
    private LinearLayout root;
    private View hidden, moved, shown;
    private long drawnAt;

    @Before
    public void layOut() {
        // Frames come only as the clock is advanced
        ShadowChoreographer.setPaused(true);
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        root = new LinearLayout(activity);
        root.setOrientation(LinearLayout.VERTICAL);
        hidden = child(View.VISIBLE);
        moved = child(View.VISIBLE);
        shown = child(View.GONE);
        activity.setContentView(root);
        // Lets the first layout and draw happen before any change.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
        // moved sits below one 100 px child, and shown is gone and takes no space.
        assertEquals(100, moved.getTop());
    }

    private View child(int visibility) {
        View view = new View(root.getContext());
        view.setVisibility(visibility);
        root.addView(view, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 100));
        return view;
    }

    /** Hides one child (the next moves up by 100) and shows the last, then lets the root draw. */
    private void change() {
        hidden.setVisibility(View.GONE);
        shown.setVisibility(View.VISIBLE);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
        // Times in at() are counted from here, after the changed root has had its frame.
        drawnAt = SystemClock.uptimeMillis();
    }

    /** Runs frame by frame (a paused Choreographer gives one frame per idle) to ms after the draw. */
    private void at(long ms) {
        // Steps 16 ms at a time and stops at the first step at or past the target. For example,
        // at(150) ends at 160 ms after the draw.
        while (SystemClock.uptimeMillis() < drawnAt + ms) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(16));
        }
    }

    private static float alpha(View view) {
        return y_2.a.c(view);
    }

    private static void between(float low, float value, float high) {
        assertTrue(low + " < " + value + " < " + high, low < value && value < high);
    }

    @SuppressWarnings("unchecked")
    private List<p_2> running() {
        return (List<p_2>) s_2.b().getOrDefault(root, null);
    }

    @Test
    public void defaultFadesOutThenMovesThenFadesIn() {
        s_2.a(root, null);
        change();
        at(150);
        between(0f, alpha(hidden), 1f);
        assertEquals(View.VISIBLE, hidden.getVisibility());
        assertEquals(100, moved.getTop());
        assertEquals(0f, alpha(shown), 0f);
        // At 450 ms the test expects hidden gone with its value back at 1, moved partway up at
        // full height, and shown not yet started.
        at(450);
        assertEquals(View.GONE, hidden.getVisibility());
        assertEquals(1f, alpha(hidden), 0f);
        between(0, moved.getTop(), 100);
        assertEquals(100, moved.getHeight());
        assertEquals(0f, alpha(shown), 0f);
        at(750);
        assertEquals(0, moved.getTop());
        between(0f, alpha(shown), 1f);
        // Past 900 ms every animator has ended, and the test expects the run list for the root to
        // be empty.
        at(1100);
        assertEquals(1f, alpha(shown), 0f);
        assertTrue(running().isEmpty());
    }

    @Test
    public void setWithYTrueRunsItsChildrenTogether() {
        a_2 together = new a_2();
        // Three children handed to a set built as a_2.
        together.H(new h_2(2));
        together.H(new f_2());
        together.H(new h_2(1));
        s_2.a(root, together);
        change();
        at(150);
        between(0f, alpha(hidden), 1f);
        between(0, moved.getTop(), 100);
        between(0f, alpha(shown), 1f);
        // At 400 ms, past 300 ms, the test expects all three to have finished together.
        at(400);
        assertEquals(0, moved.getTop());
        assertEquals(1f, alpha(shown), 0f);
        assertTrue(running().isEmpty());
    }

    @Test
    public void secondCallBeforeTheRootDrawsAddsNothing() {
        s_2.a(root, null);
        // A second call while the root is still pending.
        s_2.a(root, new h_2(3));
        // The test expects the second call to have added nothing, leaving one entry.
        assertEquals(1, s_2.c.size());
        change();
        assertEquals(1, running().size());
        // What runs is the a_2 from the first call, not the h_2 from the second.
        assertTrue(running().get(0) instanceof a_2);
    }
}
