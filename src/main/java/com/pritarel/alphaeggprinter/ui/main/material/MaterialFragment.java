/*
 * Shows the material categories in a vertical list beside a 4-column grid with the icons of the
 * chosen category. initView builds the icon grid first, then loads all categories and the first
 * category's icons on a background thread and posts back to the handler to build the category list
 * and refresh the grid. A category tap empties the grid at once and loads the new icons 100 ms
 * later through loadIconsByClassify, which serves repeat requests from iconsCache. An icon tap
 * opens MaterialPicsDetailActivity with the whole grid as URLs, and the search area opens
 * LpSeekSuCaiActivity.
 */
package com.pritarel.alphaeggprinter.ui.main.material;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.StaggeredGridLayoutManager;

import com.pritarel.alphaeggprinter.R;
import com.pritarel.alphaeggprinter.bean.MaterialClassifyInfoTable;
import com.pritarel.alphaeggprinter.bean.MaterialIconsTable;
import com.pritarel.alphaeggprinter.commons.base.BaseFragment;
import com.pritarel.alphaeggprinter.dao.DrawTableDao2;
import com.pritarel.alphaeggprinter.dao.MaterialIconsTableDao;
import com.pritarel.alphaeggprinter.ui.main.material.adapter.MaterialHeadTipsAdapter;
import com.pritarel.alphaeggprinter.ui.main.material.adapter.MaterialIconsAdapter;
import com.pritarel.alphaeggprinter.util.ThreadUtils;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import databinding.MaterialFragmentBinding;

public class MaterialFragment extends BaseFragment<MaterialFragmentBinding> {

    /**
     * Each icon's fullName is appended to this prefix to get its URL; LpSeekSuCaiActivity builds
     * its URLs the same way.
     */
    public static final String ICON_URL_PREFIX = "file:///android_asset/material/icon/";
    /**
     * Filled once in loadClassifyData; positions from the category list index into it.
     */
    private List<MaterialClassifyInfoTable> classifyList;
    private MaterialHeadTipsAdapter classifyAdapter;
    /**
     * Shared with iconsAdapter and only cleared and refilled in place, never reassigned after
     * initView.
     */
    private List<MaterialIconsTable> iconsList;
    private MaterialIconsAdapter iconsAdapter;

    // Icons already loaded, keyed by classify ID
    private Map<Integer, List<MaterialIconsTable>> iconsCache = new LinkedHashMap<>();

    @Override
    public void initView() {
        classifyList = new ArrayList<>();
        iconsList = new ArrayList<>();
        // The icon grid and iconsAdapter are created before the background load, so
        // refreshClassifyAdapter can notify iconsAdapter when the load finishes.
        initIconsList();
        // Both database queries run off the calling thread; the views are touched only after
        // posting back through the handler.
        ThreadUtils.execute(() -> loadClassifyData());
    }

    private void loadClassifyData() {
        List<MaterialClassifyInfoTable> all = DrawTableDao2.queryAll(MaterialClassifyInfoTable.class);
        if (!BaseFragment.isListEmpty(all)) {
            classifyList.addAll(all);
        }
        // Only the first category's icons are loaded up front; the others load on tap.
        if (!BaseFragment.isListEmpty(classifyList)) {
            List<MaterialIconsTable> icons = loadIconsByClassify(classifyList.get(0).getClassifyID());
            if (!BaseFragment.isListEmpty(icons)) {
                iconsList.addAll(icons);
            }
        }
        getOrCreateMessageHandler().post(()-> refreshClassifyAdapter());
    }

    private void refreshClassifyAdapter() {
        // The category list is set up only once the categories are loaded, so it never shows an
        // empty adapter first.
        initClassifyList();
        iconsAdapter.notifyDataSetChanged();
    }

    @SuppressLint("CheckResult")
    @Override
    public void bindEvents() {
        throttleClicksById(R.id.rl_album_search_all).subscribe(o -> onSearchClick(o));
    }

    private void onSearchClick(Object o) throws Exception{
        openActivity(LpSeekSuCaiActivity.class);
    }

    @Override
    public MaterialFragmentBinding createViewBinding(LayoutInflater inflater, ViewGroup container) {
        return MaterialFragmentBinding.inflate(inflater,container, false);
    }

    private void initClassifyList() {
        this.binding.classifyRecycler.setLayoutManager(new LinearLayoutManager(context, RecyclerView.VERTICAL,false));
        DividerItemDecoration spaceItemDecoration = new DividerItemDecoration(context, LinearLayoutManager.VERTICAL);
        this.binding.classifyRecycler.addItemDecoration(spaceItemDecoration);
        classifyAdapter = new MaterialHeadTipsAdapter(classifyList);
        this.binding.classifyRecycler.setAdapter(classifyAdapter);
        classifyAdapter.setClickListener((view, position) -> onClassifyClick(view, position));
    }

    private void onClassifyClick(View view, final int position) {
        // The grid is emptied and refreshed right away, so the old category's icons disappear
        // during the 100 ms delay.
        iconsList.clear();
        iconsAdapter.notifyDataSetChanged();
        // The tapped position is captured and used when the delayed load runs.
        getOrCreateMessageHandler().postDelayed(() -> loadClassifyIcons(position), 100);
    }

    private void initIconsList() {
        iconsAdapter = new MaterialIconsAdapter(activity, iconsList);
        StaggeredGridLayoutManager manager = new StaggeredGridLayoutManager(4,RecyclerView.VERTICAL);
        binding.iconsRecycler.setLayoutManager(manager);
        binding.iconsRecycler.setAdapter(iconsAdapter);
        iconsAdapter.setClickListener((res, position) -> onIconClick(res, position));
    }

    private void onIconClick(List res, int position) {
            // Every icon in the grid becomes an asset URL, and the tapped index goes along, so the
            // viewer opens on the tapped icon with the bottom layout shown.
            Intent intent = new Intent(context, MaterialPicsDetailActivity.class);
            ArrayList<String> realList = new ArrayList<>();
            for (MaterialIconsTable info : ((List<MaterialIconsTable>) res)) {
                realList.add(ICON_URL_PREFIX.concat(info.fullName));
            }

            intent.putStringArrayListExtra(MaterialPicsDetailActivity.EXTRA_PIC_LIST_KEY, realList);
            intent.putExtra(MaterialPicsDetailActivity.EXTRA_POSITION_KEY, position);
            intent.putExtra(MaterialPicsDetailActivity.EXTRA_BOTTOM_LAYOUT_KEY, true);
            context.startActivity(intent);
    }

    private void loadClassifyIcons(int position) {
        // The position indexes classifyList, which holds the categories in the order they were
        // loaded.
        List<MaterialIconsTable> icons = loadIconsByClassify(classifyList.get(position).getClassifyID());
        // Emptied again, so of several taps within 100 ms only the last category's icons stay.
        iconsList.clear();
        if (!BaseFragment.isListEmpty(icons)) {
            iconsList.addAll(icons);
        }
        iconsAdapter.notifyDataSetChanged();
    }

    /**
     * Returns the cached list for the ID when it is non-empty; otherwise it queries the icons by
     * ClassifyID and caches a copy of a non-empty result, e.g. the first call for ID 3 queries and
     * the second returns the cached copy. An empty result is not cached, so the query runs again
     * on the next call. Callers addAll the returned list into iconsList, so clearing iconsList
     * leaves the cache intact.
     */
    private List<MaterialIconsTable> loadIconsByClassify(int classifyID){
        if (iconsCache.containsKey(classifyID) && !BaseFragment.isListEmpty(iconsCache.get(classifyID))) {
            return iconsCache.get(classifyID);
        }
        List<MaterialIconsTable> all = DrawTableDao2.queryWhere(MaterialIconsTable.class, MaterialIconsTableDao.Properties.ClassifyID.eq(classifyID));
        if (!BaseFragment.isListEmpty(all)) {
            // The key can already hold an empty list, which is refilled in place rather than
            // replaced.
            if (iconsCache.containsKey(classifyID)) {
                iconsCache.get(classifyID).clear();
                iconsCache.get(classifyID).addAll(all);
            } else {
                iconsCache.put(classifyID, new ArrayList<>(all));
            }
        }
        return all;
    }
}
