/*
 * Publishes the most recently inflated control page, and two of its children, to code that holds
 * no view reference. Once the children exist, onFinishInflate stores the page in the static
 * instance, the airplane-mode switch in a per-object field and the blurring view in a static
 * field. Until a page has finished inflating, getInstance and blurringView read null.
 */
package best.free.apps.studio.ilockscreen.layouts;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.CompoundButton;
import android.widget.FrameLayout;

import best.free.apps.studio.ilockscreen.R;
import best.free.apps.studio.ilockscreen.customviews.BlurringViewiLockScreen;

/**
 * The control page of the control centre. The latest inflated page is the shared instance.
 */
public class ControlPage0Layout extends FrameLayout {
    public static ControlPage0Layout instance;
    public static BlurringViewiLockScreen blurringView;
    public CompoundButton airplaneModeSwitch;

    public ControlPage0Layout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public static ControlPage0Layout getInstance() {
        return instance;
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        // This runs after super.onFinishInflate so that findViewById can find the children. A
        // later inflation replaces both statics, so callers see the newest page.
        instance = this;
        airplaneModeSwitch = findViewById(R.id.rdb_airplane_mode);
        blurringView = findViewById(R.id.blurring_view_control);
    }
}
