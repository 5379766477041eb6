/*
 * Plays a bundled video full screen in landscape on a white background and closes itself when
 * playback ends, fails, or after 15 seconds, whichever comes first. Completion and error both
 * cancel the backup timer before finishing, while the timer task finishes the activity from the
 * timer's own thread.
 */
package com.telnero.DashCommand;

import android.app.Activity;
import android.content.pm.ActivityInfo;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.view.Gravity;
import android.view.Window;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.VideoView;

import java.util.Timer;
import java.util.TimerTask;

public class DashCommandVideo extends Activity
{
	private VideoView VideoPlayerView;
	private Timer FailTimer;
	
	private MediaPlayer.OnPreparedListener VideoPrepared = new MediaPlayer.OnPreparedListener()
	{
		public void onPrepared( MediaPlayer track )
		{
			// Playback starts as soon as the video is prepared, with no user action.
			track.start();
		}
	};
	
	private MediaPlayer.OnCompletionListener VideoFinished = new MediaPlayer.OnCompletionListener()
	{
		public void onCompletion( MediaPlayer track )
		{
			FailTimer.cancel();
			DashCommandVideo.this.finish();
		}
	};
	
	private MediaPlayer.OnErrorListener VideoError = new MediaPlayer.OnErrorListener()
	{
		public boolean onError( MediaPlayer track, int Error, int ExtraInfo )
		{
			FailTimer.cancel();
			DashCommandVideo.this.finish();
			// Returning true marks the error as handled, so the player does not also invoke the
			// completion listener.
			return true;
		}
	};
	
	private TimerTask TimerFinish = new TimerTask()
	{
		public void run()
		{
			DashCommandVideo.this.finish();
		}
	};

    /** Called when the activity is first created. */
    @Override
    public void onCreate(Bundle savedInstanceState) 
    {
        super.onCreate(savedInstanceState);
        LinearLayout Container = new LinearLayout( this );
        
        // Turn off the title and set the orientation to landscape
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setRequestedOrientation( ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE );
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, 
        		WindowManager.LayoutParams.FLAG_FULLSCREEN);
        
        // Center the video
        Container.setGravity(Gravity.CENTER);
        ColorDrawable Background= new ColorDrawable( Color.WHITE );
        Container.setBackgroundDrawable( Background );
        
        // Set up the video player
        VideoPlayerView = new VideoView( this );
        VideoPlayerView.setOnPreparedListener(VideoPrepared);
        VideoPlayerView.setOnCompletionListener(VideoFinished);
        VideoPlayerView.setOnErrorListener( VideoError );
        // getResourceName returns "package:type/name"; swapping ':' for '/' gives the
        // "package/type/name" form that android.resource URIs take.
        String VideoResourcePath = getResources().getResourceName(R.raw.dashcommand_vid).replace( ':', '/' );
        VideoPlayerView.setVideoPath("android.resource://" + VideoResourcePath);
        Container.addView(VideoPlayerView);
        setContentView( Container);
        
        // Start a backup timer in case we never have a chance to get the media finished callback
        FailTimer = new Timer();
        // 15000 ms; the task runs on the Timer's thread, not the UI thread.
        FailTimer.schedule(TimerFinish, 15000);

    }
    
    @Override
    public void onResume()
    	{
    	super.onResume();
    	
    	}
}
