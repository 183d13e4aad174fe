/*
 * Resolves a playable URL off the main thread: VideoUrlUtil fetches it only when the network is
 * up, and onPostExecute hands a non-empty result to PlayerActivity.playUrl.
 */
package com.example.loseweight;

import android.os.AsyncTask;
import android.text.TextUtils;

final class UrlResolveTask extends AsyncTask<String, Void, String> {
	final PlayerActivity activity;

	UrlResolveTask(PlayerActivity playerActivity) {
		activity = playerActivity;
	}

	@Override
	protected final String doInBackground(String... params) {
		String streamUri = params[0];
		return VideoUrlUtil.isNetworkAvailable(activity) ? VideoUrlUtil
				.fetch3gphdUrl(streamUri) : null;
	}

	@Override
	protected final void onPostExecute(String result) {
		if (!TextUtils.isEmpty(result)) {
			activity.playUrl(result);
		}
	}
}
