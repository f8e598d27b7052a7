/*
 * Lists the stored custom schedule tables and deletes one when its row is clicked. The adapter is
 * created in initViews and used by bindListeners and initData, so it must exist before those two
 * run. The list is filled once from DrawTableDao2, and each delete removes the record from storage
 * and then the row from the adapter.
 */
package com.pritarel.alphaeggprinter.ui.printer.templatefactory.schedule.activity;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.view.View;

import androidx.recyclerview.widget.LinearLayoutManager;

import com.pritarel.alphaeggprinter.R;
import com.pritarel.alphaeggprinter.bean.CustomScheduleTable;
import com.pritarel.alphaeggprinter.commons.base.BaseActivity;
import com.pritarel.alphaeggprinter.dao.DrawTableDao2;
import com.pritarel.alphaeggprinter.ui.printer.templatefactory.schedule.adapter.ScheduleTableAdapter;

import java.util.ArrayList;
import java.util.List;

import databinding.CustomScheduleManageBinding;

public class CustomScheduleManageActivity extends BaseActivity<CustomScheduleManageBinding> {

    private ScheduleTableAdapter adapter;

    private final List<CustomScheduleTable> scheduleList = new ArrayList<>();

    @Override
    protected boolean useLightStatusBar() {
        return true;
    }

    @Override
    public CustomScheduleManageBinding createBinding() {
        return CustomScheduleManageBinding.inflate(getLayoutInflater());
    }

    @Override
    public void initViews() {
        binding.rvSchedule.setLayoutManager(new LinearLayoutManager(this));
        adapter = new ScheduleTableAdapter();
        adapter.setData(scheduleList);
        binding.rvSchedule.setAdapter(adapter);
    }

    @SuppressLint("CheckResult")
    @Override
    public void bindListeners() {
        adapter.setClickListener(this::deleteSchedule);
    }

    @SuppressLint("CheckResult")
    @Override
    public void initData(Bundle bundle) {
        List<CustomScheduleTable> scheduleList = DrawTableDao2.queryCustomScheduleTables();
        // An empty query result leaves the current list and the adapter untouched.
        if(!BaseActivity.isListEmpty(scheduleList)) {
            this.scheduleList.clear();
            this.scheduleList.addAll(scheduleList);
            adapter.notifyDataSetChanged();
        }
    }

    @Override
    public int getToolbarId() {
        return R.id.tb_manage_class;
    }

    private void deleteSchedule(View v, int position, CustomScheduleTable table){
        // The record is removed from storage first, and the success message is shown without
        // checking any result; only then does the row at position leave the adapter.
        DrawTableDao2.delete(table);
        getPresenter().showMessage(getString(R.string.delete_success));
        adapter.removeItem(position);
    }
}
