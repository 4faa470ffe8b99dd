package com.tallevio.message;

import com.parse.ParseException;

import java.util.List;

/**
 * The floating messages near the user, with their locations index for index, or the error that
 * stopped the load.
 */
class LoadResult {
    List<Message> messages;
    List<LocatedMessage> locations;
    ParseException error;
}
