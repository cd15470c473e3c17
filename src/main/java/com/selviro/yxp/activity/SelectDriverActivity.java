/*
 * Shows the drivers who have answered an order and lets the passenger pick one or cancel the
 * order. Once a second a Timer hands a poll to the main thread. getData then prunes deleted rows,
 * sends the held selection ids to the server, merges new rows into the items list behind
 * DriverAdapter, and routes by the first reply row's status. Tapping a row opens a confirm dialog,
 * and doSelect then submits the choice and moves to the trip screen. Back and the cancel button
 * open a dialog that leads to doCancel, and finishing triggers onDestroy, which stops the timer.
 */
package com.selviro.yxp.activity;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v7.widget.DividerItemDecoration;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.google.gson.reflect.TypeToken;
import com.selviro.yxp.R;
import com.selviro.yxp.adapter.DriverAdapter;
import com.selviro.yxp.base.BaseActivity;
import com.selviro.yxp.bean.SelectDriverModel;
import com.selviro.yxp.net.ApiCallback;
import com.selviro.yxp.net.ApiCaller;
import com.selviro.yxp.ui.CustomDialog;
import com.selviro.yxp.utils.SpUtil;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

@ContentView(R.layout.activity_select_driver)
public class SelectDriverActivity extends BaseActivity {

    @ViewInject(R.id.select_driver_distance)
    TextView txtDistance;
    @ViewInject(R.id.select_driver_time)
    TextView txtTime;
    @ViewInject(R.id.select_driver_list)
    RecyclerView list;
    private DriverAdapter adapter;
    private List<SelectDriverModel> items;
    private Dialog dialog;
    /**
     * Read once from the launching intent; orderId goes with every request and on to the next
     * screen, while distance and estimatedTime are only displayed.
     */
    private String orderId, distance, estimatedTime;
    private Timer timer;
    /**
     * Message code the handler checks for before refreshing the list.
     */
    private final static int COMPLETED = 99;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        x.view().inject(this);
        orderId = getIntent().getStringExtra("orderId");
        distance = getIntent().getStringExtra("distance");
        estimatedTime = getIntent().getStringExtra("estimatedTime");
        txtDistance.setText(distance);
        txtTime.setText(estimatedTime);

        items = new ArrayList<>();
        adapter = new DriverAdapter(R.layout.item_select_driver, items);
        list.setAdapter(adapter);
        list.setLayoutManager(new LinearLayoutManager(this));

        //添加分割线到列表
        DividerItemDecoration dividerItemDecoration = new DividerItemDecoration(getApplicationContext(), DividerItemDecoration.VERTICAL);
        dividerItemDecoration.setDrawable(new ColorDrawable(getResources().getColor(R.color.vi_orange)));
        list.addItemDecoration(dividerItemDecoration);

        //添加底部视图
        View footer = LayoutInflater.from(this).inflate(R.layout.item_select_driver_footer, null);
        adapter.addFooterView(footer);
        adapter.setOnItemClickListener(new BaseQuickAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
                // A tap only asks for confirmation; the choice is submitted from the dialog's
                // confirm button.
                confirmDriver((SelectDriverModel) adapter.getItem(position));
            }
        });
        startTimer();
    }

    /**
     * 开启定时轮询
     */
    private void startTimer() {
        timer = new Timer();
        TimerTask task = new TimerTask() {
            @Override
            public void run() {
                // The list is read and changed on the main thread only, where its rows are bound.
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        getData();
                    }
                });
            }
        };
        // No initial delay, then every 1000 ms. The Timer's own background thread only hands
        // each poll to the main thread.
        timer.schedule(task, 0, 1000);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (timer != null) {
            // Cancelling stops the once-a-second polls when the screen is destroyed, including
            // after finish() on a move to another screen.
            timer.cancel();
            timer = null;
        }
    }

    @Override
    public void onBackPressed() {
        // super is not called, so Back never closes the screen directly; it opens the same cancel
        // confirmation as the cancel button.
        cancelOrder(null);
    }

    @Event(R.id.select_driver_cancel)
    private void cancelOrder(View view) {
        // The dialog is kept in the shared dialog field, which both button listeners dismiss, and
        // touching outside does not close it. Only the confirm button goes on to cancel the order.
        dialog = new CustomDialog.Builder(this).cancelTouchout(false).view(R.layout.dialog_cancel_order).style(R.style.DialogTheme).addViewOnclick(R.id.dialog_cancel, new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
            }
        }).addViewOnclick(R.id.dialog_confirm, new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
                doCancel();
            }
        }).build();
        dialog.show();
    }

    /**
     * 请求后台执行取消
     */
    private void doCancel() {
        Map<String, String> params = new HashMap<>();
        params.put("passengerId", encry(SpUtil.getInstance().getString("passenger_id")));
        params.put("orderId", encry(orderId));
        ApiCaller caller = new ApiCaller();
        // The reply is typed as a list but not read; any success opens the cancel-order screen and
        // finishes this one, which stops the timer in onDestroy.
        caller.call("taxihailing.cancelOrder", params, new TypeToken<List<SelectDriverModel>>() {
        }.getType(), new ApiCallback<List<SelectDriverModel>>() {
            @Override
            protected void onSuccess(List<SelectDriverModel> result) {
                moveToCancelOrder();
                finish();
            }

            @Override
            protected void onFailure(Throwable ex, String message) {
                super.onFailure(ex, message);
            }
        });
    }

    /**
     * 转向取消订单界面
     */
    private void moveToCancelOrder() {
        Intent intent = new Intent(getApplicationContext(), CancelOrderActivity.class);
        intent.putExtra("orderId", orderId);
        startActivity(intent);
    }

    /**
     * 定时取数据
     */
    private void getData() {
        //刷新数据，更新初次展示
        if (items.size() != 0) {
            // Rows flagged as deleted are removed and every remaining row loses its init flag, so
            // only rows added by the reply below are marked as new.
            Iterator<SelectDriverModel> iterator = items.iterator();
            while (iterator.hasNext()) {
                SelectDriverModel item = iterator.next();
                item.setInit(false);
                if (item.isDel()) {
                    iterator.remove();
                }
            }
        }

        // The refresh is posted to the handler, so the rows are redrawn after this poll is sent.
        Message message = new Message();
        message.what = COMPLETED;
        handler.sendMessage(message);
        // The selection ids of the held rows are joined with commas, so rows with ids 7 and 9 give
        // "7,9"; with no rows the string sent is empty.
        StringBuffer ids = new StringBuffer();
        for (SelectDriverModel item : items) {
            ids.append(item.getSelectionId());
            ids.append(",");
        }

        // Drops the trailing comma, and is skipped when nothing was appended.
        if (ids.length() > 0) {
            ids.deleteCharAt(ids.length() - 1);
        }
        Map<String, String> params = new HashMap<>();
        params.put("passengerId", encry(SpUtil.getInstance().getString("passenger_id")));
        params.put("orderId", encry(orderId));
        params.put("ids", encry(ids.toString()));
        ApiCaller caller = new ApiCaller();
        caller.call("taxihailing.selectionList", params, new TypeToken<List<SelectDriverModel>>() {
        }.getType(), new ApiCallback<List<SelectDriverModel>>() {
            @Override
            protected void onSuccess(List<SelectDriverModel> result) {
                // An empty reply adds nothing and skips the status check.
                if (result.size() != 0) {
                    for (SelectDriverModel item : result) {
                        item.setInit(true);
                        item.setAddTime(Calendar.getInstance().getTime());
                        // contains relies on SelectDriverModel's equals; for a row already held,
                        // the fresh copy is dropped and the held row keeps the init flag cleared
                        // above.
                        if (!items.contains(item)){
                            items.add(item);
                        }
                    }
                    // Only the first reply row decides whether the order has moved on from driver
                    // selection.
                    checkStatus(result.get(0));
                }
                adapter.notifyDataSetChanged();
            }

            @Override
            protected void onFailure(Throwable ex, String message) {
                super.onFailure(ex, message);
            }
        });
    }

    /**
     * 检查订单状态
     *
     * @param item
     */
    private void checkStatus(SelectDriverModel item) {
        // 0：继续等待选择司机；1、2：转向行程进行中；3：转向支付；其他：转向主页
        if (!"0".equals(item.getStatus())) {
            if ("1".equals(item.getStatus()) || "2".equals(item.getStatus())) {
                moveToRunning();
            } else if ("3".equals(item.getStatus())) {
                moveToPay();
            } else {
                moveToMain();
            }
        }
    }

    /**
     * 确认选择司机
     *
     * @param item
     */
    private void confirmDriver(final SelectDriverModel item) {
        // Same dialog pattern as cancelOrder; item is final so the confirm listener can pass it to
        // doSelect.
        dialog = new CustomDialog.Builder(this).cancelTouchout(false).view(R.layout.dialog_selectdriver_confirm).style(R.style.DialogTheme).addViewOnclick(R.id.dialog_cancel, new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
            }
        }).addViewOnclick(R.id.dialog_confirm, new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
                doSelect(item);
            }
        }).build();
        dialog.show();
    }

    /**
     * 提交选中的司机
     *
     * @param item
     */
    private void doSelect(SelectDriverModel item) {
        Map<String, String> params = new HashMap<>();
        params.put("passengerId", encry(SpUtil.getInstance().getString("passenger_id")));
        params.put("orderId", encry(orderId));
        // Driver and vehicle ids come from the tapped row and pass through encry like the other
        // fields.
        params.put("driverId", encry(item.getDriverId()));
        params.put("vehicleId", encry(item.getVehicleId()));
        ApiCaller caller = new ApiCaller();
        caller.call("taxihailing.selectDriver", params, new TypeToken<String>() {
        }.getType(), new ApiCallback() {
            @Override
            protected void onSuccess(Object result) {
                Toast.makeText(getApplicationContext(), "提交成功", Toast.LENGTH_SHORT).show();
                moveToRunning();
            }

            @Override
            protected void onFailure(Throwable ex, String message) {
                super.onFailure(ex, message);
            }
        });

    }

    /**
     * 转向行程进行中界面
     */
    private void moveToRunning() {
        // Poll or selection replies that arrive after the first move start no second trip screen.
        if (isFinishing()) {
            return;
        }
        // The trip screen gets the same order id, and finishing this screen stops the timer
        // through onDestroy.
        Intent intent = new Intent(getApplicationContext(), MapRunningActivity.class);
        intent.putExtra("orderId", orderId);
        startActivity(intent);
        finish();
    }

    /**
     * 转向支付动作
     */
    private void moveToPay() {
        // Only a toast is shown; the screen stays open and polling continues.
        Toast.makeText(getApplicationContext(), "去支付", Toast.LENGTH_SHORT).show();
    }

    /**
     * 转向主页
     */
    private void moveToMain() {
        // As with moveToPay, only a toast is shown and nothing is closed.
        Toast.makeText(getApplicationContext(), "去首页", Toast.LENGTH_SHORT).show();
    }

    /**
     * Built with the no-argument constructor while the activity is created on the main thread, so
     * it runs on that thread's looper. It redraws the list for the COMPLETED messages sent from
     * getData.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            if (msg.what == COMPLETED) {
                adapter.notifyDataSetChanged();
            }
        }
    };
}
