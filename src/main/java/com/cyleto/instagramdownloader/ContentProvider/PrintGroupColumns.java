package com.cyleto.instagramdownloader.ContentProvider;

import android.net.Uri;

/**
 * Columns of the table self_mall_imge_list_main: the print orders (groups of images).
 */
public class PrintGroupColumns {
    public static final Uri CONTENT_URI = Uri.parse("content://" + DataProvider.AUTHORITY + "/self_mall_imge_list_main");

    public static final String ID = "_id";
    public static final String CODE = "code";
    /** The order's status. */
    public static final String STATUS = "status";
    /** The time the order was added. */
    public static final String ADD_TIME = "add_time";
    /** The time the order was bought. */
    public static final String BUY_TIME = "buy_time";
    /** The parcel's tracking number. */
    public static final String EXPRESS_NO = "express_no";
    /** The time the order was sent. */
    public static final String SEND_TIME = "send_time";
    /** The shop order number. */
    public static final String SHOP_ORDER = "shop_order";
    /** The number of images in the order. */
    public static final String IMAGE_COUNT = "image_count";
}
