/*
 * Shows the first screen of the line-scheduling flow; tapping the search_confirm view opens the
 * SearchResult screen.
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

@ContentView(R.layout.act_sl_toppage)
public class TopPage extends BaseActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		x.view().inject(this);
	}
	
	/**
	 * Bound as a click handler by the xUtils injection in onCreate; the Intent carries no extras
	 * to the next screen.
	 */
	@Event(R.id.search_confirm)
	private void search(View v){
		Intent searchResult=new Intent(getApplicationContext(),SearchResult.class);
		startActivity(searchResult);
	}

}
