/*
 * Button that draws its label in the bold font from the app's assets, applied by every
 * constructor.
 */
package best.free.apps.studio.ilockscreen.customviews;

import android.content.Context;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.widget.Button;

public class CustomButtonIOS extends Button {

    public CustomButtonIOS(Context context) {
        super(context);
        setType(context);
    }

    public CustomButtonIOS(Context context, AttributeSet attrs) {
        super(context, attrs);
        setType(context);
    }

    public CustomButtonIOS(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        setType(context);
    }

    private void setType(Context context){
        // Each instance reads the font file from assets again. Nothing is cached between buttons.
        Typeface typeface =  Typeface.createFromAsset(context.getAssets(),"fonts/bold-font.ttf");
        setTypeface(typeface);
    }
}
