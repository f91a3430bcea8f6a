/*
 * Shows the room-number screen and sets backID from whichever activity was current before it: 26
 * after RecieptActivity, 16 after IGROAMTabletActivity, otherwise -1. It then makes itself the
 * current activity and creates InputRoomController, which binds to this activity's views.
 */
package com.welverex.android.tablet_generic.uis;

import android.os.Bundle;

import com.welverex.android.tablet_generic.IGROAMActivity;
import com.welverex.android.tablet_generic.IGROAMApplication;
import com.welverex.android.tablet_generic.R;

public class InputRoomActivity extends IGROAMActivity {
    public static InputRoomActivity instance;
    public int backID = -1;

    @Override
    protected void onCreate(Bundle icicle) {
        super.onCreate(icicle);
        setContentView(R.layout.room_number_view);
        instance = this;
        // currActivity has to be read here, before the assignment below replaces it with this
        // activity.
        if (IGROAMApplication.getInstance().currActivity instanceof RecieptActivity) {
            backID = 26;
        } else if (IGROAMApplication.getInstance().currActivity instanceof IGROAMTabletActivity) {
            backID = 16;
        }
        IGROAMApplication.getInstance().currActivity = this;
        controller = new InputRoomController(this);
    }

    public static InputRoomActivity getInstance() {
        return instance;
    }
}
