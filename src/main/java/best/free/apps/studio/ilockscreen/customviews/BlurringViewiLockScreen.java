/*
 * Draws a blurred, shrunken copy of another view under a colour tint, for use as a frosted panel
 * laid over that view. On each draw, prepareBuffers sizes the bitmaps and RenderScript allocations
 * to the target view divided by downsampleFactor. onDraw then paints the target into the small
 * input bitmap, and blurImage runs the intrinsic blur into blurredBitmap. The result is drawn back
 * scaled up and offset, and the overlay colour goes on top. The RenderScript context lives only
 * while the view is attached, and attaching again rebuilds it together with the allocations.
 */
package best.free.apps.studio.ilockscreen.customviews;

import android.content.Context;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.renderscript.Allocation;
import android.renderscript.Element;
import android.renderscript.RenderScript;
import android.renderscript.ScriptIntrinsicBlur;
import android.util.AttributeSet;
import android.view.View;

import best.free.apps.studio.ilockscreen.R;

/**
 * setBlurredView must be called before anything but the overlay colour is drawn.
 */
public class BlurringViewiLockScreen extends View {

	private View blurredView;
	private int overlayColor;
	private int downsampleFactor;

	private Bitmap blurredBitmap;
	private Bitmap blurInputBitmap;
	private Canvas bitmapCanvas;

	private RenderScript renderScript;
	private ScriptIntrinsicBlur blurScript;
	private Allocation outputAllocation;
	private Allocation inputAllocation;

	private int blurRadius;
	private int lastWidth;
	private int lastHeight;
	/**
	 * Set when the downsample factor or RenderScript context changes, so prepareBuffers rebuilds
	 * its canvas and allocations even if the target's size is unchanged.
	 */
	private boolean needsRecreate;

	public BlurringViewiLockScreen(Context context) {
		this(context, null);
	}

	public BlurringViewiLockScreen(Context context, AttributeSet attrs) {
		super(context, attrs);
		Resources res = getResources();
		int defaultBlurRadius = res.getInteger(R.integer.default_blur_radius);
		int defaultDownsampleFactor = res.getInteger(R.integer.default_downsample_factor);
		int defaultOverlayColor = res.getColor(R.color.default_overlay_color);

		// Must run before setBlurRadius below, which calls into blurScript.
		initRenderScript(context);
		TypedArray ta = context.obtainStyledAttributes(attrs, R.styleable.PxBlurringView);
		setBlurRadius(ta.getInt(R.styleable.PxBlurringView_blurRadius, defaultBlurRadius));
		setDownsampleFactor(ta.getInt(R.styleable.PxBlurringView_downsampleFactor, defaultDownsampleFactor));
		setOverlayColor(ta.getColor(R.styleable.PxBlurringView_overlayColor, defaultOverlayColor));

		ta.recycle();
	}

	public void setBlurredView(View blurredView) {
		this.blurredView = blurredView;
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);

		// Without a target view, nothing at all is drawn, not even the overlay.
		if (blurredView != null) {
			if (prepareBuffers()) {
				// The input bitmap is reused between frames, so it is cleared first, to the
				// target's solid background colour when it has one. Otherwise old pixels would
				// show through transparent parts.
				if(blurredView.getBackground() != null && blurredView.getBackground() instanceof ColorDrawable) {
					blurInputBitmap.eraseColor(((ColorDrawable)blurredView.getBackground()).getColor());
				} else {
					blurInputBitmap.eraseColor(Color.TRANSPARENT);
				}
				blurredView.draw(bitmapCanvas);

				blurImage();

				canvas.save();

				float myX = getX();
				float myY = getY();

				// getX and getY are relative to each view's parent, so this lines the copy up when
				// both share a parent. Example: target at (0,0) and this view at (0,1500) gives a
				// translate of (0,-1500), so this view shows the part of the target behind it.
				canvas.translate(blurredView.getX()-myX, blurredView.getY()-myY);
				// Undoes the shrink: with a factor of 8, a 135x240 blurred bitmap fills 1080x1920.
				canvas.scale(downsampleFactor, downsampleFactor);
				canvas.drawBitmap(blurredBitmap, 0, 0, null);
				canvas.restore();
			}

			// Drawn even when prepareBuffers fails, so the tint still shows before layout.
			canvas.drawColor(overlayColor);
		}
	}

	public void setBlurRadius(int radius) {
		blurRadius = radius;
		// ScriptIntrinsicBlur accepts radii above 0 and up to 25.
		blurScript.setRadius(radius);
	}

	public void setDownsampleFactor(int factor) {
		if(!(factor > 0))  {
			throw new IllegalArgumentException("Downsample factor must be greater than 0.");
		}


		// downsampleFactor starts at 0, so the first call from the constructor always marks a
		// rebuild.
		if(downsampleFactor != factor) {
			downsampleFactor = factor;
			needsRecreate = true;
		}
	}

	public void setOverlayColor(int color) {
		overlayColor = color;
	}

	private void initRenderScript(Context context) {
		renderScript = RenderScript.create(context);
		blurScript = ScriptIntrinsicBlur.create(renderScript, Element.U8_4(renderScript));
	}

	protected boolean prepareBuffers() {
		int width = blurredView.getWidth();
		int height = blurredView.getHeight();
		// A view not laid out yet, or smaller than downsampleFactor, reduces to no pixels.
		if (width < downsampleFactor || height < downsampleFactor) {
			return false;
		}

		if (bitmapCanvas == null || needsRecreate || lastWidth != width || lastHeight != height) {
			needsRecreate = false;
			lastWidth = width;
			lastHeight = height;

			// Integer division drops remainders: 1085 / 8 and 1080 / 8 both give 135.
			int scaledWidth = width / downsampleFactor;
			int scaledHeight = height / downsampleFactor;

			// The bitmaps are only reallocated when the scaled size changes. A size change that
			// keeps the same scaled size still rebuilds the canvas and allocations.
			if(blurredBitmap == null || blurredBitmap.getWidth() != scaledWidth || blurredBitmap.getHeight() != scaledHeight) {

				blurInputBitmap =  Bitmap.createBitmap(scaledWidth, scaledHeight, Bitmap.Config.ARGB_8888);
				if (blurInputBitmap == null) {
					return false;
				}

				blurredBitmap =  Bitmap.createBitmap(scaledWidth, scaledHeight, Bitmap.Config.ARGB_8888);
				if (blurredBitmap == null) {
					return false;
				}
			}


			bitmapCanvas = new Canvas(blurInputBitmap);
			// Lets blurredView.draw paint at full size while landing in the small bitmap.
			bitmapCanvas.scale(1f / downsampleFactor, 1f / downsampleFactor);
			if (inputAllocation != null) {
				inputAllocation.destroy();
				outputAllocation.destroy();
			}
			inputAllocation = Allocation.createFromBitmap(renderScript, blurInputBitmap, Allocation.MipmapControl.MIPMAP_NONE,
					Allocation.USAGE_SCRIPT);
			// The output allocation copies the input's type, so its size and pixel format match
			// blurredBitmap.
			outputAllocation = Allocation.createTyped(renderScript, inputAllocation.getType());
		}
		return true;
	}

	protected void blurImage() {
		inputAllocation.copyFrom(blurInputBitmap);
		blurScript.setInput(inputAllocation);
		blurScript.forEach(outputAllocation);
		outputAllocation.copyTo(blurredBitmap);
	}

	@Override
	protected void onAttachedToWindow() {
		super.onAttachedToWindow();
		// A view that comes back to a window gets a new context, its radius and new allocations.
		if (renderScript == null) {
			initRenderScript(getContext());
			setBlurRadius(blurRadius);
			needsRecreate = true;
		}
	}

	@Override
	protected void onDetachedFromWindow() {
		super.onDetachedFromWindow();
		if (renderScript != null) {
			// Nulling the field is what tells onAttachedToWindow to build a new context.
			renderScript.destroy();
			renderScript = null;
		}
	}
}
