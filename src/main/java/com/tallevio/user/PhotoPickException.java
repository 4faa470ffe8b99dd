/*
 * Checked exception with no fields or messages of its own.
 */
package com.tallevio.user;

class PhotoPickException extends Exception {
}
