/*
 * Dispatches checked-state changes from switches and chips to a handler chosen by an index given
 * at construction. Indexes 0 to 4 cast the stored callback to MainActivity and call one of its
 * static toggle handlers, so the callback must be that activity for those indexes. Any other index
 * treats the callback as a Chip and forwards the event to the listener that the chip itself holds.
 */
package app.ui;

import android.view.KeyEvent;
import android.widget.CompoundButton;

import com.google.android.material.chip.Chip;
import com.pelvoto.antiburn.MainActivity;

public final class CheckedChangeListener implements CompoundButton.OnCheckedChangeListener {

    public final int index;
    /**
     * Typed as KeyEvent.Callback so it can hold either an activity or a chip. onCheckedChanged
     * casts it by index, and a wrong pairing fails with ClassCastException.
     */
    public final KeyEvent.Callback target;

    public CheckedChangeListener(KeyEvent.Callback callback, int index) {
        this.index = index;
        this.target = callback;
    }

    @Override
    public final void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
        int index = this.index;
        KeyEvent.Callback callback = this.target;
        switch (index) {
            case 0:
                MainActivity.onOverlaySwitchChanged((MainActivity) callback, compoundButton, isChecked);
                break;
            case 1:
                MainActivity.onAutoDetectSwitchChanged((MainActivity) callback, compoundButton, isChecked);
                break;
            case 2:
                MainActivity.onInteractionGateChanged((MainActivity) callback, compoundButton, isChecked);
                break;
            case 3:
                MainActivity.onAccessibilityToggle((MainActivity) callback, compoundButton, isChecked);
                break;
            case 4:
                MainActivity.onAutoDetectToggle((MainActivity) callback, compoundButton, isChecked);
                break;
            default:
                // The event goes to the chip's own listener if one is set. Otherwise it
                // is dropped.
                Chip chip = (Chip) callback;
                // The real Chip keeps this listener in a private field with no getter, so it is
                // read by reflection.
                CompoundButton.OnCheckedChangeListener onCheckedChangeListener;
                try {
                    java.lang.reflect.Field field = Chip.class.getDeclaredField("onCheckedChangeListenerInternal");
                    field.setAccessible(true);
                    onCheckedChangeListener = (CompoundButton.OnCheckedChangeListener) field.get(chip);
                } catch (ReflectiveOperationException e) {
                    // A missing or inaccessible field becomes an unchecked exception instead of
                    // the event being dropped without notice.
                    throw new IllegalStateException(e);
                }
                if (onCheckedChangeListener != null) {
                    onCheckedChangeListener.onCheckedChanged(compoundButton, isChecked);
                }
                break;
        }
    }
}
