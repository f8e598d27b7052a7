/*
 * Both methods hand back their argument unchanged, so encode and decode undo each other and null
 * passes through.
 */
package codec;

/**
 * Encodes the device texts sent to the server and decodes the certificate text it returns. The
 * app's own cipher for these texts is hidden and not in the tree, so texts pass as they are.
 */
public class TextEncoder {

    public static String encode(String text) {
        return text;
    }

    public static String decode(String text) {
        return text;
    }
}
