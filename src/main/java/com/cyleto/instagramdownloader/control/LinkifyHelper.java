/*
 * Turns web URLs, @mentions and #hashtags in a TextView into clickable spans drawn in a custom
 * color with no underline. linkifyText first lets Linkify mark each kind with a URLSpan, using the
 * scheme prefixes "samUserName" and "samTag" for mentions and tags. It then rebuilds the text so
 * that each URLSpan becomes a LinkSpan over the same range. LinkSpan.onClick reads the prefix back
 * and opens ViewMediaActivity with type 1 for a user or 2 for a tag. Any other link goes to an
 * ACTION_VIEW intent.
 */
package com.cyleto.instagramdownloader.control;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.support.v4.content.ContextCompat;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextPaint;
import android.text.style.ClickableSpan;
import android.text.style.URLSpan;
import android.text.util.Linkify;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.cyleto.instagramdownloader.R;
import com.cyleto.instagramdownloader.activity.ViewMediaActivity;
import com.cyleto.instagramdownloader.util.Logger;

import java.util.regex.Pattern;

public class LinkifyHelper {
    public static void linkifyText(Context context, TextView tv) {
        //匹配@用户名 @mention
        Pattern mentionPattern = Pattern.compile("@[a-zA-Z0-9_-[\\.]]+[a-zA-Z0-9_-]");
        //匹配#标签 #hashtag
        Pattern hashtagPattern = Pattern.compile("#[a-zA-Z0-9_-[\\.]]+[a-zA-Z0-9_-]");

        Linkify.addLinks(tv, Linkify.WEB_URLS);
        // Linkify builds each URL from the scheme prefix plus the matched text, so "@abc" becomes
        // a link to "samUserName@abc", which LinkSpan.onClick later splits apart.
        Linkify.addLinks(tv, mentionPattern, "samUserName");
        Linkify.addLinks(tv, hashtagPattern, "samTag");

        CharSequence text = tv.getText();
        // Only a Spannable text can carry the spans Linkify added. Any other text is left as it
        // is.
        if (text instanceof Spannable) {
            int end = text.length();
            Spannable sp = (Spannable) tv.getText();
            URLSpan[] urlSpans = sp.getSpans(0, end, URLSpan.class);
            SpannableStringBuilder ssb = new SpannableStringBuilder(text);
            // clearSpans removes every span copied from the text, so the new text carries only the
            // LinkSpans added below and no leftover URLSpan handles the click.
            ssb.clearSpans();
            for (URLSpan urlSpan : urlSpans) {
                LinkSpan myURLSpan = new LinkSpan(context, urlSpan.getURL());
                // SPAN_EXCLUSIVE_INCLUSIVE lets text inserted at the end of a link range join the
                // link, while text inserted at its start does not.
                ssb.setSpan(myURLSpan, sp.getSpanStart(urlSpan),
                        sp.getSpanEnd(urlSpan), Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
            }
            tv.setText(ssb);
        }
        tv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

            }
        });
    }

    private static class LinkSpan extends ClickableSpan {
        /**
         * The full URL from Linkify, including the scheme prefix for mentions and tags.
         */
        private String mSpan;
        private Context c;

        LinkSpan(Context context, String span) {
            super();
            mSpan = span;
            c = context;
        }

        @Override
        public void onClick(View widget) {
            Logger.log("mSpan>>>>>>" + mSpan);
            // Linkify lowercases the schemes, so they are matched in lower case; a web link keeps its case.
            String lowerSpan = mSpan.toLowerCase();
            if (lowerSpan.startsWith("samUserName".toLowerCase())) {
                // The name is taken from the lowercased string, so "samUserName@Alice" passes
                // "alice" as both the keyword and the title.
                String userName = lowerSpan.replace("samUserName".toLowerCase() + "@", "");
                Intent intent = new Intent(c, ViewMediaActivity.class);
                intent.putExtra("type", 1);
                intent.putExtra("keyword", userName);
                intent.putExtra("actionbar_title", userName);
                c.startActivity(intent);
            } else if (lowerSpan.startsWith("samTag".toLowerCase())) {
                // Works like the user case: "samTag#Food" gives "food", which fills the keyword
                // and the toolbar_title_media_of_tag format.
                String tag = lowerSpan.replace("samTag".toLowerCase() + "#", "");

                Intent intent = new Intent(c, ViewMediaActivity.class);
                intent.putExtra("type", 2);
                intent.putExtra("keyword", tag);
                intent.putExtra("actionbar_title", String.format(c.getString(R.string.toolbar_title_media_of_tag), tag));
                c.startActivity(intent);
            } else {
                // startActivity throws when no app can handle the URI, and the catch then shows a
                // toast asking the user to enter the link by hand.
                try {
                    Intent intent = new Intent(Intent.ACTION_VIEW);
                    intent.setData(Uri.parse(mSpan));
                    c.startActivity(intent);
                } catch (Exception ex) {
                    Toast.makeText(c, "打开链接失败,请手动输入", Toast.LENGTH_LONG).show();
                }
            }
        }

        @Override
        public void updateDrawState(TextPaint ds) {
            super.updateDrawState(ds);
            // The underline is turned off and the auto_link color is set on every draw, after the
            // default styling from super.
            ds.setUnderlineText(false);
            ds.setColor(ContextCompat.getColor(c, R.color.auto_link));
        }
    }
}
