/*
 * Text view that renders in the fontsan.otf typeface from the app's assets, applied in all three
 * constructors.
 */
package best.free.apps.studio.ilockscreen.customviews;

import android.content.Context;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.widget.TextView;

public class TextViewFontIOSFontSan extends TextView {

    public TextViewFontIOSFontSan(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        setType(context);
    }

    public TextViewFontIOSFontSan(Context context, AttributeSet attrs) {
        super(context, attrs);
        setType(context);
    }

    public TextViewFontIOSFontSan(Context context) {
        super(context);
        setType(context);
    }

    private void setType(Context context){
        // Each construction reads this font file from assets again, so many views mean many loads.
        Typeface typeface =  Typeface.createFromAsset(context.getAssets(),"fonts/fontsan.otf");
        setTypeface(typeface);
    }
}
