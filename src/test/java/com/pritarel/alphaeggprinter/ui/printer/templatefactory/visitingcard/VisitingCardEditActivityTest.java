/*
 * Starts the visiting-card editor with no extras and takes a picture through the gallery and the
 * cropper into the card, covering a picture dialog left open while another card screen opens its
 * own, denied storage access, a pick with no data, a failed crop, and a screen turn while the logo
 * is cropped. Results are fed back by hand through the shadow activity, since Robolectric records
 * started activities without running them.
 */
package com.pritarel.alphaeggprinter.ui.printer.templatefactory.visitingcard;

import static com.pritarel.alphaeggprinter.ui.printer.templatefactory.TemplateKit.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Environment;
import com.pritarel.alphaeggprinter.R;
import com.yalantis.ucrop.UCropActivity;
import java.io.File;
import java.io.FileOutputStream;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.*;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.*;

@RunWith(RobolectricTestRunner.class)
public class VisitingCardEditActivityTest {

    /** Started bare (no extras): pick a QR picture from the gallery, crop it, then print the card. */
    @Test
    public void pickCropAndPrint() throws Exception {
        // Both storage permissions are granted and storage is mounted so the picture file can be
        // written to the app's external files directory.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE);
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        ActivityController<VisitingCardEditActivity> c = Robolectric.buildActivity(VisitingCardEditActivity.class, new Intent()).setup();
        VisitingCardEditActivity a = c.get();
        a.binding.etName.setText("Tommy Hammond");

        File picked = new File(a.getExternalFilesDir(Environment.DIRECTORY_DCIM), "qr.png");
        try (FileOutputStream out = new FileOutputStream(picked)) {
            // The picked picture is a 60 x 40 transparent PNG in the app's DCIM files directory.
            Bitmap.createBitmap(60, 40, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        ShadowActivity sa = shadowOf(a);
        a.binding.ivQrCode.performClick();
        android.app.Dialog sources = ShadowDialog.getLatestDialog();
        // another card screen opens its picture dialog meanwhile; this dialog still asks for the camera for its own screen
        start(VisitingCardEditActivity.class, new Intent()).binding.ivQrCode.performClick();
        // Opening the second screen's dialog must not redirect the first one: the permission
        // request is then checked on a's shadow.
        tapText(sources.getWindow().getDecorView(), a.getString(R.string.main_take_photo));
        tapText(ShadowDialog.getLatestDialog().getWindow().getDecorView(), a.getString(R.string.string_ok));
        assertNotNull(sa.getLastRequestedPermission());
        // Takes the permission screen off the queue so the next started activity read is the
        // gallery.
        sa.getNextStartedActivityForResult(); // the system's permission screen

        // the picture permission was never granted: the gallery opens all the same
        ShadowEnvironment.addExternalDir("sdcard"); // as on a phone: a storage volume, and no all-files access
        // With a storage volume present and all-files access set to errored, the gallery must
        // still open, with request code 6002.
        a.getSystemService(android.app.AppOpsManager.class).setMode(android.app.AppOpsManager.OPSTR_MANAGE_EXTERNAL_STORAGE,
                android.os.Process.myUid(), a.getPackageName(), android.app.AppOpsManager.MODE_ERRORED);
        a.binding.ivQrCode.performClick();
        assertTrue(dialogShows(a.getString(R.string.main_pick_photo)));
        tapText(ShadowDialog.getLatestDialog().getWindow().getDecorView(), a.getString(R.string.main_pick_photo));
        ShadowActivity.IntentForResult gallery = sa.getNextStartedActivityForResult();
        assertEquals(6002, gallery.requestCode);
        // a pick that brings no picture back starts nothing
        sa.receiveResult(gallery.intent, Activity.RESULT_OK, new Intent());
        assertNull(sa.getNextStartedActivityForResult());
        sa.receiveResult(gallery.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picked)));

        ShadowActivity.IntentForResult crop = sa.getNextStartedActivityForResult();
        assertEquals(69, crop.requestCode);
        // a failed crop is reported and leaves the picture empty
        sa.receiveResult(crop.intent, 96, new Intent().putExtra("com.yalantis.ucrop.Error", new Exception("crop failed")));
        idle();
        // The dialog text is the exception's toString, "java.lang.Exception: crop failed".
        assertTrue(dialogShows(new Exception("crop failed").toString()));
        assertNull(a.binding.ivQrCode.getDrawable());
        // The real UCropActivity is run on the crop intent and its result intent fed back; the
        // cropped image must then be saved as visiting_card_qrcode.jpg in the Pictures files
        // directory and shown in the QR view.
        UCropActivity cropper = Robolectric.buildActivity(UCropActivity.class, crop.intent).setup().get();
        assertEquals(Activity.RESULT_OK, shadowOf(cropper).getResultCode());
        sa.receiveResult(crop.intent, Activity.RESULT_OK, shadowOf(cropper).getResultIntent());
        idle();
        assertTrue(new File(a.getExternalFilesDir(Environment.DIRECTORY_PICTURES), "visiting_card_qrcode.jpg").length() > 0);
        assertNotNull(((BitmapDrawable) a.binding.ivQrCode.getDrawable()).getBitmap());

        // the screen is turned while the logo is being cropped: the QR code stays, the logo crop
        // goes to the logo
        a.binding.ivLogo.performClick();
        tapText(ShadowDialog.getLatestDialog().getWindow().getDecorView(), a.getString(R.string.main_pick_photo));
        sa.receiveResult(sa.getNextStartedActivityForResult().intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picked)));
        Intent logoCrop = sa.getNextStartedActivityForResult().intent;
        a = c.recreate().get();
        assertNotNull(((BitmapDrawable) a.binding.ivQrCode.getDrawable()).getBitmap());
        UCropActivity logoCropper = Robolectric.buildActivity(UCropActivity.class, logoCrop).setup().get();
        // The result goes straight to the recreated instance with code 69, so it must know on its
        // own that this crop belongs to the logo.
        shadowOf(a).callOnActivityResult(69, Activity.RESULT_OK, shadowOf(logoCropper).getResultIntent());
        assertNotNull(((BitmapDrawable) a.binding.ivLogo.getDrawable()).getBitmap());

        preview(a, a.binding.btnPrint);
    }
}
