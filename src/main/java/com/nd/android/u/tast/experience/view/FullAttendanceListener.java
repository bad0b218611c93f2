/*
 * Callback with one method that passes two int values in a single notification.
 */
package com.nd.android.u.tast.experience.view;

public interface FullAttendanceListener {
    void OnNotification (int isDaiLou,int isDaiKa);
}
