/*
 * Shows the search-result screen; tapping the view with id order opens the ConfirmOrder screen.
 */
package com.selviro.yxp.module.schedulingLine;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.selviro.yxp.R;
import com.selviro.yxp.base.BaseActivity;

import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.x;

@ContentView(R.layout.act_sl_search_result)
public class SearchResult extends BaseActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);		
		x.view().inject(this);
	}
	
	/**
	 * xUtils wires this private method as the click handler during inject in onCreate, so inject
	 * must run first.
	 */
	@Event(R.id.order)
	private void openConfirmOrder(View v){
		Intent confirmOrder=new Intent(getApplicationContext(),ConfirmOrder.class);
		startActivity(confirmOrder);		
	}

}
