/*
 * Builds the home screen's video list from three parallel string-array resources and shows it four
 * at a time in one reused tile grid, with a row of dots marking the page. Page turns change only
 * currentPage and rebind the grid and the dots. openItem maps a tile slot back to a list index and
 * starts PlayerActivity for that video.
 */
package com.example.loseweight;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Resources;
import android.os.Bundle;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;

import java.util.ArrayList;

/**
 * Home screen: pages of four videos from the bundled list, one dot per page.
 */
public class MainActivity extends Activity {
	private static final int ITEMS_PER_PAGE = 4;
	private ArrayList<VideoItem> videoList;
	private ItemGridHolder gridHolder;
	private PointIndicator pointIndicator;
	private int pageCount;
	private int currentPage = 0;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_main);
		Resources res = getResources();
		String[] titles = res.getStringArray(R.array.video_titles);
		String[] ids = res.getStringArray(R.array.video_ids);
		String[] images = res.getStringArray(R.array.video_images);
		videoList = new ArrayList<VideoItem>();
		// The loop runs over titles, so ids and images need at least as many entries; index i of
		// all three arrays makes one item.
		for (int i = 0; i < titles.length; i++) {
			videoList.add(new VideoItem(ids[i], titles[i], images[i]));
		}
		// The tiles' thumbnails go through the image loader, which needs its configuration first.
		ImageLoader.getInstance().init(ImageLoaderConfiguration.createDefault(getApplicationContext()));
		gridHolder = new ItemGridHolder(this);
		((FrameLayout) findViewById(R.id.page_frame)).addView(gridHolder.root);
		// Ceiling division: 6 videos give (6 + 3) / 4 = 2 pages, and an empty list gives 0.
		pageCount = (videoList.size() + ITEMS_PER_PAGE - 1) / ITEMS_PER_PAGE;
		pointIndicator = new PointIndicator(this, (LinearLayout) findViewById(R.id.points), pageCount);
		gridHolder.bindPage(currentPage, videoList);
		pointIndicator.setCurrentPoint(currentPage);
	}

	public final void showPreviousPage() {
		// Turns past either end are ignored, so the first and last pages stay put.
		if (currentPage > 0) {
			showPage(currentPage - 1);
		}
	}

	public final void showNextPage() {
		if (currentPage < pageCount - 1) {
			showPage(currentPage + 1);
		}
	}

	private void showPage(int page) {
		currentPage = page;
		gridHolder.rebindPage(currentPage, videoList);
		pointIndicator.setCurrentPoint(currentPage);
	}

	/**
	 * Opens the item in the given slot (0 to 3) of the current page in the player.
	 */
	public final void openItem(int slot) {
		// On page 1, slot 1 is index 1 * 4 + 1 = 5; a slot past the last item of a short final
		// page would be out of range here.
		VideoItem item = videoList.get(currentPage * ITEMS_PER_PAGE + slot);
		Intent intent = new Intent(this, PlayerActivity.class);
		// The type extra is always "mp4"; the id travels as the stream URI.
		intent.putExtra("com.wukongtv.player.stream_uri", item.id);
		intent.putExtra("com.wukongtv.player.stream_type", "mp4");
		intent.putExtra("com.wukongtv.player.stream_title", item.title);
		startActivity(intent);
	}
}
