/*
 * Plain static fields, so any code can read or replace the certificates and their valid-time texts
 * at run time.
 */
package com.pritarel.alphaeggprinter.commons.network;

/**
 * The CA certificates (PEM) pinned for the API server: the alternate one for the server on port
 * 26082, the default one otherwise. Filled from the server's reply by MainActivity.loadCertificate.
 */
public class CertificateConstants {
    public static String defaultCertificate = "";
    public static String alternateCertificate = "";
    /**
     * Each valid time is kept as text alongside its certificate.
     */
    public static String defaultValidTime = "";
    public static String alternateValidTime = "";
}
