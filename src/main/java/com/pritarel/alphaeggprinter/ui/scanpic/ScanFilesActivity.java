/*
 * Lists documents found on the device, grouped by type, and opens a chosen one in a detail screen
 * picked by its MIME type. initData starts a ScanFileLoadTask for the current SHOW_TYPE. On
 * Android 11 and above it first asks for all-files access. onDocumentsLoaded stores the returned
 * map of groups, and showGroup copies one group into the list the adapter shows. The type radio
 * group stays disabled until that map arrives. The two folder entries relaunch this activity with
 * a narrower SHOW_TYPE, going through a help page and a folder picker when no folder grant exists,
 * and returning from the settings screen or a folder picker restarts the load in onActivityResult.
 */
package com.pritarel.alphaeggprinter.ui.scanpic;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.text.TextUtils;
import android.view.View;
import android.widget.RadioButton;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.LinearLayoutManager;

import com.hjq.bar.TitleBar;
import com.pritarel.alphaeggprinter.R;
import com.pritarel.alphaeggprinter.bean.VsonDocument;
import com.pritarel.alphaeggprinter.commons.base.AppUtils;
import com.pritarel.alphaeggprinter.commons.base.BaseActivity;
import com.pritarel.alphaeggprinter.ui.AppContext;
import com.pritarel.alphaeggprinter.ui.main.MainActivity;
import com.pritarel.alphaeggprinter.ui.main.WebViewActivity;
import com.pritarel.alphaeggprinter.ui.scanpic.adapter.ScanFilesAdapter;
import com.pritarel.alphaeggprinter.ui.scanpic.documentutil.DocumentUtils;
import com.pritarel.alphaeggprinter.ui.scanpic.documentutil.ScanFileLoadTask;
import com.pritarel.alphaeggprinter.util.FileUtils;
import com.pritarel.alphaeggprinter.util.LanguageUtils;
import com.pritarel.alphaeggprinter.util.ThreadUtils;
import com.pritarel.alphaeggprinter.widget.customviews.ItemClickListener;
import com.pritarel.alphaeggprinter.widget.dialog.CommonDialog;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import databinding.ScanFilesBinding;

public class ScanFilesActivity extends BaseActivity<ScanFilesBinding> {
    /**
     * Scope of a scan: QQ and WECHAT set the title and are passed to ScanFileLoadTask. ALL, like a
     * missing value, shows the two folder entries instead.
     */
    public enum SHOW_TYPE {
        QQ, WECHAT, ALL
    }

    /**
     * Request codes that onActivityResult uses to tell apart the settings screen, the two folder
     * pickers and the two help pages, so they must stay distinct.
     */
    private static final int REQ_ALL_FILES_ACCESS = 9091;
    private static final int REQ_QQ_PICK = 9092;
    private static final int REQ_WECHAT_PICK = 9093;
    private static final int REQ_QQ_PERMISSION = 9094;
    private static final int REQ_WECHAT_PERMISSION = 9095;
    /**
     * Mirrors the stored single-file setting: initViews reads it once, and the mode radio group
     * writes each later change back through AppUtils.
     */
    private boolean singleFileMode = false;
    private SHOW_TYPE showType = SHOW_TYPE.ALL;
    /**
     * Backing list handed to the adapter. showGroup and the delete handler change it in place, so
     * the adapter keeps holding this same object.
     */
    private List<VsonDocument> documents;
    private ScanFilesAdapter adapter;
    private ScanFileLoadTask loadTask;
    private ScanFileLoadTask.Callback<VsonDocument> loadCallback;
    /**
     * Null until the first load finishes. Key 0 holds every document, 1 doc/docx, 2 plain text, 3
     * PDF and 4 spreadsheet and presentation types, matching the radio buttons and the delete
     * switch.
     */
    private Map<Integer, List<VsonDocument>> documentsByType;

    @Override
    public ScanFilesBinding createBinding() {
        return ScanFilesBinding.inflate(getLayoutInflater());
    }

    @Override
    public void initViews() {
        // Child 0 of the mode group stands for single-file mode and child 1 for the other mode.
        // Checking it before the listener is attached keeps this initial check from writing the
        // setting back.
        if (AppUtils.isSingleFileMode(activity)) {
            singleFileMode = true;
            ((RadioButton) binding.rgScanFileMode.getChildAt(0)).setChecked(true);
        } else {
            ((RadioButton) binding.rgScanFileMode.getChildAt(1)).setChecked(true);
            singleFileMode = false;
        }
        binding.rgScanFileMode.setOnCheckedChangeListener((group, checkedId) -> {
            if (checkedId == R.id.rb1_scan_file_mode) {
                singleFileMode = true;
            } else if (checkedId == R.id.rb2_scan_file_mode) {
                singleFileMode = false;
            }
            AppUtils.setSingleFileMode(activity, singleFileMode);
        });
        binding.rvScanFiles.setLayoutManager(new LinearLayoutManager(activity,
                LinearLayoutManager.VERTICAL, false));
        documents = new ArrayList<>();
        adapter = new ScanFilesAdapter(activity, documents);
        adapter.setOnItemClickListener(new ItemClickListener() {
            @Override
            public void onItemClick(View view, int position) {
                // Ignores clicks while the visible list is empty.
                if (documents.isEmpty())
                    return;
                VsonDocument file = documents.get(position);
                //如果是Android 11及以上， 且文件在Android/data路径下的，需要转存出来
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
                    // On Android 11 and above, a file under Android/data/ found through a granted
                    // folder (it has a content URI) is copied out through that URI into Documents
                    // and the path is switched to the copy. If the copy fails, the old path is kept.
                    // The same object sits in documentsByType, so the new path stays there too.
                    if (file.getPath().contains("Android/data/") && file.getqContentUri() != null) {
                        File copy = FileUtils.copyUriToFile(Uri.parse(file.getqContentUri()),
                                Environment.DIRECTORY_DOCUMENTS, file.getTitle(), context);
                        if (copy != null) {
                            file.setPath(copy.getAbsolutePath());
                        }
                    }
                }
                // Re-reading the list returns the same object, whose path may just have been
                // switched to the copy.
                openDocument(documents.get(position));
            }

            @Override
            public void onItemLongClick(View view, int position) {
                // After confirmation the file is removed from disk and from the visible list on
                // the UI thread. It is then dropped from the group lists on a worker thread, so a
                // later showGroup does not bring it back.
                showOkCancelDialog(getString(R.string.delete).concat("?"), new CommonDialog.ButtonListener() {
                    @SuppressLint("NotifyDataSetChanged")
                    @Override
                    public void onPositive(Dialog dialog) {
                        VsonDocument file = documents.get(position);
                        FileUtils.getInstance().deleteRecursively(new File(file.getPath()));
                        documents.remove(file);
                        adapter.notifyDataSetChanged();
                        ThreadUtils.execute(() -> {
                            // Every document is in group 0 and in the typed group of its MIME type.
                            documentsByType.get(0).remove(file);
                            // The MIME cases mirror openDocument, so a type outside them is
                            // removed from group 0 only.
                            switch (file.getMimeType()) {
                                case "application/pdf":
                                    documentsByType.get(3).remove(file);
                                    break;
                                case "application/msword":
                                case "application/vnd.openxmlformats-officedocument.wordprocessingml.document":
                                    documentsByType.get(1).remove(file);
                                    break;
                                case "text/plain":
                                    documentsByType.get(2).remove(file);
                                    break;
                                case "application/vnd.ms-excel":
                                case "application/x-excel":
                                case "application/vnd.openxmlformats-officedocument.spreadsheetml.sheet":
                                case "application/vnd.openxmlformats-officedocument.presentationml.presentation":
                                case "application/vnd.ms-powerpoint":
                                case "application/mspowerpoint":
                                    documentsByType.get(4).remove(file);
                                    break;
                            }
                        });
                    }

                    @Override
                    public void onNegative(Dialog dialog) {
                        //do nothing
                    }
                });
            }
        });
        binding.rvScanFiles.setAdapter(adapter);
    }

    @SuppressLint("CheckResult")
    @Override
    public void bindListeners() {
        //切换分级目录
        binding.rgScanFiles.setOnCheckedChangeListener((group, checkedId) -> {
            // Each type button selects the group with the same number; showGroup does nothing
            // until documentsByType is set.
            if (checkedId == R.id.rb1_scan_files) {//所有
                showGroup(0);
            } else if (checkedId == R.id.rb2_scan_files) {//WORD
                showGroup(1);
            } else if (checkedId == R.id.rb3_scan_files) {//TXT
                showGroup(2);
            } else if (checkedId == R.id.rb4_scan_files) {//PDF
                showGroup(3);
            } else if (checkedId == R.id.rb5_scan_files) {
                showGroup(4);
            }
        });
        // On Android 11 and above the QQ entry first checks for a granted folder. With a grant, a
        // new instance of this activity opens with SHOW_TYPE QQ. Without one, the help page opens
        // under REQ_QQ_PERMISSION, so its return leads to the folder request in onActivityResult.
        // Older versions open the scoped view directly.
        throttleClicksById(R.id.ll_scan_files_qq).subscribe(o -> {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {//先判断是否有权限
                String path = "/storage/emulated/0/Android/data/com.tencent.mobileqq/Tencent/QQfile_recv";
                boolean res = DocumentUtils.hasDirectoryPermission(context, path);
                if (res) {
                    Intent intent = new Intent(activity, ScanFilesActivity.class);
                    intent.putExtra("SHOW_TYPE", SHOW_TYPE.QQ);
                    activity.startActivity(intent);
                } else {
                    openHelpPage(REQ_QQ_PERMISSION);
                }
            } else {
                Intent intent = new Intent(activity, ScanFilesActivity.class);
                intent.putExtra("SHOW_TYPE", SHOW_TYPE.QQ);
                activity.startActivity(intent);
            }
        });
        // Same flow as the QQ entry, for the WECHAT folder and REQ_WECHAT_PERMISSION.
        throttleClicksById(R.id.ll_scan_files_wechat).subscribe(o -> {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
                String path = "/storage/emulated/0/Android/data/com.tencent.mm/MicroMsg/Download";
                boolean res = DocumentUtils.hasDirectoryPermission(context, path);
                if (res) {
                    Intent intent = new Intent(activity, ScanFilesActivity.class);
                    intent.putExtra("SHOW_TYPE", SHOW_TYPE.WECHAT);
                    activity.startActivity(intent);
                } else {
                    openHelpPage(REQ_WECHAT_PERMISSION);
                }
            } else {
                Intent intent = new Intent(activity, ScanFilesActivity.class);
                intent.putExtra("SHOW_TYPE", SHOW_TYPE.WECHAT);
                activity.startActivity(intent);
            }
        });
    }

    /**
     * Replaces the visible list with one group's documents; before the first load it does nothing.
     */
    private void showGroup(int group) {
        if (documentsByType == null)
            return;
        documents.clear();
        // The size test treats the keys as 0 to size-1. For example, group 4 is only read when the
        // map has at least five entries; otherwise the list stays empty.
        if (documentsByType.size() > group) {
            List<VsonDocument> listA = documentsByType.get(group);
            if (!isListEmpty(listA)) {
                documents.addAll(listA);
            }
        }
        adapter.notifyDataSetChanged();
    }

    /**
     * Opens the scan help page for a result, in Chinese or English by the device language. The
     * request code tells onActivityResult which folder to ask for when the page closes.
     */
    private void openHelpPage(int requestCode) {
        Bundle b = new Bundle();
        b.putString("title", getString(R.string.scan_file_help_title));
        b.putString("url", LanguageUtils.isChinese(context) ? "https://help.example/scan/androidDocumentScanHelp_cn.html"
                : "https://help.example/scan/androidDocumentScanHelp_en.html");
        openActivityForResultWithExtras(WebViewActivity.class, requestCode, b);
    }

    @Override
    public int getMenuResId() {
        return R.id.tb_scan_files;
    }

    /**
     * Opens the document help page without waiting for a result.
     */
    @Override
    public void onTitleBarRightClick(TitleBar titleBar) {
        //跳转到帮助文档
        Bundle b = new Bundle();
        b.putString("title", getString(R.string.scan_file_help_title));
        b.putString("url", LanguageUtils.isChinese(context) ? "https://help.example/doc/documentForWordHelp_cn.html"
                : "https://help.example/doc/documentForWordHelp_en.html");
        openActivityWithExtras(WebViewActivity.class, b);
    }

    @Override
    public void initData(Bundle savedState) {
        // On recreation, showType comes from the key written in onSaveInstanceState, and the
        // incoming share or view intent is not handled again.
        if (firstCreate) {//首次创建时从Intent读取，否则从SaveInstance中读取
            Intent intent = getIntent();
            if (intent != null) {
                // A missing extra sets showType to null, which falls into the final else below,
                // the same as ALL.
                showType = (SHOW_TYPE) intent.getSerializableExtra("SHOW_TYPE");
                handleIncomingIntent(getIntent());
            }
        } else {
            showType = (SHOW_TYPE) savedState.getSerializable("showType");
        }

        if (showType == SHOW_TYPE.QQ) {//QQ下的文件扫描
            setTitle(R.string.txt_scan_files_qq);
        } else if (showType == SHOW_TYPE.WECHAT) {
            setTitle(R.string.txt_scan_files_wechat);
        } else {
            binding.qqEntry.setVisibility(View.VISIBLE);
            binding.wechatEntry.setVisibility(View.VISIBLE);
        }
        // Type switching stays off until onDocumentsLoaded enables it along with the loaded map.
        binding.rgScanFiles.setEnabled(false);
        // Kept in a field so each reload in onActivityResult builds its new task with the same
        // callback.
        loadCallback = this::onDocumentsLoaded;

        loadTask = new ScanFileLoadTask(showType, loadCallback);
        // On Android 11 and above, loading needs all-files access. Without it the user is sent to
        // the settings screen, and loading starts only in onActivityResult. A declined dialog
        // leaves the list empty and the type group disabled.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {//如果是安卓11及以上
            if (Environment.isExternalStorageManager()) {
                getPresenter().showLoading("...");
                loadTask.execute();
            } else {
                showOkCancelDialog(getString(R.string.scan_file_sd_permission),
                        new CommonDialog.ButtonListener() {
                            @Override
                            public void onPositive(Dialog dialog) {
                                Intent intent = new Intent("android.settings.MANAGE_APP_ALL_FILES_ACCESS_PERMISSION");
                                // The package URI points the settings screen at this app's own
                                // entry.
                                intent.setData(Uri.parse("package:" + getPackageName()));
                                startActivityForResult(intent, REQ_ALL_FILES_ACCESS);
                            }

                            @Override
                            public void onNegative(Dialog dialog) {
                                //do nothing
                            }
                        });

            }
        } else {
            getPresenter().showLoading("...");
            loadTask.execute();
        }
    }

    /**
     * Handles a VIEW or SEND intent that carries a MIME type. The URI comes from the intent data
     * or, failing that, from EXTRA_STREAM, and is resolved to a file path. An empty result at any
     * step ends the method without opening anything.
     */
    public void handleIncomingIntent(Intent intent) {
        String action = intent.getAction();
        if (intent.getType() != null) {
            if (Intent.ACTION_VIEW.equals(action) || Intent.ACTION_SEND.equals(action)) {
                Uri uri = intent.getData();
                if (uri == null) {
                    uri = intent.getParcelableExtra(Intent.EXTRA_STREAM);
                }
                String path = FileUtils.getPathFromUri(context, uri);
                if (!TextUtils.isEmpty(path)) {
                    File file = new File(path);
                    String fileName = file.getName();
                    if (!TextUtils.isEmpty(fileName)) {
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q && !Environment.isExternalStorageLegacy()) {
                            //Android 10及以上且非传统存储时，先将文件转存
                            File copy = FileUtils.copyUriToFile(uri, Environment.DIRECTORY_DOCUMENTS, fileName, AppContext.getContext());
                            // A document that cannot be copied is not opened.
                            if (copy == null)
                                return;
                            path = copy.getAbsolutePath();
                        }
                        final String filePath = path;
                        // Only the name's extension decides, case-insensitively, so Report.PDF
                        // passes as report.pdf. Other types shared from outside are ignored even
                        // though openDocument has screens for them.
                        if (fileName.toLowerCase().endsWith(".doc")
                                || fileName.toLowerCase().endsWith(".docx")
                                || fileName.toLowerCase().endsWith(".txt")
                                || fileName.toLowerCase().endsWith(".pdf")) {
                            // The MIME type comes from the content resolver for the original URI,
                            // not from the extension, and it decides which detail screen
                            // openDocument starts.
                            String mimeType = getContentResolver().getType(uri);
                            if (!TextUtils.isEmpty(mimeType)) {
                                // Both times come from lastModified, and they and the size are
                                // read from the file that is opened (the copy, when one was made).
                                File opened = new File(filePath);
                                Long added = opened.lastModified();
                                Long modified = opened.lastModified();
                                long size = opened.length();
                                // An empty file is not opened.
                                if (size == 0)
                                    return;
                                VsonDocument document = ScanFileLoadTask.buildDocument(filePath, added, modified, fileName, size, mimeType);
                                //先回到首页，再打开该文件
                                Intent mainIntent = new Intent(activity, MainActivity.class);
                                // REORDER_TO_FRONT brings an existing MainActivity forward instead
                                // of stacking a new one. The 200 ms delay lets it come forward
                                // before the detail screen starts on top and this activity
                                // finishes.
                                mainIntent.setFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
                                startActivity(mainIntent);
                                getOrCreateMessageHandler().postDelayed(()
                                        -> openAndFinish(document), 200);
                            }
                        }
                    }
                }
            }
        }
    }

    /**
     * Opens the document and finishes this activity, so it is not left behind the detail screen.
     */
    private void openAndFinish(VsonDocument document) {
        openDocument(document);
        finish();
    }


    /**
     * Receives the groups map from the load task; a result that arrives while the activity is
     * finishing is dropped. The raw map is stored unchecked, and group 0 is shown whichever type
     * button is checked.
     */
    private void onDocumentsLoaded(Map result) {
        if (isFinishing())
            return;
        if (binding.rgScanFiles != null) {
            documentsByType = result;
            binding.rgScanFiles.setEnabled(true);
            getPresenter().hideLoading();
            showGroup(0);
        }
    }


    /**
     * Routes by MIME type to one of four detail activities, passing the document under file_bean.
     * A type outside these cases opens nothing.
     */
    private void openDocument(VsonDocument document) {
        switch (document.getMimeType()) {
            case "text/plain"://打开TXT
                Intent intent = new Intent(activity, ScanFileTxtDetailActivity.class);
                intent.putExtra("file_bean", document);
                activity.startActivity(intent);
                break;
            case "application/pdf"://打开PDF
                Intent intent2 = new Intent(activity, ScanFilePdfDetailActivity.class);
                intent2.putExtra("file_bean", document);
                activity.startActivity(intent2);
                break;
            case "application/vnd.openxmlformats-officedocument.wordprocessingml.document":
            case "application/msword": //打开WORD
                Intent intent3 = new Intent(activity, ScanFileWordDetailActivity.class);
                intent3.putExtra("file_bean", document);
                activity.startActivity(intent3);
                break;
            case "application/vnd.ms-excel":
            case "application/x-excel":
            case "application/vnd.openxmlformats-officedocument.spreadsheetml.sheet":
            case "application/vnd.openxmlformats-officedocument.presentationml.presentation":
            case "application/vnd.ms-powerpoint":
            case "application/mspowerpoint": //打开Excel和PPT
                Intent intent4 = new Intent(activity, ScanFilePptDetailActivity.class);
                intent4.putExtra("file_bean", document);
                activity.startActivity(intent4);
                break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Returning from the all-files settings screen reloads whatever the user chose there. The
        // old task is replaced with a fresh one for the same showType and callback.
        if (REQ_ALL_FILES_ACCESS == requestCode) {//授权完需要重新查询一次
            getPresenter().showLoading("...");
            if (loadTask != null) {
                loadTask.cancel(true);
                loadTask = new ScanFileLoadTask(showType, loadCallback);
                loadTask.execute();
            }
        } else if (REQ_QQ_PERMISSION == requestCode || REQ_WECHAT_PERMISSION == requestCode) {
            showOkCancelDialog(getString(REQ_QQ_PERMISSION == requestCode ? R.string.scan_file_qq_permission
                            : R.string.scan_file_wechat_permission)
                            .concat(REQ_QQ_PERMISSION == requestCode ?
                                    "/sdcard/Android/data/com.tencent.mobileqq/Tencent/QQfile_recv/"
                                    : "/sdcard/Android/data/com.tencent.mm/MicroMsg/Download/"),
                    new CommonDialog.ButtonListener() {
                        @Override
                        public void onPositive(Dialog dialog) {
                            if (REQ_QQ_PERMISSION == requestCode) {
                                DocumentUtils.requestQqDirectory(activity, REQ_QQ_PICK);
                            } else {
                                DocumentUtils.requestWechatDirectory(activity, REQ_WECHAT_PICK);
                            }
                        }

                        @Override
                        public void onNegative(Dialog dialog) {
                            //do nothing
                        }
                    });
        } else if (resultCode == RESULT_OK &&
                (requestCode == REQ_QQ_PICK || requestCode == REQ_WECHAT_PICK)) {//授权完需要重新查询一次
            Uri uri = data != null ? data.getData() : null;
            if (uri != null) {
                // Only the read and write grant bits of the returned flags are kept; for example,
                // flags with read and persistable set give read alone. Taking the grant as
                // persistable keeps access to the folder across app restarts.
                final int takeFlags = data.getFlags()
                        & (Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
                getContentResolver().takePersistableUriPermission(uri, takeFlags);
                getPresenter().showLoading("...");
                if (loadTask != null) {
                    loadTask.cancel(true);
                    loadTask = new ScanFileLoadTask(showType, loadCallback);
                    loadTask.execute();
                }
            }
        }
    }

    @Override
    protected void onDestroy() {
        // A load still running is cancelled with interruption allowed.
        if (loadTask != null) {
            loadTask.cancel(true);
        }
        super.onDestroy();
    }

    @Override
    protected void onSaveInstanceState(@NonNull Bundle outState) {
        // Saved under the key that initData reads back when the activity is recreated.
        outState.putSerializable("showType", showType);
        super.onSaveInstanceState(outState);
    }
}
