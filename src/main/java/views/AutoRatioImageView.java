/*
 * Sets an image view's height from its measured width, so the view keeps a 240 by 185 dp
 * proportion at any width. After the normal measure pass, the ratio is width divided by 240 dp.
 * The layout params height then becomes 185 dp times that ratio.
 */
package views;

import android.content.Context;
import android.content.res.Resources;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.widget.ImageView;

public class AutoRatioImageView extends ImageView {
	
	private static final float IMAGE_WIDTH_DP = 240f;
	private static final float IMAGE_HEIGHT_DP = 185f;
	
	public AutoRatioImageView(Context context) {
		super(context);
	}

	public AutoRatioImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public AutoRatioImageView(Context context, AttributeSet attrs,
			int defStyle) {
		super(context, attrs, defStyle);
	}
	
	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		

		// A zero width is skipped, so no zero height is written before a real measure.
		if (getMeasuredWidth() != 0) {
			
			float ratio;
			
			if (getMeasuredWidth() >= convertDpToPixel(IMAGE_WIDTH_DP)) {
				ratio = getMeasuredWidth() / convertDpToPixel(IMAGE_WIDTH_DP);
			} else {
				// A narrower view keeps the same proportion: at 120 dp the ratio is 0.5.
				ratio = getMeasuredWidth() / convertDpToPixel(IMAGE_WIDTH_DP);
			}
			// Worked example at density 2.0 with a 720 px width: 240 dp is 480 px, so the ratio is
			// 1.5, and the height is 370 px × 1.5 = 555 px. Only the layout params change here,
			// not the size this pass measured.
			this.getLayoutParams().height = (int) (convertDpToPixel(IMAGE_HEIGHT_DP) * ratio);
		}
	}
	
	/**
	 * Uses the system display metrics rather than the view's own context.
	 */
	private static float convertDpToPixel(float dp) {
		return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, Resources.getSystem().getDisplayMetrics());
	}
}
