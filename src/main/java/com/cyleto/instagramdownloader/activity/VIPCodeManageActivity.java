package com.cyleto.instagramdownloader.activity;

import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.cyleto.instagramdownloader.R;
import com.cyleto.instagramdownloader.base.BackActivityBase;
import com.cyleto.instagramdownloader.control.VerifyManager;
import com.cyleto.instagramdownloader.models.ChildMedia;
import com.cyleto.instagramdownloader.models.PostInfo;

import java.util.ArrayList;
import java.util.List;

/**
 * My VIP codes: each code VerifyManager holds, with its info and expiry; without any, the tip to
 * ask the admin for one. Started by SetFragment with no extras.
 */
public class VIPCodeManageActivity extends BackActivityBase {

    @Override
    public int getToolbarId() {
        return R.id.toolbar;
    }

    @Override
    public void initViews() {
        super.initViews();
        setContentView(R.layout.activity_vip_code_manage);
        setTitle(R.string.my_vip_code);
        List<String> rows = new ArrayList<>();
        PostInfo vip = VerifyManager.getVerifyInfo(this);
        if (vip != null) {
            for (ChildMedia code : vip.getChildren()) {
                rows.add(code.getUrl() + "  " + code.getThumbnail() + "  " + code.getCaption());
            }
        }
        ListView list = findViewById(R.id.lvVIPCode);
        list.setEmptyView(findViewById(R.id.txtEmpty));
        list.setAdapter(new ArrayAdapter<>(this, android.R.layout.simple_list_item_1, rows));
    }
}
