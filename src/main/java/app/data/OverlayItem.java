/*
 * Value pairing a non-null string id with a screen Rect; equality and hash use both fields.
 */
package app.data;

import kotlin.jvm.internal.Intrinsics;

import android.graphics.Rect;

public final class OverlayItem {
    public final String id;
    public final Rect rect;

    public OverlayItem(String id, Rect rect) {
        Intrinsics.checkNotNullParameter(id, "id");
        this.id = id;
        // Rect is mutable and compared by its coordinates, so changing it after the item is stored
        // in a hash set or map changes both equals and hashCode.
        this.rect = rect;
    }

    @Override
    public final boolean equals(Object other) {
        if (this == other) {
            return true;
        }
        if (!(other instanceof OverlayItem)) {
            return false;
        }
        OverlayItem overlayItem = (OverlayItem) other;
        if (!Intrinsics.areEqual(this.id, overlayItem.id)) {
            return false;
        }
        if (!Intrinsics.areEqual(this.rect, overlayItem.rect)) {
            return false;
        }
        return true;
    }

    @Override
    public final int hashCode() {
        // Uses the same combination with a multiplier of 31 as the other value types.
        return (this.id.hashCode() * 31) + this.rect.hashCode();
    }

    @Override
    public final String toString() {
        return "OverlayItem(id=" + this.id + ", rect=" + this.rect + ")";
    }
}
