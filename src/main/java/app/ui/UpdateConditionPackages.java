/*
 * A callback that receives the packages picked in the app dialog for a condition being edited. It
 * replaces the editor's package list and refreshes the editor's app label.
 */
package app.ui;

import com.pelvoto.antiburn.MainActivity;

import app.binding.model.ConditionEditor;

import kotlin.Unit;

import kotlin.jvm.functions.Function1;

import kotlin.jvm.internal.Lambda;

import java.util.List;

public final class UpdateConditionPackages extends Lambda implements Function1 {
    public final List packages;
    public final ConditionEditor editor;
    public final MainActivity activity;

    public UpdateConditionPackages(ConditionEditor conditionEditor, List list, MainActivity mainActivity) {
        super(1);
        this.packages = list;
        this.editor = conditionEditor;
        this.activity = mainActivity;
    }

    @Override
    public final Object invoke(Object object) {
        List selected = (List) object;
        List packages = this.packages;
        // The list is refilled in place, so every holder of this same list object sees the new
        // selection.
        packages.clear();
        packages.addAll(selected);
        MainActivity.refreshAppsLabel(editor, packages, activity);
        return Unit.INSTANCE;
    }
}
