package d1;

import android.view.View;

/**
 * Stands for androidx.transition's ViewUtils below API 29: sets a view's four edges with public
 * calls (setLeftTopRightBottom is hidden there).
 */
public class c0_2 extends z_2 {
    public void g(View view, int left, int top, int right, int bottom) {
        // Move first, then size, so the width and height never go negative on the way
        view.offsetLeftAndRight(left - view.getLeft());
        view.offsetTopAndBottom(top - view.getTop());
        view.setRight(right);
        view.setBottom(bottom);
    }
}
