/*
 * Shows the order-confirmation screen, whose layout the ContentView annotation binds and the
 * xUtils injection in onCreate attaches.
 */
package com.selviro.yxp.module.schedulingLine;

import android.os.Bundle;

import com.selviro.yxp.R;
import com.selviro.yxp.base.BaseActivity;

import org.xutils.view.annotation.ContentView;
import org.xutils.x;

@ContentView(R.layout.act_sl_confirm)
public class ConfirmOrder extends BaseActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		x.view().inject(this);
	}

}
