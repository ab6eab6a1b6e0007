/*
 * Keeps an encrypted membership record in app files and answers feature checks from it. saveVerify
 * writes the ciphertext to file nncPS. getVerifyInfo decrypts that file into a PostInfo whose
 * fields serve as holders. The comma-joined codes are then stored, encrypted, in file nncPSccc.
 * shouldShowAd and hasVpnAccess test bits 0x01 and 0x02 of the record's type, which is held in the
 * like count.
 */
package com.cyleto.instagramdownloader.control;

import android.content.Context;

import com.cyleto.instagramdownloader.models.ChildMedia;
import com.cyleto.instagramdownloader.models.PostInfo;
import com.cyleto.instagramdownloader.util.AesCrypto;
import com.cyleto.instagramdownloader.util.FileStorage;
import com.cyleto.instagramdownloader.util.Logger;
import com.cyleto.instagramdownloader.util.PrefUtil;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class VerifyManager {

    /**
     * Returns the contents of nncPSccc as stored, still encrypted, or an empty string if reading
     * throws.
     */
    public static String getVerifyCode(Context context)  {
        String strCode = "";
        try {
            strCode=FileStorage.readFile(context, "nncPSccc");
        }catch (Exception e){

        }
        return strCode;
    }

    /**
     * strVerify is written as given and then decrypted by getVerifyInfo, so it must already be
     * ciphertext. If it does not decode, the saved code list is empty.
     */
    public static void saveVerify(Context context,String strVerify)  {

        Logger.log("strVerify>>>>" + strVerify);

        FileStorage.writeFile(context, "nncPS", strVerify);
        PostInfo postInfo = getVerifyInfo(context);

        if(postInfo==null)
	    {
            saveVerifyCode(context,"");
        }
        else {
            saveVerifyCode(context, postInfo.getCaption());
        }

    }


	public static PostInfo getVerifyInfo(Context context)
	{
		String strVerify = "";
		PostInfo result = null;
		try
		{
            // Failed decryption, bad JSON, or a missing items array all end in the catch, so the
            // method returns null.
            strVerify = AesCrypto.decrypt("CHANGEME", FileStorage.readFile(context, "nncPS"));
			Logger.log("getVerifyInfo  strVerify>>>>");

			JSONObject o = new JSONObject(strVerify);
			result =new PostInfo();
			// A record with key c is the single-code form. Its type is fixed at 1, which sets only
			// the ad bit, and the caption holds that one code.
			if(o.has("c")){
                result.setLikeCount(1);
                ChildMedia cm=new ChildMedia();
                cm.setUrl(o.optString("c"));
                cm.setThumbnail(o.optString("ci"));
                cm.setCaption(o.optString("e"));
                cm.setType(o.optInt("s"));
                cm.setMimeType(o.optString("ct"));
                result.getChildren().add(cm);
                result.setCaption(o.optString("c"));
            }
			else {
				result.setLikeCount(o.optInt("vipType"));
                result.setUsername(o.optString("vipDesc"));
				List<ChildMedia> cms=new ArrayList<ChildMedia>();
				JSONArray items = o.optJSONArray("items");
				String strCodes="";
				for (int j = 0; j < items.length(); j++) {
					JSONObject jo= items.optJSONObject(j);
					ChildMedia cm=new ChildMedia();
					// Each code is followed by a comma, and the final comma is cut off below. For
					// example, codes A and B give "A,B", and no items give an empty caption.
					strCodes+=jo.optString("code")+",";
					cm.setUrl(jo.optString("code"));
					cm.setThumbnail(jo.optString("info"));
					cm.setCaption(jo.optString("extTime"));
					cm.setType(jo.optInt("status"));
					cm.setMimeType(jo.optString("activeTime"));
					cms.add(cm);

					// Each item's vpnInfo overwrites the same fields, so when several items have
					// one, the last item wins.
					if(jo.has("vpnInfo")&&jo.optJSONObject("vpnInfo")!=null){
						JSONObject vpnInfo = jo.optJSONObject("vpnInfo");
						result.setShortcode(vpnInfo.optString("username"));
						result.setLocation(vpnInfo.optString("password"));
						result.setHashtag(vpnInfo.optString("serverName"));
						result.setThumbnailUrl(vpnInfo.optString("serverPort"));
						result.setVideo(vpnInfo.optInt("overrideDNS")==1);
						result.setVideoUrl(vpnInfo.optString("searchDomain"));
						result.setTimestamp(vpnInfo.optString("dns1"));
						result.setDisplayUrl(vpnInfo.optString("dns2"));
						result.setPrivateAccount(vpnInfo.optInt("useDefaultRoute")==1);
						result.setAudioUrl(vpnInfo.optString("customRoutes"));
						result.setMusic(vpnInfo.optString("excludedRoutes"));
					}
				}

				if(strCodes.length()>0)
				result.setCaption(strCodes.substring(0,strCodes.length()-1));
				else
					result.setCaption("");

				result.setChildren(cms);
			}
			Logger.log("result.getVipCodesStringFormat()>>>>>>" + result.getCaption());

		} catch (Exception e) {
			e.printStackTrace();
			result = null;
		}
		return result;
	}


	public static void saveVerifyCode(Context context,String strCode)
	{
		try {
            Logger.log("strCode>>>>>>" + strCode);
			strCode=AesCrypto.encrypt("CHANGEME",strCode);
			Logger.log("encode  strCode>>>>>>" + strCode);
		}catch (Exception e){
            strCode="";
			e.printStackTrace();
		}
		FileStorage.writeFile(context, "nncPSccc", strCode);
	}

	
	
	/**
	 * Returns true unless the showAD preference is set and the record is missing or its type has
	 * bit 0x01 clear. For example, with showAD set, type 2 gives false and type 3 gives true.
	 */
	public static boolean shouldShowAd(Context c)
	{
		boolean result = true;
        if(PrefUtil.getBoolean2(c, "showAD", false)){
            PostInfo info = VerifyManager.getVerifyInfo(c);
            if (info == null || (info.getLikeCount()&0x01) == 0 ) {
                result = false;
            }
        }
		return result;
	}
	

	/**
	 * True only when a record decodes and its type has bit 0x02 set, as with type 2 or 3. Every
	 * call reads, decrypts and parses the file again.
	 */
	public static boolean hasVpnAccess(Context c)
	{
        PostInfo vip = VerifyManager.getVerifyInfo(c);
        if (vip != null) {
            if((vip.getLikeCount()&0x02)!=0){
                return true;
            }
        }
		return false;
	}
}
