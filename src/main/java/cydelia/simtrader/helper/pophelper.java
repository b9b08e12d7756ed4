package cydelia.simtrader.helper;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.widget.PopupWindow;

/**
 * Makes the empty popup window that a caller fills, sizes and shows.
 */
public class pophelper {

    public static PopupWindow newBasicPopupWindow(Context context) {
        PopupWindow window = new PopupWindow(context);
        window.setTouchable(true);
        window.setFocusable(true);
        window.setOutsideTouchable(true);
        // a background lets a touch outside the window dismiss it
        window.setBackgroundDrawable(new ColorDrawable(Color.WHITE));
        return window;
    }
}
