package com.tallevio.message;

import android.view.View;

public class SpacerViewHolder extends MessageViewHolder {


    /**
     * Only a spacer provider builds this. Its inherited views stay null, so it must never be bound
     * as a message row.
     */
    public SpacerViewHolder(View itemView){
        super(itemView);
    }

    // The spacer view has no child views to look up
    protected void bindViews(View itemView){
    }
}
