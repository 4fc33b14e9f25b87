package i2;

import kotlin.collections.CollectionsKt;

/** Stands for kotlin.collections.CollectionsKt's collectionSizeOrDefault(10). */
public abstract class f_2 {
    public static int b1(Iterable iterable) {
        return CollectionsKt.collectionSizeOrDefault(iterable, 10);
    }
}
