package com.tallevio.message.actions;

import java.util.ArrayList;
import java.util.List;

/**
 * Plain text plus its chip ranges in ascending order, read by setTextWithActions.
 */
public class ChipMarkup {
  public final List<ChipRange> chips = new ArrayList<>();
  public String text;
}
