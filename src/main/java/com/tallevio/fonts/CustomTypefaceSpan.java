package com.tallevio.fonts;

import android.graphics.Paint;
import android.graphics.Typeface;
import android.os.Parcel;
import android.text.ParcelableSpan;
import android.text.TextPaint;
import android.text.style.MetricAffectingSpan;

import com.tallevio.App;

public class CustomTypefaceSpan extends MetricAffectingSpan implements ParcelableSpan {

    private final FontFace font;
    private final int style;

    public CustomTypefaceSpan(FontFace font, int style) {
        this.font = font;
        this.style = style;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel parcel, int flags) {
        // Writes the enum constant's name, so renaming a FontFace constant changes the parcelled
        // form.
        parcel.writeString(font.name());
        parcel.writeInt(style);
    }

    @Override
    public void updateDrawState(TextPaint tp) {
        apply(tp, font, style);
    }

    @Override
    public void updateMeasureState(TextPaint textPaint) {
        apply(textPaint, font, style);
    }

    /**
     * Sets the paint to the chosen font and simulates any bold or italic that the previous
     * typeface had but the new one lacks.
     */
    private static void apply(Paint paint, FontFace font, int style) {
        int oldStyle = Typeface.NORMAL;
        Typeface oldTf = paint.getTypeface();
        if (oldTf != null) {
            oldStyle = oldTf.getStyle();
        }

        Typeface newTf = FontLoader.loadTypeface(App.getAssetManager(), font);
        // A NORMAL style keeps the loaded typeface as is. Any other style derives a styled variant
        // of it.
        if (style != Typeface.NORMAL) {
            newTf = Typeface.create(newTf, style);
        }

        // Styles the previous typeface had but the new one lacks are simulated on the paint
        int fake = oldStyle & ~newTf.getStyle();
        if ((fake & Typeface.BOLD) != 0) {
            paint.setFakeBoldText(true);
        }
        if ((fake & Typeface.ITALIC) != 0) {
            // A negative skew slants glyphs to the right, imitating italic.
            paint.setTextSkewX(-0.25f);
        }
        paint.setTypeface(newTf);
    }

    @Override
    public int getSpanTypeId() {
        return "CustomTypefaceSpan".hashCode();
    }

    /**
     * The framework reads these two when it parcels text. The type id lies outside the
     * framework's own span ids, so the framework leaves this span out of the parcel.
     */
    public int getSpanTypeIdInternal() {
        return getSpanTypeId();
    }

    public void writeToParcelInternal(Parcel parcel, int flags) {
        writeToParcel(parcel, flags);
    }
}
