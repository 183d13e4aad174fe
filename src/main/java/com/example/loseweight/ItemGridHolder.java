/*
 * Holds one screen of a grid with four video slots for MainActivity. The constructor inflates the
 * layout, finds each slot's row, image and title, wires clicks and edge keys, and stores the
 * holder as the root's tag. bindPage and rebindPage fill the slots from a list of VideoItem, four
 * per page, and load images through the shared ImageLoader. A click reports only the slot index 0
 * to 3; the page number is not passed along.
 */
package com.example.loseweight;

import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;

public final class ItemGridHolder implements View.OnClickListener {
    /**
     * Gets page changes from the key listener and slot clicks from onClick.
     */
    MainActivity activity;
    /**
     * Shared by rows 1 and 4 only; rows 2 and 3 have no key handling.
     */
    GridKeyListener keyListener;
    public ImageView image1;
    public ImageView image2;
    public ImageView image3;
    public ImageView image4;
    public LinearLayout row1;
    public LinearLayout row2;
    public LinearLayout row3;
    public LinearLayout row4;
    public TextView title1;
    public TextView title2;
    public TextView title3;
    public TextView title4;
    
    public DisplayImageOptions displayOptions;

    /**
     * Inflated with no parent, so it is not attached until a caller adds it to a container.
     */
    public View root;

    public ItemGridHolder(MainActivity mainactivity) {
        keyListener = new GridKeyListener(this);
        activity = mainactivity;
        root = LayoutInflater.from(mainactivity).inflate(R.layout.screenlayout, null);
        row1 = (LinearLayout) root.findViewById(R.id.l1);
        row2 = (LinearLayout) root.findViewById(R.id.l2);
        row3 = (LinearLayout) root.findViewById(R.id.l3);
        row4 = (LinearLayout) root.findViewById(R.id.l4);
        image1 = (ImageView) root.findViewById(R.id.pic1);
        image2 = (ImageView) root.findViewById(R.id.pic2);
        image3 = (ImageView) root.findViewById(R.id.pic3);
        image4 = (ImageView) root.findViewById(R.id.pic4);
        title1 = (TextView) root.findViewById(R.id.text1);
        title2 = (TextView) root.findViewById(R.id.text2);
        title3 = (TextView) root.findViewById(R.id.text3);
        title4 = (TextView) root.findViewById(R.id.text4);
        // All four rows share this holder as their click listener; onClick tells them apart by
        // view id.
        row1.setOnClickListener(this);
        row2.setOnClickListener(this);
        row3.setOnClickListener(this);
        row4.setOnClickListener(this);
        // Only the outer rows need keys: left from the first row and right from the last row cross
        // to another page.
        row1.setOnKeyListener(keyListener);
        row4.setOnKeyListener(keyListener);
        // The tag lets code that holds only the root view get back to this holder.
        root.setTag(this);
        // Every slot image shows image0 while loading, for an empty url and on failure. Images are
        // cached on disk but not in memory, and ARGB_8888 uses four bytes per pixel.
        displayOptions = new DisplayImageOptions.Builder()
                .showImageOnLoading(R.drawable.image0)
                .showImageForEmptyUri(R.drawable.image0)
                .showImageOnFail(R.drawable.image0)
                .cacheInMemory(false)
                .cacheOnDisk(true)
                .bitmapConfig(Bitmap.Config.ARGB_8888)
                .build();
    }

    /**
     * Shows a page. Slot k gets list item page*4+k, so page 2 shows items 8 to 11. Rows are reset to
     * visible first because the holder is reused across pages. Slots past the end of the list
     * become invisible, not gone, so the layout keeps its four positions.
     */
    public final void bindPage(int page, ArrayList<VideoItem> items) {
        row1.setVisibility(View.VISIBLE);
        row2.setVisibility(View.VISIBLE);
        row3.setVisibility(View.VISIBLE);
        row4.setVisibility(View.VISIBLE);
        // Example: with 10 items, page 2 fills slots 1 and 2 from items 8 and 9 and hides slots 3
        // and 4. An empty list hides all four slots on any page.
        if (items.size() > page * 4) {
            title1.setText(items.get(page * 4).title);
            ImageLoader.getInstance().displayImage(items.get(page * 4).imageUrl, image1, displayOptions);
        } else {
            row1.setVisibility(View.INVISIBLE);
        }
        if (items.size() > page * 4 + 1) {
            title2.setText(items.get(page * 4 + 1).title);
            ImageLoader.getInstance().displayImage(items.get(page * 4 + 1).imageUrl, image2, displayOptions);
        } else {
            row2.setVisibility(View.INVISIBLE);
        }
        if (items.size() > page * 4 + 2) {
            title3.setText(items.get(page * 4 + 2).title);
            ImageLoader.getInstance().displayImage(items.get(page * 4 + 2).imageUrl, image3, displayOptions);
        } else {
            row3.setVisibility(View.INVISIBLE);
        }
        if (items.size() > page * 4 + 3) {
            title4.setText(items.get(page * 4 + 3).title);
            ImageLoader.getInstance().displayImage(items.get(page * 4 + 3).imageUrl, image4, displayOptions);
        } else {
            row4.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * Has the same body as bindPage step for step, so a page can be redrawn with either one.
     */
    public final void rebindPage(int page, ArrayList<VideoItem> items) {
        row1.setVisibility(View.VISIBLE);
        row2.setVisibility(View.VISIBLE);
        row3.setVisibility(View.VISIBLE);
        row4.setVisibility(View.VISIBLE);
        if (items.size() > page * 4) {
            title1.setText(items.get(page * 4).title);
            ImageLoader.getInstance().displayImage(items.get(page * 4).imageUrl, image1, displayOptions);
        } else {
            row1.setVisibility(View.INVISIBLE);
        }
        if (items.size() > page * 4 + 1) {
            title2.setText(items.get(page * 4 + 1).title);
            ImageLoader.getInstance().displayImage(items.get(page * 4 + 1).imageUrl, image2, displayOptions);
        } else {
            row2.setVisibility(View.INVISIBLE);
        }
        if (items.size() > page * 4 + 2) {
            title3.setText(items.get(page * 4 + 2).title);
            ImageLoader.getInstance().displayImage(items.get(page * 4 + 2).imageUrl, image3, displayOptions);
        } else {
            row3.setVisibility(View.INVISIBLE);
        }
        if (items.size() > page * 4 + 3) {
            title4.setText(items.get(page * 4 + 3).title);
            ImageLoader.getInstance().displayImage(items.get(page * 4 + 3).imageUrl, image4, displayOptions);
        } else {
            row4.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * Reports the slot position, not the list index: row l3 gives 2 on every page. Views with any
     * other id are ignored.
     */
    public final void onClick(View view) {
        switch (view.getId()) {
            case R.id.l1:
                activity.openItem(0);
                return;
            case R.id.l2:
                activity.openItem(1);
                return;
            case R.id.l3:
                activity.openItem(2);
                return;
            case R.id.l4:
                activity.openItem(3);
                return;
        }
    }
}
