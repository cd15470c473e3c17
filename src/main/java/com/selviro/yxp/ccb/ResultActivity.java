package com.selviro.yxp.ccb;

import android.os.Bundle;
import android.util.Log;

import com.selviro.yxp.base.BaseActivity;

public class ResultActivity extends BaseActivity {


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The CCB result string arrives in the CCBPARAM extra and is only logged.
        String result = getIntent().getStringExtra("CCBPARAM");
        // Started without the extra, it logs "null" rather than a null message.
        Log.i("支付结果：--------",String.valueOf(result));
    }
}
