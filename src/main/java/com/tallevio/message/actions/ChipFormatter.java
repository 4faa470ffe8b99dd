/*
 * Turns a labeled chip into the text that replaces it when the view's text is serialized.
 */
package com.tallevio.message.actions;

public interface ChipFormatter {
  String formatChip(Labeled chip);
}
