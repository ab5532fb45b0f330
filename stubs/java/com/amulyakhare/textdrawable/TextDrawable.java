// Stand-in for the TextDrawable library (not served by a registry here): the one builder chain the app
// calls, a rectangle of one colour with a text drawn centred on it in the given font, size and colour.
package com.amulyakhare.textdrawable;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.graphics.drawable.ShapeDrawable;
import android.graphics.drawable.shapes.RectShape;

public class TextDrawable extends ShapeDrawable {

    private final Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final String text;

    private TextDrawable(Builder builder, String text, int color) {
        super(new RectShape());
        this.text = text;
        getPaint().setColor(color);
        textPaint.setColor(builder.textColor);
        textPaint.setTypeface(builder.font);
        textPaint.setTextSize(builder.fontSize);
        textPaint.setTextAlign(Paint.Align.CENTER);
    }

    public static IShapeBuilder builder() {
        return new Builder();
    }

    @Override
    public void draw(Canvas canvas) {
        super.draw(canvas);
        Rect bounds = getBounds();
        canvas.drawText(text, bounds.centerX(), bounds.centerY() - (textPaint.descent() + textPaint.ascent()) / 2, textPaint);
    }

    public interface IShapeBuilder {
        IConfigBuilder beginConfig();

        IBuilder rect();
    }

    public interface IConfigBuilder {
        IConfigBuilder useFont(Typeface font);

        IConfigBuilder fontSize(int size);

        IConfigBuilder textColor(int color);

        IShapeBuilder endConfig();
    }

    public interface IBuilder {
        TextDrawable build(String text, int color);
    }

    private static class Builder implements IShapeBuilder, IConfigBuilder, IBuilder {
        private Typeface font = Typeface.DEFAULT;
        /**
         * If fontSize is never called, the stub draws text at 24 px; the library instead sizes
         * unset text to half the shape's shorter side.
         */
        private int fontSize = 24;
        private int textColor = 0xFFFFFFFF;

        public IConfigBuilder beginConfig() { return this; }

        public IConfigBuilder useFont(Typeface font) { this.font = font; return this; }

        public IConfigBuilder fontSize(int size) { this.fontSize = size; return this; }

        public IConfigBuilder textColor(int color) { this.textColor = color; return this; }

        public IShapeBuilder endConfig() { return this; }

        public IBuilder rect() { return this; }

        public TextDrawable build(String text, int color) { return new TextDrawable(this, text, color); }
    }
}
