/*
 * Holds a chip's label as given; bracket uppercases the label and wraps it in square brackets, so
 * "go" becomes "[GO]".
 */
package com.tallevio.message.actions;

public class ChipLabel
  implements Labeled {
  private final String label;
  private final String bracketedLabel;

  public static String bracket(String label) {
    return String.format("[%s]", label.toUpperCase());
  }

  public ChipLabel(String label) {
    this.label = label;
    this.bracketedLabel = bracket(label);
  }

  @Override public String getLabel() {
    return this.label;
  }
}
