// Stand-in for Android-PickerView's OptionsPickerView: a dialog with three linked NumberPickers and a confirm button.
package com.bigkoo.pickerview.view;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.NumberPicker;

import com.bigkoo.pickerview.listener.OnOptionsSelectListener;
import com.contrarywind.interfaces.IPickerViewData;

import java.util.Collections;
import java.util.List;

/**
 * Always shows all three NumberPickers in a plain Dialog, and a list left null gives one blank
 * entry, whereas the library hides unused wheels and by default slides its panel up over the
 * activity.
 */
public class OptionsPickerView<T> {
    private final Dialog dialog;
    private final NumberPicker picker1;
    private final NumberPicker picker2;
    private final NumberPicker picker3;
    private List<List<T>> options2;
    private List<List<List<T>>> options3;

    public OptionsPickerView(Context context, final OnOptionsSelectListener listener) {
        picker1 = new NumberPicker(context);
        picker2 = new NumberPicker(context);
        picker3 = new NumberPicker(context);
        LinearLayout pickers = new LinearLayout(context);
        pickers.addView(picker1);
        pickers.addView(picker2);
        pickers.addView(picker3);
        Button confirm = new Button(context);
        confirm.setText("确定");
        LinearLayout root = new LinearLayout(context);
        root.setOrientation(LinearLayout.VERTICAL);
        root.addView(pickers);
        root.addView(confirm);
        dialog = new Dialog(context);
        dialog.setContentView(root);
        // The second list follows the first choice and the third follows the first two.
        picker1.setOnValueChangedListener(new NumberPicker.OnValueChangeListener() {
            @Override
            public void onValueChange(NumberPicker picker, int oldVal, int newVal) {
                fillSecond();
            }
        });
        picker2.setOnValueChangedListener(new NumberPicker.OnValueChangeListener() {
            @Override
            public void onValueChange(NumberPicker picker, int oldVal, int newVal) {
                fillThird();
            }
        });
        confirm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                listener.onOptionsSelect(picker1.getValue(), picker2.getValue(), picker3.getValue(), v);
            }
        });
    }

    public void setPicker(List<T> options1, List<List<T>> options2, List<List<List<T>>> options3) {
        this.options2 = options2;
        this.options3 = options3;
        fill(picker1, options1);
        fillSecond();
    }

    public void show() {
        dialog.show();
    }

    private void fillSecond() {
        fill(picker2, at(options2, picker1.getValue()));
        fillThird();
    }

    private void fillThird() {
        fill(picker3, at(at(options3, picker1.getValue()), picker2.getValue()));
    }

    private static <E> List<E> at(List<List<E>> lists, int position) {
        return lists != null && position < lists.size() ? lists.get(position) : Collections.<E>emptyList();
    }

    // An empty list shows one blank entry; a position past the new end moves to the last entry.
    private static void fill(NumberPicker picker, List<?> items) {
        String[] texts = new String[Math.max(items.size(), 1)];
        texts[0] = "";
        for (int i = 0; i < items.size(); i++) {
            Object item = items.get(i);
            texts[i] = item instanceof IPickerViewData ? ((IPickerViewData) item).getPickerViewText() : String.valueOf(item);
        }
        picker.setDisplayedValues(null);
        picker.setMinValue(0);
        picker.setMaxValue(texts.length - 1);
        picker.setDisplayedValues(texts);
    }
}
