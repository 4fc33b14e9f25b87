/*
 * Result of FeedNodeScanner.computeState: whether the feed's action controls were detected and
 * whether a comment or input panel appears open.
 */
package app.data;

public final class PanelState {
    public final boolean feedChromeVisible;
    public final boolean panelOpen;

    public PanelState(boolean feedChromeVisible, boolean panelOpen) {
        this.feedChromeVisible = feedChromeVisible;
        this.panelOpen = panelOpen;
    }

    @Override
    public final boolean equals(Object other) {
        if (this == other) {
            return true;
        }
        if (!(other instanceof PanelState)) {
            return false;
        }
        PanelState panelState = (PanelState) other;
        if (this.feedChromeVisible != panelState.feedChromeVisible) {
            return false;
        }
        if (this.panelOpen != panelState.panelOpen) {
            return false;
        }
        return true;
    }

    @Override
    public final int hashCode() {
        // Boolean.hashCode gives 1231 for true and 1237 for false, so (true, false) hashes to
        // 1231*31 + 1237 = 39398.
        return (Boolean.hashCode(this.feedChromeVisible) * 31) + Boolean.hashCode(this.panelOpen);
    }

    @Override
    public final String toString() {
        // The text uses the prefix State rather than the class name.
        return "State(feedChromeVisible=" + this.feedChromeVisible + ", panelOpen=" + this.panelOpen + ")";
    }
}
