package app.ui;

import com.pelvoto.antiburn.MainActivity;

import app.binding.model.ConditionEditor;

import h2.e_2;

import p2.l_2;

import q2.h_2;

import java.util.List;

/**
 * Callback for the condition editor's app picker.
 */
public final class UpdateConditionPackages extends h_2 implements l_2 {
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
    public final Object d(Object object) {
        List selected = (List) object;
        List packages = this.packages;
        // The list is replaced in place, so every holder of this list sees the new selection. The
        // apps label is refreshed afterwards.
        packages.clear();
        packages.addAll(selected);
        MainActivity.editShowCondition$refreshAppsLabel(editor, packages, activity);
        return e_2.a;
    }
}
