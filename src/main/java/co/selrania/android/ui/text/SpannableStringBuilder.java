/*
 * Wraps a framework SpannableStringBuilder in a chainable API whose methods return this. Appends
 * grow the text, and the style methods put spans over character ranges of the current text.
 * toUpperCase swaps in a new inner builder with the spans copied across. Two private spans supply
 * fixed-width blank padding and a Typeface object as the font. build() hands out the current inner
 * builder itself.
 */
package co.selrania.android.ui.text;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.text.Spannable;
import android.text.TextPaint;
import android.text.TextUtils;
import android.text.style.AbsoluteSizeSpan;
import android.text.style.ForegroundColorSpan;
import android.text.style.MetricAffectingSpan;
import android.text.style.ReplacementSpan;
import android.text.style.UnderlineSpan;
import android.util.TypedValue;

import java.util.Locale;

import co.selrania.android.application.util.ScreenUtils;
import co.selrania.android.application.util.TypefaceUtils;

/**
 * Builds styled text step by step; build() gives the text for a TextView.
 */
public class SpannableStringBuilder {
    private final Context mContext;
    /**
     * Not final because toUpperCase replaces it. build returns this live object, so text already
     * handed out still changes with later appends and spans, but not after a toUpperCase.
     */
    private android.text.SpannableStringBuilder mBuilder;

    public SpannableStringBuilder(Context context) {
        this(context, "");
    }

    public SpannableStringBuilder(Context context, CharSequence text) {
        mContext = context;
        mBuilder = new android.text.SpannableStringBuilder(text);
    }

    public SpannableStringBuilder append(CharSequence text) {
        mBuilder.append(text);
        return this;
    }

    public SpannableStringBuilder append(SpannableStringBuilder other) {
        // The other builder's live text is appended. The framework builder copies its spans,
        // shifting their offsets to the new position.
        return append(other.build());
    }

    /**
     * Appends blank space of the given width.
     */
    public SpannableStringBuilder appendPaddingDp(int dp) {
        int start = mBuilder.length();
        // One space carries the span. Because it is a ReplacementSpan, layout reserves the span's
        // width instead of the space's own width.
        mBuilder.append(' ');
        // The dp2px result is rounded to whole pixels. Exclusive flags keep text appended later
        // from joining the padding span.
        mBuilder.setSpan(new PaddingSpan(Math.round(ScreenUtils.dp2px(mContext, dp))), start, start + 1, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        return this;
    }

    public SpannableStringBuilder underline() {
        // Covers only the text present now. Later appends are not underlined, because the span is
        // exclusive at its end.
        return underline(0, mBuilder.length());
    }

    public SpannableStringBuilder underline(int start, int end) {
        return setSpan(new UnderlineSpan(), start, end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
    }

    public SpannableStringBuilder setSpan(Object what, int start, int end, int flags) {
        // start and end are character offsets into the current text, with end excluded. The
        // framework builder throws IndexOutOfBoundsException for a range outside the text.
        mBuilder.setSpan(what, start, end, flags);
        return this;
    }

    /**
     * The size is in the given TypedValue unit, e.g. TypedValue.COMPLEX_UNIT_PX (0).
     */
    public SpannableStringBuilder textSize(int unit, int size, int start, int end) {
        // With COMPLEX_UNIT_SP, a size of 14 on a scaled density of 2 gives 28. The result is
        // rounded and used as an absolute pixel size.
        int px = Math.round(TypedValue.applyDimension(unit, size, mContext.getResources().getDisplayMetrics()));
        return setSpan(new AbsoluteSizeSpan(px), start, end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
    }

    public SpannableStringBuilder color(int color, int start, int end) {
        return setSpan(new ForegroundColorSpan(color), start, end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
    }

    /**
     * Uses the font loaded by TypefaceUtils; nothing changes when it cannot be loaded.
     */
    public SpannableStringBuilder setTypeface(String fontName, int start, int end) {
        Typeface typeface = TypefaceUtils.load(mContext, fontName);
        return typeface == null ? this : setSpan(new TypefaceSpan(typeface), start, end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
    }

    /**
     * Upper-cases the whole text, keeping its spans.
     */
    public SpannableStringBuilder toUpperCase() {
        // Uses the device's default locale. Upper-casing can change the text length, for example ß
        // becomes SS.
        String upper = mBuilder.toString().toUpperCase(Locale.getDefault());
        android.text.SpannableStringBuilder result = new android.text.SpannableStringBuilder(upper);
        // Spans keep their original offsets, over all span types. Copying is limited to the
        // shorter length, and spans reaching past it are clipped, so no span ends beyond the new
        // text.
        TextUtils.copySpansFrom(mBuilder, 0, Math.min(mBuilder.length(), upper.length()), Object.class, result, 0);
        mBuilder = result;
        return this;
    }

    public CharSequence build() {
        return mBuilder;
    }

    /**
     * getSize returns the fixed width whatever the paint, and draw paints nothing, so the result
     * is a blank gap of exactly that many pixels.
     */
    private static class PaddingSpan extends ReplacementSpan {
        private final int mWidth;

        PaddingSpan(int width) {
            mWidth = width;
        }

        @Override
        public int getSize(Paint paint, CharSequence text, int start, int end, Paint.FontMetricsInt fm) {
            return mWidth;
        }

        @Override
        public void draw(Canvas canvas, CharSequence text, int start, int end, float x, int top, int y, int bottom, Paint paint) {
        }
    }

    /**
     * Sets the font for both measuring and drawing, so the widths computed for line layout match
     * the glyphs that are drawn.
     */
    private static class TypefaceSpan extends MetricAffectingSpan {
        private final Typeface mTypeface;

        TypefaceSpan(Typeface typeface) {
            mTypeface = typeface;
        }

        @Override
        public void updateDrawState(TextPaint paint) {
            paint.setTypeface(mTypeface);
        }

        @Override
        public void updateMeasureState(TextPaint paint) {
            paint.setTypeface(mTypeface);
        }
    }
}
