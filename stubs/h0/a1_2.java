package h0;

import android.view.View;

import java.util.WeakHashMap;

/**
 * Stands for androidx.core.view.ViewCompat's static per-view map, which d1.s_2 reads into a local
 * that it never uses.
 */
public abstract class a1_2 {
    public static final WeakHashMap<View, Object> a = new WeakHashMap<>();
}
