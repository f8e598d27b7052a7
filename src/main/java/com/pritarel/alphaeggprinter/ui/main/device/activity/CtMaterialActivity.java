/*
 * Lets the user pick a material icon: loadClassifyData reads all classify rows and the first
 * classify's icons through ThreadUtils.execute, then posts refreshAdapters to build the classify
 * list. Tapping a classify empties the icon grid and refills it 100 ms later from
 * loadIconsByClassify, which keeps non-empty query results in iconCache by classify id. Tapping an
 * icon posts a String[] event with READY_SEND_MATERIAL_EVENT and the icon's URL, then closes the
 * screen. classifyList and iconList are created in initView before the loader starts, and the
 * adapters hold these same list objects, so they are changed in place and never replaced.
 */
package com.pritarel.alphaeggprinter.ui.main.device.activity;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.view.View;

import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.StaggeredGridLayoutManager;

import com.pritarel.alphaeggprinter.R;
import com.pritarel.alphaeggprinter.bean.MaterialClassifyInfoTable;
import com.pritarel.alphaeggprinter.bean.MaterialIconsTable;
import com.pritarel.alphaeggprinter.commons.base.BaseActivity;
import com.pritarel.alphaeggprinter.dao.DrawTableDao2;
import com.pritarel.alphaeggprinter.dao.MaterialIconsTableDao;
import com.pritarel.alphaeggprinter.ui.main.material.LpSeekSuCaiActivity;
import com.pritarel.alphaeggprinter.ui.main.material.MaterialFragment;
import com.pritarel.alphaeggprinter.ui.main.material.adapter.MaterialHeadTipsAdapter;
import com.pritarel.alphaeggprinter.ui.main.material.adapter.MaterialIconsAdapter;
import com.pritarel.alphaeggprinter.util.ThreadUtils;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import databinding.CtMaterialBinding;

public class CtMaterialActivity extends BaseActivity<CtMaterialBinding> {

    private MaterialHeadTipsAdapter classifyAdapter;
    private MaterialIconsAdapter iconAdapter;
    private List<MaterialClassifyInfoTable> classifyList;
    private List<MaterialIconsTable> iconList;
    /**
     * Classify id to the icons last read for it; only non-empty results are stored, each as its
     * own list.
     */
    private Map<Integer, List<MaterialIconsTable>> iconCache = new LinkedHashMap<>();

    public static final String READY_SEND_MATERIAL_EVENT = "READY_SEND_CT_MATERIAL_PIC";

    /**
     * Returns the cached list when it holds icons; otherwise it queries by classify id. A
     * non-empty result refreshes the cached list in place or adds a new copy. An empty result is
     * not cached, so the next call queries again. On a miss the caller gets the query's own list,
     * not the cached copy.
     */
    private List<MaterialIconsTable> loadIconsByClassify(int classifyId) {
        if (iconCache.containsKey(classifyId)
                && !BaseActivity.isListEmpty(iconCache.get(classifyId))) {
            return iconCache.get(classifyId);
        }
        List<MaterialIconsTable> fromDb = DrawTableDao2.queryWhere(MaterialIconsTable.class,
                MaterialIconsTableDao.Properties.ClassifyID.eq(classifyId));
        if (!BaseActivity.isListEmpty(fromDb)) {
            if (iconCache.containsKey(classifyId)) {
                iconCache.get(classifyId).clear();
                iconCache.get(classifyId).addAll(fromDb);
            } else {
                iconCache.put(classifyId, new ArrayList<>(fromDb));
            }
        }
        return fromDb;
    }

    /**
     * Runs only once data is loaded, so the classify adapter starts from the filled classifyList;
     * iconAdapter already exists from initView and only needs to redraw.
     */
    private void refreshAdapters() {
        setupClassifyRecycler();
        iconAdapter.notifyDataSetChanged();
    }

    private void loadClassifyData() {
        List<MaterialClassifyInfoTable> fromDb = DrawTableDao2.queryAll(MaterialClassifyInfoTable.class);
        if (!BaseActivity.isListEmpty(fromDb)) {
            classifyList.addAll(fromDb);
        }
        // Shows the first classify's icons at start; with no classifies the icon grid stays empty.
        if (!BaseActivity.isListEmpty(classifyList)) {
            List<MaterialIconsTable> icons = loadIconsByClassify(classifyList.get(0).getClassifyID());
            if (!BaseActivity.isListEmpty(icons)) {
                iconList.addAll(icons);
            }
        }
        // Adapter work goes through the message handler rather than running directly inside this
        // loader, which is run by ThreadUtils.execute.
        getOrCreateMessageHandler().post(this::refreshAdapters);
    }

    /**
     * Opens the icon search screen with doPickPic set to true; the clicked-view argument is not
     * used.
     */
    private void openIconSearch(Object o) throws Exception {
        Intent intent = new Intent(context, LpSeekSuCaiActivity.class);
        intent.putExtra("doPickPic", true);
        startActivity(intent);
    }

    private void showClassifyIcons(int position) {
        List<MaterialIconsTable> icons = loadIconsByClassify(classifyList.get(position).getClassifyID());
        // Emptied again, so of several taps within 100 ms only the last classify's icons stay.
        iconList.clear();
        if (!BaseActivity.isListEmpty(icons)) {
            iconList.addAll(icons);
        }
        iconAdapter.notifyDataSetChanged();
    }

    /**
     * The icon list is emptied at once (the adapter is told) and refilled 100 ms later;
     * showClassifyIcons then notifies the adapter.
     */
    private void onClassifySelected(View view, int position) {
        iconList.clear();
        iconAdapter.notifyDataSetChanged();
        getOrCreateMessageHandler().postDelayed(() -> showClassifyIcons(position), 100L);
    }

    /**
     * data is the adapter's list, and the item at position must be a MaterialIconsTable or the
     * cast fails. The payload is [READY_SEND_MATERIAL_EVENT, ICON_URL_PREFIX followed by the
     * icon's fullName].
     */
    private void onIconSelected(List data, int position) {
        MaterialIconsTable item = (MaterialIconsTable) data.get(position);
        EventBus.getDefault().post(new String[]{READY_SEND_MATERIAL_EVENT,
                MaterialFragment.ICON_URL_PREFIX + item.fullName});
        finish();
    }

    /**
     * Called only from refreshAdapters; each call would add one more divider decoration, so it is
     * meant to run once per load.
     */
    private void setupClassifyRecycler() {
        binding.rvClassify.setLayoutManager(new LinearLayoutManager(activity, LinearLayoutManager.VERTICAL, false));
        DividerItemDecoration divider = new DividerItemDecoration(activity, DividerItemDecoration.VERTICAL);
        binding.rvClassify.addItemDecoration(divider);
        classifyAdapter = new MaterialHeadTipsAdapter(classifyList);
        binding.rvClassify.setAdapter(classifyAdapter);
        classifyAdapter.setClickListener((view, position) -> onClassifySelected(view, position));
    }

    private void setupIconRecycler() {
        iconAdapter = new MaterialIconsAdapter(activity, iconList);
        // Four columns, scrolling vertically.
        StaggeredGridLayoutManager gridLayout = new StaggeredGridLayoutManager(4, StaggeredGridLayoutManager.VERTICAL);
        binding.rvIcons.setLayoutManager(gridLayout);
        binding.rvIcons.setAdapter(iconAdapter);
        iconAdapter.setClickListener((data, position) -> onIconSelected(data, position));
    }

    @Override
    public CtMaterialBinding createBinding() {
        return CtMaterialBinding.inflate(getLayoutInflater());
    }

    @SuppressLint("CheckResult")
    @Override
    public void initListeners() {
        throttleClicksById(R.id.rl_album_search_all)
                .subscribe(v -> openIconSearch(v));
    }

    @Override
    public void initView() {
        classifyList = new ArrayList<>();
        iconList = new ArrayList<>();
        setupIconRecycler();
        ThreadUtils.execute(this::loadClassifyData);
    }

    @Override
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(String[] data) {
        // Only data[0] is read, and tags other than READY_SEND_MATERIAL_EVENT are ignored.
        String tag = data[0];
        switch (tag) {
            case READY_SEND_MATERIAL_EVENT:
                // onIconSelected already calls finish after posting this tag, so if the event
                // reaches this screen, the isFinishing check stops a second finish.
                if (!activity.isFinishing()) {
                    finish();
                }
                break;
        }
    }
}
