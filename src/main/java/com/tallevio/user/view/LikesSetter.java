package com.tallevio.user.view;

import java.util.List;

/**
 * A limited view of the likes list view (only supporting publishing
 * current likes).
 */
public interface LikesSetter {
    /**
     * Takes the complete list of likes to display.
     */
    void setLikes(List<String> values);
}
