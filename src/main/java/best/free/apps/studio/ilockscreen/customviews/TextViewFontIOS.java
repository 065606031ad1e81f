/*
 * Text view that renders in the bold font from the app's assets, set by each constructor.
 */
package best.free.apps.studio.ilockscreen.customviews;

import android.content.Context;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.widget.TextView;

public class TextViewFontIOS extends TextView {

    public TextViewFontIOS(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        setType(context);
    }

    public TextViewFontIOS(Context context, AttributeSet attrs) {
        super(context, attrs);
        setType(context);
    }

    public TextViewFontIOS(Context context) {
        super(context);
        setType(context);
    }

    private void setType(Context context){
        // The typeface is loaded from assets once per view, with no cache shared between
        // instances.
        Typeface typeface =  Typeface.createFromAsset(context.getAssets(),"fonts/bold-font.ttf");
        setTypeface(typeface);
    }
}
