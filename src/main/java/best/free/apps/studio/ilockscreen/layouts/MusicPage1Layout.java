/*
 * Records the most recently inflated music page in a static field once its children exist. Unlike
 * the blurring views of the other pages, this page's blurring view is a per-object field. It is
 * reached as getInstance().blurringView and stays null until inflation ends.
 */
package best.free.apps.studio.ilockscreen.layouts;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

import best.free.apps.studio.ilockscreen.R;
import best.free.apps.studio.ilockscreen.customviews.BlurringViewiLockScreen;

/**
 * The music page of the control centre. The latest inflated page is the shared instance.
 */
public class MusicPage1Layout extends FrameLayout {
    public static MusicPage1Layout instance;
    public BlurringViewiLockScreen blurringView;

    public MusicPage1Layout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public static MusicPage1Layout getInstance() {
        return instance;
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        instance = this;
        blurringView = findViewById(R.id.blurring_view_music);
    }
}
