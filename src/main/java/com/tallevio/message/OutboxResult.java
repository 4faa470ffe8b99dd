package com.tallevio.message;

import com.parse.ParseException;

import java.util.List;

/**
 * The user's sent messages, newest first, or the error that stopped the load.
 */
class OutboxResult {
    boolean succeeded;
    List<Message> messages;
    ParseException error;
}
