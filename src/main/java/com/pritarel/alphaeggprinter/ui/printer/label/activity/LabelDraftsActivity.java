/*
 * Lists the saved label drafts, newest first, and opens the chosen one in
 * PrinterDraftDetailActivity. initData starts loadDrafts on a worker thread. The query result is
 * posted back to the main thread, where refreshAdapter refills the shared drafts list that the
 * adapter already holds. After that, the list is kept in step through String[] events: add inserts
 * at the top, update replaces the entry in place, and delete removes it. A draft can also be
 * deleted from this screen through a swipe menu and a confirm dialog, which removes it from the
 * database and from the adapter.
 */
package com.pritarel.alphaeggprinter.ui.printer.label.activity;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import androidx.annotation.WorkerThread;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.LinearLayoutManager;

import com.pritarel.alphaeggprinter.R;
import com.pritarel.alphaeggprinter.bean.LabelDraftInfoTable;
import com.pritarel.alphaeggprinter.commons.base.BaseActivity;
import com.pritarel.alphaeggprinter.dao.DrawTableDao2;
import com.pritarel.alphaeggprinter.ui.Constant;
import com.pritarel.alphaeggprinter.ui.bt.PrintBitmapHolder;
import com.pritarel.alphaeggprinter.ui.printer.label.adapter.LabelDraftAdapter;
import com.pritarel.alphaeggprinter.util.DensityUtils;
import com.pritarel.alphaeggprinter.util.ThreadUtils;
import com.pritarel.alphaeggprinter.widget.dialog.CommonDialog;
import com.yanzhenjie.recyclerview.SwipeMenu;
import com.yanzhenjie.recyclerview.SwipeMenuBridge;
import com.yanzhenjie.recyclerview.SwipeMenuItem;
import com.yanzhenjie.recyclerview.SwipeRecyclerView;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import databinding.LabelDraftsBinding;

public class LabelDraftsActivity extends BaseActivity<LabelDraftsBinding> {
    /**
     * The same list object is handed to the adapter in initView and is only changed in place
     * afterwards. Replacing it would leave the adapter showing a stale list.
     */
    private List<LabelDraftInfoTable> drafts = new ArrayList<>();
    private LabelDraftAdapter adapter;
    /** The draft list as LabelDraftsActivity_ViewBinding sets it; this screen itself reads binding.rvDrafts. */
    SwipeRecyclerView rvLabelDraft;
    /**
     * The three event names are posted as String[]{name, id}. For example,
     * PrinterDraftDetailActivity posts EVENT_DRAFT_DELETE with its draft id when the user confirms
     * a delete there.
     */
    public static final String EVENT_DRAFT_ADD = "DO_LABEL_DRAFT_ADD";
    public static final String EVENT_DRAFT_UPDATE = "DO_LABEL_DRAFT_UPDATE";
    public static final String EVENT_DRAFT_DELETE = "DO_LABEL_DRAFT_DELETE";

    @Override
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(String[] event) {
        super.onEventMainThread(event);
        // event[0] is the event name and event[1] is the draft id as a decimal string. Both must be
        // present, and unknown names are ignored.
        if (EVENT_DRAFT_ADD.equals(event[0])) {
            // The new draft is read back from the database by id. If no row is found, nothing is
            // inserted, but the list is still redrawn.
            LabelDraftInfoTable draft = DrawTableDao2.queryDraft(event[1]);
            if (draft != null) {
                // Index 0 keeps the newest draft at the top of the list.
                drafts.add(0, draft);
            }
            adapter.notifyDataSetChanged();
        } else if (EVENT_DRAFT_UPDATE.equals(event[0])) {
            LabelDraftInfoTable draft = DrawTableDao2.queryDraft(event[1]);
            if (!isListEmpty(drafts)) {
                for (int i = 0; i < drafts.size(); i++) {
                    // This is a linear search on the draft id. Only the first matching row is
                    // replaced, and no row is added when no id matches.
                    if (drafts.get(i).getId().equals(Long.valueOf(event[1]))) {
                        drafts.set(i, draft);
                        break;
                    }
                }
            }
            adapter.notifyDataSetChanged();
        } else if (EVENT_DRAFT_DELETE.equals(event[0])) {
            if (!isListEmpty(drafts)) {
                for (int i = 0; i < drafts.size(); i++) {
                    if (drafts.get(i).getId().equals(Long.valueOf(event[1]))) {
                        // Unlike add and update, this path removes through the adapter instead of
                        // changing drafts directly. It also skips the extra notifyDataSetChanged
                        // call.
                        adapter.removeItem(i);
                        break;
                    }
                }
            }
        }
    }

    @Override
    protected boolean useLightStatusBar() {
        return false;
    }

    @Override
    public void initView() {
        // The list is vertical. Each row is separated by the draft divider drawable.
        binding.rvDrafts.setLayoutManager(new LinearLayoutManager(activity));
        DividerItemDecoration recyclerViewDivider = new DividerItemDecoration(activity,
                DividerItemDecoration.VERTICAL);
        recyclerViewDivider.setDrawable(
                ContextCompat.getDrawable(activity, R.drawable.shape_label_edit_draft_item_divider_line_vertical_bg));
        binding.rvDrafts.addItemDecoration(recyclerViewDivider);
        adapter = new LabelDraftAdapter();
        // The adapter is given this field's list, which refreshAdapter clears and refills in place
        // rather than replacing.
        adapter.setData(drafts);
    }

    @Override
    public LabelDraftsBinding createBinding() {
        return LabelDraftsBinding.inflate(getLayoutInflater());
    }

    @Override
    public int getTitleBarId() {
        return R.id.tb_drafts_class;
    }

    /**
     * Runs on a worker thread started from initData. Only the query runs here; the list is
     * changed and redrawn on the main thread, where the adapter and the draft events use it.
     */
    @WorkerThread
    public void loadDrafts() {
        // This query runs off the main thread. Only the result is handed over.
        List<LabelDraftInfoTable> sqDraft = DrawTableDao2.queryDrafts();
        // Posting to the message handler moves refreshAdapter onto the main thread. This keeps
        // drafts from changing while the adapter or an event handler is reading it.
        getOrCreateMessageHandler().post(() -> refreshAdapter(sqDraft));
    }

    /**
     * The list is cleared first, so an empty or null query result gives an empty screen instead of
     * leaving the old rows.
     */
    private void refreshAdapter(List<LabelDraftInfoTable> sqDraft) {
        drafts.clear();
        if (!isListEmpty(sqDraft)) {
            drafts.addAll(sqDraft);
        }
        adapter.notifyDataSetChanged();
    }

    @Override
    public void bindListeners() {
        adapter.setOnDraftClickListener((v, position, draft) -> onDraftClick(v, position, draft));
        binding.rvDrafts.setSwipeMenuCreator((fromBridge, toBridge, viewType) -> createSwipeMenu(fromBridge, toBridge, viewType));
        binding.rvDrafts.setOnItemMenuClickListener((br, adapterPosition) -> onSwipeMenuItemClick(br, adapterPosition));
        // The click listener, swipe menu creator and menu click listener are all set before the
        // adapter is attached.
        binding.rvDrafts.setAdapter(adapter);
    }

    private void onDraftClick(View v, int position, LabelDraftInfoTable draft) {
        // These extras use the keys that PrinterDraftDetailActivity.initData reads. The detail
        // screen's edit button forwards them unchanged.
        Intent intent = new Intent(activity, PrinterDraftDetailActivity.class);
        intent.putExtra("label_edit_draft_id", draft.id);
        intent.putExtra("label_create_device", draft.getDevice());
        intent.putExtra("label_create_name", draft.getName());
        intent.putExtra("label_create_width", draft.getWidth());
        intent.putExtra("label_create_height", draft.getHeight());
        // A stored paper type of 0 maps to continuous, and any other value maps to gap.
        intent.putExtra("label_create_paper_type", draft.getPaperType() == 0
                ? Constant.LabelPaperType.continuous : Constant.LabelPaperType.gap);
        Constant.LabelPaperGapInterval gapInterval = null;
        // Stored codes 0, 1 and 2 map to gap2, gap9 and gap10. Any other code sends a null extra,
        // which the detail screen turns into gap9.
        switch (draft.getPaperGapInterval()) {
            case 0:
                gapInterval = Constant.LabelPaperGapInterval.gap2;
                break;
            case 1:
                gapInterval = Constant.LabelPaperGapInterval.gap9;
                break;
            case 2:
                gapInterval = Constant.LabelPaperGapInterval.gap10;
                break;
        }
        intent.putExtra("label_create_paper_gap_interval", gapInterval);
        Constant.LabelPrintRotate rotate = null;
        // Stored codes 0 to 3 map to no, left, btm and right. For example, 2 becomes btm, and 4
        // would send a null extra.
        switch (draft.getRotate()) {
            case 0:
                rotate = Constant.LabelPrintRotate.no;
                break;
            case 1:
                rotate = Constant.LabelPrintRotate.left;
                break;
            case 2:
                rotate = Constant.LabelPrintRotate.btm;
                break;
            case 3:
                rotate = Constant.LabelPrintRotate.right;
                break;
        }
        // The shared print state is flagged as a label print before the detail screen opens.
        PrintBitmapHolder.isLabel = true;
        intent.putExtra("label_create_rotate", rotate);
        startActivity(intent);
    }

    private void createSwipeMenu(SwipeMenu fromBridge, SwipeMenu toBridge, int viewType) {
        SwipeMenuItem deleteItem = new SwipeMenuItem(activity);
        deleteItem.setText(getString(R.string.delete));
        // Each row gets one delete item, 72dp wide. A height of -1 is the match-parent value, so
        // the item fills the full row height.
        deleteItem.setWidth(DensityUtils.dp2px(activity, 72.0F));
        deleteItem.setHeight(-1);
        deleteItem.setTextColor(ContextCompat.getColor(activity, R.color.white));
        deleteItem.setBackground(ContextCompat.getDrawable(activity, R.drawable.shape_label_edit_draft_delete_item_bg));
        // The item goes only into the second menu that the library passes in. The first menu stays
        // empty.
        toBridge.addMenuItem(deleteItem);
    }

    /**
     * RecyclerView侧滑删除按钮的点击事件
     */
    private void onSwipeMenuItemClick(SwipeMenuBridge br, int adapterPosition) {
        // The menu is closed before the dialog appears, so the row slides back even if the user
        // cancels.
        br.closeMenu();
        // Position 0 is the only item added by createSwipeMenu, which is the delete item.
        if (br.getPosition() == 0) {
            if (!isListEmpty(drafts)) {
                new CommonDialog.CommonDialogBuilder(activity)
                        .setTitle("")
                        .setMessage(R.string.delete_draft)
                        .setConfirmText(getString(R.string.confirm))
                        .setCancelText(getString(R.string.cancel))
                        .setCancelable(true)
                        .setButtonListener(new CommonDialog.ButtonListener() {
                            @Override
                            public void onConfirm(Dialog dialog) {
                                // adapterPosition was captured when the swipe item was clicked.
                                // The row is looked up again only after the user confirms.
                                LabelDraftInfoTable draft = drafts.get(adapterPosition);
                                // The draft is removed from the database both by its id and by the
                                // entity, then the user sees a toast. After that, the row leaves
                                // the list.
                                DrawTableDao2.deleteById(draft.id);
                                DrawTableDao2.delete(draft);
                                getPresenter().showSuccessToast(getString(R.string.delete_success));
                                adapter.removeItem(adapterPosition);
                            }

                            @Override
                            public void onCancel(Dialog dialog) {

                            }
                        })
                        .show();
            }
        }
    }

    @Override
    public void initData(Bundle savedInstanceState) {
        // The database read is kept off the main thread. loadDrafts hands its result back through
        // the message handler.
        ThreadUtils.execute(this::loadDrafts);
    }
}
