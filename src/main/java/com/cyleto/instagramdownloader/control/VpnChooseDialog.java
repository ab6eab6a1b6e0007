/*
 * Shows a dialog for choosing a VPN mode and for whether to be asked again. The mode is stored in
 * the useVPNType preference as 1 for self or 2 for exclusive. The exclusive mode is stored only
 * when VerifyManager grants VPN access. Without access, the donate screen is opened instead.
 */
package com.cyleto.instagramdownloader.control;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.support.v7.app.AlertDialog;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.CheckBox;
import android.widget.TextView;

import com.cyleto.instagramdownloader.R;
import com.cyleto.instagramdownloader.activity.DonateActivity;
import com.cyleto.instagramdownloader.util.PrefUtil;

public class VpnChooseDialog {

    private Activity activity;

    public VpnChooseDialog(Activity activity) {
        this.activity=activity;
    }

    public void showDialog() {
        LayoutInflater factory = activity.getLayoutInflater();
        View view = factory.inflate(R.layout.dlg_vpn_connet,null);
        final CheckBox checkBox= view.findViewById(R.id.cbRememberVPNType);
        // The checkbox means "remember the choice", the inverse of chooseVPNEveryTime. That
        // preference defaults to true, so the box starts unchecked.
        checkBox.setChecked(!PrefUtil.getBoolean2(activity,"chooseVPNEveryTime",true));
        TextView txtTip=view.findViewById(R.id.txtTip);
        // The tip names the currently stored mode. An unset value counts as 1, the self mode.
        if(PrefUtil.getInt(activity,"useVPNType",1)==1){
            txtTip.setText(activity.getString(R.string.choose_vpn_tip,activity.getString(R.string.vpn_use_self)));
        }else {
            txtTip.setText(activity.getString(R.string.choose_vpn_tip,activity.getString(R.string.vpn_use_exclusive)));
        }


        new AlertDialog.Builder(activity)
                .setTitle(activity.getResources().getString(R.string.tip))
                .setView(view)
                .setNeutralButton(activity.getString(R.string.canle), null)
                .setPositiveButton(R.string.vpn_use_exclusive, new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // On this branch access is granted, so showDialogIfNeeded shows nothing.
                        // Its check passes and it returns at once.
                        if(VerifyManager.hasVpnAccess(activity)){
                            showDialogIfNeeded();
                            PrefUtil.setInt(activity,"useVPNType",2);
                        }else {
                            Intent intent = new Intent(activity, DonateActivity.class);
                            activity.startActivity(intent);
                        }
                        // The remember flag is saved on both branches, including when the user is
                        // sent to the donate screen.
                        PrefUtil.setBoolean(activity,"chooseVPNEveryTime",!checkBox.isChecked());
                    }
                }).setNegativeButton(R.string.vpn_use_self, new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
                PrefUtil.setInt(activity,"useVPNType",1);
                PrefUtil.setBoolean(activity,"chooseVPNEveryTime",!checkBox.isChecked());
            }
        }).show();
    }

    /**
     * Shows the dialog only when the user lacks VPN access.
     */
    public void showDialogIfNeeded() {
        if (!VerifyManager.hasVpnAccess(activity)) {
            showDialog();
        }
    }

    public void release() {

    }


}
