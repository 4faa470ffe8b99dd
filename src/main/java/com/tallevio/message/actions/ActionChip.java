package com.tallevio.message.actions;

import android.graphics.Rect;
import android.graphics.drawable.Drawable;

/**
 * Chip span that keeps its label for serialize. needsResize marks a chip rendered before layout,
 * which resizeChips renders again.
 */
public class ActionChip
  extends ChipSpan
  implements ChipItem {
  private final ChipLabel label;
  private boolean needsResize;

  public ActionChip(Drawable icon, String label, float textSize) {
    super(icon, textSize);
    this.label = new ChipLabel(label);
  }

  @Override public Rect getDrawableBounds() {
    return super.getDrawableBounds();
  }

  @Override public String getLabel() {
    return this.label.getLabel();
  }

  public void markNeedsResize() {
    this.needsResize = true;
  }

  public boolean needsResize() {
    return needsResize;
  }
}
