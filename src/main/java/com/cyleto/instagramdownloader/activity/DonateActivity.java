/*
 * Shows the donate screen. On setup it copies two bundled images into a donate folder under the
 * app's storage path, skipping any file that already exists, and then wires up its views. One
 * button copies a fixed address to the clipboard. Tapping the image opens the copied zhifubao file
 * in an external image viewer, using a view intent built from the same path, so the copy has to
 * happen before that tap can show anything.
 */
package com.cyleto.instagramdownloader.activity;

import android.content.Intent;
import android.net.Uri;
import android.support.v7.widget.AppCompatButton;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;

import com.cyleto.instagramdownloader.R;
import com.cyleto.instagramdownloader.base.BackActivityBase;
import com.cyleto.instagramdownloader.util.ClipboardUtil;
import com.cyleto.instagramdownloader.util.Logger;
import com.cyleto.instagramdownloader.util.StoragePathUtil;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

public class DonateActivity extends BackActivityBase  {

    private AppCompatButton zhifubaoButton,weixinButton;
    private ImageView zhifubaoImage;


    @Override
    public int getToolbarId() {
        return R.id.toolbar;
    }

    /**
     * 创建Intent（Action为Intent.ACTION_VIEW）
     *
     * @param param 图片文件路径
     * @return 意图
     */
    public static Intent createImageIntent(String param) {
        Logger.log("param>>>>"+param);
        // FLAG_ACTIVITY_NEW_TASK lets the returned intent be started from any Context, not only
        // from an activity.
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        // The data is a file URI of the given path with a wildcard image type, so any app that
        // views images can take it.
        intent.setDataAndType(Uri.fromFile(new File(param)), "image/*");
        return intent;
    }


    /**
     * Writes the resource to fileName only when nothing exists at that path yet; an existing file
     * is left untouched. The whole resource is read into memory and then written in one call. A
     * FileNotFoundException or IOException is printed and swallowed, so the caller carries on
     * either way.
     */
    private void saveRawResourceToFile(int rawResId, String fileName) {
        File targetFile = new File(fileName);
        Logger.log("file>>"+targetFile.exists());
        if(!targetFile.exists()){
            Logger.log("file123123123>>"+targetFile.exists());
            InputStream in = this.getResources().openRawResource(rawResId);
            try {
                FileOutputStream out = new FileOutputStream(targetFile);
                byte[] buffer = new byte[10];
                ByteArrayOutputStream bytestream = new ByteArrayOutputStream();
                int ch;
                // read returns the number of bytes it actually read, and -1 at end of stream, so
                // only that count is copied. For example, a 25-byte resource gives reads of 10,
                // 10, 5 and then -1.
                while ((ch = in.read(buffer)) != -1) {
                    bytestream.write(buffer, 0, ch);
                }
                byte data[] = bytestream.toByteArray();
                out.write(data);
                bytestream.close();
                in.close();

                out.flush();
                out.close();
            } catch (FileNotFoundException e) {
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }

    }

    @Override
    public void initViews() {
        super.initViews();

        setContentView(R.layout.activity_donate);

        // Both images go into the same folder, and the bare file name is appended directly to the
        // folder path.
        saveRawResourceToFile(R.raw.zhifubao,StoragePathUtil.getSdFolderPath(this, "insDownloader/img/donate/")+"zhifubao.png");
        saveRawResourceToFile(R.mipmap.wx,StoragePathUtil.getSdFolderPath(this, "insDownloader/img/donate/")+"wx.png");

        zhifubaoButton = findViewById(R.id.btnZhifubao);
        zhifubaoButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Copies a fixed donation address; no feedback is shown after copying.
                ClipboardUtil.copyToClipboard(DonateActivity.this, "https://donate.example/alipay");
            }
        });

        weixinButton = findViewById(R.id.btnWeixin);
        weixinButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

            }
        });

        zhifubaoImage = findViewById(R.id.imgZhifubao);
        zhifubaoImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Rebuilds the same path the zhifubao copy used in initViews, so the viewer opens
                // that file.
                startActivity(createImageIntent(StoragePathUtil.getSdFolderPath(DonateActivity.this, "insDownloader/img/donate/")+"zhifubao.png"));
            }
        });
    }


    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        return super.onOptionsItemSelected(item);
    }
}
