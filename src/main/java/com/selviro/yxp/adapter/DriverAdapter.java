/*
 * Binds each SelectDriverModel to a row with driver name, vehicle, price and arrival time, plus an
 * 85-second countdown. The countdown uses the item's stored value and, once the item is past its
 * initial state, the seconds elapsed since its add time. Items whose countdown reaches zero are
 * flagged through setDel.
 */
package com.selviro.yxp.adapter;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.selviro.yxp.R;
import com.selviro.yxp.bean.SelectDriverModel;

import java.util.Calendar;
import java.util.List;

public class DriverAdapter extends BaseQuickAdapter<SelectDriverModel,BaseViewHolder> {


    public DriverAdapter(int layoutResId, List<SelectDriverModel> data) {
        super(layoutResId, data);
    }

    @Override
    protected void convert(BaseViewHolder helper, SelectDriverModel item) {
        // The stored string counts as time already used up; a non-numeric value makes parseLong
        // throw NumberFormatException.
        Long totalTime = Long.parseLong(item.getMinutes());
        Long remindTime = -1L;
        // 85-second countdown per driver offer
        if(item.isInit()){
            remindTime = 85L-totalTime;
            helper.setText(R.id.item_select_driver_progress_text,remindTime+"S");
        }else{
            long currTime = Calendar.getInstance().getTimeInMillis()/1000;
            long oldTime = item.getAddTime().getTime()/1000;
            // Example: added 30 s ago with a stored value of 20 gives 85-(30+20)=35, shown as 35S.
            remindTime = 85L-(currTime - oldTime+totalTime);
            helper.setText(R.id.item_select_driver_progress_text,remindTime+"S");
        }
        // Progress is the time used so far, so 35 remaining sets it to 50.
        helper.setProgress(R.id.item_select_driver_progress_bar,85-remindTime.intValue() );
        if(remindTime<=0){
            item.setDel(true);
        }
        helper.setText(R.id.item_select_driver_name,item.getDriverName());
        helper.setText(R.id.item_select_driver_vehicle,item.getSeatsType()+item.getVehicleMode());
        helper.setText(R.id.item_select_driver_price,item.getPrice());
        helper.setText(R.id.item_select_driver_time,item.getArrivalTime());
    }
}
