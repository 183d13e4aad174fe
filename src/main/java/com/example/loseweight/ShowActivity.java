package com.example.loseweight;

import android.app.Activity;
import android.os.Bundle;

import java.util.Timer;
import java.util.TimerTask;

public class ShowActivity extends Activity {
	private Timer timer;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.show_activity);
		// 延时2秒以后执行任务
		timer = new Timer(); // 生成Timer实例
		TimerTask task = new SplashTimerTask(this);
		// The task runs once, after 2000 ms, on the Timer's own thread, not the UI thread.
		timer.schedule(task, 2 * 1000);
	}

	@Override
	protected void onDestroy() {
		// Leaving the splash early cancels the task, so the main screen does not open later.
		timer.cancel();
		super.onDestroy();
	}

}
