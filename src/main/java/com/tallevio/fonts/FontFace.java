/*
 * Lists the bundled fonts, each tied to its asset path, which FontLoader uses as its cache key.
 */
package com.tallevio.fonts;

public enum FontFace {
    BUBBLE("fonts/Bubble_62.ttf"),
    BUBBLE_HIGHLIGHT("fonts/BubbleHighlight_62.ttf"),
    POPPED("fonts/Popped_63.ttf"),
    VAUD("fonts/VaudBook.ttf");

    private final String path;

    FontFace(String path) {
        this.path = path;
    }

    public String getPath() {
        return this.path;
    }
}
