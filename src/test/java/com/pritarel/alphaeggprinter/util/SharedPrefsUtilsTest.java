/*
 * Round-trips a QueryAppCertificateBean through SharedPrefsUtils. It is stored with
 * putSerializable under "appCertificate" and "jsonObject". Reading the same pair back must give an
 * object with the same valid time and text. The same file with the key "other", never written,
 * must give null.
 */
package com.pritarel.alphaeggprinter.util;

import static org.junit.Assert.*;

import android.content.Context;

import com.pritarel.alphaeggprinter.bean.QueryAppCertificateBean;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class SharedPrefsUtilsTest {

    @Test
    public void theCertificateIsKeptAcrossReads() {
        Context context = RuntimeEnvironment.getApplication();
        QueryAppCertificateBean certificate = new QueryAppCertificateBean();
        certificate.setValidTime("2030-01-01");
        certificate.setText("MIIB");
        SharedPrefsUtils.putSerializable(context, "appCertificate", "jsonObject", certificate);

        QueryAppCertificateBean kept = (QueryAppCertificateBean) SharedPrefsUtils.getSerializable(context, "appCertificate", "jsonObject");
        assertEquals("2030-01-01", kept.getValidTime());
        assertEquals("MIIB", kept.getText());
        assertNull(SharedPrefsUtils.getSerializable(context, "appCertificate", "other"));
    }
}
