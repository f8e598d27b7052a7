/*
 * Shows a keyword search over the material icons and lets the user either hand one icon back to
 * the caller or browse the results in the picture viewer. initView reads the doPickPic extra and
 * attaches a 4-column staggered grid to searchResults, a list shared with the adapter. bindEvents
 * wires the back button, the search/cancel action text and the keyboard search key. searchIcons
 * fills that shared list from the database and switches between the empty layout and the results
 * grid. isSearching decides whether the action text starts a search or clears the current one.
 */
package com.pritarel.alphaeggprinter.ui.main.material;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.inputmethod.EditorInfo;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.StaggeredGridLayoutManager;

import com.pritarel.alphaeggprinter.R;
import com.pritarel.alphaeggprinter.bean.MaterialIconsTable;
import com.pritarel.alphaeggprinter.commons.base.BaseActivity;
import com.pritarel.alphaeggprinter.dao.DrawTableDao2;
import com.pritarel.alphaeggprinter.dao.MaterialIconsTableDao;
import com.pritarel.alphaeggprinter.ui.main.material.adapter.MaterialIconsAdapter;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;

import databinding.LpSeekSuCaiBinding;

public class LpSeekSuCaiActivity extends BaseActivity<LpSeekSuCaiBinding> {

    /**
     * Owned by this activity and also held by iconsAdapter; it is only cleared and refilled in
     * place, so notifyDataSetChanged is enough to refresh the grid.
     */
    private List<MaterialIconsTable> searchResults;
    /**
     * True only after a search ran with a non-empty keyword; while true, the action text shows
     * cancel and a tap on it resets the screen instead of searching.
     */
    private boolean isSearching = false;
    private MaterialIconsAdapter iconsAdapter;
    /**
     * Set from the doPickPic extra, default false; in pick mode a tap returns the icon and closes
     * this screen instead of opening the viewer.
     */
    private boolean pickMode = false;
    @Override
    protected boolean useLightStatusBar() {
        return true;
    }

    @Override
    public void initView() {
        pickMode = getIntent().getBooleanExtra("doPickPic", false);
        searchResults = new ArrayList<>();
        iconsAdapter = new MaterialIconsAdapter(activity, searchResults);
        StaggeredGridLayoutManager manager = new StaggeredGridLayoutManager(4,RecyclerView.VERTICAL);
        binding.resultsRecycler.setLayoutManager(manager);
        binding.resultsRecycler.setAdapter(iconsAdapter);
        // The listener receives the adapter's list and the tapped index.
        iconsAdapter.setClickListener((res, position) -> onIconClick(res, position));
    }

    private void onIconClick(List res, int position) {
        if (pickMode) {
            // The event is a two-element String array, a tag followed by the icon's asset URL; for
            // an icon whose fullName is a.png this is ICON_URL_PREFIX + "a.png".
            EventBus.getDefault().post(new String[]{"READY_SEND_CT_MATERIAL_PIC",MaterialFragment.ICON_URL_PREFIX.concat(((MaterialIconsTable)res.get(position)).fullName)});
            finish();
        } else {
            Intent intent = new Intent(activity, MaterialPicsDetailActivity.class);
            // Every result becomes an asset URL, and the tapped index goes along, so the viewer
            // opens on the tapped icon and can page through all results.
            ArrayList<String> realList = new ArrayList<>();
            for (MaterialIconsTable info : ((List<MaterialIconsTable>) res)) {
                realList.add(MaterialFragment.ICON_URL_PREFIX.concat(info.fullName));
            }

            intent.putStringArrayListExtra(MaterialPicsDetailActivity.EXTRA_PIC_LIST_KEY, realList);
            intent.putExtra(MaterialPicsDetailActivity.EXTRA_POSITION_KEY, position);
            intent.putExtra(MaterialPicsDetailActivity.EXTRA_BOTTOM_LAYOUT_KEY, true);
            activity.startActivity(intent);
        }
    }

    @Override
    public LpSeekSuCaiBinding createBinding() {
        return LpSeekSuCaiBinding.inflate(getLayoutInflater());
    }

    @SuppressLint("CheckResult")
    @Override
    public void bindEvents() {
        throttleClicksById(R.id.iv_back_le_school_home_page_introduce).subscribe(o -> onBackClick(o));
        throttleViewClicks(binding.searchActionText).subscribe(o -> onSearchToggle(o));
        // onEditorAction returns false, so the key event is not marked as consumed.
        binding.searchEdit.setOnEditorActionListener((textView, actionId, keyEvent) -> onEditorAction(textView, actionId, keyEvent));
    }

    private void searchIcons() {
        String keyword = binding.searchEdit.getEditableText().toString();
        // An empty keyword only shows a toast: isSearching, the action text and the current
        // results stay as they were.
        if (TextUtils.isEmpty(keyword)) {
            showToast(getString(R.string.lp_sucai_seek_empty_hint));
            return;
        }
        isSearching = true;
        binding.searchActionText.setText(getString(R.string.string_cancel));
        // Old results are removed before the query so they never mix with the new ones.
        searchResults.clear();
        // Match the keyword against the description in every supported language
        List<MaterialIconsTable> all = DrawTableDao2.queryWhereOr(MaterialIconsTable.class, MaterialIconsTableDao.Properties.DesCn.like("%".concat(keyword).concat("%")),
                MaterialIconsTableDao.Properties.DesEn.like("%".concat(keyword).concat("%")),
                MaterialIconsTableDao.Properties.DesJa.like("%".concat(keyword).concat("%")),
                MaterialIconsTableDao.Properties.DesKo.like("%".concat(keyword).concat("%")));
        // No match shows the empty layout and hides the grid; the adapter is notified in both
        // branches.
        if (!BaseActivity.isListEmpty(all)) {
            searchResults.addAll(all);
            getPresenter().hideView(binding.emptyLayout);
            getPresenter().showView(binding.resultsRecycler);
        } else {
            getPresenter().showView(binding.emptyLayout);
            getPresenter().hideView(binding.resultsRecycler);
        }
        iconsAdapter.notifyDataSetChanged();
    }

    private void onBackClick(Object o) throws Exception {
        finish();
    }

    private void onSearchToggle(Object o) throws Exception{
        if (isSearching) {
            // Clearing the text and the list returns the screen to its state before any search,
            // with the grid visible but empty.
            binding.searchEdit.setText("");
            isSearching = false;
            binding.searchActionText.setText(getString(R.string.search_str));
            searchResults.clear();
            getPresenter().hideView(binding.emptyLayout);
            getPresenter().showView(binding.resultsRecycler);
            iconsAdapter.notifyDataSetChanged();
        } else {
            searchIcons();
        }
    }

    private boolean onEditorAction(TextView textView, int actionId, KeyEvent keyEvent) {
        // Only the IME search action triggers a search; other editor actions are ignored.
        if (actionId == EditorInfo.IME_ACTION_SEARCH) {
            activity.hideSoftKeyboard();
            searchIcons();
        }
        return false;
    }

    @Override
    public int getLayoutId() {
        return 0;
    }

    @Override
    public void initData(Bundle savedInstanceState) {

    }
}
