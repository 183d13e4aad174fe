/*
 * Turns D-pad presses at the grid's edges into page changes. ItemGridHolder attaches it only to
 * the first and fourth rows. Left on row l1 asks the activity for the previous page, and right on
 * row l4 asks for the next page.
 */
package com.example.loseweight;

import android.view.KeyEvent;
import android.view.View;

public final class GridKeyListener implements View.OnKeyListener {
    final ItemGridHolder holder;

    public GridKeyListener(ItemGridHolder itemgridholder) {
        holder = itemgridholder;
    }

    /**
     * Returning true consumes the key. Any other key returns false, so normal focus movement still
     * happens.
     */
    public final boolean onKey(View view, int keyCode, KeyEvent keyevent) {
        boolean handled = false;
        switch (view.getId()) {
            case R.id.l1:
                // Only the down action changes the page, so one press moves one page. The matching
                // up event is not consumed.
                if (keyCode == KeyEvent.KEYCODE_DPAD_LEFT && keyevent.getAction() == KeyEvent.ACTION_DOWN) {
                    holder.activity.showPreviousPage();
                    handled = true;
                }
                break;
            case R.id.l4:
                if (keyCode == KeyEvent.KEYCODE_DPAD_RIGHT && keyevent.getAction() == KeyEvent.ACTION_DOWN) {
                    holder.activity.showNextPage();
                    handled = true;
                }
                break;
        }
        return handled;
    }
}
