package com.selviro.yxp.base;

import android.app.ProgressDialog;
import android.support.v7.app.AppCompatActivity;

import com.selviro.yxp.utils.AESUtil;
import com.selviro.yxp.utils.SpUtil;
import com.selviro.yxp.utils.StringUtil;

/**
 * Sets no content view: subclasses inject their own layout after super.onCreate.
 */
public class BaseActivity extends AppCompatActivity {
    private ProgressDialog pgDialog;

    /**
     * Request parameter encryption under the stored aeskey; null gives "". Safe off the main thread.
     */
    protected String encry(String value) {
        if (value == null) {
            return "";
        }
        return StringUtil.toUtf8(AESUtil.encryption(value, SpUtil.getInstance().getString("aeskey")));
    }

    protected void showPgDialog() {
        if (pgDialog == null) {
            pgDialog = new ProgressDialog(this);
            pgDialog.setMessage("请稍候...");
        }
        pgDialog.show();
    }

    protected void dismissPgDialog() {
        if (pgDialog != null) {
            pgDialog.dismiss();
        }
    }
}
