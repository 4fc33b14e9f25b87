package app.data;

import android.content.Context;
import android.content.SharedPreferences;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.pelvoto.antiburn.model.MaskRegion;
import com.pelvoto.antiburn.model.ShowConditionRule;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * The app's settings, stored mask regions and show-condition rules, all in the preferences file
 * antiburn_prefs. Regions and rules are kept as JSON by their @SerializedName fields.
 */
public final class AppSettings {
    public static final String PREFS = "antiburn_prefs";
    public static final Gson gson = new Gson();
    /** The packages of the default rule are the ones the like/comment gate watches. */
    public static final Set<String> interactionPackages =
            new HashSet<>(ShowConditionRule.Companion.defaultDouyinBottomTabs().packages());

    private static SharedPreferences prefs(Context context) {
        return context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
    }

    public static List<MaskRegion> loadMaskRegions(Context context) {
        List<MaskRegion> regions = gson.fromJson(prefs(context).getString("mask_regions", null),
                new TypeToken<ArrayList<MaskRegion>>() {}.getType());
        return regions != null ? regions : new ArrayList<>();
    }

    public static void saveMaskRegions(Context context, List<MaskRegion> regions) {
        prefs(context).edit().putString("mask_regions", gson.toJson(regions)).apply();
    }

    /** The saved rules, or the default rule while the user has saved none. */
    public static List<ShowConditionRule> loadShowConditions(Context context) {
        List<ShowConditionRule> rules = gson.fromJson(prefs(context).getString("show_conditions", null),
                new TypeToken<ArrayList<ShowConditionRule>>() {}.getType());
        if (rules == null) {
            rules = new ArrayList<>();
            rules.add(ShowConditionRule.Companion.defaultDouyinBottomTabs());
        }
        return rules;
    }

    public static void saveShowConditions(Context context, List<ShowConditionRule> rules) {
        prefs(context).edit().putString("show_conditions", gson.toJson(rules)).apply();
    }

    /** The enabled rules that apply to pkg. */
    public static List<ShowConditionRule> showConditionRules(Context context, String pkg) {
        List<ShowConditionRule> result = new ArrayList<>();
        for (ShowConditionRule rule : loadShowConditions(context)) {
            if (rule.appliesTo(pkg)) {
                result.add(rule);
            }
        }
        return result;
    }

    public static boolean hasShowCondition(Context context, String pkg) {
        return !showConditionRules(context, pkg).isEmpty();
    }

    /** True while any rule is switched on. */
    public static boolean isShowConditionEnabled(Context context) {
        for (ShowConditionRule rule : loadShowConditions(context)) {
            if (rule.getEnabled()) {
                return true;
            }
        }
        return false;
    }

    /** Auto-detect: the accessibility service follows the app in front. */
    public static boolean isEnabled(Context context) {
        return prefs(context).getBoolean("auto_detect", false);
    }

    public static void setAutoDetect(Context context, boolean enabled) {
        prefs(context).edit().putBoolean("auto_detect", enabled).apply();
    }

    public static boolean isPendingAutoDetect(Context context) {
        return prefs(context).getBoolean("pending_auto_detect", false);
    }

    public static void setPendingAutoDetect(Context context, boolean pending) {
        prefs(context).edit().putBoolean("pending_auto_detect", pending).apply();
    }

    public static boolean isOverlayEnabled(Context context) {
        return prefs(context).getBoolean("overlay_enabled", false);
    }

    public static void setOverlayEnabled(Context context, boolean enabled) {
        prefs(context).edit().putBoolean("overlay_enabled", enabled).apply();
    }

    /** The like/comment interaction gate. */
    public static boolean isInteractionGateOn(Context context) {
        return prefs(context).getBoolean("interaction_gate", false);
    }

    public static void setInteractionGate(Context context, boolean on) {
        prefs(context).edit().putBoolean("interaction_gate", on).apply();
    }

    /** The opacity slider's value, 0 to 100, as OpacitySeekListener writes it. */
    public static int globalOpacity(Context context) {
        return prefs(context).getInt("global_opacity", 40);
    }
}
