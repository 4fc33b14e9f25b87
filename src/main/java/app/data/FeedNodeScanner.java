/*
 * Decides from an accessibility node tree whether a feed's action column is showing and whether a
 * comment or input panel is open. computeState derives screen-relative zones and creates mutable
 * counters, then scanNodes walks the tree depth first and updates those counters through shared
 * Ref objects. Each node's text and content description are trimmed and length-limited, then
 * tested against the keyword lists and a count-like pattern; the totals become a PanelState.
 */
package app.data;

import kotlin.collections.CollectionsKt;
import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.Ref;
import kotlin.text.Regex;
import kotlin.text.StringsKt;

import android.graphics.Rect;
import android.view.accessibility.AccessibilityNodeInfo;

import java.util.ArrayList;
import java.util.List;

public abstract class FeedNodeScanner {
    public static final List commentKeywords = CollectionsKt.listOf(new String[]{"评论", "查看评论"});
    public static final List expandKeywords = CollectionsKt.listOf(new String[]{"条评论", "说点什么",
            "留下你的精彩评论", "先审后发", "打开键盘",
            "写评论", "暂无评论", "还没有评论",
            "热门评论", "作者赞过", "展开更多",
            "善语结善缘"});
    public static final List likeKeywords = CollectionsKt.listOf(new String[]{"点赞", "喜欢", "未点赞",
            "已点赞", "取消点赞"});
    /**
     * Matches a whole string shaped like a count: one to five digits, an optional
     * one-to-three-digit part after a dot or comma, optional space, an optional unit character and
     * an optional plus, for example "1.2万", "3,456" or "999+".
     */
    public static final Regex patternHolder = new Regex("\\d{1,5}(?:[.,]\\d{1,3})?\\s*[万亿千wWkKmM]?\\+?");
    public static final List shareKeywords = CollectionsKt.listOf(new String[]{"分享", "转发", "收藏", "推荐"});

    public static PanelState computeState(AccessibilityNodeInfo root, int width, int height) {
        boolean feedChromeVisible;
        // Without positive screen dimensions no zones can be derived, so both flags are false and
        // the tree is not read.
        if (width <= 0 || height <= 0) {
            return new PanelState(false, false);
        }
        // For a 1080 by 2400 screen this is Rect(734, 240, 1080, 2160): the right 32 percent,
        // without the top and bottom tenths.
        Rect rightZone = new Rect((int) (width * 0.68f), (int) (height * 0.1f), width, (int) (height * 0.9f));
        // On the same screen this is Rect(0, 600, 1080, 2400): full width, below the top quarter.
        Rect leftZone = new Rect(0, (int) (height * 0.25f), width, height);
        Ref.BooleanRef likeFound = new Ref.BooleanRef();
        Ref.BooleanRef commentFound = new Ref.BooleanRef();
        Ref.IntRef shareHits = new Ref.IntRef();
        Ref.IntRef patternHits = new Ref.IntRef();
        Ref.BooleanRef expandPanelFound = new Ref.BooleanRef();
        // One Rect is reused for every node's bounds; each node finishes reading it before
        // recursing, so a child's overwrite never affects its parent's checks.
        Rect tmp = new Rect();
        scanNodes(new Ref.IntRef(), likeFound, commentFound, expandPanelFound, tmp, height, width, rightZone, leftZone, shareHits, patternHits, root);
        // A like or comment hit alone is enough; otherwise share and count hits must total at
        // least two, for example one share label plus one "1.2万" count.
        if (likeFound.element || commentFound.element || ((shareHits.element >= 1 && patternHits.element >= 1) || patternHits.element >= 2 || shareHits.element >= 2)) {
            feedChromeVisible = true;
        } else {
            feedChromeVisible = false;
        }
        return new PanelState(feedChromeVisible, expandPanelFound.element);
    }

    public static final void scanNodes(Ref.IntRef nodeVisited, Ref.BooleanRef likeFound, Ref.BooleanRef commentFound, Ref.BooleanRef expandPanelFound, Rect rect, int height, int width, Rect rightZone, Rect leftZone, Ref.IntRef shareHits, Ref.IntRef patternHits, AccessibilityNodeInfo node) {
        // Stops after 800 visited nodes or once all three markers have been found.
        if (nodeVisited.element < 800) {
            if (!likeFound.element || !commentFound.element || !expandPanelFound.element) {
                // The counter is shared across the whole recursion, so 800 is a budget for the
                // entire tree, not for each level.
                nodeVisited.element++;
                node.getBoundsInScreen(rect);
                if (!rect.isEmpty()) {
                    // An editable field whose top is at least 35 percent down and whose width is
                    // at least 40 percent of the screen counts as an open panel; on 1080 by 2400
                    // that means top at least 840 and width at least 432.
                    if (!expandPanelFound.element && node.isEditable() && rect.top >= (int) (((float) height) * 0.35f) && ((float) rect.width()) >= ((float) width) * 0.4f) {
                        expandPanelFound.element = true;
                    }
                    String[] candidates = {normalizeKeyword(node.getText()), normalizeKeyword(node.getContentDescription())};
                    List texts = new ArrayList<>();
                    for (int i = 0; i < 2; i++) {
                        String candidate = candidates[i];
                        if (candidate != null) {
                            texts.add(candidate);
                        }
                    }
                    if (!texts.isEmpty()) {
                        // Button candidates are small nodes touching the right zone, at most 432
                        // by 480 on a 1080 by 2400 screen.
                        boolean mayBeButton = Rect.intersects(rect, rightZone) && ((float) rect.width()) <= ((float) width) * 0.4f && ((float) rect.height()) <= ((float) height) * 0.2f;
                        // Expand candidates touch the lower zone and are either wide (at least 35
                        // percent) or centred left of 65 percent of the width.
                        boolean mayBeExpand = Rect.intersects(rect, leftZone) && (((float) rect.width()) >= ((float) width) * 0.35f || ((float) rect.centerX()) < ((float) width) * 0.65f);
                        for (String normalized : (List<String>) texts) {
                            if (mayBeButton) {
                                if (!likeFound.element && containsKeyword(normalized, likeKeywords)) {
                                    likeFound.element = true;
                                }
                                if (!commentFound.element && containsKeyword(normalized, commentKeywords)) {
                                    commentFound.element = true;
                                }
                                if (containsKeyword(normalized, shareKeywords)) {
                                    shareHits.element++;
                                }
                                // Only short nodes, at most 12 percent of the screen height, are
                                // tested as counts.
                                if (((float) rect.height()) <= ((float) height) * 0.12f) {
                                    Intrinsics.checkNotNullParameter(normalized, "input");
                                    if (patternHolder.matches(normalized)) {
                                        patternHits.element++;
                                    }
                                }
                            }
                            // Because containsKeyword matches substrings, a text holding an expand
                            // phrase can also satisfy a shorter comment keyword when the node also
                            // lies in the button zone.
                            if (mayBeExpand && !expandPanelFound.element && containsKeyword(normalized, expandKeywords)) {
                                expandPanelFound.element = true;
                            }
                        }
                    }
                }
                int childCount = node.getChildCount();
                // The budget is checked again on each pass, so siblings stop being visited as soon
                // as 800 nodes are reached.
                for (int i = 0; i < childCount && nodeVisited.element < 800; i++) {
                    AccessibilityNodeInfo child = node.getChild(i);
                    if (child != null) {
                        try {
                            scanNodes(nodeVisited, likeFound, commentFound, expandPanelFound, rect, height, width, rightZone, leftZone, shareHits, patternHits, child);
                            // Each child obtained from getChild is recycled after its subtree,
                            // also when the scan throws; the node passed in is left to the caller.
                            child.recycle();
                        } catch (Throwable th) {
                            child.recycle();
                            throw th;
                        }
                    }
                }
            }
        }
    }

    /**
     * Returns null for null input, and for empty text or text over 48 chars after trimming, so long
     * text never reaches keyword matching.
     */
    public static final String normalizeKeyword(CharSequence sequence) {
        if (sequence == null) {
            return null;
        }
        String text = sequence.toString();
        if (text == null) {
            return null;
        }
        String stripped = StringsKt.trim((CharSequence) text).toString();
        if (stripped == null) {
            return null;
        }
        if (stripped.length() != 0 && stripped.length() <= 48) {
            return stripped;
        }
        return null;
    }

    /**
     * True on an exact match, a prefix match or a contains hit for any keyword; the list order does
     * not change the result.
     */
    public static final boolean containsKeyword(String str, List keywords) {
        for (String it : (List<String>) keywords) {
            if (Intrinsics.areEqual(str, it)) {
                return true;
            }
            Intrinsics.checkNotNullParameter(str, "<this>");
            Intrinsics.checkNotNullParameter(it, "prefix");
            if (str.startsWith(it) || StringsKt.contains(str, it, false)) {
                return true;
            }
        }
        return false;
    }
}
