package d1;

import android.view.View;

/** Stands for androidx.transition's ViewUtilsApi29: from API 29 the framework sets all four edges. */
public class d0_2 extends c0_2 {
    @Override
    public void g(View view, int left, int top, int right, int bottom) {
        view.setLeftTopRightBottom(left, top, right, bottom);
    }
}
