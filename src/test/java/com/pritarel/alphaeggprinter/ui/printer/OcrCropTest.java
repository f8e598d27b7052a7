/*
 * A single Robolectric test for the OCR crop screen. It points the app at a MockWebServer on
 * localhost through the "app.ocr.url" system property and loads a 640×480 picture whose top half
 * is black. It presses Done twice: the first reply is a refusal whose code must appear in a
 * dialog, with no screen opened. The second request must carry a PNG the size of the crop
 * rectangle, and its reply's words must end up joined in Constant.OCR_TEXT, with the result
 * activity started. The server is shut down and the property cleared in finally, so other tests
 * use the default address.
 */
package com.pritarel.alphaeggprinter.ui.printer;

import static com.pritarel.alphaeggprinter.ui.printer.PrintFlowTest.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.Base64;
import android.widget.TextView;

import com.pritarel.alphaeggprinter.R;
import com.pritarel.alphaeggprinter.ui.Constant;
import com.pritarel.alphaeggprinter.ui.printer.errorsearch.PrinterFtErrorYdGeOcrResultActivity;
import com.pritarel.alphaeggprinter.widget.printeredit.crop.CropImageView;

import java.net.InetAddress;
import java.net.URLDecoder;
import java.util.concurrent.TimeUnit;

import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.RecordedRequest;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

/** OCR crop: the cropped part of a photo goes to the OCR service and its text opens the result screen. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class OcrCropTest {

    @Test
    public void theCroppedAreaIsRecognisedAndItsTextOpensTheResult() throws Exception {
        MockWebServer server = new MockWebServer();
        // Port 0 lets the system pick a free port on the loopback address.
        server.start(InetAddress.getByName("127.0.0.1"), 0);
        System.setProperty("app.ocr.url", server.url("/v1/").toString());
        // Replies are served in order: first the refusal with code 10105, then a success with the
        // words "x", "=" and "2".
        server.enqueue(new MockResponse().setBody("{\"code\":\"10105\",\"desc\":\"illegal access\"}"));
        server.enqueue(new MockResponse().setBody("{\"code\":\"0\",\"desc\":\"success\",\"data\":{\"block\":[{\"line\":["
                + "{\"word\":[{\"content\":\"x\"},{\"content\":\"=\"},{\"content\":\"2\"}]}]}]}}"));
        try {
            Intent intent = new Intent(RuntimeEnvironment.getApplication(), PtOcrCropActivity.class)
                    .putExtra("imgPath", png(picture(640, 480, 240), "ocr.png").getPath()).putExtra("DO_TYPE", 5003);
            PtOcrCropActivity ocr = Robolectric.buildActivity(PtOcrCropActivity.class, intent).setup().get();
            CropImageView crop = ocr.findViewById(R.id.pt_ocr_crop_image);
            // Done is only pressed once the crop view has a whole-image rectangle, meaning the
            // picture has loaded.
            waitFor(() -> crop.getWholeImageRect() != null);
            ocr.findViewById(R.id.pt_ocr_top_done).performClick();
            // a refused request shows its code and allows another try
            waitFor(() -> server.getRequestCount() == 1 && ShadowDialog.getLatestDialog() != null
                    && ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.dialog_content_tv)).getText().toString().startsWith("10105"));
            assertNull(shadowOf(ocr).getNextStartedActivity());
            // Takes the refused request off the server, so the next takeRequest returns the second
            // one.
            server.takeRequest();
            Thread.sleep(320);
            ocr.findViewById(R.id.pt_ocr_top_done).performClick();
            waitFor(() -> server.getRequestCount() == 2);
            RecordedRequest request = server.takeRequest(1, TimeUnit.SECONDS);
            assertEquals("/v1/ocr/general", request.getPath());
            // The body is "image=" followed by URL-encoded Base64, so it is URL-decoded, then
            // Base64-decoded, then read as a PNG.
            byte[] png = Base64.decode(URLDecoder.decode(request.getBody().readUtf8().substring("image=".length()), "UTF-8"), Base64.DEFAULT);
            Bitmap sent = BitmapFactory.decodeByteArray(png, 0, png.length);
            // The PNG sent matches the crop rectangle's width and height, which shows that only
            // the cropped area goes out.
            assertEquals(crop.getCropRect().width(), sent.getWidth());
            assertEquals(crop.getCropRect().height(), sent.getHeight());

            waitFor(() -> shadowOf(ocr).peekNextStartedActivity() != null);
            assertEquals(PrinterFtErrorYdGeOcrResultActivity.class.getName(), shadowOf(ocr).getNextStartedActivity().getComponent().getClassName());
            // The three words come back joined with single spaces.
            assertEquals("x = 2", Constant.OCR_TEXT);
        } finally {
            server.shutdown();
            System.clearProperty("app.ocr.url");
        }
    }
}
