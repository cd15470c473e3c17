// Stand-in for BaseRecyclerViewAdapterHelper 2.x's BaseViewHolder: sets texts and progress on the row's views.
package com.chad.library.adapter.base;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

/**
 * Only setText and setProgress; the library holder also has getView, setVisible and more.
 */
public class BaseViewHolder extends RecyclerView.ViewHolder {
    public BaseViewHolder(View view) {
        super(view);
    }

    public BaseViewHolder setText(int viewId, CharSequence text) {
        ((TextView) itemView.findViewById(viewId)).setText(text);
        return this;
    }

    public BaseViewHolder setProgress(int viewId, int progress) {
        ((ProgressBar) itemView.findViewById(viewId)).setProgress(progress);
        return this;
    }
}
