/*
 * Binds each AddressModel to a list row, putting the address in the title view and its detail text
 * in the content view.
 */
package com.selviro.yxp.adapter;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.selviro.yxp.R;
import com.selviro.yxp.bean.AddressModel;

import java.util.List;

public class PoiAdapter extends BaseQuickAdapter<AddressModel,BaseViewHolder> {
    public PoiAdapter(int layoutResId, List data) {
        super(layoutResId, data);
    }

    @Override
    protected void convert(BaseViewHolder helper, AddressModel item) {
        helper.setText(R.id.item_poi_title, item.getAddr());
        helper.setText(R.id.item_poi_content, item.getAddrDetail());
    }
}
