/*
 * Marker type for chip spans that carry a label, used by chip-creation hooks.
 */
package com.tallevio.message.actions;

public interface ChipItem
  extends Labeled {
}
