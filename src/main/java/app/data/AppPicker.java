/*
 * Lists the launchable apps other than this one and shows them in a multi-choice dialog, with
 * entries whose package is in the preselected collection checked. Launcher activities become
 * AppItems, are cut to one per package, are ordered, and are shown as rows of label, newline,
 * package. One boolean array holds the check state: MultiChoiceListener writes into it, and the
 * dialog's show listener receives it along with the items and onChanged. A shared finished flag
 * lets the negative button, the cancel handler and the show listener run onDone at most once
 * between them.
 */
package app.data;

import androidx.appcompat.app.AlertDialog;
import app.ui.DialogShowListener;
import app.util.LengthComparator;
import kotlin.collections.CollectionsKt;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.Ref;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.os.Build;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public final class AppPicker {
    public static void showAppPickerDialog(Context context, Collection preselected, String title, Function0 onDone, Function1 onChanged) {
        Iterable<ResolveInfo> iterable;
        Intrinsics.checkNotNullParameter(context, "context");
        Intrinsics.checkNotNullParameter(preselected, "preselected");
        Intrinsics.checkNotNullParameter(title, "title");
        PackageManager pm = context.getPackageManager();
        Intent intent = new Intent("android.intent.action.MAIN");
        intent.addCategory("android.intent.category.LAUNCHER");
        // The ResolveInfoFlags overload exists only from API 33; older releases take the int flags
        // form.
        if (Build.VERSION.SDK_INT >= 33) {
            iterable = pm.queryIntentActivities(intent, PackageManager.ResolveInfoFlags.of(0));
        } else {
            iterable = pm.queryIntentActivities(intent, 0);
        }
        Iterable<ResolveInfo> launchers = iterable;
        Intrinsics.checkNotNull(launchers);
        String selfPackage = context.getPackageName();
        Collection<AppItem> appItems = new ArrayList<>();
        for (ResolveInfo ri : launchers) {
            String pkg = null;
            if (ri.activityInfo != null) {
                pkg = ri.activityInfo.packageName;
            }
            // Entries without activity info, and this app's own launcher, are skipped.
            if (pkg != null && !Intrinsics.areEqual(pkg, selfPackage)) {
                String label = pkg;
                // Label lookup can throw or yield null; either way the package name stays as the
                // label.
                try {
                    CharSequence loadLabel = ri.loadLabel(pm);
                    if (loadLabel != null) {
                        label = loadLabel.toString();
                        if (label == null) {
                            label = pkg;
                        }
                    }
                } catch (Exception e) {
                    // Falls back to the package name as label.
                }
                appItems.add(new AppItem(pkg, label));
            }
        }
        Collection<AppItem> deduped = new ArrayList<>();
        Set seen = new HashSet();
        for (AppItem appItem : appItems) {
            // HashSet.add returns false for a repeated package, so only the first launcher entry
            // per package survives; AppItem equality would miss such a repeat when the labels
            // differ.
            if (seen.add(appItem.packageName)) {
                deduped.add(appItem);
            }
        }
        LengthComparator comparator = new LengthComparator(3);
        List distinctItems;
        // Zero or one item needs no sorting.
        if (deduped.size() <= 1) {
            distinctItems = CollectionsKt.toList(deduped);
        } else {
            Object[] items = deduped.toArray(new Object[0]);
            Intrinsics.checkNotNullParameter(items, "<this>");
            if (items.length > 1) {
                Arrays.sort(items, comparator);
            }
            distinctItems = Arrays.asList(items);
            Intrinsics.checkNotNullExpressionValue(distinctItems, "asList(...)");
        }
        // With nothing to show, a toast appears, onDone still runs once, and no dialog is built.
        if (distinctItems.isEmpty()) {
            Toast.makeText(context, "未找到可选择的应用", Toast.LENGTH_SHORT).show();
            if (onDone != null) {
                onDone.invoke();
            }
            return;
        }
        List labels = new ArrayList<>(CollectionsKt.collectionSizeOrDefault(distinctItems, 10));
        for (AppItem appItem2 : (List<AppItem>) distinctItems) {
            labels.add(appItem2.label + "\n" + appItem2.packageName);
        }
        String[] labelArray = (String[]) labels.toArray(new String[0]);
        int size = distinctItems.size();
        boolean[] checked = new boolean[size];
        // Index i of checked lines up with index i of labelArray, which is the position the dialog
        // reports for each row.
        for (int i = 0; i < size; i++) {
            checked[i] = preselected.contains(((AppItem) distinctItems.get(i)).packageName);
        }
        Ref.BooleanRef finished = new Ref.BooleanRef();
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setTitle(title);
        MultiChoiceListener onMultiChoiceClickListener = new MultiChoiceListener(checked);
        builder.setMultiChoiceItems(labelArray, checked, onMultiChoiceClickListener);
        // The positive button gets no click listener here; the negative button uses
        // FinishOnPositiveListener, which sets finished and then calls onDone.
        builder.setPositiveButton("确定", null);
        builder.setNegativeButton("取消", new FinishOnPositiveListener(finished, onDone));
        builder.setOnCancelListener(new FinishOnCancelListener(finished, onDone));
        AlertDialog dialog = builder.create();
        dialog.setOnShowListener(new DialogShowListener(dialog, distinctItems, context, finished, onChanged, checked, 1));
        dialog.show();
    }
}
