/*
 * Binds songs to rows with a name and a mark, and reports taps to an OnItemSelectListener. The
 * selection is kept by song name, not by position, and each tap rebinds every row. After that, the
 * rows whose name matches the stored name show the mark, so songs with the same name are all
 * marked. The song list is the one the activity owns and fills.
 */
package com.pritarel.alphaeggprinter.ui.main.device.lpyj;

import android.content.Context;
import android.view.View;

import com.superrecycleview.superlibrary.adapter.BaseViewHolder;
import com.superrecycleview.superlibrary.adapter.SuperBaseAdapter;
import com.pritarel.alphaeggprinter.R;
import com.pritarel.alphaeggprinter.bean.MusicBean;

import java.util.List;

public class MusicSelectAdapter extends SuperBaseAdapter<MusicBean.MusicListBean> {

    private Context context;
    private List<MusicBean.MusicListBean> musicList;
    /**
     * Name of the last tapped song; null means nothing is selected.
     */
    private String selectedName;
    private MusicSelectAdapter.OnItemSelectListener selectListener;

    /**
     * Row view of the last tap, used to hide its mark at once on the next tap.
     */
    private View selectedView;

    public MusicSelectAdapter(Context context, List<MusicBean.MusicListBean> musicList) {
        super(context, musicList);
        this.context = context;
        this.musicList = musicList;
    }

    @Override
    protected int getItemViewLayoutId(int position, MusicBean.MusicListBean item) {
        return R.layout.item_select_music;
    }

    @Override
    protected void convert(BaseViewHolder holder, MusicBean.MusicListBean item, int position) {
        holder.setVisible(R.id.iv_music_select, selectedName != null && selectedName.equals(musicList.get(position).getName()));

        holder.setText(R.id.tv_music_name, musicList.get(position).getName());

        // The listener captures the position from bind time. Each selection calls
        // notifyDataSetChanged, so the rows are rebound with fresh positions.
        holder.itemView.setOnClickListener(view -> selectItem(position, view));
    }

    private void selectItem(int position, View view) {
        // Hides the previous row's mark directly; the rebind below also clears it where that
        // song's row has since moved to another view.
        if (selectedView != null) {
            selectedView.findViewById(R.id.iv_music_select).setVisibility(View.INVISIBLE);
        }
        view.findViewById(R.id.iv_music_select).setVisibility(View.VISIBLE);

        // The listener runs before selectedName changes, so during the callback the adapter still
        // holds the previous name.
        if (selectListener != null) {
            selectListener.onItemSelected(position);
        }
        selectedName = musicList.get(position).getName();
        selectedView = view;
        notifyDataSetChanged();
    }

    /**
     * Only the state is cleared. The caller must notify the adapter to hide marks already drawn.
     */
    public void clearSelection() {
        selectedView = null;
        selectedName = null;
    }

    public void setSelectListener(MusicSelectAdapter.OnItemSelectListener selectListener) {
        this.selectListener = selectListener;
    }

    public interface OnItemSelectListener {

        void onItemSelected(int position);
    }

}
