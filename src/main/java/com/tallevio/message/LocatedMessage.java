/*
 * Pairs a message with a distance and date; negative distances are not displayed.
 */
package com.tallevio.message;

import java.util.Date;

public class LocatedMessage {
    public Message message;
    public double distance;
    public Date date;
}
