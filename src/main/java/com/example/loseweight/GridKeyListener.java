package com.example.loseweight;

import android.view.KeyEvent;
import android.view.View;

public final class GridKeyListener
        implements android.view.View.OnKeyListener {
    final ItemGridHolder holder;

    public GridKeyListener(ItemGridHolder itemgridholder) {
        holder = itemgridholder;
    }

    /**
     * Key codes 21 and 22 are DPAD_LEFT and DPAD_RIGHT, and action 0 is ACTION_DOWN. Returning
     * true consumes the key. Any other key returns false, so normal focus movement still happens.
     */
    public final boolean onKey(View view, int i, KeyEvent keyevent) {
        boolean flag = false;
        switch (view.getId()) {
            case R.id.l1:
                if (i == 21 && keyevent.getAction() == 0) {
                    holder.activity.showPreviousPage();
                    flag = true;
                }
                break;
            case R.id.l4:
                if (i == 22 && keyevent.getAction() == 0) {
                    holder.activity.showNextPage();
                    flag = true;
                }
                break;
        }
        return flag;
    }
}
