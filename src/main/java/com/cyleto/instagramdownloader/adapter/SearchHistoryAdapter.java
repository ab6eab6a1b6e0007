/*
 * Shows the saved search keywords with a header row that clears them all. Each NamedSize item
 * holds the keyword in getName, the search type (user or tag) in getWidth, and the content
 * provider row id in getHeight. Tapping a row passes the keyword and type to the
 * OnHistoryClickListener. The delete icon removes one provider row by id, and the header's dialog
 * removes them all; both then update the in-memory list and refresh the view.
 */
package com.cyleto.instagramdownloader.adapter;

import android.content.DialogInterface;
import android.graphics.Typeface;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.cyleto.instagramdownloader.ContentProvider.SearchHistoryContract;
import com.cyleto.instagramdownloader.R;
import com.cyleto.instagramdownloader.base.BaseActivity;
import com.cyleto.instagramdownloader.fragments.SearchHisFragment;
import com.cyleto.instagramdownloader.models.NamedSize;
import com.cyleto.instagramdownloader.util.Logger;

import de.hdodenhof.circleimageview.CircleImageView;

import java.util.List;

public class SearchHistoryAdapter extends FooterLoadingAdapter<String, NamedSize> {

    /**
     * May be null; row taps then do nothing.
     */
    private SearchHisFragment.OnHistoryClickListener listener;

    public SearchHistoryAdapter(BaseActivity appCompatActivity, List<NamedSize> parents, SearchHisFragment.OnHistoryClickListener listener) {
        super(appCompatActivity);
        this.listener = listener;
        setItems(parents);
        // setHeader is called after setItems; the header view created below carries the clear-all
        // action.
        setHeader("");
    }

    //Header Layout.
    @Override
    protected RecyclerView.ViewHolder createHeaderViewHolder(ViewGroup parent, int viewType) {

        // The view is inflated with no parent, which means its root layout params are dropped.
        // That is why full width and wrap-content height are set here by hand.
        View view = LayoutInflater.from(activity).inflate(
                R.layout.list_header_searchhis,
                null);
        view.setLayoutParams(new ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));

        return new HeaderViewHolder(view);

    }

    @Override
    protected void bindHeaderViewHolder(RecyclerView.ViewHolder viewHolder, int position) {
        // The clear-all header is hidden when no history items remain, for example right after
        // everything has been cleared.
        if(getItems().size() > 0 ) {
            ((HeaderViewHolder) viewHolder).headerView.setVisibility(View.VISIBLE);
        } else {
            ((HeaderViewHolder) viewHolder).headerView.setVisibility(View.GONE);
        }
    }
    //  Item Layout.
    @Override
    protected RecyclerView.ViewHolder createItemViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(
                R.layout.list_item_search_his,
                parent,
                false);
        return new KeywordViewHolder(view);
    }

    @Override
    protected void bindItemViewHolder(RecyclerView.ViewHolder viewHolder, int position) {
        ((KeywordViewHolder)viewHolder).keywordText.setText(getItem(position).getName());
        // TYPE_USER and TYPE_TAG each pick an icon. Any other type leaves the icon the layout or
        // an earlier binding set.
        if (getItem(position).getWidth() ==  SearchHistoryContract.TYPE_USER) {
            ((KeywordViewHolder) viewHolder).avatarImage.setImageResource(R.mipmap.ic_search_user);
        } else if(getItem(position).getWidth() == SearchHistoryContract.TYPE_TAG) {
            ((KeywordViewHolder) viewHolder).avatarImage.setImageResource(R.mipmap.ic_search_hashtag);
        }
    }


    private class KeywordViewHolder extends RecyclerView.ViewHolder {
        public final TextView keywordText;
        public final  CircleImageView avatarImage;
        private ImageView deleteButton;

        public KeywordViewHolder(View itemView) {
            super(itemView);
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (listener != null) {
                        // Passes the keyword and its type code, so the listener can repeat the
                        // same kind of search.
                        listener.onHistoryClick(getItem(getAdapterPosition()).getName(), getItem(getAdapterPosition()).getWidth());
                    }
                }
            });
            this.keywordText = itemView.findViewById(R.id.txtKeyword);
            keywordText.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));
            keywordText.getPaint().setFakeBoldText(true);
            this.avatarImage = itemView.findViewById(R.id.img);
            this.deleteButton = itemView.findViewById(R.id.imgDelete);
            deleteButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Logger.log("getAdapterPosition()>>>" + getAdapterPosition());
                    // Deletes the single provider row whose AUTO_ID equals the item's height
                    // field; the int is turned into a string for the selection argument.
                    activity.getContentResolver().delete(SearchHistoryContract.CONTENT_URI, SearchHistoryContract.AUTO_ID+ " = ?  ",
                            new String[]{"" + getItem(getAdapterPosition()).getHeight()});
                    // The list index is the adapter position minus one when a header row is
                    // present. Tapping adapter position 3 under a header removes list item 2.
                    getItems().remove(hasHeader() ? getAdapterPosition() -1 : getAdapterPosition());
                    notifyDataSetChanged();
                }
            });
        }
    }
    private class HeaderViewHolder extends RecyclerView.ViewHolder {
        public View headerView;
        public HeaderViewHolder(View view) {
            super(view);
            this.headerView  = view;
            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {

                    // Asks for confirmation before clearing. No has a null listener and just
                    // closes the dialog.
                    new AlertDialog.Builder(activity)
                            .setTitle(activity.getResources().getString(R.string.tip))
                            .setMessage("是否清除搜索历史记录？")
                            .setNegativeButton(activity.getResources().getString(R.string.no), null)
                            .setPositiveButton(activity.getResources().getString(R.string.yes),
                                    new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialogInterface, int i) {
                                            // A null selection deletes every history row in the
                                            // provider. The in-memory list is then cleared, so the
                                            // view matches the now-empty store and the header
                                            // hides on the next bind.
                                            activity.getContentResolver().delete(SearchHistoryContract.CONTENT_URI, null, null);
                                            getItems().clear();
                                            notifyDataSetChanged();
                                        }
                                    }).show();
                }
            });
        }
    }


}
