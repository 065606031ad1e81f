/*
 * Supplies ViewPager pages from three sources: a reusable blank View, a lock page inflated once in
 * the constructor, and a camera page inflated anew each time the pager asks. Each page's key
 * object is the View itself. instantiateItem adds it to the container and returns it, destroyItem
 * removes it, and isViewFromObject compares by identity.
 */
package unnamed;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import best.free.apps.studio.ilockscreen.R;
import best.free.apps.studio.ilockscreen.layouts.CameraLockScreenDefault;

/**
 * The lock screen's three pages: 0 the unlock side, an empty transparent page that reveals what
 * lies behind the overlay, 1 the lock page and 2 the camera page. The lock page is built at once,
 * so that its blurring views exist before the pager's first layout.
 */
public class LockScreenPagerAdapter extends PagerAdapter {
    private final Context context;
    private final View unlockPage;
    private final View lockPage;

    public LockScreenPagerAdapter(Context context) {
        this.context = context;
        unlockPage = new View(context);
        // Inflated with no parent, so the XML root's layout params are dropped and the pager
        // assigns its own on addView. Inflating here runs LockScreenLayout.onFinishInflate, which
        // fills its static fields before any page is instantiated.
        lockPage = LayoutInflater.from(context).inflate(R.layout.layout_lock_screen, null);
    }

    @Override
    public int getCount() {
        return 3;
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        View page;
        if (position == 0) {
            // The two cached views are added again after destroyItem has detached them. Adding a
            // view that still has a parent would throw IllegalStateException.
            page = unlockPage;
        } else if (position == 1) {
            page = lockPage;
        } else {
            page = CameraLockScreenDefault.inflate(context, container);
        }
        container.addView(page);
        return page;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView((View) object);
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view == object;
    }
}
