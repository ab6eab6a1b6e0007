package com.cyleto.instagramdownloader.activity;

import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;

import com.cyleto.instagramdownloader.R;
import com.cyleto.instagramdownloader.base.BackActivityBase;
import com.cyleto.instagramdownloader.control.DatabaseBackupTask;
import com.cyleto.instagramdownloader.update.UpdateChecker;
import com.cyleto.instagramdownloader.util.PrefUtil;

import org.lzh.framework.updatepluginlib.UpdateBuilder;

/**
 * More settings: the preferences no other screen writes (ShowNickName, useIPHosts_c, useSelfVPN),
 * a manual update check that tells its result, and a backup of the database. Started by
 * SetFragment with no extras.
 */
public class MoreSettingActivity extends BackActivityBase {

    @Override
    public int getToolbarId() {
        return R.id.toolbar;
    }

    @Override
    public void initViews() {
        super.initViews();
        setContentView(R.layout.activity_more_setting);
        setTitle(R.string.more_setting);
        bindPref(R.id.cbShowNickName, "ShowNickName", true);
        bindPref(R.id.cbUseIPHosts, "useIPHosts_c", true);
        bindPref(R.id.cbUseSelfVPN, "useSelfVPN", false);

        findViewById(R.id.txtCheckUpdate).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                UpdateChecker.setShowToast(true);
                UpdateBuilder.create().check(MoreSettingActivity.this);
            }
        });
        findViewById(R.id.txtBackup).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                new DatabaseBackupTask(MoreSettingActivity.this).execute("backupDatabase");
            }
        });
    }

    /** Shows a boolean preference, with its readers' default, in a checkbox that writes it. */
    private void bindPref(int checkBoxId, final String key, boolean defaultValue) {
        CheckBox checkBox = findViewById(checkBoxId);
        checkBox.setChecked(PrefUtil.getBoolean2(this, key, defaultValue));
        checkBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                PrefUtil.setBoolean(MoreSettingActivity.this, key, isChecked);
            }
        });
    }
}
