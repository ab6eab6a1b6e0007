/*
 * Base adapter for lists that end in one footer row showing either a progress bar with loading
 * text or a no-more-data tip. The footer type is an Integer: showLoadingFooter and noMoreItems set
 * it and then show the footer, and bindFooterViewHolder reads it back to choose the text and
 * spinner visibility. Subclasses supply the item and header holders and use the shared activity
 * for inflation and strings.
 */
package com.cyleto.instagramdownloader.adapter;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.cyleto.instagramdownloader.R;
import com.cyleto.instagramdownloader.base.BaseActivity;

public abstract class FooterLoadingAdapter<H, T> extends HeaderFooterAdapter<RecyclerView.ViewHolder, H, T, Integer> {

    protected static final Integer TYPE_LOADING = 1;
    protected static final Integer TYPE_NO_MORE = 2;

    public BaseActivity activity;

    public FooterLoadingAdapter(BaseActivity activity){
        this.activity = activity;
    }

    @Override
    protected RecyclerView.ViewHolder createFooterViewHolder(ViewGroup parent, int viewType) {
        // With a null root the XML layout params are dropped, so width and height are set
        // explicitly on the next line.
        View view = LayoutInflater.from(activity).inflate(R.layout.list_footer_loading,null);
        view.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        return new FooterViewHolder(view);
    }

    @Override
    protected void bindFooterViewHolder(final RecyclerView.ViewHolder holder, int position) {
        // Any footer value other than the two constants leaves the holder as it was.
        if(TYPE_LOADING == getFooter()){
            ((FooterViewHolder)holder).tipText.setText(activity.getText(R.string.loading));
            ((FooterViewHolder)holder).progressBar.setVisibility(View.VISIBLE);
        } else if(TYPE_NO_MORE == getFooter()){
            ((FooterViewHolder)holder).tipText.setText(activity.getText(R.string.no_more_data));
            ((FooterViewHolder)holder).progressBar.setVisibility(View.GONE);
        }
    }

    public void showLoadingFooter() {
        setFooter(TYPE_LOADING);
        showFooter();
    }

    /**
     * Shows the no-more-data tip in the footer, after the last page.
     */
    public void noMoreItems() {
        setFooter(TYPE_NO_MORE);
        showFooter();
    }

    private class FooterViewHolder extends RecyclerView.ViewHolder{

        ProgressBar progressBar;
        TextView tipText;
        FooterViewHolder(View itemView) {
            super(itemView);
            progressBar = itemView.findViewById(R.id.pbLoading);
            tipText = itemView.findViewById(R.id.txtTip);
        }
    }


}
