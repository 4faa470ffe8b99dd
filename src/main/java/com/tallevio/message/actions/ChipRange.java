/*
 * One chip's label and its start and end offsets within the markup text.
 */
package com.tallevio.message.actions;

public class ChipRange {
  public String text;
  public int start;
  public int end;
}
