package com.parse;

/**
 * Each Robolectric test runs App.onCreate, which initializes Parse; Parse allows that once per
 * process, so the tests take it down again after each test.
 */
public final class ParseReset {

    private ParseReset() {
    }

    public static void reset() {
        try {
            Parse.destroy();
        } catch (NullPointerException e) {
            // Robolectric does not grant the manifest's ACCESS_NETWORK_STATE, so the command cache
            // Parse starts in the background has no connectivity notifier to remove; the queue is
            // already dropped and only the plugins are left to reset.
            ParseCorePlugins.getInstance().reset();
            ParsePlugins.reset();
        }
    }
}
