/*
 * Likes list that can be set, read back and switched into edit mode.
 */
package com.tallevio.user.view;

import java.util.List;

public interface LikesView extends LikesSetter {
    List<String> getLikes();

    /**
     * Enable/disable edition related ui.
     */
    void setUIEditMode(boolean edit);
}
