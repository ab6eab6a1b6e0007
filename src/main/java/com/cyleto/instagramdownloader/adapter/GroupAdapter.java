/*
 * Lists named groups, each a DownloadState, as cards that show the name in bold and offer delete
 * and rename actions. Deleting asks for confirmation, removes the group through GroupDao by its
 * id, drops it from the adapter's list and refreshes the whole list. Renaming opens GroupDao's
 * dialog with the current name and id; on success only the item's name is updated in place, and on
 * failure a toast appears. No header holder is built, and the item list is indexed straight by
 * adapter position.
 */
package com.cyleto.instagramdownloader.adapter;

import android.content.DialogInterface;
import android.graphics.Typeface;
import android.support.v7.widget.CardView;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.cyleto.instagramdownloader.R;
import com.cyleto.instagramdownloader.base.BaseActivity;
import com.cyleto.instagramdownloader.control.GroupDao;
import com.cyleto.instagramdownloader.models.DownloadState;

import java.util.List;

public class GroupAdapter extends FooterLoadingAdapter<Integer, DownloadState> {

    public GroupAdapter(BaseActivity activity, List<DownloadState> mediaItems) {
        super(activity);
        // Sets the activity field again after the base constructor; the dialogs, the toast and the
        // GroupDao calls below all go through it.
        this.activity = activity;
        setItems(mediaItems);
    }

    @Override
    protected RecyclerView.ViewHolder createItemViewHolder(ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.list_item_group, parent, false);

        return new GroupViewHolder(v);
    }

    /**
     * Binding sets only the name; the icons and their handlers are fixed when the holder is
     * created.
     */
    @Override
    protected void bindItemViewHolder(RecyclerView.ViewHolder holder, final int position) {
        final GroupViewHolder groupHolder = (GroupViewHolder) holder;
        groupHolder.nameText.setText(getItem(position).getName());
    }

    /**
     * No header holder is built; the base asks for one only if a header object is set.
     */
    @Override
    protected RecyclerView.ViewHolder createHeaderViewHolder(ViewGroup parent, int viewType) {
        return null;
    }

    @Override
    protected void bindHeaderViewHolder(RecyclerView.ViewHolder holder, int position) {

    }

    public class GroupViewHolder extends RecyclerView.ViewHolder {
        public final CardView cardView;
        public final TextView nameText;
        public final ImageView deleteIcon;
        public final ImageView editIcon;

        public GroupViewHolder(View v) {
            super(v);
            v.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Clicks on the item itself do nothing.
                }
            });

            cardView = v.findViewById(R.id.card_view);
            nameText = v.findViewById(R.id.txtName);
            // Bold is applied twice, as a bold default typeface and as fake bold on the paint, so
            // the name is drawn heavy even when the font has no real bold face.
            nameText.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));
            nameText.getPaint().setFakeBoldText(true);
            deleteIcon = v.findViewById(R.id.imgDelete);

            deleteIcon.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The confirmation message embeds the group's current name; the negative
                    // button has a null listener, so it only dismisses the dialog.
                    new android.support.v7.app.AlertDialog.Builder(activity)
                            .setTitle(activity.getResources().getString(R.string.tip))
                            .setMessage("\u662f\u5426\u5220\u9664\u5206\u7ec4("+getItem(getAdapterPosition()).getName()+")\uFF1F")
                            .setNegativeButton(activity.getResources().getString(R.string.no), null)
                            .setPositiveButton(activity.getResources().getString(R.string.yes), new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    // Removes the group from storage by id, then from the list by
                                    // adapter position; that list index matches the adapter
                                    // position only while no header is set. notifyDataSetChanged
                                    // rebinds every row rather than animating the single removal.
                                    GroupDao.deleteGroup(activity, getItem(getAdapterPosition()).getId());
                                    getItems().remove(getAdapterPosition());
                                    notifyDataSetChanged();
                                }
                            })
                            .show();
                }
            });

            editIcon = v.findViewById(R.id.imgEdit);
            editIcon.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The callback's onSuccess renames whichever item sits at the position it
                    // receives and then refreshes every row.
                    GroupDao.showGroupDialog(activity, getAdapterPosition(), getItem(getAdapterPosition()).getName(),
                            getItem(getAdapterPosition()).getId(), new GroupDao.GroupCallback() {
                                @Override
                                public void onSuccess(int position, DownloadState downloadState) {
                                    // Only the name is copied from the returned state; the item
                                    // keeps its own id.
                                    getItem(position).setName(downloadState.getName());
                                    notifyDataSetChanged();
                                }

                                @Override
                                public void onFailure() {
                                    Toast.makeText(activity, "\u6DFB\u52A0\u5206\u7EC4\u540D\u79F0\u5931\u8D25", Toast.LENGTH_LONG).show();
                                }
                            });
                }
            });

        }
    }

}
