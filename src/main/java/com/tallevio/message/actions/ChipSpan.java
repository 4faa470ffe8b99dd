/*
 * Replacement span that draws a drawable in place of its characters. getSize makes the span
 * exactly as wide as the drawable's right edge. It also grows the line's font metrics so the
 * drawable fits vertically. applyFontMetrics records the descent of a copy of the host paint,
 * switched to the POPPED font at this span's size, in baselineOffset. draw uses that value to
 * position the drawable, so it relies on getSize having run first.
 */
package com.tallevio.message.actions;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.text.style.ReplacementSpan;

import com.tallevio.App;
import com.tallevio.fonts.FontFace;
import com.tallevio.fonts.FontLoader;

public class ChipSpan
  extends ReplacementSpan {
  protected Drawable icon;
  protected float textSize;

  private final Paint textPaint = new Paint();
  private int baselineOffset;
  private float verticalPadding;

  public ChipSpan(Drawable icon, float textSize) {
    this.icon = icon;
    this.textSize = textSize;
  }

  private void applyFontMetrics(Paint.FontMetricsInt fm, Paint paint) {

    final Paint p = this.textPaint;
    p.set(paint);
    Typeface typeface = FontLoader.loadTypeface(App.getAssetManager(), FontFace.POPPED);
    p.setTypeface(typeface);
    p.setTextSize(this.textSize);

    // fm is null when only the width is wanted, so the metrics and baselineOffset are left
    // untouched.
    if (fm != null) {
      p.getFontMetricsInt(fm);
      this.baselineOffset = Math.abs(fm.descent);

      Rect bounds = getDrawableBounds();

      // Center the chip within the available space
      int lineHeight = fm.descent - fm.ascent;
      int padding = (int) verticalPadding / 2;
      // Example: top -40, ascent -35, descent 10, bottom 12, drawable bottom 60. lineHeight is 45,
      // so ascent becomes min(-40, -40 - 7) = -47 and descent max(12, 12 + 7) = 19. The line grows
      // to fit the drawable.
      fm.ascent = Math.min(fm.top, fm.top + (lineHeight - bounds.bottom) / 2) - padding;
      fm.descent = Math.max(fm.bottom, fm.bottom + (bounds.bottom - lineHeight) / 2) + padding;
      fm.top = fm.ascent;
      fm.bottom = fm.descent;
    }
  }

  @Override public int getSize(Paint paint, CharSequence text, int start, int end,
                               Paint.FontMetricsInt fm) {
    applyFontMetrics(fm, paint);
    // Requested size
    return getDrawableBounds().right;
  }

  @Override public void draw(Canvas canvas, CharSequence text, int start, int end, float x,
                             int top, int y, int bottom, Paint paint) {
    // save and restore keep the translation from affecting whatever the canvas draws next.
    canvas.save();
    // Center the chip image vertically within the line
    int offset = this.baselineOffset + (bottom - icon.getBounds().bottom + top) / 2;
    canvas.translate(x, offset);
    icon.draw(canvas);
    canvas.restore();
  }

  protected Rect getDrawableBounds() {
    return icon.getBounds();
  }
}
