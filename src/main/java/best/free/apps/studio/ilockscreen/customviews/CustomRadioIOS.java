/*
 * Radio button whose label uses the bold font from the app's assets, set the same way by all three
 * constructors.
 */
package best.free.apps.studio.ilockscreen.customviews;

import android.content.Context;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.widget.RadioButton;

public class CustomRadioIOS extends RadioButton{

    public CustomRadioIOS(Context context) {
        super(context);
        setTypefont(context);
    }

    public CustomRadioIOS(Context context, AttributeSet attrs) {
        super(context, attrs);
        setTypefont(context);
    }

    public CustomRadioIOS(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        setTypefont(context);
    }

    private void setTypefont(Context context){
        // Every instance loads this typeface from assets anew, with no sharing between radio
        // buttons.
        Typeface t =  Typeface.createFromAsset(context.getAssets(),"fonts/bold-font.ttf");
        setTypeface(t);
    }
}
