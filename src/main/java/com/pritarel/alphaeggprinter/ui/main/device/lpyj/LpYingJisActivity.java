/*
 * Lists the files in the app's video directory as a three-column grid and lets the user select
 * them and delete them. initData reads the directory on a worker thread and posts the result to
 * updateVideoList on the UI thread. The title's right button toggles edit mode, meaning the
 * adapter's select mode plus the edit bar. The edit bar's select-all, select-none and delete
 * buttons are bound through throttled click streams. A delete first removes the entries from the
 * shared list on the UI thread, then deletes the files on a worker thread, while the deleting flag
 * holds off another delete.
 */
package com.pritarel.alphaeggprinter.ui.main.device.lpyj;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.StaggeredGridLayoutManager;

import com.hjq.bar.TitleBar;
import com.pritarel.alphaeggprinter.R;
import com.pritarel.alphaeggprinter.commons.base.BaseActivity;
import com.pritarel.alphaeggprinter.util.FileUtils;
import com.pritarel.alphaeggprinter.util.ThreadUtils;

import java.util.ArrayList;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import databinding.ActivityLpYingJisBinding;

public class LpYingJisActivity extends BaseActivity<ActivityLpYingJisBinding> implements VideoAdapter.OnSelectionListener {

    TextView rightTextView;

    private ArrayList<String> videoList;
    private VideoAdapter videoAdapter;

    /**
     * Tracks the adapter's select mode and the edit bar's visibility, and is flipped at the end of
     * onTitleRightClick.
     */
    private boolean editMode = false;
    /**
     * Set when a delete begins and cleared by deleteFiles on the worker thread. Delete taps in
     * between are ignored.
     */
    private boolean deleting = false;

    @Override
    public void initView() {
        rightTextView = getTitleBar().getRightView();
        rightTextView.setText(getString(R.string.lp_yjs_title_right_txt));
        videoList = new ArrayList<>();
        videoAdapter = new VideoAdapter(this, videoList);

        // Three vertical columns. GAP_HANDLING_NONE stops the layout from moving items between
        // spans to fill gaps.
        StaggeredGridLayoutManager staggeredGridLayoutManager = new StaggeredGridLayoutManager(3, StaggeredGridLayoutManager.VERTICAL);
        staggeredGridLayoutManager.setGapStrategy(StaggeredGridLayoutManager.GAP_HANDLING_NONE);

        // With no item animator, notifyDataSetChanged redraws cells without change animations.
        binding.recyclerView.setItemAnimator(null);
        binding.recyclerView.setLayoutManager(staggeredGridLayoutManager);
        binding.recyclerView.setAdapter(videoAdapter);

        videoAdapter.setSelectionListener(this);

    }

    @Override
    public ActivityLpYingJisBinding createBinding() {
        return ActivityLpYingJisBinding.inflate(getLayoutInflater());
    }

    @SuppressLint("CheckResult")
    @Override
    public void initListener() {
        throttleClicksById(R.id.tv_work_yj_sel_all).subscribe(this::selectAll);
        throttleClicksById(R.id.tv_work_yj_sel_none).subscribe(this::selectNone);
        throttleClicksById(R.id.tv_work_yj_do_delete).subscribe(this::deleteSelected);
    }


    @Override
    public void onTitleRightClick(TitleBar titleBar) {
        // With no videos the tap does nothing, so edit mode cannot be entered on an empty grid.
        if (videoList.isEmpty()) {
            return;
        }

        if (editMode) {
            rightTextView.setText(getString(R.string.lp_yjs_title_right_txt));
            videoAdapter.setSelectMode(false);
            binding.editBar.setVisibility(View.GONE);
        } else {
            rightTextView.setText(R.string.lp_yjs_title_right_cancel_txt);
            videoAdapter.setSelectMode(true);
            binding.editBar.setVisibility(View.VISIBLE);
        }

        if (!videoList.isEmpty()) {
            videoAdapter.notifyDataSetChanged();
        }
        // The flag flips after the branch, so the branch reads the old state: false enters select
        // mode and true leaves it.
        editMode = !editMode;
    }

    @Override
    public void initData(Bundle savedInstanceState) {
        ThreadUtils.execute(this::loadVideos);

    }


    private void updateVideoList(ArrayList<String> data) {
        // A null or empty result shows the empty view and hides the grid, leaving videoList
        // unchanged.
        if (data == null || data.isEmpty()) {
            binding.emptyView.setVisibility(View.VISIBLE);
            binding.recyclerView.setVisibility(View.GONE);
            return;
        }
        videoList.clear();
        videoList.addAll(data);
        videoAdapter.notifyDataSetChanged();
    }

    private void loadVideos() {
        ArrayList<String> list = FileUtils.listLeImagesSorted(FileUtils.getVideoDirectory(this), false);
        // The directory is listed off the main thread and only the view update is posted back.
        runOnUiThread(() -> updateVideoList(list));
    }

    @Override
    public void onSelectionChanged() {
    }

    private void selectAll(Object unused) throws Exception {
        videoAdapter.selectAll(true);
        if (!videoList.isEmpty()) {
            videoAdapter.notifyDataSetChanged();
        }
    }

    private void selectNone(Object unused) throws Exception {
        videoAdapter.selectNone(true);
        if (!videoList.isEmpty()) {
            videoAdapter.notifyDataSetChanged();
        }
    }

    private void deleteSelected(Object unused) throws Exception {
        // Deletion needs videos, at least one selected path and no delete already running.
        if (!videoList.isEmpty()) {
            if (!videoAdapter.getSelectedList().isEmpty()) {
                if (!deleting) {
                    deleting = true;
                    // The selection is copied first because the adapter's list is cleared below,
                    // so the worker gets its own list.
                    ArrayList<String> deleteList = new ArrayList<>();
                    deleteList.addAll(videoAdapter.getSelectedList());
                    // removeAll drops every entry equal to a selected path.
                    videoList.removeAll(videoAdapter.getSelectedList());
                    videoAdapter.getSelectedList().clear();

                    if (!videoList.isEmpty()) {
                        videoAdapter.notifyDataSetChanged();
                    } else {
                        // Deleting the last video leaves select mode in the adapter, hides the
                        // edit bar and grid, and restores the title text.
                        videoAdapter.setSelectMode(false);
                        binding.emptyView.setVisibility(View.VISIBLE);
                        binding.recyclerView.setVisibility(View.GONE);
                        binding.editBar.setVisibility(View.GONE);
                        rightTextView.setText(getString(R.string.lp_yjs_title_right_txt));
                    }

                    // Files are removed from storage only after the UI already shows them gone.
                    ThreadUtils.execute(() -> deleteFiles(deleteList));
                }
            }
        }
    }

    private void deleteFiles(ArrayList<String> deleteList) {
        // Each path goes to FileUtils.deleteMediaFile with the application context, and the flag
        // is cleared after the whole loop.
        for (int i = 0; i < deleteList.size(); i++) {
            FileUtils.deleteMediaFile(getApplicationContext(), deleteList.get(i));
        }
        deleteList.clear();
        deleting = false;
    }


    @Override
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(String[] strings) {
        if (strings == null) {
            return;
        }
        int length = strings.length;
    }

}
