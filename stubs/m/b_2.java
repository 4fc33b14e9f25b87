package m;

import androidx.collection.ArrayMap;

/** Stands for androidx.collection.ArrayMap, and is that map. */
public class b_2<K, V> extends ArrayMap<K, V> {
}
