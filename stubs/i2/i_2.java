package i2;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import kotlin.collections.CollectionsKt;
import kotlin.jvm.functions.Function1;

/** Stands for kotlin.collections.CollectionsKt: the calls are handed on to it. */
public abstract class i_2 {
    /** toList. */
    public static List i1(Iterable iterable) {
        return CollectionsKt.toList(iterable);
    }

    /** toMutableList, which is an ArrayList. */
    public static ArrayList j1(Collection collection) {
        return (ArrayList) CollectionsKt.toMutableList(collection);
    }

    /**
     * joinToString with Kotlin's default-argument mask: bits 1, 2 and 4 stand for a default
     * prefix, postfix and transform.
     */
    public static String g1(Iterable iterable, CharSequence separator, CharSequence prefix, CharSequence postfix, Function1 transform, int mask) {
        return CollectionsKt.joinToString(iterable, separator,
                (mask & 2) != 0 ? "" : prefix,
                (mask & 4) != 0 ? "" : postfix,
                -1, "...",
                (mask & 32) != 0 ? null : transform);
    }
}
