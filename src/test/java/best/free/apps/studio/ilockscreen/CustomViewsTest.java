/*
 * Robolectric tests for the custom views. Each view is built directly from a constructed
 * AttributeSet, and the test then reads private fields through ReflectionHelpers or inspects
 * drawables and typefaces through shadows. The blur test needs native graphics so that drawing
 * really fills pixels, and it lays views out by hand because no window measures them.
 */
package best.free.apps.studio.ilockscreen;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertThrows;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.os.Looper;
import android.util.AttributeSet;
import android.view.View;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.TextView;

import best.free.apps.studio.ilockscreen.customviews.BlurringViewiLockScreen;
import best.free.apps.studio.ilockscreen.customviews.CustomButtonIOS;
import best.free.apps.studio.ilockscreen.customviews.CustomRadioIOS;
import best.free.apps.studio.ilockscreen.customviews.CustomShapeNum;
import best.free.apps.studio.ilockscreen.customviews.TextViewFontIOS;
import best.free.apps.studio.ilockscreen.customviews.TextViewFontIOSFontSan;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class CustomViewsTest {
    private final Context context = RuntimeEnvironment.getApplication();

    @Test
    public void blurViewTakesItsSettingsFromXmlElseFromResources() {
        // Attributes are given as text, as XML would give them. The assertions come straight after
        // construction, so the view must parse them in its constructor, before any layout.
        AttributeSet attrs = Robolectric.buildAttributeSet()
                .addAttribute(R.attr.downsampleFactor, "4").addAttribute(R.attr.overlayColor, "#80FF0000").build();
        BlurringViewiLockScreen blur = new BlurringViewiLockScreen(context, attrs);
        // The fields are private, so reflection reads them. With no AttributeSet, the values come
        // from the default integer and color resources instead.
        assertEquals(4, (int) ReflectionHelpers.getField(blur, "downsampleFactor"));
        assertEquals(0x80FF0000, (int) ReflectionHelpers.getField(blur, "overlayColor"));

        BlurringViewiLockScreen defaults = new BlurringViewiLockScreen(context);
        assertEquals(context.getResources().getInteger(R.integer.default_downsample_factor),
                (int) ReflectionHelpers.getField(defaults, "downsampleFactor"));
        assertEquals(context.getColor(R.color.default_overlay_color), (int) ReflectionHelpers.getField(defaults, "overlayColor"));

        AttributeSet zero = Robolectric.buildAttributeSet().addAttribute(R.attr.downsampleFactor, "0").build();
        // A downsample factor of 0 makes the constructor throw IllegalArgumentException, so no
        // view with that factor is ever built.
        assertThrows(IllegalArgumentException.class, () -> new BlurringViewiLockScreen(context, zero));
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void blurViewDrawsItsViewReducedThenTheOverlay() {
        View blurred = new View(context);
        blurred.setBackgroundColor(Color.RED);
        // Views are laid out by hand because nothing measures them here. Both are 40 by 40, so the
        // blur covers the whole red view.
        blurred.layout(0, 0, 40, 40);
        AttributeSet attrs = Robolectric.buildAttributeSet()
                .addAttribute(R.attr.downsampleFactor, "4").addAttribute(R.attr.overlayColor, "#0000FF").build();
        BlurringViewiLockScreen blur = new BlurringViewiLockScreen(context, attrs);
        blur.layout(0, 0, 40, 40);
        blur.setBlurredView(blurred);
        Bitmap drawn = Bitmap.createBitmap(40, 40, Bitmap.Config.ARGB_8888);
        blur.draw(new Canvas(drawn));

        // Drawing once creates an input bitmap sized to the blurred view divided by the factor: 40
        // / 4 gives 10 by 10. Its middle pixel (5, 5) keeps the plain red. The opaque blue overlay
        // then covers the blurred image completely, so the drawn pixel reads pure blue.
        Bitmap input = ReflectionHelpers.getField(blur, "blurInputBitmap");
        assertEquals("10x10", input.getWidth() + "x" + input.getHeight());
        assertEquals(Color.RED, input.getPixel(5, 5));
        assertEquals(Color.BLUE, drawn.getPixel(20, 20));

        // Taken out of its window and put back, it blurs with a new context.
        FrameLayout parent = new FrameLayout(context);
        // Attaching through the WindowManager and idling the looper runs the attach callbacks.
        // Removing blur and adding it back then detaches it and attaches it again.
        parent.addView(blur);
        ((WindowManager) context.getSystemService(Context.WINDOW_SERVICE)).addView(parent, new WindowManager.LayoutParams());
        shadowOf(Looper.getMainLooper()).idle();
        parent.removeView(blur);
        parent.addView(blur);
        // Grown to 80 by 80, the blurred view now needs an input 80 / 4 = 20 pixels wide, which
        // the next draw must rebuild.
        blurred.layout(0, 0, 80, 80);
        blur.draw(new Canvas(drawn));
        assertEquals(20, ((Bitmap) ReflectionHelpers.getField(blur, "blurInputBitmap")).getWidth());

        // A view not laid out yet gets the overlay alone.
        BlurringViewiLockScreen early = new BlurringViewiLockScreen(context, attrs);
        // This blurred view is never laid out, so it has zero size and no input is drawn. Only the
        // blue overlay lands on the canvas.
        early.setBlurredView(new View(context));
        early.draw(new Canvas(drawn));
        assertEquals(Color.BLUE, drawn.getPixel(20, 20));
    }

    @Test
    public void passcodeKeyShowsItsNumberAndCaptionUpperCased() {
        AttributeSet attrs = Robolectric.buildAttributeSet()
                .addAttribute(R.attr.number, "2").addAttribute(R.attr.caption, "abc").build();
        // Constructing the key inflates its own children, so findViewById works without a parent.
        // The caption "abc" is expected upper-cased to "ABC".
        CustomShapeNum key = new CustomShapeNum(context, attrs);
        TextView number = key.findViewById(R.id.tv_custom_shape_number);
        assertEquals("2", number.getText().toString());
        assertEquals("ABC", ((TextView) key.findViewById(R.id.tv_custom_shape_text)).getText().toString());
        // The shadow records which drawable resource the number's background was created from.
        assertEquals(R.drawable.number_pressed, shadowOf(number.getBackground()).getCreatedFromResId());
    }

    @Test
    public void fontWidgetsUseTheirFontAssets() {
        TextView[] widgets = {new CustomButtonIOS(context), new CustomRadioIOS(context),
                new TextViewFontIOS(context), new TextViewFontIOSFontSan(context)};
        // Parallel to widgets: each index gives the font asset expected for the widget at the same
        // index. Only the last one uses the sans font.
        String[] fonts = {"fonts/bold-font.ttf", "fonts/bold-font.ttf", "fonts/bold-font.ttf", "fonts/fontsan.otf"};
        for (int i = 0; i < widgets.length; i++) {
            // The typeface shadow keeps the asset path as the family name, which is what lets the
            // paths be compared.
            assertEquals(fonts[i], shadowOf(widgets[i].getTypeface()).getFontDescription().getFamilyName());
        }
    }
}
