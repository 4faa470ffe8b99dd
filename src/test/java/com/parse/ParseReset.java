package com.parse;

/**
 * Each Robolectric test runs App.onCreate, which initializes Parse; Parse allows that once per
 * process, so the tests take it down again after each test.
 */
public final class ParseReset {

    private ParseReset() {
    }

    public static void reset() {
        Parse.destroy();
    }
}
