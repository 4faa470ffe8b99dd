/*
 * Builds each chip as a bitmap: the bracketed, uppercased label is ellipsized to the view's
 * content width and drawn over the chip background, or over a gray pill if there is no background.
 * Chip rendering borrows the view's own TextPaint and restores its text size, color and typeface
 * afterwards. Styling attributes are read once, at construction. When the view gets a nonzero
 * width, chips that were created before layout or that are too wide are rendered again. Chips are
 * always handled in start-offset order, so spans map onto text ranges left to right.
 */
package com.tallevio.message.actions;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.text.Editable;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.TextPaint;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.Log;
import android.widget.EditText;

import com.tallevio.android.R;
import com.tallevio.fonts.FontFace;
import com.tallevio.fonts.FontLoader;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;

/**
 * EditText where each action chip is a single "+" character covered by an ActionChip span that
 * draws a bitmap. serialize and setTextWithActions convert between this form and plain text plus
 * chip ranges.
 */
public class TextWithActionTextView
    extends EditText {

  private static final String TAG = "SAAPActionChips";

  private Paint    backgroundPaint;
  private int      backgroundColor;
  /**
   * Height of the glyph "a" in the view's paint, measured once at construction. getBaselineY uses
   * it to centre chip text vertically.
   */
  private int      textHeight;
  /**
   * -1 when the attribute is unset; every "> 0" check then falls back to the view's own text size.
   */
  private int      chipTextSize;
  private int      chipTextColor;
  private int      chipStartPadding;
  private int      chipEndPadding;
  private Drawable chipBackground;
  /**
   * Scratch objects reused and overwritten by every renderChip call.
   */
  private final Rect textBounds = new Rect();
  private final Paint measurePaint = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.LINEAR_TEXT_FLAG);

  public TextWithActionTextView(Context context) {
    super(context);
    backgroundPaint = new Paint();
    initialize(null, 0, R.style.DefaultTextWithActionTextView);
  }

  public TextWithActionTextView(Context context, AttributeSet attrs) {
    super(context, attrs);
    backgroundPaint = new Paint();
    initialize(attrs, 0, R.style.DefaultTextWithActionTextView);
  }

  public TextWithActionTextView(Context context, AttributeSet attrs, int defStyle) {
    super(context, attrs, defStyle);
    backgroundPaint = new Paint();
    initialize(attrs, defStyle, R.style.DefaultTextWithActionTextView);
  }

  /**
   * Unlike the other constructors, this one passes the caller's style resource instead of
   * DefaultTextWithActionTextView.
   */
  @TargetApi(Build.VERSION_CODES.LOLLIPOP)
  public TextWithActionTextView(Context context,
                                AttributeSet attrs,
                                int defStyleAttr,
                                int defStyleRes) {
    super(context, attrs, defStyleAttr, defStyleRes);
    backgroundPaint = new Paint();
    initialize(attrs, defStyleAttr, defStyleRes);
  }

  private void initialize(AttributeSet attrs, int defStyleAttr, int defStyleRes) {
    readAttributes(attrs, defStyleAttr, defStyleRes);
    // Measured from the view's paint here only, so later changes to the view's text size do not
    // update chip baselines.
    textHeight = measureTextHeight();
  }

  private void readAttributes(AttributeSet attrs, int defStyleAttr, int defStyleRes) {
    TypedArray array =
        getContext().obtainStyledAttributes(attrs, R.styleable.TextWithActionTextView,
                                            defStyleAttr, defStyleRes);
    Resources r = getContext().getResources();

    chipBackground = array.getDrawable(R.styleable.TextWithActionTextView_chipBackground);

    // chipPadding sets both paddings at once, and chipStartPadding and chipEndPadding may then
    // override start or end alone. -1 marks an attribute that is not set.
    chipStartPadding = chipEndPadding =
        array.getDimensionPixelSize(R.styleable.TextWithActionTextView_chipPadding, -1);
    if (chipStartPadding == -1) {
      chipStartPadding = chipEndPadding =
          r.getDimensionPixelSize(R.dimen.chip_default_padding);
    }

    // Example: chipPadding is unset and chipStartPadding is 4px, so start becomes 4px and end
    // keeps the default dimension.
    int startPadding =
        array.getDimensionPixelSize(R.styleable.TextWithActionTextView_chipStartPadding, -1);
    if (startPadding >= 0) {
      chipStartPadding = startPadding;
    }

    int endPadding = array.getDimensionPixelSize(R.styleable.TextWithActionTextView_chipEndPadding, -1);
    if (endPadding >= 0) {
      chipEndPadding = endPadding;
    }

    chipTextSize = array.getDimensionPixelSize(R.styleable.TextWithActionTextView_chipTextSize, -1);

    chipTextColor = array.getColor(R.styleable.TextWithActionTextView_chipTextColor, Color.BLACK);
    // Recycled only after the last attribute read, because the array cannot be used after recycle.
    array.recycle();

    // The gray fill is used only when no chipBackground drawable is set.
    backgroundColor = Color.GRAY;
  }

  @Override
  protected void onSizeChanged(int w, int h, int oldw, int oldh) {
    super.onSizeChanged(w, h, oldw, oldh);
    // Runs only when the new width is nonzero, so chips are never re-rendered against a zero
    // width.
    if (w != 0 && w != 0) {
      resizeChips();
    }
  }

  public void insertChip(String chipText) {
    Editable text = getText();
    CharSequence chipTextItem = buildChipText(chipText);

    // getSelectionEnd is -1 when the text has no selection, and the chip is then appended at the
    // end.
    int start = getSelectionEnd();
    if (start >= 0) {
      text.insert(start, chipTextItem);
    }
    else {
      text.append(chipTextItem);
    }
  }

  private CharSequence buildChipText(String chipText) {

    ChipItem chip = createChip(chipText);
    SpannableString chipTextItem = new SpannableString("+");

    // EXCLUSIVE_EXCLUSIVE keeps text typed right next to the chip from joining its span, so the
    // chip always covers exactly this one "+".
    chipTextItem.setSpan(chip, 0, 1, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
    onChipCreated(chip);
    return chipTextItem;
  }

  /**
   * Hook for subclasses; called once for each chip built, including chips that replace a resized
   * one.
   */
  protected void onChipCreated(ChipItem chip) {
  }

  /**
   * Re-renders chips that are wider than the content width, and chips created while the view had
   * zero width (marked needsResize), so they are ellipsized to the real width.
   */
  private void resizeChips() {
    ActionChip[] chips = getSortedChips();
    if (chips != null) {
      for (ActionChip oldChip : chips) {

        Rect r = oldChip.getDrawableBounds();
        // Example: width 300 with 16px padding on each side leaves 268px, so a 280px-wide chip is
        // replaced. Each replacement is again one character long, so the offsets of later chips
        // stay valid during the loop.
        boolean replaceRequired = (oldChip.needsResize() && getWidth() > 0)
                                  || (getWidth() > 0 && (r.right - r.left) >
                                                        getWidth() - getPaddingLeft() - getPaddingRight());

        if (replaceRequired) {
          String chipText = oldChip.getLabel();
          replaceChip(oldChip, chipText);
        }
      }
    }
  }

  /**
   * The spans are sorted by start offset so that serialize and resizeChips walk the chips left to
   * right.
   */
  private ActionChip[] getSortedChips() {
    ActionChip[] chips = getText().getSpans(0, getText().length(), ActionChip.class);
    ArrayList<ActionChip> sorted = new ArrayList<>(Arrays.asList(chips));
    Editable text = getText();
    Collections.sort(sorted, new ChipStartComparator(this, text));
    return sorted.toArray(new ActionChip[sorted.size()]);
  }

  private void replaceChip(ActionChip oldChip, String text) {
    Editable editable = getText();
    int spanStart = editable.getSpanStart(oldChip);
    int spanEnd = editable.getSpanEnd(oldChip);
    // The old span is removed before the new text goes in, so both spans never sit over the same
    // character.
    editable.removeSpan(oldChip);

    CharSequence newSpan = buildChipText(text);
    if (newSpan != null) {
      if (spanStart == -1 || spanEnd == -1) {
        android.util.Log.e(TAG, "The chip to replace does not exist but should.");
        // If the old chip's position is unknown, its replacement goes at the very start of the
        // text.
        editable.insert(0, newSpan);
      }
      else {
        if (!TextUtils.isEmpty(newSpan)) {
          // The end is clamped to the current length so replace never runs past the text.
          int newEnd = spanEnd > editable.length() ? editable.length() : spanEnd;
          editable.replace(spanStart, newEnd, newSpan);
        }
      }
    }
  }

  /**
   * Creates a chip span whose image shows the bracketed chipText,
   * rendered with the view's paint.
   *  @param chipText The text of this chip.
   *
   */
  private ChipItem createChip(final String chipText) {
    TextPaint paint = getPaint();
    // The view's own paint is changed while rendering, so its size and color are saved here and
    // restored just before returning.
    float defaultSize = paint.getTextSize();
    int defaultColor = paint.getColor();
    // A chip built before layout has no width to ellipsize against. It is flagged so that
    // resizeChips renders it again once the view has a size.
    boolean needsResize = getWidth() == 0;
    paint.setColor(getContext().getResources().getColor(android.R.color.black));

    final String bracketedRenderedChip = ChipLabel.bracket(chipText);
    Bitmap chip = renderChip(bracketedRenderedChip, paint);
    Drawable drawable = new BitmapDrawable(getResources(), chip);
    drawable.setBounds(0, 0, chip.getWidth(), chip.getHeight());
    // The span keeps the raw label, not the bracketed form, so getLabel returns the original text
    // for re-rendering and serializing.
    ActionChip actionChip = new ActionChip(drawable, chipText, 
        chipTextSize > 0 ? chipTextSize : getTextSize());
    if (needsResize) {
      actionChip.markNeedsResize();
    }

    paint.setTextSize(defaultSize);
    paint.setColor(defaultColor);
    return actionChip;
  }

  private Bitmap renderChip(final String chipText, TextPaint paint) {
    Rect backgroundPadding = new Rect();
    // Background padding is taken from the drawable itself; without a drawable it stays at zero.
    if (chipBackground != null) {
      chipBackground.getPadding(backgroundPadding);
    }

    Typeface defaultTextType = paint.getTypeface();
    float defaultTextSize = paint.getTextSize();

    paint.setStyle(Paint.Style.FILL);
    paint.setTypeface(FontLoader.loadTypeface(getContext(), FontFace.VAUD));
    if (chipTextSize > 0) {
      paint.setTextSize(chipTextSize);
    }

    // Chip text may take the content width minus chip and background padding; anything longer is
    // cut with an ellipsis at the end.
    CharSequence ellipsizedText = ellipsizeText(chipText, paint,
        getAvailableWidth() - backgroundPadding.left - backgroundPadding.right);

    int textWidth = (int) paint.measureText(ellipsizedText, 0, ellipsizedText.length());

    // Height is measured on the full label, not the ellipsized one. If the paint reports zero, a
    // separate paint at the chip text size measures it again.
    paint.getTextBounds(chipText, 0, chipText.length(), textBounds);
    int textHeight = textBounds.height();
    if (textHeight == 0) {
      measurePaint.setStyle(Paint.Style.FILL);
      measurePaint.setColor(Color.BLACK);
      measurePaint.setTextSize(chipTextSize > 0 ? chipTextSize : getTextSize());
      measurePaint.getTextBounds(chipText, 0, chipText.length(), textBounds);
      textHeight = textBounds.height();
    }

    // make sure a textHeight of zero does not produce zero height chips
    final float dpi = getContext().getResources().getDisplayMetrics().density;
    textHeight = (int) (textHeight + 2.0f * dpi);

    // Example: background padding 6+6, chip padding 8+8 and 50px of text give a bitmap 78px wide.
    int w = backgroundPadding.left + chipStartPadding + textWidth + chipEndPadding +
            backgroundPadding.right;
    int h = textHeight;

    Bitmap bitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
    Canvas subCanvas = new Canvas(bitmap);
    if (chipBackground != null) {
      chipBackground.setBounds(0, 0, w, h);
      chipBackground.draw(subCanvas);
    }
    else {
      backgroundPaint.reset();
      backgroundPaint.setColor(backgroundColor);
      // h / 2 is integer division, so a 25px-high chip gets corner radius 12.0 and becomes a pill
      // shape.
      float hh = h / 2;
      subCanvas.drawRoundRect(new RectF(0, 0, w, h), hh, hh, backgroundPaint);
    }

    int x = backgroundPadding.left + chipStartPadding;
    paint.setColor(chipTextColor);
    paint.setTextSize(chipTextSize > 0 ? chipTextSize : getTextSize());
    subCanvas.drawText(ellipsizedText, 0, ellipsizedText.length(),
        x, getBaselineY(h), paint);

    // Only typeface and size are restored here; createChip restores the paint's color.
    paint.setTypeface(defaultTextType);
    paint.setTextSize(defaultTextSize);

    return bitmap;
  }

  private CharSequence ellipsizeText(CharSequence text, TextPaint paint, float maxWidth) {
    // reset any changes by the span to the paint
    paint.setTextSize(chipTextSize > 0 ? chipTextSize : getTextSize());

    // A non-positive width is only logged at debug level and is still passed to ellipsize
    // unchanged.
    if (maxWidth <= 0f) {
      if (Log.isLoggable(TAG, Log.DEBUG)) {
        Log.d(TAG, "Max width is negative: " + maxWidth);
      }
    }

    return TextUtils.ellipsize(text, paint, maxWidth, TextUtils.TruncateAt.END);
  }

  private float getAvailableWidth() {
    // Before layout getWidth() is 0, so the result is negative; createChip flags such chips for
    // re-rendering.
    return getWidth() - getPaddingLeft() - getPaddingRight() -
           chipStartPadding - chipEndPadding;
  }

  private int measureTextHeight() {
    Rect size = new Rect();
    TextPaint p = getPaint();
    size.setEmpty();
    p.getTextBounds("a", 0, "a".length(), size);
    // Only the height is used; the horizontal extent is cleared.
    size.left = 0;
    size.right = 0;
    return size.height();
  }

  protected float getBaselineY(int height) {
    // Example: height 30 and textHeight 14 give a baseline at 30 - 8 = 22, so the glyph sits
    // centred in the bitmap.
    return height - (height - textHeight) / 2;
  }

  /**
   * Copies the text between chips as it is and replaces each chip's "+" with the formatter's
   * output. Example: "Hi + there" with a chip at 3..4 becomes "Hi " + formatChip(chip) + " there".
   * With no chips, the plain text is returned.
   */
  public String serialize(ChipFormatter formatter) {
    Editable text = getText();
    int length = text.length();
    ActionChip[] chips = getSortedChips();
    String result;

    if (chips == null || chips.length == 0) {
      result = text.toString();
    }
    else {
      StringBuilder sb = new StringBuilder();
      int start = 0;

      for (ActionChip chip : chips) {
        int chipStart = text.getSpanStart(chip);
        int chipEnd = text.getSpanEnd(chip);

        sb.append(text.subSequence(start, chipStart).toString());
        sb.append(formatter.formatChip(chip));

        start = chipEnd;
      }

      if (start < length) {
        sb.append(text.subSequence(start, length).toString());
      }

      result = sb.toString();
    }

    return result;
  }

  /**
   * Reads the ranges in list order, so they need to be ascending and not overlapping. Each range's
   * characters are dropped and replaced by a single "+" chip labeled with r.text. Example: "Call
   * [X] now" with a range 5..8 becomes "Call " + chip + " now". If a range starts before the
   * previous range's end, the text gap is skipped and the chip is appended directly.
   */
  public void setTextWithActions(ChipMarkup items) {
    if (items.chips.size() == 0) {
      setText(items.text);
    }
    else {
      SpannableStringBuilder sb = new SpannableStringBuilder();

      int start = 0;
      for (ChipRange r : items.chips) {
        if (start < r.start) {
          sb.append(items.text.substring(start, r.start));
        }

        sb.append(buildChipText(r.text));
        start = r.end;
      }

      if (start < items.text.length()) {
        sb.append(items.text.substring(start));
      }

      // The chip spans are built before setText, against the view's current width, so chips set
      // before layout are re-rendered once the view gets a size.
      setText(sb);
    }
  }
}
