/*
 * Shows a server-provided, paged list of songs, plays the song the user taps, and closes with
 * RESULT_OK when the title bar's right button is pressed. initView builds the player, the adapter
 * and the pull-to-refresh list. initData hides the right button and asks for page 1. Refresh
 * restarts from page 1 and load-more asks for the next page, up to totalPage. Every successful
 * response appends to musicList, and the adapter displays that same list. Tapping a row stores its
 * index, shows the right button and starts playback off the main thread, and the player listener
 * replays that song each time it completes.
 */
package com.pritarel.alphaeggprinter.ui.main.device.lpyj;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;

import com.hjq.bar.TitleBar;
import com.superrecycleview.superlibrary.recycleview.SuperRecyclerView;
import com.trello.rxlifecycle3.android.ActivityEvent;
import com.pritarel.alphaeggprinter.R;
import com.pritarel.alphaeggprinter.bean.MusicBean;
import com.pritarel.alphaeggprinter.commons.base.BaseActivity;
import com.pritarel.alphaeggprinter.commons.network.ApiObserver;
import com.pritarel.alphaeggprinter.commons.network.DataResponse;
import com.pritarel.alphaeggprinter.commons.network.RetrofitFactory;
import com.pritarel.alphaeggprinter.ui.Constant;
import com.pritarel.alphaeggprinter.util.MusicPlayer;
import com.pritarel.alphaeggprinter.util.RxTransformers;
import com.pritarel.alphaeggprinter.util.ThreadUtils;

import java.util.ArrayList;
import java.util.List;

import app.api.AppApiService;
import databinding.ActivityLpSelectMusicBinding;

public class LpSelectMusicActivity extends BaseActivity<ActivityLpSelectMusicBinding> implements MusicSelectAdapter.OnItemSelectListener, SuperRecyclerView.LoadingListener {

    public static final int DEFAULT_CODE = 0;

    TextView rightTextView;

    /**
     * The same list instance is handed to the adapter, so appending or clearing it here changes
     * what the adapter shows once it is notified.
     */
    private List<MusicBean.MusicListBean> musicList;
    private MusicSelectAdapter musicAdapter;


    /**
     * One-based page number, sent to the server as a string.
     */
    private int currentPage = 1;
    /**
     * Replaced from every successful response. Starting at 1 keeps a load-more before the first
     * reply on page 1.
     */
    private int totalPage = 1;

    private MusicPlayer musicPlayer;
    private MusicPlayer.PlayerListener playerListener;
    /**
     * True for page-1 loads (the first load and pull-to-refresh) and false for load-more. It picks
     * which loading indicator to end and whether a failure rolls currentPage back.
     */
    private boolean isRefreshing = true;

    //当前选中的歌曲位置
    private int selectedIndex = 0;


    @Override
    public ActivityLpSelectMusicBinding createBinding() {
        return ActivityLpSelectMusicBinding.inflate(getLayoutInflater());
    }

    @Override
    public void onTitleRightClick(TitleBar titleBar) {
        // Playback is stopped before finishing so the song does not keep playing. The result
        // Intent carries no extras.
        musicPlayer.stop();
        finishWithResult(RESULT_OK, new Intent());
    }

    @Override
    public void initData(Bundle savedInstanceState) {
        rightTextView = getTitleBar().getRightView();
        // Stays hidden until a song is chosen; onItemSelected makes it visible.
        rightTextView.setVisibility(View.GONE);

        isRefreshing = true;
        requestMusicList(String.valueOf(currentPage));


    }

    @Override
    public void initView() {
        //初始化音乐播放器
        musicPlayer = new MusicPlayer();
        // Each completion replays the song at selectedIndex, so it loops until another row is
        // tapped or the player is stopped.
        playerListener = new MusicPlayer.PlayerListener() {
            @Override
            public void onCompleted() {
                if (musicPlayer == null) {
                    return;
                }
                playSelectedAsync();
            }

            @Override
            public void onError() {
            }
        };


        LinearLayoutManager layoutManager = new LinearLayoutManager(context);
        layoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        binding.recyclerView.setLayoutManager(layoutManager);


        //能否刷新,true
        binding.recyclerView.setRefreshEnabled(true);

        //能否加载，true
        binding.recyclerView.setLoadMoreEnabled(true);

        binding.recyclerView.setLoadingListener(this);//设置监听

        binding.recyclerView.setRefreshProgressStyle(22);//刷新样式
        binding.recyclerView.setLoadingMoreProgressStyle(2);

        binding.recyclerView.setArrowImageView(R.mipmap.iconfont_downgrey);

        musicList = new ArrayList<>();
        musicAdapter = new MusicSelectAdapter(this, musicList);
        musicAdapter.setSelectListener(this);
        binding.recyclerView.setAdapter(musicAdapter);
    }

    @Override
    public void onLoadMore() {
        // Example: with totalPage 3 and currentPage 3, a load-more makes it 4, which is above 3.
        // It is set back to 3 and the indicator ends without a request.
        currentPage++;
        isRefreshing = false;
        if (currentPage > totalPage) {
            currentPage = totalPage;
            completeLoading();
            return;
        }
        requestMusicList(String.valueOf(currentPage));
    }

    @Override
    public void onRefresh() {
        currentPage = 1;
        // The list and the selection are cleared before the new page 1 arrives. Playback stops
        // because its song came from the list being discarded.
        musicList.clear();
        musicAdapter.clearSelection();
        musicAdapter.notifyDataSetChanged();
        musicPlayer.stop();

        isRefreshing = true;
        requestMusicList(String.valueOf(currentPage));
    }

    @Override
    public void onItemSelected(int position) {
        // position indexes musicList, since the adapter binds the same list.
        selectedIndex = position;
        rightTextView.setVisibility(View.VISIBLE);
        //播放歌曲列表中的该位置歌曲
        playSelectedAsync();
    }

    private void requestMusicList(String page) {
        RetrofitFactory
                .createServiceForUrl(Constant.API_BASE_URL, AppApiService.class)
                .getMusicList(page)
                .compose(RxTransformers.applySchedulers())
                .compose(bindUntilEvent(ActivityEvent.DESTROY))
                .subscribe(new ApiObserver<DataResponse<MusicBean>>(context, true, "...") {

                    @Override
                    public void onSuccess(DataResponse<MusicBean> response) {
                        // Only a zero retCode is handled here.
                        if (response.getRetCode() == 0) {
                            List<MusicBean.MusicListBean> list = response.getResult().getMusicList();
                            totalPage = Integer.parseInt(response.getResult().getTotalPage());

                            // An empty page adds nothing. The empty view depends on the
                            // accumulated list, so an empty later page keeps the earlier rows on
                            // screen.
                            if (!list.isEmpty()) {
                                musicList.addAll(list);
                            }

                            if (musicList.isEmpty()) {
                                binding.emptyView.setVisibility(View.VISIBLE);
                            } else {
                                binding.emptyView.setVisibility(View.GONE);
                                musicAdapter.notifyDataSetChanged();
                            }
                            completeLoading();
                        }
                    }

                    @Override
                    public void onFailure(int code, String message) {
                        super.onFailure(code, message);
                        // A failed load-more asks for the same page next time.
                        if (!isRefreshing) {
                            currentPage--;
                        }
                        completeLoading();

                    }
                });
    }

    private void playSelectedAsync() {
        // ThreadUtils.execute runs the play call off the main thread. playSelectedMusic reads
        // selectedIndex when it runs, so the latest selection is played.
        ThreadUtils.execute(this::playSelectedMusic);
    }

    private void playSelectedMusic() {
        musicPlayer.play(musicList.get(selectedIndex).getMusicUrl(), playerListener);
    }

    private void completeLoading() {
        // Ends whichever indicator matches the request that was in flight, based on isRefreshing.
        if (isRefreshing) {
            binding.recyclerView.completeRefresh();
        } else {
            binding.recyclerView.completeLoadMore();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        // Playback stops whenever the activity leaves the foreground.
        musicPlayer.stop();

    }

}
