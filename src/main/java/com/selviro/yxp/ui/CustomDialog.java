/*
 * Builder gathers the context, theme, inflated content view and touch-outside flag, and build
 * hands them to the private constructor, which is the only way to create the dialog.
 */
package com.selviro.yxp.ui;

import android.app.Dialog;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;

/**
 * A dialog showing one layout, built with Builder: view(layout) before addViewOnclick(id, ..).
 */
public class CustomDialog extends Dialog {

    private CustomDialog(Builder builder) {
        // A style of 0, the value when style() is never called, makes Dialog use the default
        // dialog theme.
        super(builder.context, builder.style);
        setContentView(builder.view);
        // The flag defaults to false, so a tap outside the dialog does not close it unless
        // cancelTouchout(true) is called.
        setCanceledOnTouchOutside(builder.cancelTouchout);
    }

    public static class Builder {
        private Context context;
        private View view;
        private int style;
        private boolean cancelTouchout;

        public Builder(Context context) {
            this.context = context;
        }

        public Builder style(int resStyle) {
            style = resStyle;
            return this;
        }

        public Builder view(int resView) {
            // Inflated with a null root, so the layout params on the XML root element are not
            // applied.
            view = LayoutInflater.from(context).inflate(resView, null);
            return this;
        }

        public Builder cancelTouchout(boolean val) {
            cancelTouchout = val;
            return this;
        }

        public Builder addViewOnclick(int viewRes, View.OnClickListener listener) {
            // Calling view() again inflates a new layout and loses any listeners added to the old
            // one.
            view.findViewById(viewRes).setOnClickListener(listener);
            return this;
        }

        public CustomDialog build() {
            return new CustomDialog(this);
        }
    }
}
