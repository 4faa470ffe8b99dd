package com.tallevio.widget;

import android.content.Context;
import android.net.Uri;

import com.squareup.picasso.RequestCreator;
import com.tallevio.App;

/**
 * Builds the app's image requests: the image is resized to the given size before it is
 * handed to a view or target.
 */
public class ImageRequestBuilder {

    /**
     * @param width  target width in pixels
     * @param height target height in pixels; 0 keeps the image's aspect ratio
     */
    public static RequestCreator createRequest(Context context, String url, int width, int height) {
        return App.getPicasso(context).load(url).resize(width, height);
    }

    public static RequestCreator createRequest(Context context, Uri uri, int width, int height) {
        return App.getPicasso(context).load(uri).resize(width, height);
    }
}
