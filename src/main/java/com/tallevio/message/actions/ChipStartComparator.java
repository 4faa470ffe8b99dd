/*
 * Orders ActionChip spans by their start offset in the given Spannable, so chips can be processed
 * left to right. The raw Comparator casts both arguments to ActionChip. Chips that start at the
 * same offset compare equal.
 */
package com.tallevio.message.actions;

import android.text.Spannable;

import java.util.Comparator;

class ChipStartComparator
  implements Comparator {
  final TextWithActionTextView view;
  final Spannable spannable;

  ChipStartComparator(TextWithActionTextView view, Spannable spannable) {
    this.view = view;
    this.spannable = spannable;
  }

  @Override public int compare(Object lhs, Object rhs) {
    return compareChips((ActionChip) lhs, (ActionChip) rhs);
  }

  public int compareChips(ActionChip lhs, ActionChip rhs) {
    int lStart = spannable.getSpanStart(lhs);
    int rStart = spannable.getSpanStart(rhs);
    if (lStart < rStart) {
      return -1;
    }
    else if (lStart > rStart) {
      return 1;
    }
    return 0;
  }
}
