/*
 * Lets the passenger pick a reason for cancelling an order and send it to the server. Six options
 * take the reason from their label. The seventh swaps its label for a view and takes the reason
 * from an edit field. clickReason records the chosen option in rejectType and restyles the labels.
 * reject turns rejectType into reason text, and submit sends it with the order and passenger ids,
 * then finishes with a result code on success.
 */
package com.selviro.yxp.activity;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.reflect.TypeToken;
import com.selviro.yxp.R;
import com.selviro.yxp.base.BaseActivity;
import com.selviro.yxp.net.ApiCallback;
import com.selviro.yxp.net.ApiCaller;
import com.selviro.yxp.utils.SpUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

@ContentView(R.layout.activity_cancel_order)
public class CancelOrderActivity extends BaseActivity {
    @ViewInject(R.id.reject_bus_1)
    private TextView txtReject1;
    @ViewInject(R.id.reject_bus_2)
    private TextView txtReject2;
    @ViewInject(R.id.reject_bus_3)
    private TextView txtReject3;
    @ViewInject(R.id.reject_bus_4)
    private TextView txtReject4;
    @ViewInject(R.id.reject_bus_5)
    private TextView txtReject5;
    @ViewInject(R.id.reject_bus_6)
    private TextView txtReject6;
    @ViewInject(R.id.reject_bus_7)
    private TextView txtReject7;
    @ViewInject(R.id.reject_bus_7_1)
    private View viewReject7_1;
    @ViewInject(R.id.reject_bus_reason)
    private EditText edtReason;

    /**
     * The list order matches rejectType: option n sits at index n - 1, which clickReason relies on
     * when styling.
     */
    private List<TextView> textViews;
    /**
     * -1 means no option has been tapped yet.
     */
    private int rejectType = -1;

    private String orderId;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        x.view().inject(this);

        // This order id is sent with the reason in submit.
        orderId = getIntent().getStringExtra("orderId");
        textViews = new ArrayList<>();
        textViews.add(txtReject1);
        textViews.add(txtReject2);
        textViews.add(txtReject3);
        textViews.add(txtReject4);
        textViews.add(txtReject5);
        textViews.add(txtReject6);
        textViews.add(txtReject7);
    }

    @Event(R.id.reject_ok)
    private void reject(View view) {
        // The reason stays empty when rejectType is still -1, or when option 7 is chosen with
        // nothing typed, and both cases end in the toast below.
        String reason = "";
        if (rejectType == 1) {
            reason = txtReject1.getText().toString();
        } else if (rejectType == 2) {
            reason = txtReject2.getText().toString();
        } else if (rejectType == 3) {
            reason = txtReject3.getText().toString();
        } else if (rejectType == 4) {
            reason = txtReject4.getText().toString();
        } else if (rejectType == 5) {
            reason = txtReject5.getText().toString();
        } else if (rejectType == 6) {
            reason = txtReject6.getText().toString();
        } else if (rejectType == 7) {
            // Option 7 sends the typed text, not its label.
            reason = edtReason.getText().toString();
        }
        if (TextUtils.isEmpty(reason)) {
            Toast.makeText(getApplicationContext(), "请填写拒绝原因", Toast.LENGTH_SHORT).show();
        } else {
            submit(reason);
        }
    }


    private void submit(String reason) {
        Map<String, String> params = new HashMap<>();
        // Each value passes through encry. The passenger id is read from SpUtil under
        // passenger_id.
        params.put("passengerId", encry(SpUtil.getInstance().getString("passenger_id")));
        params.put("orderId", encry(orderId));
        params.put("reason", encry(reason));

        new ApiCaller().call("taxihailing.cancelReason", params, new TypeToken<String>() {

                }.getType(),
                new ApiCallback() {
                    @Override
                    protected void onSuccess(Object data) {
                        Toast.makeText(getApplicationContext(), "提交成功", Toast.LENGTH_SHORT).show();
                        // The result code is set before finish so that the launching activity
                        // receives it.
                        setResult(98);
                        finish();
                    }

                    @Override
                    protected void onFailure(Throwable ex, String errorMsg) {
                        // Only the base callback runs on failure. The screen stays open with the
                        // chosen reason kept.
                        super.onFailure(ex, errorMsg);
                    }
                });
    }


    @Event({R.id.reject_bus_1, R.id.reject_bus_2, R.id.reject_bus_3, R.id.reject_bus_4
            , R.id.reject_bus_5, R.id.reject_bus_6, R.id.reject_bus_7})
    private void clickReason(View view) {
        // Each label id maps to its option number; a tap on reject_bus_3, for example, sets 3.
        if (view.getId() == R.id.reject_bus_1) {
            rejectType = 1;
        } else if (view.getId() == R.id.reject_bus_2) {
            rejectType = 2;
        } else if (view.getId() == R.id.reject_bus_3) {
            rejectType = 3;
        } else if (view.getId() == R.id.reject_bus_4) {
            rejectType = 4;
        } else if (view.getId() == R.id.reject_bus_5) {
            rejectType = 5;
        } else if (view.getId() == R.id.reject_bus_6) {
            rejectType = 6;
        } else if (view.getId() == R.id.reject_bus_7) {
            rejectType = 7;
        }

        // Restyles every label: only index rejectType - 1 gets the selected shape and green text.
        // After a tap on option 3, index 2 is highlighted and the other six are reset.
        for (int i = 1; i <= textViews.size(); i++) {
            if (i == rejectType) {
                textViews.get(i - 1).setBackgroundResource(R.drawable.btnshape_reject_select);
                textViews.get(i - 1).setTextColor(getResources().getColor(R.color.vi_green));
            } else {
                textViews.get(i - 1).setBackgroundResource(R.drawable.btnshape_reject_nomal);
                textViews.get(i - 1).setTextColor(getResources().getColor(R.color.text_color));
            }
            // This does not depend on the loop index, so every pass gives the same result.
            if (rejectType == 7) {
                viewReject7_1.setVisibility(View.VISIBLE);
                txtReject7.setVisibility(View.GONE);
            } else {
                viewReject7_1.setVisibility(View.GONE);
                txtReject7.setVisibility(View.VISIBLE);
            }
        }
        // The typed reason is cleared on every tap, so tapping option 7 again discards what was
        // entered.
        edtReason.setText("");
    }

    @Event(R.id.act_back)
    private void close(View view) {
        finish();
    }
}
