/*
 * Saves encrypted VIP JSON through VerifyManager.saveVerify and reads it back in three ways.
 * getVerifyInfo maps the data onto a PostInfo, while hasVpnAccess and shouldShowAd decide from the
 * saved data. Data in the wrong form leaves no VIP at all.
 */
package com.cyleto.instagramdownloader.control;

import android.content.Context;

import com.cyleto.instagramdownloader.models.PostInfo;
import com.cyleto.instagramdownloader.util.AesCrypto;
import com.cyleto.instagramdownloader.util.PrefUtil;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/**
 * The VIP data the server sends (encrypted with the app's key) and what VerifyManager reads from
 * it: the VIP type bits that open the own VPN and hide ads, and the VIP codes.
 */
@RunWith(RobolectricTestRunner.class)
public class VerifyManagerTest {
    private final Context context = RuntimeEnvironment.getApplication();

    /**
     * The JSON is written with single quotes to spare escaping, and they become double quotes
     * before encryption, so no value may hold a quote of its own.
     */
    private void saveVip(String json) throws Exception {
        VerifyManager.saveVerify(context, AesCrypto.encrypt(null, json.replace('\'', '"')));
    }

    @Test
    public void vipTypeBitsGateTheVpnAndTheAds() throws Exception {
        // The showAD setting alone is not enough: with no VIP data saved, shouldShowAd stays
        // false.
        PrefUtil.setBoolean(context, "showAD", true);
        assertFalse(VerifyManager.hasVpnAccess(context));
        assertFalse(VerifyManager.shouldShowAd(context));

        saveVip("{'vipType':3,'vipDesc':'年费会员','items':[{'code':'A1','status':2,'info':'i',"
                + "'vpnInfo':{'username':'u','serverName':'vpn.example'}},{'code':'B2','status':3}]}");
        PostInfo vip = VerifyManager.getVerifyInfo(context);
        // The VIP description lands in username, the item codes joined with commas in caption, and
        // each item's status in its child's type, as with B2's status 3.
        assertEquals("年费会员", vip.getUsername());
        assertEquals("A1,B2", vip.getCaption());
        assertEquals(3, vip.getChildren().get(1).getType());
        assertTrue(VerifyManager.hasVpnAccess(context));
        assertTrue(VerifyManager.shouldShowAd(context));

        // Type 3 opens the VPN and type 1 does not; an empty items list gives an empty caption
        // rather than null.
        saveVip("{'vipType':1,'vipDesc':'','items':[]}");
        assertEquals("", VerifyManager.getVerifyInfo(context).getCaption());
        assertFalse(VerifyManager.hasVpnAccess(context));
    }

    @Test
    public void singleCodeFormIsAVipWithThatCode() throws Exception {
        // The short form uses the keys c, s and e: its s value 1 becomes likeCount, and its code
        // becomes the caption of a single child.
        saveVip("{'c':'C9','s':1,'e':'2030-01-01'}");
        PostInfo vip = VerifyManager.getVerifyInfo(context);
        assertEquals(1, vip.getLikeCount());
        assertEquals("C9", vip.getCaption());
        assertEquals(1, vip.getChildren().size());
    }

    @Test
    public void dataNotMadeWithTheAppsKeyGivesNoVip() {
        // A Base64 string that was not encrypted with the app's key.
        VerifyManager.saveVerify(context, "bm90IG91cnM=");
        assertNull(VerifyManager.getVerifyInfo(context));
        assertFalse(VerifyManager.hasVpnAccess(context));
    }
}
