/*
 * Empty package-private class; it declares no fields, constructors or methods.
 */
package com.tallevio.message;

class PlaceholderHolder {

}
