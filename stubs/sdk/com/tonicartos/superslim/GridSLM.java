package com.tonicartos.superslim;

import android.view.ViewGroup;

/**
 * Stand-in for SuperSLiM's GridSLM (com.tonicartos.superslim): the id of a grid section and its
 * layout params; LayoutManager lays the section's items out in numColumns columns.
 */
public class GridSLM {
    public static final int ID = 2;

    public static class LayoutParams extends LayoutManager.LayoutParams {
        int numColumns = 1;

        public LayoutParams(ViewGroup.LayoutParams other) {
            super(other);
        }

        public static LayoutParams from(ViewGroup.LayoutParams other) {
            return other instanceof LayoutParams ? (LayoutParams) other : new LayoutParams(other);
        }

        public void setNumColumns(int numColumns) {
            this.numColumns = numColumns;
        }
    }
}
