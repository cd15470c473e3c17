/*
 * Shows an order's fare and driver and takes payment for it, from the wallet balance or through
 * the ccbnetpay SDK platforms. onCreate parses the order JSON into a DataBean and fills the views.
 * The radio group records the chosen method in checkedId, and the points switch redraws the
 * amounts. A pay tap sends the wallet choice straight to payWallet. Any other choice first asks
 * the server for the order's payment result, and only when that query fails does it fetch SDK
 * parameters and start the matching platform, whose callback asks the server again before success
 * is shown. The success dialog closes the activity with a result code for the caller.
 */
package com.selviro.yxp.ccb;

import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.bitmap.CircleCrop;
import com.bumptech.glide.request.RequestOptions;
import com.ccb.ccbnetpay.message.CcbPayResultListener;
import com.ccb.ccbnetpay.platform.CcbPayAliPlatform;
import com.ccb.ccbnetpay.platform.CcbPayPlatform;
import com.ccb.ccbnetpay.platform.CcbPayWechatPlatform;
import com.ccb.ccbnetpay.platform.Platform;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.selviro.yxp.R;
import com.selviro.yxp.base.BaseActivity;
import com.selviro.yxp.bean.CcbPaymentResultModel;
import com.selviro.yxp.net.ApiCallback;
import com.selviro.yxp.net.ApiCaller;
import com.selviro.yxp.utils.GlideUtil;
import com.selviro.yxp.utils.SpUtil;
import com.suke.widget.SwitchButton;

import java.util.HashMap;
import java.util.Map;

import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

/**
 * 支付页面
 */
@ContentView(R.layout.activity_order_pay)
public class OrderPayActivity extends BaseActivity {
    //支付广播注册
    private SdkMsgBroadcastReceiver receiver = null;
    /**
     * Used only in onCreate to register the receiver for the single SDK action.
     */
    private IntentFilter filter = null;
    @ViewInject(R.id.order_pay_points)
    private TextView txtPoints;//本次可用积分
    @ViewInject(R.id.order_pay_points_money)
    private TextView txtPointsMoney;//抵积分的钱
    @ViewInject(R.id.order_pay_money_total)
    private TextView txtMoneyTotal;//总钱数
    @ViewInject(R.id.order_pay_avatar)
    private ImageView imgAvatar;
    @ViewInject(R.id.order_pay_name)
    private TextView txtName;
    @ViewInject(R.id.order_pay_vehicle)
    private TextView txtVehicle;
    @ViewInject(R.id.order_pay_colorbrand)
    private TextView txtColorBrand;
    @ViewInject(R.id.order_pay_rb_wallet)
    private RadioButton rbWallet;
    @ViewInject(R.id.order_pay_cx)
    private TextView txtCx;
    @ViewInject(R.id.order_pay_money)
    private TextView txtMoney;
    @ViewInject(R.id.order_pay_usepoints)
    private SwitchButton sbPoints;
    @ViewInject(R.id.order_pay_money_points)
    private TextView txtMoneyPoints;//抵的积分
    /**
     * Parsed once in onCreate and never refreshed, so every amount shown and every order id sent
     * comes from the JSON the caller passed in.
     */
    private DataBean data;
    /**
     * Holds the one visible progress dialog, if any; showDialog and dismissDialog keep it to at
     * most one at a time.
     */
    private ProgressDialog progressDialog;
    /**
     * Shared by all three SDK platforms built in payCCB. It branches on checkedId at callback
     * time, so a WeChat payment is judged by the STATUS key and the others by the SUCCESS key.
     * Both checks are case-insensitive.
     */
    CcbPayResultListener listener = new CcbPayResultListener() {
        @Override
        public void onSuccess(Map<String, String> map) {
            if (checkedId == R.id.order_pay_rb_wechat) {//微信支付
                if ("Y".equals(map.get("STATUS").toUpperCase())) {
                    // An SDK success is not shown as paid directly; the server is asked first.
                    // Passing false means a failed query shows the failure and never starts a
                    // second payment.
                    checkPaymentResult(false);
                } else {
                    showPayFail(map.get("ERRMSG"));
                }
            } else {
                // Either spelling passes. For example, "true" becomes "TRUE" and matches, as does
                // "y".
                if ("TRUE".equals(map.get("SUCCESS").toUpperCase()) || "Y".equals(map.get("SUCCESS").toUpperCase())) {
                    checkPaymentResult(false);
                } else {
                    showPayFail(map.get("ERRMSG"));
                }
            }
        }

        @Override
        public void onFailed(String s) {
            // SDK-level failures skip the server query and go straight to the failure dialog with
            // the SDK's message.
            showPayFail(s);
        }
    };
    /**
     * Stays -1 until checkPayMethod stores a radio id. doPay ignores taps while it is -1, and
     * every later branch compares it against the radio ids.
     */
    private int checkedId = -1;

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Pairs with the registerReceiver call in onCreate so the receiver does not outlive the
        // activity.
        unregisterReceiver(receiver);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must run before showData and before the switch listener is set, since the @ViewInject
        // fields stay null and the @Event handlers stay unbound until injection.
        x.view().inject(this);
        data = new Gson().fromJson(getIntent().getStringExtra("data"), DataBean.class);
        showData();
        // Each toggle redraws everything, so the payable amount and the deducted amount follow the
        // switch.
        sbPoints.setOnCheckedChangeListener(new SwitchButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(SwitchButton view, boolean isChecked) {
                showData();
            }
        });
        // The receiver stays registered for the activity's whole lifetime and only shows the SDK's
        // reminder text as a toast.
        filter = new IntentFilter();
        filter.addAction("sdk_cancel_finish_action");
        receiver = new SdkMsgBroadcastReceiver();
        registerReceiver(receiver, filter);
    }

    /**
     * Rebuilds every view from data, so calling it again is harmless. With the switch on, the
     * payable amount is actualmoney and the deduction is rewardPointsTouch plus "元". With it off,
     * the amount is the money string and the deduction is "0元". The total line always uses money.
     */
    private void showData() {
        // The image path from data is appended to the fixed image host and passed through
        // GlideUtil.addHeader before Glide loads it with a circle crop.
        Glide.with(this).load(GlideUtil.addHeader("https://images.rideshare.example/" + data.getDriverImg())).apply(RequestOptions.bitmapTransform(new CircleCrop())).into(imgAvatar);
        txtName.setText(data.getDriverName());
        txtVehicle.setText(data.getVehicleNo());
        txtColorBrand.setText(data.getColor() + "▪" + data.getBrand());
        txtCx.setText(data.getCX());
        if (sbPoints.isChecked()) {
            // actualmoney is a double, so string concatenation uses Double.toString: 12.0 shows as
            // "12.0" and 12.5 as "12.5".
            txtMoney.setText((data.getActualmoney()) + "");
            txtMoneyPoints.setText(data.getRewardPointsTouch() + "元");
        } else {
            txtMoney.setText(data.getMoney());
            txtMoneyPoints.setText("0元");
        }
        txtMoneyTotal.setText("全程" + data.getMoney() + "元，为您节省");
        txtPoints.setText("本次可用积分 " + data.getRewardPoints() + " 分");
        txtPointsMoney.setText("（抵扣" + data.getRewardPointsTouch() + "元）");
        rbWallet.setText("钱包余额 " + data.getFund());
    }

    @Event(R.id.head_text_back)
    private void back(View view) {
        finish();
    }

    @Event(R.id.order_pay_tel)
    private void dialDriverTel(View view) {
        // ACTION_DIAL only opens the dialer with the number filled in; the user still has to place
        // the call.
        Uri uri = Uri.parse("tel:" + data.getDriverPhone());
        Intent intent = new Intent(Intent.ACTION_DIAL, uri);
        startActivity(intent);
    }

    @Event(R.id.order_pay_call_service)
    private void dialServiceTel(View view) {
        Uri uri = Uri.parse("tel:4001234567");
        Intent intent = new Intent(Intent.ACTION_DIAL, uri);
        startActivity(intent);
    }

    @Event(R.id.order_pay_toPay)
    private void doPay(View view) {
        if (checkedId == -1) return;
        //立即支付
        if (checkedId == R.id.order_pay_rb_wallet) {//钱包余额支付
            payWallet();
        } else {//查询支付结果，若未支付则调用支付
            // Querying first means an order the server already reports as paid shows the success
            // dialog without a second charge. With isDoPay true, a failed query starts the payment
            // instead of showing an error.
            checkPaymentResult(true);
        }
    }

    /**
     * Builds the request shared by the SDK channels. rewardsFlag is "1" when the points switch is
     * on and "0" otherwise, and payChannel is set from checkedId. The map is then handed to
     * payCCB, whose response drives the SDK.
     */
    private void getPayParams() {
        showDialog();
        Map<String, String> map = new HashMap<>();
        map.put("passengerId", encry(SpUtil.getInstance().getString("passenger_id")));
        map.put("orderId", encry(data.getOrderID() + ""));
        map.put("rewardsFlag", encry(sbPoints.isChecked() ? "1" : "0"));

        // When the wallet is chosen, payWallet builds its own request, and the map built above is
        // not used.
        if (checkedId == R.id.order_pay_rb_wallet) {//钱包支付
            payWallet();
        } else {
            if (checkedId == R.id.order_pay_rb_wechat) {//微信支付
                map.put("payChannel", encry("1"));
            } else if (checkedId == R.id.order_pay_rb_alipay) {//支付宝支付
                map.put("payChannel", encry("3"));
            } else if (checkedId == R.id.order_pay_rb_ccb) {//建设银行支付
                map.put("payChannel", encry("4"));
            }
            payCCB(map);
        }
    }

    /**
     * Success of the ccbPaymentResult call is treated as paid. Called from doPay with true, a
     * failure starts a payment through getPayParams. Called from the SDK listener with false, a
     * failure shows the server's message in the failure dialog.
     */
    private void checkPaymentResult(boolean isDoPay) {
        showDialog();
        Map<String, String> map = new HashMap<>();
        map.put("passengerId", encry(SpUtil.getInstance().getString("passenger_id")));
        // Only the passenger and order are sent here: no channel and no points flag, since this
        // call only reports the order's status.
        map.put("orderId", encry(data.getOrderID() + ""));

        new ApiCaller().call("ccbpaymentabout.ccbPaymentResult", map, new TypeToken<CcbPaymentResultModel>() {
        }.getType(), new ApiCallback<CcbPaymentResultModel>() {
            @Override
            protected void onSuccess(CcbPaymentResultModel record) {
                dismissDialog();
                showPaySuccess(record.getRewardPoints(), record.getElaURL());
            }

            @Override
            protected void onFailure(Throwable ex, String message) {
                dismissDialog();
                if (isDoPay) {
                    getPayParams();
                } else {
                    showPayFail(message);
                }
            }
        });
    }

    private void showDialog() {
        // Dismissing first keeps nested calls, such as getPayParams followed by payWallet, from
        // stacking two progress dialogs.
        dismissDialog();
        progressDialog = new ProgressDialog(this);
        progressDialog.setMessage("正在支付，请稍等......");
        // The dialog cannot be cancelled, so it goes away only through dismissDialog. Each request
        // callback calls dismissDialog before anything else.
        progressDialog.setCancelable(false);
        progressDialog.show();
    }

    private void dismissDialog() {
        if (progressDialog != null) {
            progressDialog.dismiss();
            // Clearing the field lets the next dismissDialog call skip, and lets showDialog tell
            // that no dialog is open.
            progressDialog = null;
        }
    }

    /**
     * The server answers with an SDK parameter string. The platform is picked by checkedId when
     * the response arrives and reports back through listener. An empty string only closes the
     * progress dialog, with no SDK call and no message.
     */
    private void payCCB(Map<String, String> map) {
        new ApiCaller().call("ccbpaymentabout.ccbPayment", map, new TypeToken<String>() {
        }.getType(), new ApiCallback<String>() {

            @Override
            protected void onSuccess(String params) {
                dismissDialog();
                if (!TextUtils.isEmpty(params)) {
                    if (checkedId == R.id.order_pay_rb_wechat) {//微信支付
                        new CcbPayWechatPlatform.Builder()
                                .setActivity(OrderPayActivity.this)
                                .setListener(listener)
                                .setParams(params)
                                .build().pay();
                    } else if (checkedId == R.id.order_pay_rb_alipay) {//支付宝支付
                        new CcbPayAliPlatform.Builder()
                                .setActivity(OrderPayActivity.this)
                                .setListener(listener)
                                .setParams(params)
                                .build().pay();
                    } else if (checkedId == R.id.order_pay_rb_ccb) {//建行支付
                        new CcbPayPlatform.Builder()
                                .setActivity(OrderPayActivity.this)
                                .setListener(listener)
                                .setParams(params)
                                .setPayStyle(Platform.PayStyle.APP_OR_H5_PAY)
                                .build().pay();
                    }
                }
            }

            @Override
            protected void onFailure(Throwable ex, String message) {
                dismissDialog();
                // Unlike payWallet, a failure here shows only a short toast, not the failure
                // dialog.
                super.onFailure(ex, message);
                Toast.makeText(getApplicationContext(),message,Toast.LENGTH_SHORT).show();
            }
        });
    }

    /**
     * Uses the same ccbPayment endpoint as payCCB, but with payChannel "2" and a response parsed
     * as CcbPaymentResultModel. Its success is shown directly, without the result query the SDK
     * path makes.
     */
    private void payWallet() {
        showDialog();
        Map<String, String> map = new HashMap<>();
        map.put("passengerId", encry(SpUtil.getInstance().getString("passenger_id")));
        map.put("orderId", encry(data.getOrderID() + ""));
        map.put("rewardsFlag", encry(sbPoints.isChecked() ? "1" : "0"));
        map.put("payChannel", encry("2"));

        new ApiCaller().call("ccbpaymentabout.ccbPayment", map, new TypeToken<CcbPaymentResultModel>() {
        }.getType(), new ApiCallback<CcbPaymentResultModel>() {
            @Override
            protected void onSuccess(CcbPaymentResultModel record) {
                dismissDialog();
                showPaySuccess(record.getRewardPoints(), record.getElaURL());
            }

            @Override
            protected void onFailure(Throwable ex, String message) {
                dismissDialog();
                super.onFailure(ex, message);
                showPayFail(message);
            }
        });
    }

    /**
     * Builds a modal failure dialog. Back presses and outside taps are disabled, so only the
     * confirm button closes it, and the activity stays open for another try.
     */
    private void showPayFail(String msg) {
        AlertDialog.Builder builder = new AlertDialog.Builder(this, R.style.MyCommonDialog);
        View view = LayoutInflater.from(this).inflate(R.layout.pop_pay_fail, null);
        builder.setView(view);
        final AlertDialog dialog = builder.create();
        dialog.setCanceledOnTouchOutside(false);
        dialog.setCancelable(false);

        TextView confirm = view.findViewById(R.id.pop_pay_fail_confirm);
        TextView txtMsg = view.findViewById(R.id.pop_pay_fail_msg);

        txtMsg.setText(msg);
        confirm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        dialog.show();
    }

    /**
     * Two exits both close the dialog and finish the activity. The homepage button returns result
     * 999 with an empty intent. The comment button returns 998 with the server's link under the
     * "link" extra.
     */
    private void showPaySuccess(String rewardPoint, String link) {
        AlertDialog.Builder builder = new AlertDialog.Builder(this, R.style.MyCommonDialog);
        View view = LayoutInflater.from(this).inflate(R.layout.pop_pay_success, null);
        builder.setView(view);
        final AlertDialog dialog = builder.create();
        dialog.setCanceledOnTouchOutside(false);
        dialog.setCancelable(false);

        TextView txtPoints = view.findViewById(R.id.pop_pay_success_points);
        TextView txtPoints2 = view.findViewById(R.id.pop_pay_success_points2);
        TextView txtHomepage = view.findViewById(R.id.pop_pay_success_homepage);
        TextView txtComment = view.findViewById(R.id.pop_pay_success_comment);

        // The points value is shown as given, then again with a suffix: "5" and "5积分".
        txtPoints.setText(rewardPoint);
        txtPoints2.setText(rewardPoint + "积分");
        txtHomepage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                Intent intent = new Intent();
                setResult(999, intent);
                finish();
            }
        });
        txtComment.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                Intent intent = new Intent();
                intent.putExtra("link", link);
                setResult(998, intent);
                finish();
            }
        });
        dialog.show();
    }

    /**
     * xUtils binds this to the RadioGroup's check-change listener. It only records the id; nothing
     * is paid until doPay runs.
     */
    @Event(type = RadioGroup.OnCheckedChangeListener.class, value = R.id.order_pay_radio)
    private void checkPayMethod(RadioGroup group, int checkedId) {
        this.checkedId = checkedId;
    }

    /**
     * Gson fills this by field name, so the names, including the capitalised CX and orderID, must
     * match the JSON keys exactly. money and rewardPointsTouch are kept as strings, while
     * actualmoney is a double.
     */
    class DataBean {

        private String CX;
        private int orderID;
        private int rewardPoints;
        private String driverImg;
        private int payFlag;
        private String rewardPointsTouch;
        private String color;
        private double actualmoney;
        private int fundStatus;
        private String money;
        private int rewardPointsFlag;
        private String brand;
        private String fund;
        private String vehicleNo;
        private String driverPhone;
        private String driverName;

        public String getCX() {
            return CX;
        }

        public void setCX(String CX) {
            this.CX = CX;
        }

        public int getOrderID() {
            return orderID;
        }

        public void setOrderID(int orderID) {
            this.orderID = orderID;
        }

        public int getRewardPoints() {
            return rewardPoints;
        }

        public void setRewardPoints(int rewardPoints) {
            this.rewardPoints = rewardPoints;
        }

        public String getDriverImg() {
            return driverImg;
        }

        public void setDriverImg(String driverImg) {
            this.driverImg = driverImg;
        }

        public int getPayFlag() {
            return payFlag;
        }

        public void setPayFlag(int payFlag) {
            this.payFlag = payFlag;
        }

        public String getRewardPointsTouch() {
            return rewardPointsTouch;
        }

        public void setRewardPointsTouch(String rewardPointsTouch) {
            this.rewardPointsTouch = rewardPointsTouch;
        }

        public String getColor() {
            return color;
        }

        public void setColor(String color) {
            this.color = color;
        }

        public double getActualmoney() {
            return actualmoney;
        }

        public void setActualmoney(double actualmoney) {
            this.actualmoney = actualmoney;
        }

        public int getFundStatus() {
            return fundStatus;
        }

        public void setFundStatus(int fundStatus) {
            this.fundStatus = fundStatus;
        }

        public String getMoney() {
            return money;
        }

        public void setMoney(String money) {
            this.money = money;
        }

        public int getRewardPointsFlag() {
            return rewardPointsFlag;
        }

        public void setRewardPointsFlag(int rewardPointsFlag) {
            this.rewardPointsFlag = rewardPointsFlag;
        }

        public String getBrand() {
            return brand;
        }

        public void setBrand(String brand) {
            this.brand = brand;
        }

        public String getFund() {
            return fund;
        }

        public void setFund(String fund) {
            this.fund = fund;
        }

        public String getVehicleNo() {
            return vehicleNo;
        }

        public void setVehicleNo(String vehicleNo) {
            this.vehicleNo = vehicleNo;
        }

        public String getDriverPhone() {
            return driverPhone;
        }

        public void setDriverPhone(String driverPhone) {
            this.driverPhone = driverPhone;
        }

        public String getDriverName() {
            return driverName;
        }

        public void setDriverName(String driverName) {
            this.driverName = driverName;
        }
    }

    /**
     * Receives the SDK's cancel-finish broadcast and shows its "sdkremind" text as a toast over
     * this activity.
     */
    private class SdkMsgBroadcastReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            // The intent is checked for null before the extra is read.
            if (intent != null) {
                String sdksendmsg = intent.getStringExtra("sdkremind");
                Toast.makeText(OrderPayActivity.this, sdksendmsg, Toast.LENGTH_SHORT).show();
            }

        }
    }
}
