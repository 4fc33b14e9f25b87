package j;

import android.graphics.Rect;
import android.util.Property;
import android.view.View;

import d1.y_2;

/**
 * Stands for the shrunk android.util.Property subclasses of androidx.transition, told apart by
 * kind: 6 a view's transition alpha (Float, d1.y_2.b), 7 its clip bounds (Rect), 0 its four edges
 * (Rect, what d1.f_2 moves).
 */
public final class q3<V> extends Property<View, V> {
    private final int kind;

    public q3(Class<V> type, String name, int kind) {
        super(type, name);
        this.kind = kind;
    }

    @Override
    @SuppressWarnings("unchecked")
    public V get(View view) {
        switch (kind) {
            case 6:
                return (V) (Float) y_2.a.c(view);
            case 7:
                return (V) view.getClipBounds();
            default:
                return (V) new Rect(view.getLeft(), view.getTop(), view.getRight(), view.getBottom());
        }
    }

    @Override
    public void set(View view, V value) {
        switch (kind) {
            case 6:
                y_2.a.d(view, (Float) value);
                break;
            case 7:
                view.setClipBounds((Rect) value);
                break;
            default:
                Rect edges = (Rect) value;
                y_2.a(view, edges.left, edges.top, edges.right, edges.bottom);
        }
    }
}
