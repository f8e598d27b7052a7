/*
 * Base64-encodes raw bytes on a single line, because NO_WRAP leaves out line breaks.
 */
package encoding;

import android.util.Base64;

/** Base64 of the OCR request parameters (the X-Param header). */
public class ParamEncoder {

    public static byte[] encode(byte[] data) {
        return Base64.encode(data, Base64.NO_WRAP);
    }
}
