/*
 * Exposes the most recently inflated lock page through static fields. Once the children exist,
 * onFinishInflate records the page, the unlock hint text, the sliding panel and the blurring view,
 * overwriting whatever an earlier inflation left. The notification list is static too, but
 * inflation never touches it.
 */
package best.free.apps.studio.ilockscreen.layouts;

import android.content.Context;
import android.service.notification.StatusBarNotification;
import android.util.AttributeSet;
import android.widget.FrameLayout;
import android.widget.TextView;

import best.free.apps.studio.ilockscreen.R;
import best.free.apps.studio.ilockscreen.customviews.BlurringViewiLockScreen;

import com.sothree.slidinguppanel.SlidingUpPanelLayout;

import java.util.ArrayList;
import java.util.List;

/**
 * The lock page of the lock screen: the unlock hint, the notifications it shows and the control
 * centre, which slides up from the bottom. The latest inflated page and its views are kept in
 * static fields.
 */
public class LockScreenLayout extends FrameLayout {
    public static LockScreenLayout instance;
    public static TextView unlockHintText;
    public static SlidingUpPanelLayout slidingPanel;
    /**
     * Created once with the class and shared by every page. A new inflation keeps its entries, so
     * whoever adds notifications must also clear them.
     */
    public static List<StatusBarNotification> notifications = new ArrayList<StatusBarNotification>();
    public static BlurringViewiLockScreen blurringView;

    public LockScreenLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public static LockScreenLayout getInstance() {
        return instance;
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        instance = this;
        unlockHintText = findViewById(R.id.txv_unlock_hint);
        slidingPanel = findViewById(R.id.sliding_layout);
        blurringView = findViewById(R.id.blurring_view_lock);
    }
}
