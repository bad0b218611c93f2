/*
 * Holds department and user name text with a list of uids.
 */
package com.nd.android.u.contact.business;

import java.util.ArrayList;

public class HREntryItem {
    public String depNameStr = "";
    public String userNameStr = "";
    public ArrayList<Long> uids;

}
