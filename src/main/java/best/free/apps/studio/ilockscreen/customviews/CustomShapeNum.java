/*
 * A compound view that inflates a layout holding a number label and a caption label. It fills them
 * from the number and caption XML attributes, upper-cased, and gives the number label a fixed
 * background drawable. All setup happens in initView, which only the constructors taking
 * attributes call.
 */
package best.free.apps.studio.ilockscreen.customviews;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.FrameLayout;
import android.widget.TextView;

import best.free.apps.studio.ilockscreen.R;

public class CustomShapeNum extends FrameLayout {

    private TextView numberText;
    private TextView captionText;

    public CustomShapeNum(Context context) {
        // No layout is inflated here, so numberText and captionText stay null and the frame stays
        // empty.
        super(context);
    }

    public CustomShapeNum(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(context, attrs, 0);
    }

    public CustomShapeNum(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initView(context, attrs, defStyle);
    }
    
    private void initView(Context context, AttributeSet attrs, int defStyle) {
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // If the inflater service is missing, the view is left empty.
        if(inflater != null) {
            // The inflated layout is attached to this frame, so findViewById below searches its
            // children.
            inflater.inflate(R.layout.custom_shape_number_styleos9, this);

            this.numberText = findViewById(R.id.tv_custom_shape_number);
            this.captionText = findViewById(R.id.tv_custom_shape_text);

            // The defStyle passed to the constructor serves as the default style attribute for
            // these lookups.
            TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.CustomShapeNum, defStyle, 0);

	        String caption = typedArray.getString(R.styleable.CustomShapeNum_caption);
	        String number = typedArray.getString(R.styleable.CustomShapeNum_number);
	        typedArray.recycle();

            // Both attributes must be set in XML. getString returns null for a missing one, and
            // toUpperCase would then throw.
            captionText.setText(caption.toUpperCase());
            numberText.setText(number.toUpperCase());
            numberText.setBackgroundDrawable(context.getResources().getDrawable(R.drawable.number_pressed));
        }

    }
}
