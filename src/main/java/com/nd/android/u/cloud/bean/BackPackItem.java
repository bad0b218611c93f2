/*
 * Serializable record of five numeric backpack item fields, each starting at zero.
 */
package com.nd.android.u.cloud.bean;

import java.io.Serializable;

public class BackPackItem implements Serializable {
    private static final long serialVersionUID = 1L;
    public long itemid = 0;
    public int amount = 0;
    public int itemtype = 0;
    public long del_time = 0;
    public long server_time = 0;
}
