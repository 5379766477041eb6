package com.telnero.DashCommand;

import android.content.Context;
import android.widget.LinearLayout;

/**
 * The bar that controls data-log playback.
 */
public class PlaybackControls extends LinearLayout
{
	public PlaybackControls(Context context)
	{
		super(context);
	}

	public void show()
	{
	}

	public void hide()
	{
	}

	public void toggleShow()
	{
	}

	public void showPlaybackProgress(int currentFrame, int totalFrames)
	{
	}

	public void loggingStateChanged(int state)
	{
	}
}
