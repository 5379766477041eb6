package com.telnero.DashCommand;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.SeekBar;

/**
 * The bar that controls data-log playback: play and pause, a step back and forward (a frame while
 * paused, SKIP_MS while playing), a seek bar that follows the playback progress, and exit, which
 * returns to monitoring. It shows only while a log is played back (logging state 3 or 4).
 */
public class PlaybackControls extends LinearLayout implements View.OnClickListener, SeekBar.OnSeekBarChangeListener
{
	private static final int SKIP_MS = 5000;
	private View m_playButton;
	private View m_pauseButton;
	private SeekBar m_seekBar;

	public PlaybackControls(Context context)
	{
		super(context);
		LayoutInflater.from(context).inflate(R.layout.playback_controls, this, true);
		m_playButton = findViewById(R.id.button_play);
		m_pauseButton = findViewById(R.id.button_pause);
		m_seekBar = (SeekBar)findViewById(R.id.seekbar_video);
		m_playButton.setOnClickListener(this);
		m_pauseButton.setOnClickListener(this);
		findViewById(R.id.button_back).setOnClickListener(this);
		findViewById(R.id.button_forward).setOnClickListener(this);
		findViewById(R.id.button_exit).setOnClickListener(this);
		m_seekBar.setOnSeekBarChangeListener(this);
		setVisibility(View.GONE);
	}

	public void show()
	{
		setVisibility(View.VISIBLE);
		loggingStateChanged((Integer)MainActivity.JniCall(381, null));
		showPlaybackProgress((Integer)MainActivity.JniCall(383, null), (Integer)MainActivity.JniCall(382, null));
	}

	public void hide()
	{
		setVisibility(View.GONE);
	}

	public void toggleShow()
	{
		if (getVisibility() == View.VISIBLE)
			hide();
		else
			show();
	}

	/** The engine may report progress from any thread, so the views are updated on their own. */
	public void showPlaybackProgress(final int currentFrame, final int totalFrames)
	{
		post(new Runnable()
		{
			public void run()
			{
				m_seekBar.setMax(totalFrames);
				m_seekBar.setProgress(currentFrame);
			}
		});
	}

	/** Play shows while paused and pause while playing; any other state hides the bar. */
	public void loggingStateChanged(int state)
	{
		if (state != MainActivity.DASHCOMMAND_LOGGINGSTATE_PLAYBACK && state != MainActivity.DASHCOMMAND_LOGGINGSTATE_PLAYBACK_PAUSED)
		{
			hide();
			return;
		}
		m_playButton.setVisibility(state == MainActivity.DASHCOMMAND_LOGGINGSTATE_PLAYBACK ? View.GONE : View.VISIBLE);
		m_pauseButton.setVisibility(state == MainActivity.DASHCOMMAND_LOGGINGSTATE_PLAYBACK ? View.VISIBLE : View.GONE);
	}

	public void onClick(View view)
	{
		boolean playing = (Integer)MainActivity.JniCall(381, null) == MainActivity.DASHCOMMAND_LOGGINGSTATE_PLAYBACK;
		int direction = view.getId() == R.id.button_back ? -1 : 1;
		if (view.getId() == R.id.button_play)
			MainActivity.JniCall(374, null);
		else if (view.getId() == R.id.button_pause)
			MainActivity.JniCall(375, null);
		else if (view.getId() == R.id.button_exit)
		{
			MainActivity.JniCall(373, null);
			hide();
		}
		else if (playing)
			MainActivity.JniCall(380, new Object[] { direction * SKIP_MS });
		else
			MainActivity.JniCall(377, new Object[] { direction });
		showPlaybackProgress((Integer)MainActivity.JniCall(383, null), (Integer)MainActivity.JniCall(382, null));
	}

	/** The seek bar counts frames, so the engine steps from its frame to the one under the thumb. */
	public void onStopTrackingTouch(SeekBar seekBar)
	{
		MainActivity.JniCall(377, new Object[] { seekBar.getProgress() - (Integer)MainActivity.JniCall(383, null) });
	}

	public void onStartTrackingTouch(SeekBar seekBar)
	{
	}

	public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser)
	{
	}
}
