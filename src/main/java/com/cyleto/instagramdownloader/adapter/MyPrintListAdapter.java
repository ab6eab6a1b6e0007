/*
 * Lists print groups, one row per MediaMetadata, using that model's fields for print data. getUrl
 * is the code, getThumbnailUrl the add time, getUsername the buy time, getHeight a status from 0
 * to 3, and getWidth the group id passed on to other screens. Tapping a row opens
 * MyPrintDetailListActivity for that group id. The delete button goes through
 * PrintHelper.confirmDeletePrintGroup, and the row is removed from the list only after the user
 * confirms.
 */
package com.cyleto.instagramdownloader.adapter;

import android.content.Intent;
import android.graphics.Typeface;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.cyleto.instagramdownloader.R;
import com.cyleto.instagramdownloader.activity.MyPrintDetailListActivity;
import com.cyleto.instagramdownloader.base.BaseActivity;
import com.cyleto.instagramdownloader.control.PrintHelper;
import com.cyleto.instagramdownloader.models.MediaMetadata;

import java.util.List;

public class MyPrintListAdapter extends FooterLoadingAdapter<String, MediaMetadata>{




    public MyPrintListAdapter(BaseActivity appCompatActivity, List<MediaMetadata> parents) {
        super(appCompatActivity);
        setItems(parents);
    }

    //Header Layout.
    @Override
    protected RecyclerView.ViewHolder createHeaderViewHolder(ViewGroup parent, int viewType) {
        // Returns no header holder, so this adapter provides no header view.
        return null;
    }

    @Override
    protected void bindHeaderViewHolder(RecyclerView.ViewHolder viewHolder, int position) {

    }
    //  Item Layout.
    @Override
    protected RecyclerView.ViewHolder createItemViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(
                R.layout.list_item_myprint,
                parent,
                false);
        return new PrintViewHolder(view);
    }

    @Override
    protected void bindItemViewHolder(RecyclerView.ViewHolder viewHolder, int position) {
        ((PrintViewHolder)viewHolder).codeText.setText(activity.getString(R.string.my_print_list_code, getItem(position).getUrl(), getItem(position).getMediaType()));
        // The thumbnail URL field holds the add time. When it is empty the whole line is hidden
        // rather than shown with an empty value.
        if(TextUtils.isEmpty(getItem(position).getThumbnailUrl())) {
            ((PrintViewHolder)viewHolder).addTimeText.setVisibility(View.GONE);
        } else {
            ((PrintViewHolder)viewHolder).addTimeText.setVisibility(View.VISIBLE);
            ((PrintViewHolder)viewHolder).addTimeText.setText(activity.getString(R.string.my_print_add_time, getItem(position).getThumbnailUrl()));
        }
        // Same rule for the buy time, which is read from the username field.
        if(TextUtils.isEmpty(getItem(position).getUsername())) {
            ((PrintViewHolder)viewHolder).buyTimeText.setVisibility(View.GONE);
        } else {
            ((PrintViewHolder)viewHolder).buyTimeText.setVisibility(View.VISIBLE);
            ((PrintViewHolder)viewHolder).buyTimeText.setText(activity.getString(R.string.my_print_buy_time, getItem(position).getUsername()));
        }
        // The height field is the status: 0 wait, 1 submit, 2 buy, 3 send. Any other value leaves
        // the status text as the layout or an earlier binding set it.
        switch (getItem(position).getHeight()) {
            case 0:
                ((PrintViewHolder)viewHolder).statusText.setText(activity.getString(R.string.my_print_list_status, activity.getString(R.string.my_print_list_status_wait)));
                break;
            case 1:
                ((PrintViewHolder)viewHolder).statusText.setText(activity.getString(R.string.my_print_list_status, activity.getString(R.string.my_print_list_status_submit)));
                break;
            case 2:
                ((PrintViewHolder)viewHolder).statusText.setText(activity.getString(R.string.my_print_list_status, activity.getString(R.string.my_print_list_status_buy)));
                break;
            case 3:
                ((PrintViewHolder)viewHolder).statusText.setText(activity.getString(R.string.my_print_list_status, activity.getString(R.string.my_print_list_status_send)));
                break;
        }
        // A negative group id, for example -1, hides the delete button. Zero or more shows it.
        if (getItem(position).getWidth() < 0) {
            ((PrintViewHolder) viewHolder).deleteButton.setVisibility(View.GONE);
        } else {
            ((PrintViewHolder) viewHolder).deleteButton.setVisibility(View.VISIBLE);
        }
    }

    private class PrintViewHolder extends RecyclerView.ViewHolder {
        public final TextView codeText;
        public final TextView statusText;
        public final TextView addTimeText;
        public final TextView buyTimeText;
        public final ImageView deleteButton;

        public PrintViewHolder(View itemView) {
            super(itemView);
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(activity, MyPrintDetailListActivity.class);
                    // Passes the group id, held in the width field, to the detail screen as an int
                    // extra named parentID.
                    intent.putExtra("parentID", getItem(getAdapterPosition()).getWidth());
                    activity.startActivity(intent);
                }
            });
            this.codeText = itemView.findViewById(R.id.txtCode);
            // Sets a bold typeface and also fake bold on the paint, so the code text is drawn bold
            // even if the font has no bold face.
            codeText.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));
            codeText.getPaint().setFakeBoldText(true);
            this.statusText = itemView.findViewById(R.id.txtStatus);
            this.addTimeText = itemView.findViewById(R.id.txtAddTime);
            this.buyTimeText = itemView.findViewById(R.id.txtBuyTime);
            this.deleteButton = itemView.findViewById(R.id.imgDelete);
            deleteButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Sends the code, group id and media type to PrintHelper. The row is removed
                    // in onConfirm only, so cancelling the dialog leaves the list unchanged.
                    PrintHelper.confirmDeletePrintGroup(activity, getItem(getAdapterPosition()).getUrl(),
                            getItem(getAdapterPosition()).getWidth(),
                            getItem(getAdapterPosition()).getMediaType(),
                            new PrintHelper.Callback() {
                        @Override
                        public void onConfirm() {
                            getItems().remove(getAdapterPosition());
                            notifyDataSetChanged();
                        }
                    });
                }
            });
        }
    }
}
