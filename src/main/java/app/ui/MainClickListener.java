/*
 * Routes clicks from main-screen buttons to one of four static MainActivity handlers by the index
 * set at construction.
 */
package app.ui;

import android.view.View;

import com.pelvoto.antiburn.MainActivity;

public final class MainClickListener implements View.OnClickListener {

    public final int index;
    public final MainActivity activity;

    public MainClickListener(MainActivity activity, int index) {
        this.index = index;
        this.activity = activity;
    }

    @Override
    public final void onClick(View view) {
        int index = this.index;
        MainActivity activity = this.activity;
        // Indexes 0 to 2 select battery, background help and add-region. Any other value, not only
        // 3, opens the add-condition handler.
        switch (index) {
            case 0:
                MainActivity.onBatteryButtonClick(activity, view);
                break;
            case 1:
                MainActivity.onBackgroundHelpClick(activity, view);
                break;
            case 2:
                MainActivity.onAddRegionClick(activity, view);
                break;
            default:
                MainActivity.onAddConditionClick(activity, view);
                break;
        }
    }
}
