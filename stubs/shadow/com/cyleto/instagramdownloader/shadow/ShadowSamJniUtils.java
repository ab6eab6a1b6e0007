// Stand-in for the app's native library saminsjni, which can't run here (Robolectric makes
// System.loadLibrary a no-op): a Robolectric shadow of SamJniUtils, registered in
// robolectric.properties. It makes an AES key and IV at random once per process and hands them
// over in the native string's form, "<key>#######<iv>". The string is kept in the system property
// saminsjni.info, so that every Robolectric sandbox gets the same one and the stand-in backend
// (stubs/server), like the real one, can read the password the app sends encrypted with it.
package com.cyleto.instagramdownloader.shadow;

import com.cyleto.instagramdownloader.samNDK.SamJniUtils;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import java.security.SecureRandom;

@Implements(SamJniUtils.class)
public class ShadowSamJniUtils {
    private static final String INFO = sharedInfo();

    @Implementation
    protected String getSamInfo() {
        return INFO;
    }

    private static String sharedInfo() {
        synchronized (System.class) {
            String info = System.getProperty("saminsjni.info");
            if (info == null) {
                info = randomText(16) + "#######" + randomText(16);
                System.setProperty("saminsjni.info", info);
            }
            return info;
        }
    }

    private static String randomText(int length) {
        String chars = "ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz0123456789";
        SecureRandom random = new SecureRandom();
        StringBuilder text = new StringBuilder();
        for (int i = 0; i < length; i++) {
            text.append(chars.charAt(random.nextInt(chars.length())));
        }
        return text.toString();
    }
}
