// Stand-in for the app's native library saminsjni, which can't run here (Robolectric makes
// System.loadLibrary a no-op): a Robolectric shadow of SamJniUtils, registered in
// robolectric.properties. It makes an AES key and IV at random once per process and hands them
// over in the native string's form, "<key>#######<iv>".
package com.cyleto.instagramdownloader.shadow;

import com.cyleto.instagramdownloader.samNDK.SamJniUtils;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import java.security.SecureRandom;

@Implements(SamJniUtils.class)
public class ShadowSamJniUtils {
    private static final String INFO = randomText(16) + "#######" + randomText(16);

    @Implementation
    protected String getSamInfo() {
        return INFO;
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
