/*
 * Runs a printer firmware update and tracks it in a popup. When a downloadUrl is supplied, the
 * file is fetched at once. Otherwise, given an address, ConnectPrinterActivity opens after 500 ms.
 * A later print-check event then either queries the server for a newer version or shows a
 * not-supported dialog. A newer file is downloaded through FileDownloader and DownloadCallback, or
 * reused if it is already on disk. showUpdatePopup then posts the path and version on EventBus.
 * Progress, refusal and Bluetooth on/off events update the popup's views.
 */
package com.pritarel.alphaeggprinter.ui.main.about;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.cardview.widget.CardView;

import com.trello.rxlifecycle3.android.ActivityEvent;
import app.api.AppApiService;
import com.pritarel.alphaeggprinter.R;
import com.pritarel.alphaeggprinter.bean.QueryPrinterVersionBean;
import com.pritarel.alphaeggprinter.commons.base.BaseActivity;
import com.pritarel.alphaeggprinter.commons.base.BaseDialogHolder;
import com.pritarel.alphaeggprinter.commons.base.TopActivityHolder;
import com.pritarel.alphaeggprinter.commons.download.FileDownloader;
import com.pritarel.alphaeggprinter.commons.network.ApiObserver;
import com.pritarel.alphaeggprinter.commons.network.DataResponse;
import com.pritarel.alphaeggprinter.commons.network.RetrofitFactory;
import com.pritarel.alphaeggprinter.ui.Constant;
import com.pritarel.alphaeggprinter.ui.bt.ConnectPrinterActivity;
import com.pritarel.alphaeggprinter.ui.bt.PrintBitmapHolder;
import com.pritarel.alphaeggprinter.util.FileUtils;
import com.pritarel.alphaeggprinter.util.LanguageUtils;
import com.pritarel.alphaeggprinter.util.RxTransformers;
import com.pritarel.alphaeggprinter.widget.dialog.CommonDialog;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import databinding.ActivityPrinterOtaBinding;

public class PrinterOtaActivity extends BaseActivity<ActivityPrinterOtaBinding> {
    /**
     * updateDoneCard, statusText, statusImage and progressBar stay null until showUpdatePopup
     * first builds the dialog, which is why event handlers check the first three before use.
     */
    private CardView updateDoneCard;
    /**
     * Set in downloadFirmware as Constant.OTA_DIR_PATH plus the file name. DialogCallback reads it
     * through getFilePath, and showUpdatePopup posts it.
     */
    private String filePath;
    /**
     * Taken either from the intent extra newBinVersion or from the server's version code, and
     * posted with filePath.
     */
    private String newVersion;

    private TextView statusText;
    private ImageView statusImage;

    private BaseDialogHolder dialog;

    private String btAddress, btName, downloadUrl;
    /**
     * Set when progress reaches 100 so that the Bluetooth-off that follows is not shown as a
     * failure; every off event resets it.
     */
    private boolean otaSucceeded = false;
    /**
     * Compared with the name from TopActivityHolder so that print-check events act only when this
     * screen is on top or no name is known.
     */
    private final String activityName = getClass().getSimpleName();
    private ProgressBar progressBar;

    /**
     * These static accessors let DialogCallback and DownloadCallback in this package reach private
     * state.
     */
    static String getFilePath(PrinterOtaActivity activity) {
        return activity.filePath;
    }

    static void showUpdatePopup(PrinterOtaActivity activity, boolean pathAvailable) {
        activity.showUpdatePopup(pathAvailable);
    }

    @Override
    public ActivityPrinterOtaBinding createBinding() {
        return ActivityPrinterOtaBinding.inflate(getLayoutInflater());
    }

    @Override
    public void initView() {

    }

    @Override
    public void bindListeners() {
        binding.backButton.setOnClickListener(this::onBackClick);
        binding.btIcon.setOnClickListener(this::onCloseClick);
        binding.cancelButton.setOnClickListener(this::onCancelClick);
        binding.doneButton.setOnClickListener(this::onDoneClick);
    }

    @Override
    public void restoreArguments(Bundle savedInstanceState) {
        // First creation reads the intent extras, and re-creation reads the three keys that
        // onSaveInstanceState wrote, so both sets of keys must stay in step.
        if(firstCreate) {
            Intent intent = getIntent();
            if(intent != null) {
                btName = intent.getStringExtra("name");
                btAddress = intent.getStringExtra("address");
                downloadUrl = intent.getStringExtra("downloadUrl");
            }
        } else {
            btName = savedInstanceState.getString("btName");
            btAddress = savedInstanceState.getString("btAddress");
            downloadUrl = savedInstanceState.getString("downloadUrl");
        }

        binding.addressText.setText(btAddress);
        binding.nameText.setText(btName);

        if(!TextUtils.isEmpty(downloadUrl)) {
            // These two extras are read from the launching intent on both paths;
            // onSaveInstanceState does not store them.
            String fileName = getIntent().getStringExtra("saveFileName");
            newVersion = getIntent().getStringExtra("newBinVersion");

            binding.btIcon.setImageResource(R.mipmap.bt_on);
            binding.nameText.setText("WP".concat(PrintBitmapHolder.modelName));
            // versionCode is shown in hexadecimal; e.g. 26 appears as V1a.
            binding.versionText.setText("V".concat(Integer.toHexString(PrintBitmapHolder.versionCode)));

            // A re-created activity with a saved downloadUrl runs the download check again.
            downloadFirmware(downloadUrl, fileName);
        } else if(!TextUtils.isEmpty(btAddress)) {
            // After the 500 ms delay on the message handler, the connection screen opens, and the
            // print-check events handled below decide the next step.
            getOrCreateMessageHandler().postDelayed(this::openConnectPrinter, 500);
        }
    }

    private void downloadFirmware(String downloadUrl, String fileName) {
        // filePath is assigned before either branch because showUpdatePopup and DialogCallback
        // both read it.
        filePath = Constant.OTA_DIR_PATH.concat(fileName);

        //If file exists, directly show the update popup.
        if(FileUtils.isFileOverMinSize(filePath)) {
            showUpdatePopup(true);
        } else {
            // DownloadCallback reports back on this activity's UI thread and ends in either the
            // update popup or the confirm dialog.
            FileDownloader downloader = new FileDownloader(Constant.RESOURCE_BASE_URL, new DownloadCallback(this));
            downloader.start(downloadUrl, filePath);
        }
    }

    private void openConnectPrinter() {
        Intent intent = new Intent(context, ConnectPrinterActivity.class);
        intent.putExtra("conn_mac", btAddress);
        intent.putExtra("conn_mac_only", true);
        context.startActivity(intent);
    }

    /**
     * Each event is a String array whose first element is a key and whose later elements carry
     * data. Delivery is on the main thread, so views are changed directly.
     */
    @Override
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(String[] event) {
        if("Constant.BT_STATE_ON".equals(event[0])) {
            if(binding.nameText == null || binding.versionText == null || binding.btIcon == null) return;
            binding.btIcon.setImageResource(R.mipmap.bt_on);
            // Falls back to the saved Bluetooth name when no model name has been read.
            if(!TextUtils.isEmpty(PrintBitmapHolder.modelName)) {
                binding.nameText.setText("WP".concat(PrintBitmapHolder.modelName));
            } else {
                binding.nameText.setText("WP".concat(btName));
            }
            binding.versionText.setText("V".concat(Integer.toHexString(PrintBitmapHolder.versionCode)));
        } else if("Constant.BT_STATE_OFF".equals(event[0])) {
            binding.btIcon.setImageResource(R.mipmap.bt_off);
            // An off event during an unfinished update is shown as a failure; after success the
            // flag suppresses only this one report.
            if(!otaSucceeded) {
                updateProgress(true, 0);
            }
            otaSucceeded = false;
        }

        else if("PRINT_OTA_PROGRESS_UPDATE".equals(event[0])) {
            if(binding.nameText == null || binding.versionText == null || binding.btIcon == null) return;
            // event[1] holds the percent as decimal text, and 100 marks completion in
            // updateProgress. A non-numeric value throws NumberFormatException.
            updateProgress(false, Integer.parseInt(event[1]));
        }

        else if("DO_PT_OTA_REFUSE".equals(event[0])) {
            // A refusal shows the refusal message and enables the done card so that the popup can
            // be closed.
            if(statusImage == null || statusText == null || updateDoneCard == null) return;
            statusImage.setImageResource(R.mipmap.pt_update_fail);
            statusText.setText(R.string.txt_pt_ota_refuse);
            updateDoneCard.setEnabled(true);
        }

        else if("VSON_BLE_DO_PRINT_CHECK_OK".equals(event[0])) {
            String currentActivity = TopActivityHolder.getInstance().getActivityName();
            // Acts only when this activity is on top or the top name is empty, so a check started
            // from another screen does not start an update here.
            if(TextUtils.isEmpty(currentActivity) || activityName.equals(currentActivity)) {
                printCheckResponded = true;
                if(binding.nameText == null || binding.versionText == null || binding.btIcon == null) return;
                binding.btIcon.setImageResource(R.mipmap.bt_on);
                binding.nameText.setText("WP".concat(PrintBitmapHolder.modelName));
                binding.versionText.setText("V".concat(Integer.toHexString(PrintBitmapHolder.versionCode)));

                // checkLatest chooses between the server query and the not-supported dialog; the
                // codes are sent as decimal strings.
                if(PrintBitmapHolder.checkLatest) {
                    checkLatestVersion(
                            PrintBitmapHolder.modelName,
                            String.valueOf(PrintBitmapHolder.typeCode),
                            String.valueOf(PrintBitmapHolder.subCode),
                            String.valueOf(PrintBitmapHolder.regionCode)
                    );
                } else {
                    showNotSupportedDialog();
                }
            }
        }

        else if("VSON_BLE_DO_PRINT_CHECK_NG".equals(event[0])) {
            String currentActivity = TopActivityHolder.getInstance().getActivityName();
            if(TextUtils.isEmpty(currentActivity) || activityName.equals(currentActivity)) {
                if(binding.nameText == null || binding.versionText == null || binding.btIcon == null) return;
                binding.btIcon.setImageResource(R.mipmap.bt_off);
                printCheckResponded = true;
                // A failed check reopens the connection screen immediately.
                openConnectPrinter();
            }
        }
    }

    /**
     * The request is tied to the DESTROY event through bindUntilEvent, and the language from
     * LanguageUtils goes with the model and codes.
     */
    private void checkLatestVersion(String modelName, String typeCode, String subCode, String regionCode) {
        RetrofitFactory
                .createService(AppApiService.class)
                .queryNewestPrinterVersion(LanguageUtils.getLanguage(context), modelName, typeCode, subCode, regionCode)
                .compose(RxTransformers.applySchedulers())
                .compose(bindUntilEvent(ActivityEvent.DESTROY))
                .subscribe(new ApiObserver<DataResponse<QueryPrinterVersionBean>>(activity, true, "...") {
                    @Override
                    public void onResponse(DataResponse<QueryPrinterVersionBean> response) {
                        if(response.getRetCode() == 0 && response.getResult() != null) {
                            QueryPrinterVersionBean bean = response.getResult();
                            // A server version not above the printer's own shows the
                            // already-newest dialog, as does a non-zero retCode or a null result;
                            // e.g. server 5 against printer 5 shows it, while server 6 downloads.
                            if(bean.getVersionCode() <= PrintBitmapHolder.versionCode) {
                                showLatestVersionDialog();
                            } else {
                                String downloadUrl = bean.getUrl();
                                newVersion = String.valueOf(bean.getVersionCode());

                                //File name: WP[modelName]_[subCode]_[regionCode]_[typeCode]_[language]_V[versionCode].bin
                                String saveFileName = "WP".concat(modelName)
                                        .concat("_")
                                        .concat(subCode)
                                        .concat("_")
                                        .concat(regionCode)
                                        .concat("_")
                                        .concat(typeCode)
                                        .concat("_")
                                        .concat(LanguageUtils.getLanguage(PrinterOtaActivity.this.context))
                                        .concat("_")
                                        .concat("V")
                                        .concat(String.valueOf(bean.getVersionCode()))
                                        .concat(".bin");
                                // Example: model A1, sub 2, region 3, type 4, language en and
                                // version 6 give WPA1_2_3_4_en_V6.bin, with the version in decimal
                                // here even though the screen shows it in hex.
                                downloadFirmware(downloadUrl, saveFileName);
                            }
                        } else {
                            showLatestVersionDialog();
                        }
                    }
                });

    }

    /**
     * A single-button information dialog that the user can also cancel.
     */
    private void showLatestVersionDialog() {
        new CommonDialog
                .CommonDialogBuilder(this)
                .setTitle(getString(R.string.message_dialog_title))
                .setMessage(getString(R.string.txt_pt_ota_newest))
                .setConfirmText(getString(R.string.string_ok))
                .setCancelText("")
                .setCancelable(true)
                .show();
    }

    private void showNotSupportedDialog() {
        new CommonDialog
                .CommonDialogBuilder(this)
                .setTitle(getString(R.string.message_dialog_title))
                .setMessage(getString(R.string.txt_pt_ota_not_support))
                .setConfirmText(getString(R.string.string_ok))
                .setCancelText("")
                .setCancelable(true)
                .show();
    }

    private void onBackClick(View view) {
        onBackPressed();
    }

    /**
     * The Bluetooth icon and the cancel button share the same action.
     */
    private void onCloseClick(View view) {
        dismissDialogs();
    }

    private void onCancelClick(View view) {
        dismissDialogs();
    }
    private void onDoneClick(View view) {
        // The launching intent is returned unchanged as the RESULT_OK data, so the extras the
        // caller sent come back with the result.
        setResult(RESULT_OK, getIntent());
        finish();
    }

    private void onPopupDismissClick(View view) {
        dialog.dismiss();
    }

    /**
     * Runs one second after a 100 percent progress report and carries the current address.
     */
    private void notifyDisconnect() {
        EventBus.getDefault().post(new String[]{
                "com.pritarel.alphaeggprinter.ui.fragment.MainActivity.BT_DIS_CONN",
                btAddress
        });
    }

    /**
     * Builds the popup once and reuses it afterwards. The path event is posted on every call, even
     * when pathAvailable is false and the popup is dismissed.
     */
    private void showUpdatePopup(boolean pathAvailable) {
        if(dialog == null) {
            dialog = new BaseDialogHolder
                    .Builder<>(this)
                    .setLayoutId(R.layout.pop_pt_ota_update)
                    .setCancelable(false)
                    .build();
            statusImage = dialog.findViewById(R.id.iv_pop_ota_update_title);
            statusText = dialog.findViewById(R.id.tv_pop_ota_update_msg);
            progressBar = dialog.findViewById(R.id.pb_pop_ota_update);
            updateDoneCard = dialog.findViewById(R.id.cd_pop_ota_update_done);
            // The done card starts disabled and becomes enabled only on completion, failure or
            // refusal.
            updateDoneCard.setEnabled(false);
            updateDoneCard.setOnClickListener(this::onPopupDismissClick);
        }
        // Hands filePath and newVersion to subscribers of the DO_PT_OTA_UPDATE_PATH key.
        EventBus.getDefault().post(new String[]{
                "DO_PT_OTA_UPDATE_PATH",
                filePath,
                newVersion
        });
        if(pathAvailable) {
            dialog.show();
        } else {
            dialog.dismiss();
        }
    }

    /**
     * A failure shows the failure state and leaves the bar where it was. A value of 100 shows
     * success and schedules notifyDisconnect after 1000 ms. Any other value shows the in-progress
     * state with a grey, disabled card; e.g. 42 sets the bar to 42.
     */
    private void updateProgress(boolean fail, int progress) {
        if(statusImage == null || statusText == null || updateDoneCard == null) return;
        if(fail) {
            statusImage.setImageResource(R.mipmap.pt_update_fail);
            statusText.setText(R.string.txt_pt_ota_fail);
            updateDoneCard.setEnabled(true);
        } else {
            if(progress == 100) {
                updateDoneCard.setCardBackgroundColor(getResources().getColor(R.color.colorPrimaryBefore));
                updateDoneCard.setEnabled(true);
                statusText.setText(R.string.txt_pt_ota_success);
                statusImage.setImageResource(R.mipmap.pt_update_done);
                otaSucceeded = true;
                getOrCreateMessageHandler().postDelayed(PrinterOtaActivity.this::notifyDisconnect, 1000);
            } else {
                updateDoneCard.setCardBackgroundColor(getResources().getColor(R.color.gray));
                statusText.setText(R.string.txt_pt_ota_doing);
                statusImage.setImageResource(R.mipmap.pt_update);
                updateDoneCard.setEnabled(false);
            }
            progressBar.setProgress(progress);
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        // The popup is dismissed whenever the activity pauses, including when
        // ConnectPrinterActivity opens on top of it.
        if(dialog != null) {
            dialog.dismiss();
        }
    }

    @Override
    protected boolean useLightStatusBar() {
        return true;
    }

    @Override
    protected void onSaveInstanceState(@NonNull Bundle outState) {
        // Only these three values survive re-creation, and restoreArguments reads them back under
        // the same keys.
        outState.putString("btName", btName);
        outState.putString("btAddress", btAddress);
        outState.putString("downloadUrl", downloadUrl);
        super.onSaveInstanceState(outState);
    }
}
