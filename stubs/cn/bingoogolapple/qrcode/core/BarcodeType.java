// Stand-in for the BGA QR code view (cn.bingoogolapple.qrcode), which no registry here serves: which codes to read.
package cn.bingoogolapple.qrcode.core;

/**
 * Only three kinds are defined here; the library's enum also has others such as ONE_DIMENSION.
 */
public enum BarcodeType {
    /** Every format zxing reads. */
    ALL,
    /** QR codes only. */
    ONLY_QR_CODE,
    /** The formats given in the hints. */
    CUSTOM
}
