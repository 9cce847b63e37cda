/*
 * Keeps a bitmap copy of whatever drawable is set and, in onDraw, paints it through a scaled
 * BitmapShader as a circle, optionally over a larger circle filled with the border paint.
 * setImageDrawable is the one path here that updates the cached bitmap. The border setters only
 * change the paint or flags and request a redraw. onDraw does not call the superclass drawing, so
 * ImageView settings such as the scale type have no effect on what is painted.
 */
package views;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Shader;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * Shows its image clipped to a circle, with an optional border. The border width is in dp.
 */
public class CircularImageView extends ImageView {
	private final Paint imagePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final Paint borderPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private boolean borderEnabled;
	/**
	 * Width in dp, converted to pixels with the display density at draw time. It only counts while
	 * borderEnabled is true.
	 */
	private int borderWidth = 3;
	private Bitmap bitmap;

	public CircularImageView(Context context) {
		super(context);
	}

	public CircularImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public CircularImageView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	/**
	 * Forgets the image, so a recycled view shows nothing until it is bound again.
	 */
	public void clearHolder() {
		// The field is cleared directly as well as through setImageDrawable(null), which maps null
		// to a null bitmap.
		bitmap = null;
		setImageDrawable(null);
	}

	public void enableBorder() {
		borderEnabled = true;
		invalidate();
	}

	public void setBorderColor(int color) {
		borderPaint.setColor(color);
		invalidate();
	}

	public void setBorderWidth(int widthDp) {
		borderWidth = widthDp;
		// A width of zero or less turns the border off. A positive width turns it on, even if
		// enableBorder was never called.
		borderEnabled = widthDp > 0;
		invalidate();
	}

	@Override
	public void setImageDrawable(Drawable drawable) {
		super.setImageDrawable(drawable);
		// Caches the drawable as a bitmap so that onDraw can build a shader from it.
		bitmap = toBitmap(drawable);
		invalidate();
	}

	@Override
	protected void onDraw(Canvas canvas) {
		// The circle fits the shorter side. A view with zero width or height draws nothing.
		int size = Math.min(getWidth(), getHeight());
		if (size == 0) {
			return;
		}
		float radius = size / 2f;
		// Border width in pixels: the default 3dp at density 2 gives 6px, so the image circle has
		// radius size/2 - 6.
		float border = borderEnabled ? borderWidth * getResources().getDisplayMetrics().density : 0;
		if (border > 0) {
			// The border is a full circle at the outer radius. The image drawn next covers all of
			// it except an outer ring of the border width.
			canvas.drawCircle(getWidth() / 2f, getHeight() / 2f, radius, borderPaint);
		}
		if (bitmap != null) {
			BitmapShader shader = new BitmapShader(bitmap, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP);
			Matrix matrix = new Matrix();
			// The larger ratio is used so the bitmap covers the whole square, cropping the rest. A
			// 200x100 bitmap in a 100x100 view scales by max(0.5, 1) = 1 and is shifted by (100 -
			// 200)/2 = -50 horizontally to centre it.
			float scale = Math.max(size / (float) bitmap.getWidth(), size / (float) bitmap.getHeight());
			matrix.setScale(scale, scale);
			matrix.postTranslate((getWidth() - bitmap.getWidth() * scale) / 2f,
					(getHeight() - bitmap.getHeight() * scale) / 2f);
			shader.setLocalMatrix(matrix);
			imagePaint.setShader(shader);
			canvas.drawCircle(getWidth() / 2f, getHeight() / 2f, radius - border, imagePaint);
		}
	}

	private static Bitmap toBitmap(Drawable drawable) {
		if (drawable == null) {
			return null;
		}
		if (drawable instanceof BitmapDrawable) {
			// A BitmapDrawable hands back its own bitmap instead of being redrawn.
			return ((BitmapDrawable) drawable).getBitmap();
		}
		// Drawables with no intrinsic size report -1, so they get a 1x1 bitmap. createBitmap
		// rejects sizes of zero or below.
		int width = Math.max(1, drawable.getIntrinsicWidth());
		int height = Math.max(1, drawable.getIntrinsicHeight());
		Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(bitmap);
		drawable.setBounds(0, 0, width, height);
		drawable.draw(canvas);
		return bitmap;
	}
}
