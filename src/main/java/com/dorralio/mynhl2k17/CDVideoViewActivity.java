/*
 * Plays a video in a full activity, with optional skipping between chapters, launched through
 * playVideo with a Bundle of extras. Callers fill the static chapter lists with clearChapters and
 * addChapter before launching, and onStart reads them to decide whether the media controller gets
 * next and previous buttons that seek between chapter starts. onCreate shows a loading dialog that
 * can't be cancelled; the prepared callback, the error callback or onDestroy dismisses it. The
 * playback position moves through mSavedPosition: onPause stores it, onSaveInstanceState persists
 * it, onCreate restores it, and onStart and onResume seek to it.
 */
package com.dorralio.mynhl2k17;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.media.MediaPlayer;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.widget.MediaController;
import android.widget.Toast;
import android.widget.VideoView;

import java.util.ArrayList;
import java.util.List;

public class CDVideoViewActivity extends Activity {
  private static final boolean DEBUG = false;
  private static final String TAG = CDVideoViewActivity.class.getSimpleName();

  private static final String ACTION_PLAY = "com.dorralio.mynhl2k17.video.PLAY";
  private static final String EXTRAS = "com.dorralio.mynhl2k17.video.EXTRAS";

  private VideoView videoView = null;
  private int duration = 0;
  private boolean hasDuration = false;
  private ProgressDialog progressDialog = null;
  private MediaController mediaController = null;
  private int position = 0;
  /**
   * Milliseconds to resume from. Zero means there is no saved position, so onStart falls back to
   * the "startAt" extra.
   */
  private int mSavedPosition = 0;
  
  /**
   * Static, so every instance shares them; entry i of each list describes the same chapter, with
   * times in milliseconds.
   */
  private static List<String> chapterTitles = new ArrayList<String>();
  private static List<Integer> chapterStartTimes = new ArrayList<Integer>();
  private static List<Integer> chapterDurations = new ArrayList<Integer>();
  
  @Override
  protected void onCreate(Bundle savedInstanceState) {
    // Create the view.
    super.onCreate(savedInstanceState);
    setContentView(R.layout.video_activity);
    
    // getActionBar exists only from API level 11, so the version check keeps older platforms from
    // calling it.
    if ((Build.VERSION.SDK_INT >= 11) && (getActionBar() != null)) {
      getActionBar().setDisplayHomeAsUpEnabled(true);
    }
    
    // Get a handle to our video view.
    videoView = (VideoView) findViewById(R.id.videoview);
    if (null == videoView) {
      Log.e(TAG, "DID NOT find videoView");
    }
    
    // See if we're restoring...
    if (savedInstanceState != null) {
      // "Position" is the key written by onSaveInstanceState, in milliseconds.
      mSavedPosition = savedInstanceState.getInt("Position", 0);
    } else {
      mSavedPosition = 0;
    }
    
    // Initialize the progress dialog.
    Bundle extras = getIntent().getBundleExtra(EXTRAS);
    progressDialog = new ProgressDialog(this);
    progressDialog.setTitle(extras.getString("progressTitle"));
    progressDialog.setMessage(extras.getString("progressLoadingMsg"));
    // Because it can't be cancelled, the dialog stays up until the prepared or error callback, or
    // onDestroy, dismisses it.
    progressDialog.setCancelable(false);
    progressDialog.show();
  }
  
  /**
   * Returns the index of the last chapter whose start is strictly before the current position, or
   * -1 if there is none. Start times must be ascending, since the loop stops at the first start
   * not yet passed. Example: with starts 0, 60000 and 120000 and position 90000, i=0 and i=1 pass
   * and i=2 breaks, giving 1; at position 0 the result is -1, because 0 > 0 is false.
   */
  private int getCurrentChapter() {
    int ret = -1;
    
    if (videoView != null) {
      int position = videoView.getCurrentPosition();
      for (int i = 0; i < chapterStartTimes.size(); i++) {
        if (position > chapterStartTimes.get(i)) {
          ret = i;
        }
        else {
          break;
        }
      }
    }
    return ret;
  }
  
  @Override
  protected void onStart() {
    // Run the superclass handler.
    super.onStart();
    
    if (videoView != null) {
      // Get the bundle that was part of the intent.
      final Intent intent = getIntent();
      final String action = intent.getAction();
      final Bundle extras = intent.getBundleExtra(EXTRAS);

      // Only the ACTION_PLAY action that playVideo sets leads to playback.
      if (action.equals(ACTION_PLAY)) {
        String videoURL = extras.getString("url");
        final int videoStart;
        
        // A restored or paused position wins over the requested start. "startAt" is in seconds, so
        // startAt 90 becomes 90000 ms.
        if (mSavedPosition != 0) {
          videoStart = mSavedPosition;
        }
        else {
          videoStart = extras.getInt("startAt") * 1000;
        }
        
        videoView.setVideoPath(videoURL);
        
        mediaController = new MediaController(this);
        mediaController.setAnchorView(videoView);
        // Chapters must be registered before onStart runs; with none registered, the controller
        // gets no next or previous listeners.
        if (chapterStartTimes.size() > 0) {
          // The first listener is "next": it seeks to the following chapter's start and shows that
          // chapter's title as a toast. It does nothing in the last chapter or before the first
          // chapter's start (index -1).
          mediaController.setPrevNextListeners(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
              int curChapter = getCurrentChapter();
              if ((curChapter >= 0) && (curChapter < chapterStartTimes.size() - 1)) {
                videoView.seekTo(chapterStartTimes.get(curChapter + 1));
                
                Toast toast =
                    Toast.makeText(CDVideoViewActivity.this, chapterTitles.get(curChapter + 1), Toast.LENGTH_SHORT);
                toast.setGravity(Gravity.TOP | Gravity.CENTER_HORIZONTAL, 0, 0);
                toast.show();
              }
            }
          }, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
              // "Previous" seeks to the start of the chapter before the current one, not to the
              // current chapter's start; in chapter 0 or earlier nothing happens.
              int curChapter = getCurrentChapter();
              if (curChapter > 0) {
                videoView.seekTo(chapterStartTimes.get(curChapter - 1));
                
                Toast toast =
                    Toast.makeText(CDVideoViewActivity.this, chapterTitles.get(curChapter - 1), Toast.LENGTH_SHORT);
                toast.setGravity(Gravity.TOP | Gravity.CENTER_HORIZONTAL, 0, 0);
                toast.show();
              }
            }
          });
        }
        
        videoView.setMediaController(mediaController);
        videoView.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
          @Override
          public void onPrepared(MediaPlayer mp) {
            if (progressDialog != null) {
              progressDialog.dismiss();
            }
            
            // The duration is known only after preparation, and hasDuration records that it has
            // been read.
            duration = videoView.getDuration();
            hasDuration = true;
            
            // videoStart is a final copy taken in onStart, so this seek still uses it even though
            // onResume has already set mSavedPosition to zero.
            videoView.seekTo(videoStart);
          }        
        });
        // A failure before preparing closes the loading dialog too; returning false keeps the
        // player's own error message.
        videoView.setOnErrorListener(new MediaPlayer.OnErrorListener() {
          @Override
          public boolean onError(MediaPlayer mp, int what, int extra) {
            if (progressDialog != null) {
              progressDialog.dismiss();
            }
            return false;
          }
        });
        
        // VideoView records the request and begins playing once the player is prepared.
        videoView.start();
      }
      
    } else {
      Log.e(TAG, "DID NOT find videoView");      
    }    
  }

  /**
   * Stores the position in milliseconds so that onSaveInstanceState can persist it and onResume or
   * a later onStart can return to it.
   */
  @Override
  protected void onPause() {
    // Run the superclass handler.
    super.onPause();
    
    // Pause the video view.
    videoView.pause();
    
    // And save the position.
    mSavedPosition = videoView.getCurrentPosition();
  }
  
  @Override
  protected void onResume() {
    // Run the superclass handler.
    super.onResume();
    
    // Pick up where we left off.
    videoView.seekTo(mSavedPosition);
    // Reset so that zero again means no saved position until the next onPause.
    mSavedPosition = 0;
  }
  
  @Override
  protected void onDestroy() {
    // A dialog still loading must not outlive its window.
    if (progressDialog != null) {
      progressDialog.dismiss();
    }
    super.onDestroy();
  }
  
  /**
   * Persists the value captured by onPause under "Position", which onCreate reads back.
   */
  @Override
  public void onSaveInstanceState(Bundle savedInstanceState) {
    // Run the superclass handler.
    super.onSaveInstanceState(savedInstanceState);
    
    // Save our position.
    savedInstanceState.putInt("Position", mSavedPosition);
  }
  
  /**
   * Empties all three lists together so their indexes stay aligned.
   */
  public static void clearChapters() {
    chapterTitles.clear();
    chapterStartTimes.clear();
    chapterDurations.clear();
  }
  
  /**
   * Takes seconds and stores milliseconds, so addChapter("Intro", 75, 30) stores 75000 and 30000.
   * Start values above 2147483 seconds overflow int. Add chapters in ascending start order, before
   * the activity's onStart runs.
   */
  public static void addChapter(String inTitle, int inStartTime, int inDuration) {
    chapterTitles.add(inTitle);
    chapterStartTimes.add(inStartTime * 1000);
    chapterDurations.add(inDuration * 1000);
  }
  
  /**
   * Launch an activity to display a video.
   *
   * @param parentActivity The parent activity.
   * @param extras A bundle of key/value pairs that contains information needed to fetch the video.
   */
  public static void playVideo(Activity parentActivity, Bundle extras) {
    // Create an intent and use it to start the Video View activity.
    Intent intent = new Intent(parentActivity, CDVideoViewActivity.class);
    // The action and the EXTRAS key match what onStart and onCreate read. The bundle needs "url",
    // "startAt", "progressTitle" and "progressLoadingMsg".
    intent.setAction(ACTION_PLAY);
    intent.putExtra(EXTRAS, extras);
    parentActivity.startActivity(intent);
  }
}
