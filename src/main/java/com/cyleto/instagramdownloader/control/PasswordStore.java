/*
 * Encrypts the password with AesCrypto and stores the result under the preference key password. If
 * encryption throws, an empty string is stored instead.
 */
package com.cyleto.instagramdownloader.control;

import android.content.Context;

import com.cyleto.instagramdownloader.util.AesCrypto;
import com.cyleto.instagramdownloader.util.PrefUtil;

public class PasswordStore {

    public static void savePassword(Context context,String psw)  {

        String str_pwd="";
        try {
            str_pwd = AesCrypto.encrypt("CHANGEME",psw);
        }catch (Exception e){
            e.printStackTrace();
        }
        PrefUtil.setString(context,"password",str_pwd);
    }

}
