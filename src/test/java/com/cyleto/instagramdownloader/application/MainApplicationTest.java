/*
 * Checks the application object Robolectric creates: MainApplication.getApplication returns that
 * same instance and a request queue exists. AppConfig's user URL is built from the
 * onlineconfig.baseURLIN system property, which points at a loopback server whose reply contains a
 * code field. A string with non-ASCII characters is also passed through AesCrypto and back, with
 * null as the first argument both times.
 */
package com.cyleto.instagramdownloader.application;

import com.cyleto.instagramdownloader.api.AppConfig;
import com.cyleto.instagramdownloader.util.AesCrypto;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.InputStream;
import java.net.URL;
import java.util.Scanner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class MainApplicationTest {

    @Test
    public void processStartsAgainstTheStandInBackendWithItsCryptoKey() throws Exception {
        assertSame(RuntimeEnvironment.getApplication(), MainApplication.getApplication());
        assertNotNull(MainApplication.getRequestQueue());

        String base = System.getProperty("onlineconfig.baseURLIN");
        assertTrue(base.startsWith("http://127.0.0.1:"));
        assertEquals(base + "User.php", AppConfig.ApiUrls.userUrl);
        try (InputStream in = new URL(AppConfig.ApiUrls.userUrl).openStream()) {
            // The \A delimiter makes Scanner return the whole stream as a single token.
            assertTrue(new Scanner(in, "UTF-8").useDelimiter("\\A").next().contains("\"code\""));
        }

        // The encrypted text must differ from the input and decrypt back exactly, Chinese
        // characters included, so the text encoding survives both ways.
        String secret = AesCrypto.encrypt(null, "密码 secret");
        assertNotEquals("密码 secret", secret);
        assertEquals("密码 secret", AesCrypto.decrypt(null, secret));
    }
}
