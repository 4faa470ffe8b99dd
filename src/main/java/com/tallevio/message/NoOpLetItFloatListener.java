/*
 * Null-object listener used when no let-it-float listener is set.
 */
package com.tallevio.message;

final class NoOpLetItFloatListener implements LetItFloatListener {
    @Override
    public void onLetItFloat() {

    }
}
