/*
 * When the floating label is on and both the label text and the field's text are non-empty, draws
 * the label at the top of the view after the normal EditText drawing. The label uses the current
 * hint colour and a 12dp size. Switching the mode moves the top padding by 14dp to make room for
 * the label.
 */
package views.materialedittext;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.widget.EditText;

/**
 * An EditText that, with the floating label on, draws its label text small above the field
 * once the field holds text.
 */
public class MaterialEditText extends EditText {
    public static final int FLOATING_LABEL_NONE = 0;
    public static final int FLOATING_LABEL_NORMAL = 1;

    private final Paint labelPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private CharSequence floatingLabelText;
    private int floatingLabel = FLOATING_LABEL_NONE;

    public MaterialEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
        labelPaint.setTextSize(Density.dp2px(context, 12));
    }

    public void setFloatingLabelText(CharSequence floatingLabelText) {
        this.floatingLabelText = floatingLabelText;
        invalidate();
    }

    public void setFloatingLabel(int mode) {
        // Padding moves only when the mode changes. Any mode other than NONE adds 14dp, and
        // switching to NONE removes 14dp.
        if (mode != floatingLabel) {
            floatingLabel = mode;
            setPadding(getPaddingLeft(), getPaddingTop() + (mode == FLOATING_LABEL_NONE ? -1 : 1)
                    * Density.dp2px(getContext(), 14), getPaddingRight(), getPaddingBottom());
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (floatingLabel != FLOATING_LABEL_NONE && !TextUtils.isEmpty(floatingLabelText)
                && !TextUtils.isEmpty(getText())) {
            labelPaint.setColor(getCurrentHintTextColor());
            // The scroll offsets are added so the label stays at the visible top-left while the
            // text scrolls. A baseline at the label's text size keeps its glyphs inside the top
            // strip.
            canvas.drawText(floatingLabelText.toString(), getScrollX() + getPaddingLeft(),
                    getScrollY() + labelPaint.getTextSize(), labelPaint);
        }
    }
}
