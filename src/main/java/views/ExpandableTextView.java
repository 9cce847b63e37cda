/*
 * Shows a text cut to maxLines lines with an ellipsis and an optional arrow icon, and expands it
 * to full length on tap. On the first size change it records that height as the expanded target
 * and builds the cut text and the collapsed height. It then collapses without animation and
 * installs the click listener. After that, toggle alternates the two states by the view's tag,
 * animating the "height" property between the collapsed height and maxHeight. setArrowIconResource
 * only has an effect if called before that first size change.
 */
package views;

import android.content.Context;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ImageSpan;
import android.util.AttributeSet;
import android.view.View;
import android.widget.TextView;

import com.nineoldandroids.animation.ObjectAnimator;

import ru.elvitra.android.singletons.HandlerSingleton;

public class ExpandableTextView extends TextView {

	private static final String ATTRIBUTE_MAX_LINES = "maxLines";
	private static final String DEFAULT_NAMESPACE = "http://schemas.android.com/apk/res/android";

	/**
	 * Used when the XML gives no android:maxLines, and always by the one-argument constructor.
	 */
	private static final int DEFAULT_MAX_LINES = 7;
	private static final int ANIMATION_DURATION = 500;

	private static final String NEW_LINE = "\n\n";
	private static final String ICON_SYMBOL = " # ";
	private static final String FORMAT_DOTS = "%s\u2026%s";
	private static final String ATTRIBUTE_HEIGHT = "height";
	private static final String TAG_COLLAPSED = "tagCollapsed";
	private static final String TAG_EXPANDED = "tagExpanded";

	private String originalText;
	private Spannable ellipsizeSpan;

	private int maxHeight;
	private int originHeight;
	private int maxLines;
	private int arrowIconResource;
	private long lastToggleTime;
	private boolean isInitDone;
	private ExpandListener expandListener;
	private CollapseListener collapseListener;

	public ExpandableTextView(Context context) {
		super(context);
		maxLines = DEFAULT_MAX_LINES;
	}

	public ExpandableTextView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(attrs);
	}

	public ExpandableTextView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init(attrs);
	}

	private void init(AttributeSet attrs) {
		maxLines = attrs.getAttributeIntValue(DEFAULT_NAMESPACE,
				ATTRIBUTE_MAX_LINES, DEFAULT_MAX_LINES);
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);

		try {
			// Runs once, so later size changes, including those from the height animation itself,
			// do not rebuild the texts.
			if (!isInitDone) {
				isInitDone = true;

				maxHeight = h;

				originalText = getText().toString();

				// If the last kept line ends in a blank-line break, one line fewer is kept, so the
				// collapsed text does not end on an empty line.
				if (getLineCount() > maxLines) {
					String sub = (String) originalText.subSequence(0,
							getLayout().getLineEnd(maxLines - 1));

					if (sub.endsWith(NEW_LINE)) {
						maxLines--;
					}
				}

				// Example: a 40 px line height, 7 lines and 10 px padding top and bottom give 280
				// + 20 + 7 = 307 px.
				originHeight = (getLineHeight() * maxLines) + getPaddingBottom()
						+ getPaddingTop() + maxLines;

				String hiddenString = "";

				if (arrowIconResource != 0) {
					hiddenString = ICON_SYMBOL;
				}

				String resultString = originalText;
				
				if (getLineCount() > maxLines) {
					// Five characters, the length of FORMAT_DOTS, are cut from the end of the last
					// kept line to make room. A line ending at offset 300 keeps 295 characters,
					// followed by "…" and the icon symbol.
					CharSequence sub = originalText.subSequence(0,
							getLayout().getLineEnd(maxLines - 1)
									- FORMAT_DOTS.length());

					resultString = String.format(FORMAT_DOTS, sub, hiddenString);
				}

				ellipsizeSpan = new SpannableString(resultString);

				// When the text was cut it ends in ICON_SYMBOL. This span puts the arrow drawable
				// in place of its "#". A text that was not cut has no such symbol.
				if (arrowIconResource != 0 && getLineCount() > maxLines) {
					ellipsizeSpan.setSpan(new ImageSpan(getContext(),
							arrowIconResource, ImageSpan.ALIGN_BASELINE),
							resultString.length() - 2,
							resultString.length() - 1,
							Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
				}
				
				// With duration 0, the ellipsized text is posted to appear at once.
				collapse(false);

				this.setOnClickListener(new CustomOnClickListener());
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private class CustomOnClickListener implements OnClickListener {
		@Override
		public void onClick(View v) {
			toggle();
		}
	}

	private void expand() {

		if (expandListener != null) {
			expandListener.onExpand();
		}

		// The full text is set before the animation, so the growing height reveals it.
		setText(originalText);

		ObjectAnimator animator = ObjectAnimator.ofInt(this, ATTRIBUTE_HEIGHT,
				maxHeight);
		animator.setDuration(ANIMATION_DURATION);
		animator.start();
	}

	private void collapse(boolean isWithAnimation) {
		if (collapseListener != null) {
			collapseListener.onCollapse();
		}

		int duration;

		if (isWithAnimation) {
			duration = ANIMATION_DURATION;
		} else {
			duration = 0;
		}

		int collapseHeight;

		// The collapsed height never exceeds maxHeight, so a short text does not grow when
		// collapsed.
		if (originHeight > maxHeight) {
			collapseHeight = maxHeight;
		} else {
			collapseHeight = originHeight;
		}

		ObjectAnimator animator = ObjectAnimator.ofInt(this,
				ATTRIBUTE_HEIGHT, collapseHeight);
		animator.setDuration(duration);
		animator.start();

		// The cut text is swapped in only after the shrink animation's duration, so lines do not
		// vanish while the view is still tall.
		HandlerSingleton.getInstance().postDelayed(new Runnable() {
			@Override
			public void run() {
				setText(ellipsizeSpan);
			}
		}, duration);
		
	}

	/**
	 * Переключатель состояния
	 */
	public void toggle() {

		// A toggle within 500 ms of the last one is ignored; a lastToggleTime of 0 means no toggle
		// has happened yet.
		if (lastToggleTime == 0 || System.currentTimeMillis() - lastToggleTime > ANIMATION_DURATION) {

			// A null tag counts as collapsed, which matches the state setup leaves. Other code
			// setting this view's tag would change which branch runs.
			if (getTag() == null || getTag().equals(TAG_COLLAPSED)) {
				setTag(TAG_EXPANDED);
				// Lifting the line limit lets the full text lay out while the height grows.
				setMaxLines(Integer.MAX_VALUE);
				expand();
			} else {
				setTag(TAG_COLLAPSED);
				setMaxLines(maxLines);
				collapse(true);
			}

			lastToggleTime = System.currentTimeMillis();
		}
		
	}

	public void setExpandListener(ExpandListener expandListener) {
		this.expandListener = expandListener;
	}

	public void setCollapseListener(CollapseListener collapseListener) {
		this.collapseListener = collapseListener;
	}

	public void setArrowIconResource(int arrowIconResource) {
		this.arrowIconResource = arrowIconResource;
	}

	public interface ExpandListener {
		public void onExpand();
	}

	public interface CollapseListener {
		public void onCollapse();
	}
}
