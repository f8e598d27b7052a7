/*
 * Holds an activity, a chooser title and a path; show builds an ACTION_SEND intent for the path
 * and starts the system chooser, and does nothing for a null path.
 */
package com.pritarel.alphaeggprinter.widget.customviews;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;

import androidx.core.content.FileProvider;

import java.io.File;

/**
 * Shares one picture file: shows the system's share sheet (titled with the given title) for it.
 */
public class ShareDialog {

    private final Activity activity;
    private final String title;
    private final String imagePath;

    public ShareDialog(Activity activity, String title, String imagePath) {
        this.activity = activity;
        this.title = title;
        this.imagePath = imagePath;
    }

    public void show() {
        if (imagePath == null) {
            return;
        }
        Uri uri;
        try {
            // content: URIs are passed on as given; file paths go through FileProvider with the
            // authority package name plus ".fileprovider", which has to match the provider the app
            // declares.
            uri = imagePath.startsWith("content:") ? Uri.parse(imagePath)
                    : FileProvider.getUriForFile(activity, activity.getPackageName() + ".fileprovider", new File(imagePath));
        } catch (IllegalArgumentException e) {
            return; // a file outside the shared folders
        }
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType("image/*");
        intent.putExtra(Intent.EXTRA_STREAM, uri);
        // Gives the app the user picks read access to this URI for the share.
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        activity.startActivity(Intent.createChooser(intent, title));
    }
}
