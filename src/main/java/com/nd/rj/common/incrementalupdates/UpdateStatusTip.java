/*
 * Listens on an EventBus for UpdateStatus events and shows each one as a long toast on the main
 * thread, between registerEvent and unRegisterEvent.
 */
package com.nd.rj.common.incrementalupdates;

import android.content.Context;
import android.widget.Toast;

import de.greenrobot.event.EventBus;

public class UpdateStatusTip {
    /**
     * Held for the toast; the service passes itself here.
     */
    private Context mCtx;

    public UpdateStatusTip(Context ctx) {
        mCtx = ctx;
    }

    public void registerEvent(EventBus eb) {
        eb.register(this, getEventType());
    }

    public void unRegisterEvent(EventBus eb) {
        eb.unregister(this, getEventType());
    }

    private Class<?> getEventType() {
        return UpdateStatus.class;
    }

    public void onEventMainThread(UpdateStatus status) {
        Toast.makeText(mCtx, status.toString(), Toast.LENGTH_LONG).show();
    }
}
