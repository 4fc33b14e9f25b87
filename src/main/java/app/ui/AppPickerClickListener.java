/*
 * Handles clicks for two dialog buttons, chosen by the constructor that was used. With kind 0, it
 * passes the stored app list, editor, two rules and dialog to MainActivity's save handler. With
 * any other kind, it collects the apps whose checkbox entry is true and maps them to package
 * names. If any remain, it marks the flag finished, dismisses the dialog and hands the names to
 * the callback.
 */
package app.ui;

import android.content.Context;
import android.view.View;
import android.widget.Toast;

import com.pelvoto.antiburn.MainActivity;
import com.pelvoto.antiburn.model.ShowConditionRule;

import app.binding.model.ConditionEditor;
import app.data.AppItem;

import androidx.appcompat.app.AlertDialog;

import kotlin.collections.CollectionsKt;

import kotlin.jvm.functions.Function1;

import kotlin.jvm.internal.Ref;

import java.util.ArrayList;
import java.util.List;

public final class AppPickerClickListener implements View.OnClickListener {
    // 0: save the edited show condition, 1: confirm the app selection dialog
    public final int kind;
    public final List apps;
    public final Context context;
    /**
     * Holds a ConditionEditor for kind 0 or a Ref.BooleanRef for kind 1. The two fields below are
     * shared the same way, and onClick casts all three according to kind.
     */
    public final Object editorOrFlag;
    public final AlertDialog dialog;
    public final Object ruleOrCallback;
    public final Object ruleOrChecked;

    public AppPickerClickListener(List apps, Context context, Ref.BooleanRef finished, AlertDialog dialog, Function1 onConfirmed, boolean[] checked) {
        kind = 1;
        this.apps = apps;
        this.context = context;
        editorOrFlag = finished;
        this.dialog = dialog;
        ruleOrCallback = onConfirmed;
        ruleOrChecked = checked;
    }

    public AppPickerClickListener(List apps, MainActivity activity, ConditionEditor editor, ShowConditionRule firstRule, ShowConditionRule secondRule, AlertDialog dialog) {
        kind = 0;
        this.apps = apps;
        this.context = activity;
        editorOrFlag = editor;
        ruleOrCallback = firstRule;
        ruleOrChecked = secondRule;
        this.dialog = dialog;
    }

    @Override
    public final void onClick(View view) {
        switch (kind) {
            case 0:
                // Casting the context to MainActivity holds because the kind 0 constructor only
                // accepts a MainActivity.
                MainActivity.onSaveConditionClick(apps, (MainActivity) context, (ConditionEditor) editorOrFlag,
                        (ShowConditionRule) ruleOrCallback, (ShowConditionRule) ruleOrChecked, dialog, view);
                return;
            default:
                {
                    Ref.BooleanRef finished = (Ref.BooleanRef) editorOrFlag;
                    Function1 onConfirmed = (Function1) ruleOrCallback;
                    boolean[] checked = (boolean[]) ruleOrChecked;
                    ArrayList selected = new ArrayList<>();
                    int i = 0;
                    for (Object o : apps) {
                        int next = i + 1;
                        // checked must have at least as many entries as apps, in the same order. A
                        // negative i would mean the count wrapped past Integer.MAX_VALUE.
                        if (i < 0) {
                            throw new ArithmeticException("Index overflow has happened.");
                        }
                        if (checked[i]) {
                            selected.add(o);
                        }
                        i = next;
                    }
                    ArrayList packages = new ArrayList<>(CollectionsKt.collectionSizeOrDefault(selected, 10));
                    // Every selected element must be an AppItem, or this cast throws
                    // ClassCastException.
                    for (AppItem appItem : (ArrayList<AppItem>) selected) {
                        packages.add(appItem.packageName);
                    }
                    // With nothing ticked, the dialog stays open and only a toast is shown.
                    if (packages.isEmpty()) {
                        Toast.makeText(context, "请至少选择一个应用", Toast.LENGTH_SHORT).show();
                    } else {
                        // The flag is set before dismiss(), so anything reacting to the dismissal
                        // already sees the selection as confirmed.
                        finished.element = true;
                        dialog.dismiss();
                        onConfirmed.invoke(packages);
                    }
                    return;
                }
        }
    }
}
