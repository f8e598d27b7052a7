/*
 * Lists the saved bound devices and lets the user remove them. restoreArguments reads the
 * doCheckPrinter flag, from the launching intent on first creation or from saved state otherwise.
 * That flag chooses both the title and which stored list AppUtils loads and saves. A removal comes
 * either from a row click or from a result delivered through resultLauncher. Both paths drop the
 * entry from deviceList, write the whole list back as JSON and refresh the view. For the printer
 * list they also post a disconnect event on EventBus carrying the removed address.
 */
package com.pritarel.alphaeggprinter.ui.main.about;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import androidx.activity.result.ActivityResult;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.annotation.NonNull;
import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.LinearLayoutManager;

import com.alibaba.fastjson.JSON;
import com.pritarel.alphaeggprinter.R;
import com.pritarel.alphaeggprinter.commons.base.AppUtils;
import com.pritarel.alphaeggprinter.commons.base.BaseActivity;
import com.pritarel.alphaeggprinter.ui.main.about.adapter.BoundDeviceAdapter;

import java.util.List;

import org.greenrobot.eventbus.EventBus;

import databinding.ActivityBoundedDeviceBinding;

public class BoundedDeviceActivity extends BaseActivity<ActivityBoundedDeviceBinding> implements BoundDeviceAdapter.OnDeviceClickListener {
    private BoundDeviceAdapter adapter;
    private List<String> deviceList;
    /**
     * Chooses which stored list is used, and must be settled before loadBoundDevices and every
     * save so that reads and writes hit the same store.
     */
    private boolean doCheckPrinter = false;
    /**
     * Results delivered through this launcher are routed to onDeviceRemoveResult.
     */
    private androidx.activity.result.ActivityResultLauncher<Intent> resultLauncher;

    @Override
    public ActivityBoundedDeviceBinding createBinding() {
        return ActivityBoundedDeviceBinding.inflate(getLayoutInflater());
    }

    @Override
    public void initView() {

    }

    @Override
    public void bindListeners() {
        // AndroidX requires registerForActivityResult to be called before the activity reaches
        // STARTED, so the launcher is created while listeners are bound rather than at launch
        // time.
        resultLauncher = registerForActivityResult(new ActivityResultContracts.StartActivityForResult(),
                result -> handleActivityResult(result));
    }

    @Override
    public void restoreArguments(Bundle savedInstanceState) {
        // On re-creation the intent extra is ignored, and the value that onSaveInstanceState
        // stored under the same key is read back instead.
        if(firstCreate) {
            if(getIntent() != null) {
                doCheckPrinter = getIntent().getBooleanExtra("doCheckPrinter", false);
            }
        } else {
            // This branch expects a non-null bundle; a missing key yields false.
            doCheckPrinter = savedInstanceState.getBoolean("doCheckPrinter", false);
        }
        if(doCheckPrinter) {
            setTitle(R.string.setting_my_device_printer);
        }

        deviceList = AppUtils.loadBoundDevices(context, doCheckPrinter);
        adapter = new BoundDeviceAdapter(activity, deviceList, true);
        binding.deviceRecycler.setLayoutManager(new LinearLayoutManager(context, LinearLayoutManager.VERTICAL, false));
        binding.deviceRecycler.setAdapter(adapter);
        binding.deviceRecycler.addItemDecoration(new DividerItemDecoration(context, LinearLayoutManager.VERTICAL));
        adapter.setListener(this);

        // With no entries, emptyView takes the recycler's place on screen.
        if(deviceList.size() == 0) {
            binding.emptyView.setVisibility(View.VISIBLE);
            binding.deviceRecycler.setVisibility(View.GONE);
        }
    }

    @Override
    public void onDeviceClicked(String name, String address, int position) {
        // position is the index of the clicked row, removed before saving so the stored JSON
        // matches the list; e.g. removing position 1 from [A, B, C] saves [A, C].
        deviceList.remove(position);
        AppUtils.saveBoundDevices(context, JSON.toJSONString(deviceList), doCheckPrinter);
        if(deviceList.size() == 0) {
            binding.emptyView.setVisibility(View.VISIBLE);
            binding.deviceRecycler.setVisibility(View.GONE);
        } else {
            // The adapter is only refreshed while entries remain, because the empty case hides the
            // recycler instead.
            adapter.notifyDataSetChanged();
        }
        if(doCheckPrinter) {
            // Only printer entries post this event, with the removed address as the second
            // element.
            EventBus.getDefault().post(new String[]{"com.pritarel.alphaeggprinter.ui.fragment.MainActivity.BT_DIS_CONN", address});
        }
        System.gc();
    }

    private void handleActivityResult(ActivityResult result) {
        onDeviceRemoveResult(result);
    }

    /**
     * Acts only when the result carries data and its code is RESULT_OK; a cancelled or data-less
     * result leaves the list untouched. A missing position extra defaults to 0.
     */
    private void onDeviceRemoveResult(ActivityResult result) {
        Intent data = result.getData();
        if(data != null) {
            if(result.getResultCode() == Activity.RESULT_OK) {
                int position = data.getIntExtra("position", 0);
                String address = data.getStringExtra("address");
                deviceList.remove(position);
                AppUtils.saveBoundDevices(context, JSON.toJSONString(deviceList), doCheckPrinter);
                // The view update is posted through runOnUiThread. Unlike onDeviceClicked,
                // refreshAfterRemove calls notifyDataSetChanged even after showing emptyView.
                runOnUiThread(() -> refreshAfterRemove(address));
            }
        }
    }

    private void refreshAfterRemove(String address) {
        if(deviceList.size() == 0) {
            binding.emptyView.setVisibility(View.VISIBLE);
            binding.deviceRecycler.setVisibility(View.GONE);
        }
        adapter.notifyDataSetChanged();
        if(doCheckPrinter) {
            EventBus.getDefault().post(new String[]{"com.pritarel.alphaeggprinter.ui.fragment.MainActivity.BT_DIS_CONN", address});
        }
        System.gc();
    }

    @Override
    protected void onSaveInstanceState(@NonNull Bundle outState) {
        // Keeps the flag across re-creation so that restoreArguments loads the same list again.
        outState.putBoolean("doCheckPrinter", doCheckPrinter);
        super.onSaveInstanceState(outState);
    }
}
