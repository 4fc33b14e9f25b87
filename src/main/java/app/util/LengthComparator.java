package app.util;

import app.data.AppItem;

import java.util.Comparator;

/**
 * A comparator picked by kind. Kind 3, the only one used (AppPicker), orders AppItems by label,
 * ignoring case, then by package name, so the picker's list reads alphabetically and stays stable.
 */
public final class LengthComparator implements Comparator<Object> {
    public final int kind;

    public LengthComparator(int kind) {
        this.kind = kind;
    }

    @Override
    public int compare(Object first, Object second) {
        if (kind != 3) {
            throw new IllegalStateException("Unknown comparator kind " + kind);
        }
        AppItem a = (AppItem) first;
        AppItem b = (AppItem) second;
        int byLabel = String.CASE_INSENSITIVE_ORDER.compare(a.label, b.label);
        return byLabel != 0 ? byLabel : a.packageName.compareTo(b.packageName);
    }
}
