package com.tallevio.widget;

/**
 * Shows the tooltip once the mouth animation has played.
 */
class MouthAnimationEndAction implements Runnable {
    final MouthWidget mouth;

    MouthAnimationEndAction(MouthWidget mouth) {
        this.mouth = mouth;
    }

    @Override
    public void run() {
        mouth.tooltip.setVisibility(MouthWidget.VISIBLE);
    }
}
