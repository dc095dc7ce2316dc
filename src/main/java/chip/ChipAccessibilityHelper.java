/*
 * Accessibility helper that exposes a Chip as up to two virtual views: id 0 for the chip and id 1
 * for a second area. getVisibleVirtualViews and getVirtualViewAt decide when id 1 exists and where
 * it is. onPopulateNodeForVirtualView describes id 1, using the close-icon description or
 * formatted chip text. performAction routes a click on id 0 to the chip's own click and a click on
 * id 1 to a View.OnClickListener held by the chip.
 */
package chip;

import android.content.Context;
import android.graphics.Rect;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.accessibility.AccessibilityNodeInfo;

import com.google.android.material.chip.Chip;

import compat.NodeAction;
import compat.NodeInfoCompat;

import java.util.ArrayList;

import widget.VirtualViewHelper;

public final class ChipAccessibilityHelper extends VirtualViewHelper {
    public final Chip chip;

    /**
     * chip2 goes to the superclass, while chip is the instance whose state this helper reads and
     * changes.
     */
    public ChipAccessibilityHelper(Chip chip, Chip chip2) {
        super(chip2);
        this.chip = chip;
    }

    @Override
    public final void onVirtualViewKeyboardFocusChanged(int i, boolean z) {
        // Only virtual view 1 changes the chip's state on a focus change. The drawable state is
        // refreshed so the change can show.
        if (i == 1) {
            Chip chip = this.chip;
            chip.t = z;
            chip.refreshDrawableState();
        }
    }

    @Override
    public final void onPopulateNodeForVirtualView(int i, NodeInfoCompat nodeInfoCompat) {
        AccessibilityNodeInfo accessibilityNodeInfo = nodeInfoCompat.info;
        if (i != 1) {
            // Any id other than 1 gets an empty description and bounds taken from a static Rect of
            // Chip.
            accessibilityNodeInfo.setContentDescription("");
            accessibilityNodeInfo.setBoundsInParent(Chip.D);
            return;
        }
        Chip chip = this.chip;
        CharSequence closeIconContentDescription = chip.getCloseIconContentDescription();
        if (closeIconContentDescription != null) {
            accessibilityNodeInfo.setContentDescription(closeIconContentDescription);
        } else {
            CharSequence text = chip.getText();
            Context context = chip.getContext();
            // Without a close-icon description, a string resource is formatted with the chip text
            // and trimmed. TextUtils.isEmpty also turns null text into "".
            int i2 = 2131886414;
            Object[] formatArgs = new Object[1];
            if (TextUtils.isEmpty(text)) {
                text = "";
            }
            formatArgs[0] = text;
            accessibilityNodeInfo.setContentDescription(context.getString(i2, formatArgs).trim());
        }
        accessibilityNodeInfo.setBoundsInParent(Chip.b(chip));
        nodeInfoCompat.addAction(NodeAction.CLICK);
        accessibilityNodeInfo.setEnabled(chip.isEnabled());
    }

    @Override
    public final void onInitializeNodeInfo(NodeInfoCompat nodeInfoCompat) {
        AccessibilityNodeInfo accessibilityNodeInfo = nodeInfoCompat.info;
        Chip chip = this.chip;
        ChipState chipState = chip.l;
        accessibilityNodeInfo.setCheckable(chipState != null && chipState.checkable);
        accessibilityNodeInfo.setClickable(chip.isClickable());
        nodeInfoCompat.setClassName(chip.getAccessibilityClassName());
        accessibilityNodeInfo.setText(chip.getText());
    }

    @Override
    public final int getVirtualViewAt(float f, float f2) {
        Rect rect = Chip.D;
        Chip chip = this.chip;
        // Any point fails over to 0, the chip itself. The result is 1 only when chip.d() holds and
        // the Rect from Chip.a contains the point.
        return !chip.d() || !Chip.a(chip).contains(f, f2) ? 0 : 1;
    }

    @Override
    public final void getVisibleVirtualViews(ArrayList arrayList) {
        Chip chip = this.chip;
        // Id 0 is always listed. Id 1 is added only when chip.d() holds, the chip state is present
        // with closeIconVisible, and the listener field is set.
        arrayList.add(0);
        Rect rect = Chip.D;
        if (chip.d()) {
            ChipState chipState = chip.l;
            if (chipState != null && chipState.closeIconVisible) {
                View.OnClickListener onClickListener = chip.o;
                if (onClickListener != null) {
                    arrayList.add(1);
                }
            }
        }
    }

    @Override
    public final boolean performAction(int i, int i2, Bundle bundle) {
        // 16 is AccessibilityNodeInfo.ACTION_CLICK, and every other action returns false.
        if (i2 != 16) {
            return false;
        }
        Chip chip = this.chip;
        if (i == 0) {
            return chip.performClick();
        }
        if (i != 1) {
            return false;
        }
        // The sound plays even without a listener, but true is returned only when the listener
        // ran. Event type 1 is AccessibilityEvent.TYPE_VIEW_CLICKED, sent for virtual view 1.
        chip.playSoundEffect(0);
        boolean handled = false;
        View.OnClickListener onClickListener = chip.o;
        if (onClickListener != null) {
            onClickListener.onClick(chip);
            handled = true;
        }
        if (chip.z) {
            chip.y.sendEventForVirtualView(1, 1);
        }
        return handled;
    }
}
