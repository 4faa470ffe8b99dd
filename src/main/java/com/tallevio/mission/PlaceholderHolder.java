/*
 * Declares an empty package-private class with no members or behaviour.
 */
package com.tallevio.mission;

class PlaceholderHolder {}
