/*
 * Anything that can report a plain text label for itself.
 */
package com.tallevio.message.actions;

public interface Labeled {
  String getLabel();
}
