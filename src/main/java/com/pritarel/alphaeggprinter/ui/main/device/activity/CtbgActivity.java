/*
 * Builds a picker of background image sets from the app's "ctbg" asset folder. loadAssetFolders
 * fills folderNames, which the adapter shows, with a leading "000" entry and then the first image
 * URL of each subfolder; it also maps each subfolder name to all its image URLs in folderFiles.
 * Selecting item n looks up key "0" plus n as two digits, posts that key and the set's URLs as a
 * String[] event, and closes. initView creates folderNames and loads it before the adapter is
 * built.
 */
package com.pritarel.alphaeggprinter.ui.main.device.activity;

import androidx.recyclerview.widget.StaggeredGridLayoutManager;

import com.pritarel.alphaeggprinter.commons.base.BaseActivity;
import com.pritarel.alphaeggprinter.ui.main.device.adapter.CtbgAdapter;

import java.io.IOException;
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;

import databinding.CtbgBinding;

public class CtbgActivity extends BaseActivity<CtbgBinding> {

    public static final String READY_SEND_CTBG_EVENT = "READY_SEND_CTBG_PIC";
    private List<String> folderNames;
    private Map<String, List<String>> folderFiles = new LinkedHashMap<>();
    private CtbgAdapter ctbgAdapter;

    private void loadAssetFolders() {
        try {
            String[] folders = activity.getAssets().list("ctbg");
            if (folders != null && folders.length != 0) {
                folderNames.add("000");
                folderFiles.put(folderNames.get(0), new ArrayList<>());
                for (String folder : folders) {
                    String assetPath = "ctbg/" + folder;
                    String[] files = activity.getAssets().list(assetPath);
                    // A subfolder with no files ends the scan, so that subfolder and any after it
                    // are left out.
                    if (files == null || files.length == 0) break;
                    String[] paths = new String[files.length];
                    for (int j = 0; j < files.length; j++) {
                        paths[j] = "file:///android_asset/ctbg/" + folder + "/" + files[j];
                        if (j == 0) {
                            folderNames.add(paths[j]);
                        }
                    }
                    folderFiles.put(folder, Arrays.asList(paths));
                }
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    private void onFolderSelected(List data, int position) {
        // The key is "0" plus the position padded to two digits with English digits: position 0
        // gives "000", 7 gives "007" and 12 gives "012". It matches a folderFiles entry only if a
        // subfolder has that name.
        String key = "0" + new DecimalFormat("00", new DecimalFormatSymbols(Locale.ENGLISH)).format(position);
        List<String> items = folderFiles.get(key);
        // Payload layout is [READY_SEND_CTBG_EVENT, key, url1, url2, ...]; for "000" it holds only
        // the first two.
        String[] payload = new String[items.size() + 2];
        payload[0] = READY_SEND_CTBG_EVENT;
        payload[1] = key;
        for (int k = 0; k < items.size(); k++) {
            payload[k + 2] = items.get(k);
        }
        EventBus.getDefault().post(payload);
        finish();
    }

    private void setupFolderRecycler() {
        ctbgAdapter = new CtbgAdapter(activity, folderNames);
        // Three columns.
        StaggeredGridLayoutManager layoutManager = new StaggeredGridLayoutManager(3, StaggeredGridLayoutManager.VERTICAL);
        binding.rvCtbg.setLayoutManager(layoutManager);
        binding.rvCtbg.setAdapter(ctbgAdapter);
        ctbgAdapter.setClickListener((data, position) -> onFolderSelected(data, position));
    }

    @Override
    public CtbgBinding createBinding() {
        return CtbgBinding.inflate(getLayoutInflater());
    }

    @Override
    public void initView() {
        folderNames = new ArrayList<>();
        loadAssetFolders();
        setupFolderRecycler();
    }
}
