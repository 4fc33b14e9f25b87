/*
 * Immutable value pairing a launcher package name with its display label; AppPicker builds one for
 * each launcher activity it lists.
 */
package app.data;

import kotlin.jvm.internal.Intrinsics;

public final class AppItem {
    public final String label;
    public final String packageName;

    public AppItem(String packageName, String label) {
        this.packageName = packageName;
        this.label = label;
    }

    @Override
    public final boolean equals(Object other) {
        if (this == other) {
            return true;
        }
        if (!(other instanceof AppItem)) {
            return false;
        }
        AppItem appItem = (AppItem) other;
        if (!Intrinsics.areEqual(this.packageName, appItem.packageName)) {
            return false;
        }
        if (!Intrinsics.areEqual(this.label, appItem.label)) {
            return false;
        }
        return true;
    }

    @Override
    public final int hashCode() {
        // Combines the two string hashes as packageName hash times 31 plus label hash, in step
        // with equals using both fields.
        return (this.packageName.hashCode() * 31) + this.label.hashCode();
    }

    @Override
    public final String toString() {
        return "AppItem(packageName=" + this.packageName + ", label=" + this.label + ")";
    }
}
