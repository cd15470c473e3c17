/*
 * Binds each VersionModel to a list row, filling three text views with the version code, its time
 * and its content text, using the row layout passed in.
 */
package com.selviro.yxp.adapter;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.selviro.yxp.R;
import com.selviro.yxp.bean.VersionModel;

import java.util.List;

public class VersionAdapter extends BaseQuickAdapter<VersionModel,BaseViewHolder> {

    public VersionAdapter(int layoutResId, List data) {
        super(layoutResId, data);
    }

    @Override
    protected void convert(BaseViewHolder helper, VersionModel item) {
        helper.setText(R.id.tv_type,item.getVersionCode());
        helper.setText(R.id.tv_time,item.getTime());
        helper.setText(R.id.tv_con,item.getVersionContent());
    }
}
