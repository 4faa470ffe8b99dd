/*
 * Callback fired when an interleaved "let it float" action row is tapped.
 */
package com.tallevio.message;

public interface LetItFloatListener {

    void onLetItFloat();
}
