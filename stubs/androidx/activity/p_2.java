package androidx.activity;

import android.content.pm.PackageManager;

/** Stands for the API 33 helper that gives PackageManager.ResolveInfoFlags. */
public abstract class p_2 {
    /** No flags. */
    public static PackageManager.ResolveInfoFlags a() {
        return PackageManager.ResolveInfoFlags.of(0);
    }
}
