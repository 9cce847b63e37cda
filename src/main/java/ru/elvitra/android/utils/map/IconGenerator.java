/*
 * Renders a text into a new bitmap: white bold text centred on a rounded bubble in the accent
 * colour, sized from the text plus a fixed padding. Each makeIcon call builds a fresh bitmap. The
 * only state kept is the context, which supplies density and colour.
 */
package ru.elvitra.android.utils.map;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;

import ru.elvitra.android.R;

/**
 * Draws a marker bubble with a text, such as the number of places a marker stands for.
 */
public class IconGenerator {
    private final Context context;

    public IconGenerator(Context context) {
        this.context = context;
    }

    public Bitmap makeIcon(CharSequence text) {
        float density = context.getResources().getDisplayMetrics().density;
        Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        textPaint.setColor(Color.WHITE);
        textPaint.setTextSize(14 * density);
        textPaint.setFakeBoldText(true);
        float padding = 8 * density;
        // Width and height are the text extent plus 8dp on each side. At density 2 with a text
        // 20px wide, the width is 20 + 32 = 52 and the height is 28 + 32 = 60.
        int width = (int) (textPaint.measureText(text, 0, text.length()) + 2 * padding);
        int height = (int) (textPaint.getTextSize() + 2 * padding);
        // The width is never below the height, so a short text such as one digit gives a circle
        // and not a narrow pill. In the example above, the width becomes 60.
        Bitmap bitmap = Bitmap.createBitmap(Math.max(width, height), height, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        Paint bubblePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        bubblePaint.setColor(context.getResources().getColor(R.color.accent_color));
        // A corner radius of half the height makes both ends fully round.
        canvas.drawRoundRect(new RectF(0, 0, bitmap.getWidth(), height), height / 2f, height / 2f, bubblePaint);
        // The x start centres the measured text. The baseline sits below the top padding by the
        // ascent, corrected by half the gap between the font's ascent-to-descent span and the text
        // size.
        canvas.drawText(text, 0, text.length(), (bitmap.getWidth() - textPaint.measureText(text, 0, text.length())) / 2,
                padding - textPaint.ascent() - (textPaint.descent() - textPaint.ascent() - textPaint.getTextSize()) / 2, textPaint);
        return bitmap;
    }
}
