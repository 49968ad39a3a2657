package com.selnetra.android.simon16.light;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.media.SoundPool;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.Vibrator;
import android.preference.PreferenceManager;
import android.view.MotionEvent;
import android.view.SurfaceHolder;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Simon game.
 * 
 * Thread class that handles everything in the game
 * when it's running and also displays everything.
 * 
 */
class SimonThread extends Thread {

  /*
   * Constants
   * ---------------------------------------------------
   */

  /*
   * Game state and difficulty levels
   */
  public static final int LIGHT_GREEN  = 1;
  public static final int LIGHT_RED    = 2;
  public static final int LIGHT_YELLOW = 3;
  public static final int LIGHT_BLUE   = 4;

  // DIFFICULTY : LEVEL IDENTIFIER
  public static final String DIFFICULTY_EASY        = "Easy";
  public static final String DIFFICULTY_MEDIUM      = "Medium";
  public static final String DIFFICULTY_HARD        = "Hard";
  public static final String DIFFICULTY_SHUFFLE     = "Shuffle";
  public static final String DIFFICULTY_ACCELERATOR = "Accelerator";

  // STATE : MODE IDENTIFIER
  public static final int STATE_LOSE    = 1;
  public static final int STATE_PAUSE   = 2;
  public static final int STATE_READY   = 3;
  public static final int STATE_RUNNING = 4;

  // Delays between lights display are in milli-seconds.
  public static final long LIGHT_DELAY_EASY   = 400;
  public static final long LIGHT_DELAY_MEDIUM = 180;
  public static final long LIGHT_DELAY_HARD   =  80;

  public static final long DELAY_BETWEEN_SEQUENCE_LIGHTS_EASY   = 200;
  public static final long DELAY_BETWEEN_SEQUENCE_LIGHTS_MEDIUM = 140;
  public static final long DELAY_BETWEEN_SEQUENCE_LIGHTS_HARD   = 100;

  // Light delays are decreased by 20 ms, delays between lights by 5 ms.
  public static final long LIGHT_DELAY_ACCELERATOR_DECREMENT   = 20;
  public static final long DELAY_BETWEEN_SEQUENCE_LIGHT_ACCELERATOR_DECREMENT = 5;

  public static final long SHUFFLE_DELAY = 800; // ms

  // Delay between sequences are in milli-seconds.
  public static final long DELAY_BEFORE_SEQUENCE_START = 800; // ms



  private Context mContext = null;

  // Position indicators are here to know what color
  // for the light and where to display it is chosen.
  private int mGreenPosition  = 1;
  private int mRedPosition    = 2;
  private int mBluePosition   = 3;
  private int mYellowPosition = 4;

  // Duration of a light and delay between two lights
  // in the same sequence.
  private long mLightDelay          = LIGHT_DELAY_EASY;
  private long mDelayBetweenSeqLights = DELAY_BETWEEN_SEQUENCE_LIGHTS_EASY;

  // Important user variables
  /** True if a new sound needs to be played */
  private boolean newSoundToPlay = false;
  /** True if the game waits for the user to play a sequence, like a new sequence or the same than before */
  private boolean userToPlay     = false;
  /** List of light chosen by the user to compare the sequence */
  private List<Integer> userLightSequence = new ArrayList<Integer>();
  /**
   * To know where user light sequence is, and then be able
   * to define if the light is the good one.
   */
  private int currentlyDisplayedUserLightIndex = -1;
  /**
   * Very important one. The one that helps to not display lights so fast that the game
   * would become impossible, witout almost no count to manage.
   */
  private long lastUserStartLightTime = 0;

  // Important computer variables
  /** Current sequence of light to display */
  private List<Integer> lightSequence = new ArrayList<Integer>();
  /** Index of the light in the sequence to first display */
  private int indexOfLightInSequence = -1;
  /** Last time this the lightSequence last updated, to let some time at the player after finishing a sequence */
  private long lastLightSequenceUpdate = 0;
  /** Last time a light has been displayed, to be able to handle the delay between lights */
  private long lastLightDisplayed = 0;

  /** Canvas' height of the SurfaceView */
  private int mCanvasHeight = 480;
  /** Canvas' width of the SurfaceView */
  private int mCanvasWidth  = 320;

  /** Helper for run() method to know when the game is running or not */
  private boolean mRun = false;

  /**
   * To save difficulty mode.
   * @see DIFFICULTY_EASY
   * @see DIFFICULTY_MEDIUM
   * @see DIFFICULTY_HARD
   * @see DIFFICULTY_SHUFFLE
   * @see DIFFICULTY_ACCELERATOR
   */
  private String mDifficulty;

  /** Represents the Score value, sent to the Activity. */
  private int mScore = 0;
  /** Represents the timer, sent to the Activity. */
  private String mTimer = "00:00:00";
  /** Used to know the last time the timer was updated. */
  private long mLastUpdatedTimer = 0;
  /** Used to know the value of the timer, in total number of seconds, used for mTimer. */
  private long mTimerValue = 0;

  /** Boolean to know if we need to set up all draw settings, like where to put all drawable objects */
  private boolean mDrawInitialised = false;

  /** Bitmap used as background, scaled for nice effect */
  private Bitmap mBackgroundImage;
  /** Bitmap used as the center the circle composed by the four other colors */
  private Bitmap mCoreImage;

  /*
   * Drawable image for the four colors
   */
  private Drawable mGreenImage;
  private Drawable mRedImage;
  private Drawable mBlueImage;
  private Drawable mYellowImage;

  /*
   * Drawable image for the four lights
   */
  private Drawable mLightGreenImage;
  private Drawable mLightRedImage;
  private Drawable mLightBlueImage;
  private Drawable mLightYellowImage;

  /** Width of an image drawable */
  private int mLightWidth;
  /** Height of an image drawable */
  private int mLightHeight;

  /**
   * SurfaceHolder, needs to be used to get Surface Canvas and then
   * lock it while drawing.
   * 
   * @see Canvas
   */
  private SurfaceHolder mSurfaceHolder;
  /**
   * Handler used to send score, timer and game over to the Activity.
   * 
   * @see Handler
   */
  private Handler mHandler;
  /**
   * Internal state of the game.
   *
   * @see STATE_LOSE
   * @see STATE_PAUSE
   * @see STATE_READY
   * @see STATE_RUNNING
   */
  private int mMode;
  /**
   * Used to know the time it started to shuffle colors for Shuffle difficulty.
   */
  private long mShuffleStartTime;

  /*
   * Helpers for drawn objects positions
   */
  private int yBottom, yMiddle, yTop;
  private int xLeft, xMiddle, xRight;


  /*
   * SoundPool and sounds for each color.
   */
  private SoundPool mSoundPool;
  private int redSound;
  private int greenSound;
  private int blueSound;
  private int yellowSound;
  /** Stream of the sound played last, as SoundPool.play returns it: stop() takes a stream. */
  private int mSoundStream;

  /**
   * Indicate if the sound has to be played.
   * True by default and set by Preferences
   */
  boolean playSound = true;
  /**
   * Indicate if there has to be a vibrate when the player loose.
   * True by default and set by Preferences
   */
  boolean vibrate   = true;



  /*
   * Constructor and methods
   * ---------------------------------------------------
   */

  /**
   * Constructor for a Thread.
   * In order to set up everything for a game,
   * images and sounds are loaded and initialized.
   * 
   * 
   * @param surfaceHolder
   * @param context
   * @param handler
   */
  public SimonThread(SurfaceHolder surfaceHolder, Context context, Handler handler) {
    mSurfaceHolder = surfaceHolder;
    mHandler       = handler;
    mContext       = context;

    Resources res = context.getResources();

    // Retrieve the background and core images
    mBackgroundImage = BitmapFactory.decodeResource(res, R.drawable.background);
    mCoreImage = BitmapFactory.decodeResource(res, R.drawable.core);

    // Load Images
    mGreenImage  = res.getDrawable(R.drawable.green);
    mRedImage    = res.getDrawable(R.drawable.red);
    mBlueImage   = res.getDrawable(R.drawable.blue);
    mYellowImage = res.getDrawable(R.drawable.yellow);

    mLightGreenImage  = res.getDrawable(R.drawable.light_green);
    mLightRedImage    = res.getDrawable(R.drawable.light_red);
    mLightBlueImage   = res.getDrawable(R.drawable.light_blue);
    mLightYellowImage = res.getDrawable(R.drawable.light_yellow);

    // Set geometry values when loading resources
    mLightWidth  = mGreenImage.getIntrinsicWidth();
    mLightHeight = mGreenImage.getIntrinsicHeight();


    // Create the SoundPool
    mSoundPool =
      new SoundPool(4, AudioManager.STREAM_MUSIC, 0);

    // Then start to load the sounds into the SoundPool
    redSound =
      mSoundPool.load(context, R.raw.a, 0);
    greenSound =
      mSoundPool.load(context, R.raw.a2, 0);
    blueSound =
      mSoundPool.load(context, R.raw.d, 0);
    yellowSound =
      mSoundPool.load(context, R.raw.g, 0);

    // Set the default difficulty in ease mode. (Stay "Easy")
    mDifficulty = DIFFICULTY_EASY;

    // Use preferences
    SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(context);
    if (null != sp) {
      // When the "play_sound" and "vibrate" keys are absent, both options default to true.
      playSound = sp.getBoolean("play_sound", true);
      vibrate = sp.getBoolean("vibrate", true);
    }

    // The computer plays first.
    userToPlay = false;

    // The first light is created here, so a sequence exists before doStart.
    addLightInSequence();
  }

  /**
   * Start a new game: reset the timer reference and
   * set the internal state as running.
   */
  public void doStart() {
    // Both references restart here. The timer then counts from zero, and the pre-sequence pause is
    // measured from the start.
    synchronized (mSurfaceHolder) {
      // Reset the timer and sequence time references
      mLastUpdatedTimer    = System.currentTimeMillis();
      lastLightSequenceUpdate = mLastUpdatedTimer;

      // Set the state to running mode, for the game to start
      // Call to draw method will be made to display the first light
      setState(STATE_RUNNING);
    }
  }

  /**
   * Pause the game and set the internal state as pause.
   */
  public void pause() {
    // Only a running game can become paused.
    synchronized (mSurfaceHolder) {
      if (mMode == STATE_RUNNING) setState(STATE_PAUSE);
    }
  }

  /**
   * Continue the game already started before pause happened.
   * Indicate it to the timer.
   */
  public void unpause() {
    // Move the real time up to now
    synchronized (mSurfaceHolder) {
      // Moving both references to now keeps paused time out of the timer and restarts the
      // pre-sequence pause.
      mLastUpdatedTimer = System.currentTimeMillis();
      lastLightSequenceUpdate = mLastUpdatedTimer;
    }

    // Start think again
    setState(STATE_RUNNING);
  }

  /**
   * Main method of the thread.
   * Major action and loops are done here.
   * 
   * @see android.graphics.Canvas
   */
  @Override
  public void run() {
    while (mRun) {
      Canvas c = null;
      try {
        c = mSurfaceHolder.lockCanvas(null);

        // Game state is guarded by the surface holder lock, which the setters called from other
        // threads also take.
        synchronized (mSurfaceHolder) {
          if (mMode == STATE_RUNNING) {
            // Set the timer (helper will do it)
            setTimer();
            // Release the score and timer values to be sent to the Activity
            updateScoreAndTimer();
          }

          // Finally do the wole drawing logic
          doDraw(c);
        }
      } finally {
        // The canvas is posted even if drawing throws, so the surface is never left locked.
        if (c != null) {
          mSurfaceHolder.unlockCanvasAndPost(c);
        }
      }
    }
  }

  /**
   * Method called when the difficulty has changed.
   * Put the "difficulty" String into mDifficulty
   * and change light and sequence delays.
   * 
   * @param difficulty
   * @see DIFFICULTY_EASY
   * @see DIFFICULTY_MEDIUM
   * @see DIFFICULTY_HARD
   * @see DIFFICULTY_SHUFFLE
   * @see DIFFICULTY_ACCELERATOR
   */
  public void setDifficulty(String difficulty) {
    synchronized (mSurfaceHolder) {
      mDifficulty = difficulty;

      // An unrecognized string changes mDifficulty but leaves the delays as they were.
      if (DIFFICULTY_EASY.equals(mDifficulty)) {
        mLightDelay   = LIGHT_DELAY_EASY;
        mDelayBetweenSeqLights = DELAY_BETWEEN_SEQUENCE_LIGHTS_EASY;
      } else if (DIFFICULTY_MEDIUM.equals(mDifficulty)) {
        mLightDelay   = LIGHT_DELAY_MEDIUM;
        mDelayBetweenSeqLights = DELAY_BETWEEN_SEQUENCE_LIGHTS_MEDIUM;
      } else if (DIFFICULTY_HARD.equals(mDifficulty)) {
        mLightDelay   = LIGHT_DELAY_HARD;
        mDelayBetweenSeqLights = DELAY_BETWEEN_SEQUENCE_LIGHTS_HARD;
      } else if (DIFFICULTY_SHUFFLE.equals(mDifficulty)) {
        mLightDelay   = LIGHT_DELAY_EASY;
        mDelayBetweenSeqLights = DELAY_BETWEEN_SEQUENCE_LIGHTS_EASY;
      } else if (DIFFICULTY_ACCELERATOR.equals(mDifficulty)) {
        mLightDelay   = LIGHT_DELAY_EASY;
        mDelayBetweenSeqLights = DELAY_BETWEEN_SEQUENCE_LIGHTS_EASY;
      } else if (DIFFICULTY_SHUFFLE.equals(mDifficulty)) {
        mLightDelay   = LIGHT_DELAY_EASY;
        mDelayBetweenSeqLights = DELAY_BETWEEN_SEQUENCE_LIGHTS_EASY;
      }
    }
  }

  /**
   * Set if the sound should be played or not.
   * Stops all sounds when sound is turned off.
   * 
   * @param playSound
   */
  public void setPlaySoundMode(boolean playSound) {
    this.playSound = playSound;

    if (!playSound) stopAllSound();
  }

  /**
   * Set the run state of the thread.
   * False is the thread is stopping.
   * @param b Run state.
   */
  public void setRunning(boolean b) {
    // run() reads this flag once per frame, so clearing it ends the thread after the current
    // frame.
    mRun = b;
  }

  /**
   * Set the state of the game in one of
   * mode possible :
   *  STATE_LOSE, STATE_PAUSE, STATE_READY, STATE_RUNNING
   * 
   * Also manages a few action depending of the state,
   * like vibration at the end of the game and update
   * the Handler in order to refresh information giving
   * to the activity (gameover).
   * 
   * @param mode One of the 4 state possible
   * @see STATE_LOSE
   * @see STATE_PAUSE
   * @see STATE_READY
   * @see STATE_RUNNING
   */
  public void setState(int mode) {
    synchronized (mSurfaceHolder) {
      mMode = mode;

      if (mMode == STATE_LOSE) {
        /*
         * The player just LOST. But we need more than just
         * putting the game over state. So we get it, then we
         * call the Handler.
         */
        Bundle b = new Bundle();
        // The receiving Handler reads this "GameOver" key, so the key name must match on that
        // side.
        b.putBoolean("GameOver", true);
        Message msg = mHandler.obtainMessage();
        msg.setData(b);
        mHandler.sendMessage(msg);

        // And we play a sound if it's what the player wants
        if (playSound) {
          MediaPlayer mp = MediaPlayer.create(mContext, R.raw.sad_trombone);
          mp.setOnCompletionListener(MediaPlayer::release);
          mp.start();
        }

        // Play a vibration too if this is the Player's choice
        if (vibrate) {
          Vibrator vibrator = (Vibrator) mContext.getSystemService(Context.VIBRATOR_SERVICE);
          if (null != vibrator) {
            // The first element is the initial delay and stays 0. The pattern then vibrates 1000
            // ms, pauses 250, vibrates 1000 and pauses 2000. Index -1 means no repeat.
            long[] pattern = new long[5];
            pattern[1] = 1000;
            pattern[2] = 250;
            pattern[3] = 1000;
            pattern[4] = 2000;
            vibrator.vibrate(pattern, -1);
          }
        }
      }
    }
  }

  /**
   * Set the surface size, scale the background and set up the drawing.
   * 
   * @param width
   * @param height
   */
  public void setSurfaceSize(int width, int height) {
    synchronized (mSurfaceHolder) {
      mCanvasWidth  = width;
      mCanvasHeight = height;

      // Recreate the background image to scale at the new width/height
      mBackgroundImage = Bitmap.createScaledBitmap(mBackgroundImage, width, height, true);

      // Set up of all draw items and values, each color at its current position
      initDraw(null);
      refreshDraw(null);
    }
  }

  /**
   * Checks if this is a sequence from the user to compare. It is if only this is the user turn to play,
   * it will check the position and add the matching light to the user's list of lights.
   * The comparison with the computer's list is done while drawing.
   * 
   * @see getLightFromPosition()
   */
  public boolean onTouchEvent(MotionEvent event) {
    if (mMode == STATE_RUNNING) {
      if (userToPlay) {
        float user_action_x, user_action_y;
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
          // Taps beyond the sequence length are ignored, so the user list never grows past
          // lightSequence.size().
          if (userLightSequence == null || userLightSequence.size() < lightSequence.size()) {
            if (userLightSequence == null) {
              userLightSequence = new ArrayList<Integer>();
            }

            // Get finger position on screen
            user_action_x = event.getX();
            user_action_y = event.getY();

            // Checks positions to know what light has been pressed. (of course only if one has been pressed)
            // Positions: 1 top left, 2 top right, 3 bottom right, 4 bottom left.
            if (user_action_x > xLeft && user_action_x < xMiddle) {
              if (user_action_y > yTop && user_action_y < yMiddle) {
                // The quadrant number goes through getLightFromPosition, so after a shuffle a tap
                // gives the color now shown there.
                userLightSequence.add(getLightFromPosition(1));
                newSoundToPlay = true;
              } else if (user_action_y > yMiddle && user_action_y < yBottom) {
                userLightSequence.add(getLightFromPosition(4));
                newSoundToPlay = true;
              }
            } else if (user_action_x > xMiddle && user_action_x < xRight) {
              if (user_action_y > yTop && user_action_y < yMiddle) {
                userLightSequence.add(getLightFromPosition(2));
                newSoundToPlay = true;
              } else if (user_action_y > yMiddle && user_action_y < yBottom) {
                userLightSequence.add(getLightFromPosition(3));
                newSoundToPlay = true;
              }
            }
          }
        }
      }
    }

    return true;
  }

  /**
   * Return the light value for a light position integer.
   * 
   * @param position
   * @return
   */
  private int getLightFromPosition(int position) {
    // Returns 0 only if no color holds the position. That cannot happen while the positions form a
    // permutation of 1 to 4.
    int light = 0;
    if(position == mGreenPosition) {
      light = LIGHT_GREEN;
    } else if(position == mRedPosition) {
      light = LIGHT_RED;
    } else if(position == mBluePosition) {
      light = LIGHT_BLUE;
    } else if(position == mYellowPosition) {
      light = LIGHT_YELLOW;
    }

    return light;
  }

  /**
   * Set up everything related to drawing.
   * Need to be called once the size of the SurfaceView is known, so at the initialization
   * 
   * @param canvas the canvas used by the surfaceview to draw lights on
   */
  private void initDraw(Canvas canvas) {
    // Set up positions of the colors depending of the surface size
    yBottom = mCanvasHeight - (mCanvasHeight/16);
    yMiddle = yBottom      - mLightHeight;
    yTop    = yMiddle      - mLightHeight;

    xMiddle = (mCanvasWidth/2);
    xLeft   = xMiddle     - mLightWidth;
    xRight  = xMiddle     + mLightWidth;

    // For change bounds to the four differents colors
    mGreenImage.setBounds ( xLeft,   yTop,    xMiddle, yMiddle);
    mRedImage.setBounds   ( xMiddle, yTop,    xRight,  yMiddle);
    mYellowImage.setBounds( xLeft,   yMiddle, xMiddle, yBottom);
    mBlueImage.setBounds  ( xMiddle, yMiddle, xRight,  yBottom);

    // Also for the accurate lights
    mLightGreenImage.setBounds ( xLeft,   yTop,    xMiddle, yMiddle);
    mLightRedImage.setBounds   ( xMiddle, yTop,    xRight,  yMiddle);
    mLightYellowImage.setBounds( xLeft,   yMiddle, xMiddle, yBottom);
    mLightBlueImage.setBounds  ( xMiddle, yMiddle, xRight,  yBottom);

    mDrawInitialised = true;
  }
  
  /**
   * Set up everything related to drawing.
   * Need to be called again if the position of lights are switched (for example,
   * red is showed at the title of the red, and green will be displayed on the
   * bottom left).
   * 
   * @param canvas the canvas used by the surfaceview to draw lights on
   */
  private void refreshDraw(Canvas canvas) {
	// Fresh drawables replace the rotated ones from an earlier shuffle before new bounds are set.
	Resources res = mContext.getResources();
    // Reload the original drawables
	mGreenImage  = res.getDrawable(R.drawable.green);
	mRedImage    = res.getDrawable(R.drawable.red);
	mBlueImage   = res.getDrawable(R.drawable.blue);
	mYellowImage = res.getDrawable(R.drawable.yellow);
	mLightGreenImage  = res.getDrawable(R.drawable.light_green);
	mLightRedImage    = res.getDrawable(R.drawable.light_red);
	mLightBlueImage   = res.getDrawable(R.drawable.light_blue);
	mLightYellowImage = res.getDrawable(R.drawable.light_yellow);
    // Rotate and place each color depending of its new position
	if(mGreenPosition==1){
        mGreenImage.setBounds (xLeft,   yTop,    xMiddle, yMiddle);
        mLightGreenImage.setBounds ( xLeft,   yTop,    xMiddle, yMiddle);
	}
	else if(mGreenPosition==2){
	      mGreenImage = rotateDrawable(R.drawable.green, 1);
	      mLightGreenImage = rotateDrawable(R.drawable.light_green, 1);
	      mGreenImage.setBounds(xMiddle, yTop,    xRight,  yMiddle);
	      mLightGreenImage.setBounds(xMiddle, yTop,    xRight,  yMiddle);
	}
	else if(mGreenPosition==3){
	      mGreenImage = rotateDrawable(R.drawable.green, 2);
	      mLightGreenImage = rotateDrawable(R.drawable.light_green, 2);
	      mGreenImage.setBounds(xMiddle, yMiddle, xRight,  yBottom);
	      mLightGreenImage.setBounds(xMiddle, yMiddle, xRight,  yBottom);
	}
	else if(mGreenPosition==4){
	      mGreenImage = rotateDrawable(R.drawable.green, 3);
	      mLightGreenImage = rotateDrawable(R.drawable.light_green, 3);
	      mGreenImage.setBounds( xLeft, yMiddle, xMiddle, yBottom);
	      mLightGreenImage.setBounds( xLeft, yMiddle, xMiddle, yBottom);
	}
	if(mRedPosition==1){
        mRedImage = rotateDrawable(R.drawable.red, 3);
      mLightRedImage = rotateDrawable(R.drawable.light_red, 3);
      mRedImage.setBounds(xLeft, yTop,    xMiddle,  yMiddle);
      mLightRedImage.setBounds(xLeft, yTop,    xMiddle,  yMiddle);
	}
	else if(mRedPosition==2){
        mRedImage.setBounds   ( xMiddle, yTop,    xRight,  yMiddle);
        mLightRedImage.setBounds   ( xMiddle, yTop,    xRight,  yMiddle);
	}
	else if(mRedPosition==3){
	      mRedImage = rotateDrawable(R.drawable.red, 1);
	      mLightRedImage = rotateDrawable(R.drawable.light_red, 1);
	      mRedImage.setBounds(xMiddle, yMiddle, xRight,  yBottom);
	      mLightRedImage.setBounds(xMiddle, yMiddle, xRight,  yBottom);
	}
	else if(mRedPosition==4){
	      mRedImage = rotateDrawable(R.drawable.red, 2);
	      mLightRedImage = rotateDrawable(R.drawable.light_red, 2);
	      mRedImage.setBounds(xLeft, yMiddle, xMiddle, yBottom);
	      mLightRedImage.setBounds(xLeft, yMiddle, xMiddle, yBottom);
	}
	
	if(mBluePosition==1){
	      mBlueImage = rotateDrawable(R.drawable.blue, 2);
	      mLightBlueImage = rotateDrawable(R.drawable.light_blue, 2);
	      mBlueImage.setBounds(xLeft, yTop,    xMiddle, yMiddle);
	      mLightBlueImage.setBounds(xLeft, yTop,    xMiddle, yMiddle);
	}
	else if(mBluePosition==2){
	      mBlueImage = rotateDrawable(R.drawable.blue, 3);
	      mLightBlueImage = rotateDrawable(R.drawable.light_blue, 3);
	      mBlueImage.setBounds(xMiddle, yTop,    xRight,  yMiddle);
	      mLightBlueImage.setBounds(xMiddle, yTop,    xRight,  yMiddle);
	}
	else if(mBluePosition==3){
        mBlueImage.setBounds  ( xMiddle, yMiddle, xRight,  yBottom);
        mLightBlueImage.setBounds  ( xMiddle, yMiddle, xRight,  yBottom);
	}
	else if(mBluePosition==4){
	      mBlueImage = rotateDrawable(R.drawable.blue, 1);
	      mLightBlueImage = rotateDrawable(R.drawable.light_blue, 1);
	      mBlueImage.setBounds(xLeft, yMiddle, xMiddle, yBottom);
	      mLightBlueImage.setBounds(xLeft, yMiddle, xMiddle, yBottom);
	}
	
	if(mYellowPosition==1){
	      mYellowImage = rotateDrawable(R.drawable.yellow, 1);
	      mLightYellowImage = rotateDrawable(R.drawable.light_yellow, 1);
	      mYellowImage.setBounds(xLeft, yTop,    xMiddle, yMiddle);
	      mLightYellowImage.setBounds(xLeft, yTop,    xMiddle, yMiddle);
	}
	else if(mYellowPosition==3){
	      mYellowImage = rotateDrawable(R.drawable.yellow, 3);
	      mLightYellowImage = rotateDrawable(R.drawable.light_yellow, 3);
	      mYellowImage.setBounds(xMiddle, yMiddle, xRight,  yBottom);
	      mLightYellowImage.setBounds(xMiddle, yMiddle, xRight,  yBottom);
	}
	else if(mYellowPosition==2){
	      mYellowImage = rotateDrawable(R.drawable.yellow, 2);
	      mLightYellowImage = rotateDrawable(R.drawable.light_yellow, 2);
	      mYellowImage.setBounds(xMiddle, yTop,    xRight,  yMiddle);
	      mLightYellowImage.setBounds(xMiddle, yTop,    xRight,  yMiddle);
	}
	else if(mYellowPosition==4){      
        mYellowImage.setBounds( xLeft, yMiddle, xMiddle, yBottom);
        mLightYellowImage.setBounds( xLeft, yMiddle, xMiddle, yBottom);
	}
}
  
  /**
   * Randomly give a new position (1 to 4) to each color.
   */
  public void shuffleLightPositions() {
    List<Integer> list = new ArrayList<Integer>();
    list.add(1);
    list.add(2);
    list.add(3);
    list.add(4);
    Collections.shuffle(list);
	mGreenPosition = list.get(0);
	mRedPosition = list.get(1);
	mBluePosition = list.get(2);
	mYellowPosition = list.get(3);
  }
    
  /**
   * Rotate a drawable
   * 
   * @param initialDrawableId Id of the initial drawable
   * @param nbRightRotation Number of right rotation
   * @return Drawable rotated
   */
  public Drawable rotateDrawable(int initialDrawableId, int nbRightRotation){	  
	  Bitmap bitmapOrg = BitmapFactory.decodeResource(mContext.getResources(), initialDrawableId);
	  // Getting width & height of the given image.
	  int w = bitmapOrg.getWidth();
	  int h = bitmapOrg.getHeight();
	  // Set up a matrix for rotation
	  Matrix mtx = new Matrix();
	  // Positive degrees rotate clockwise on the y-down screen, so one "right rotation" is 90
	  // degrees clockwise.
	  mtx.postRotate(nbRightRotation*90);
	  // rotating bitmap
	  Bitmap rotatedBitmap = Bitmap.createBitmap(bitmapOrg, 0, 0, w, h, mtx, true);
	  // Get the resulting drawable
	  return new BitmapDrawable(rotatedBitmap);
  }
  
  /**
   * Do the logic to display whatever is needed depending of the state of the game.
   * Affect which lights is lit, if one, and if any color/sound should be displayed.
   * Control only compute delays and draws lights this way.
   * 
   * @param canvas Canvas used to draw everything on the surface.
   * @see displayLights()
   */
  private void doDraw(Canvas canvas) {
    if(!mDrawInitialised) initDraw(canvas);

    // Draw first colors
    canvas.drawBitmap(mBackgroundImage, 0, 0, null);
    canvas.drawBitmap(mCoreImage, xLeft, yTop, null);

    // Every time stored inside doDraw (lastLightDisplayed, lastUserStartLightTime,
    // mShuffleStartTime) uses this shifted clock. lastLightSequenceUpdate is stored unshifted, so
    // the pause before a sequence lasts about 800 + 100 = 900 ms.
    long now = System.currentTimeMillis()-100; // reference time shifted back by 100ms
    if (mMode == STATE_RUNNING) {
      if (userToPlay) {
        // If it's the user's turn to play
        if (userLightSequence != null && userLightSequence.size() > 0) {
          // Lights need to be compared only if user knows that, else lights should be still off even
          // after action

          // If there is still some lights to check
          if (currentlyDisplayedUserLightIndex + 1 < userLightSequence.size()) {
            currentlyDisplayedUserLightIndex++;

            // if no lights to show, draw lights are let off
            if (lightSequence.size() > currentlyDisplayedUserLightIndex &&
                lightSequence.get(currentlyDisplayedUserLightIndex).equals(userLightSequence.get(currentlyDisplayedUserLightIndex))) {
              // A matching tap lights only if the previous user light has had mLightDelay + 100
              // ms. For example, on Easy that is 500 ms.
              if (lastUserStartLightTime + mLightDelay + 100 < now) {
                // We first light a light
                lastUserStartLightTime = now;
                displayLights(canvas, userLightSequence.get(currentlyDisplayedUserLightIndex));
              } else {
                // Remove lights, and after that, next draw will light a new one.
                // Also we add 100ms here
                lastUserStartLightTime = now+100;
                displayLights(canvas, null);
              }
            } else {
              // Lights are not good, let's lose
              displayLights(canvas, null);
              // Once the state is STATE_LOSE, the running-only branches stop and only the unlit
              // pad is drawn.
              setState(STATE_LOSE);
            }
          } else if (lastUserStartLightTime > now) {
            // Need to display no light for a moment
            displayLights(canvas, null);
          } else if (lastUserStartLightTime + mLightDelay + 100 < now) {
            // Let enough time to see the light
            displayLights(canvas, null);

            // Need to set up a new lightSequence ?
            if (lightSequence.size() == currentlyDisplayedUserLightIndex + 1) {
              // Update score
              mScore++;

              if(DIFFICULTY_ACCELERATOR.equals(mDifficulty)||DIFFICULTY_SHUFFLE.equals(mDifficulty)) {
            	  //the reaction time is faster
            	  if (mLightDelay>LIGHT_DELAY_HARD){
            		  mLightDelay = mLightDelay - LIGHT_DELAY_ACCELERATOR_DECREMENT;
            	  }
            	  //the delay between two lights becomes shorter
            	  if(mDelayBetweenSeqLights>DELAY_BETWEEN_SEQUENCE_LIGHTS_HARD){
            		  mDelayBetweenSeqLights = mDelayBetweenSeqLights - DELAY_BETWEEN_SEQUENCE_LIGHT_ACCELERATOR_DECREMENT;
            	  }
              }
              // Set sequence for user to check
              userToPlay = false;
              // Add a new light in sequence
              addLightInSequence();
            }
          } else {
            // Keeps the current user light lit until its mLightDelay + 100 ms window ends.
            displayLights(canvas, userLightSequence.get(currentlyDisplayedUserLightIndex));
          }
        } else {
          // If user has pressed nothing, then no light is displayed.
          displayLights(canvas, null);
        }
      } else {
        // It's real sequence, it's like a part of the game and first there
        // is a little pause when starting a new sequence
        if (indexOfLightInSequence == -1) {
          // Let a delay before starting to display a sequence
          if (lastLightSequenceUpdate + DELAY_BEFORE_SEQUENCE_START >= now) {
            // Of course, no lights before the little pause
            displayLights(canvas, null);
          } else {
            // Then, when pause is over, we start. So first light ALWAYS will be displayed now
            indexOfLightInSequence++;
            newSoundToPlay = true;
            lastLightDisplayed = now;
            displayLights(canvas, lightSequence.get(indexOfLightInSequence));
          }
        } else if (lastLightDisplayed + mLightDelay >= now) {
            // Next light displayed after lastLightDisplayed + mLightDelay
            // First part of the delay is this, then a few milli-seconds for to turn lights off
          displayLights(canvas, lightSequence.get(indexOfLightInSequence));
        } else if (lastLightDisplayed + mLightDelay + mDelayBetweenSeqLights >= now) {
          displayLights(canvas, null);
        } else if (indexOfLightInSequence + 1 < lightSequence.size()) {
          // New light to display
          indexOfLightInSequence++;
          newSoundToPlay = true;
          lastLightDisplayed = now;
          displayLights(canvas, lightSequence.get(indexOfLightInSequence));
        } else {
          // All lights have been displayed
          
          //This if allos to display a shuffle
          if(DIFFICULTY_SHUFFLE.equals(mDifficulty)){
        	// Zero means the shuffle has not begun for this sequence. It is reset to zero when the
        	// user's turn starts.
        	if(mShuffleStartTime==0){
           	  //If when we displayed the last light of the system's seq it was not the shuffle's turn
           	  //we start by initiate its turn by remember the time and shuffle the positions
                shuffleLightPositions();
                // Bounds and rotations depend on the new positions, so they must be rebuilt before
                // the next draw. Touch mapping already follows the new positions through
                // getLightFromPosition.
                refreshDraw(canvas);
                
              	mShuffleStartTime = now;
              	//Play the shuffle sound
              	if(playSound) {
              	    MediaPlayer mp = MediaPlayer.create(mContext, R.raw.shuffle);
              	    mp.setOnCompletionListener(MediaPlayer::release);
              	    mp.start();
              	}
           	}
          	else {
          	    //If it's its turn and the shuffle delay has not elapsed,
          		//all the lights are displayed lit
                if(mShuffleStartTime+SHUFFLE_DELAY>=now){
              	  // Zero lights all four quadrants without playing any color sound, so the player
              	  // sees the new layout.
              	  displayLights(canvas, 0);
                }
          	}
          }
      	  //Once the shuffle delay has elapsed (or without shuffle), the user's turn starts
          if(!DIFFICULTY_SHUFFLE.equals(mDifficulty)||mShuffleStartTime+SHUFFLE_DELAY<now){
          	  mShuffleStartTime = 0;
              // With -1, the first tap is compared with index 0 of the sequence.
              currentlyDisplayedUserLightIndex = -1;
              // onTouchEvent recreates the list on the first tap. doDraw treats null as "nothing
              // pressed yet".
              userLightSequence = null;
          
              // Of course, remove last light by turning them off
              displayLights(canvas, null);
            
              // And now user's got a move
              userToPlay = true;
          }
        }
      }
    } else {
      // There is no move at all, so do nothing computer side
      displayLights(canvas, null);
    }
  }

  /**
   * Send to the Activity the Handler with score and timer
   * set up in a Bundle, into a Message.
   * 
   * @see mScore
   * @see mTimer
   */
  public void updateScoreAndTimer() {
    if (null != mTimer && !"".equals(mTimer)) {
      Message  msg = mHandler.obtainMessage();
      Bundle   b   = new Bundle();
      // Sent on every running frame. The keys "score" and "timer" are what the Activity's Handler
      // reads.
      b.putString("score", Integer.toString(mScore));
      b.putString("timer", mTimer);
      msg.setData(b);
      mHandler.sendMessage(msg);
    }
  }

  /**
   * Check if a new second is elapsed and update the timer value and timer.
   *
   * @see mTimerValue
   * @see mTimer
   */
  private void setTimer() {
    long now = System.currentTimeMillis();
    // Adding 1000 instead of setting now keeps the leftover milliseconds, and a late frame catches
    // up one second per call. Unpause resets the reference so paused time is not counted.
    if (mLastUpdatedTimer + 1000 < now) {
      mLastUpdatedTimer += 1000;
      mTimerValue++;
      // For example, 3725 s gives 1 h, 125 s left, 2 min and 5 s, which prints as "01:02:05".
      int nbHour   = (int) Math.floor( mTimerValue / 3600);
      int nbMinute = (int) Math.floor((mTimerValue - (nbHour * 3600)  ) / 60);
      int nbSec    = (int) Math.floor((mTimerValue - (nbHour * 3600) - (nbMinute * 60)));
      StringBuffer timerBuf = new StringBuffer();
      // The if guards only the leading "0". The append after it on the same line always runs.
      if (nbHour   < 10) timerBuf.append("0"); timerBuf.append(nbHour);
      timerBuf.append(":");
      if (nbMinute < 10) timerBuf.append("0"); timerBuf.append(nbMinute);
      timerBuf.append(":");
      if (nbSec    < 10) timerBuf.append("0"); timerBuf.append(nbSec);
      mTimer = timerBuf.toString();
    }
  }

  /**
   * Add a new random light into the sequence.
   * Really random, even for a same color several times.
   * Add a different value than zero (no light)
   */
  private void addLightInSequence() {
    if (null == lightSequence) lightSequence = new ArrayList<Integer>();

    int newLight = 0;
    // Just make sure that newLight is different than NO LIGHT (zero)
    while (0 == newLight) {
      // (int)(Math.random() * 10) gives 0 to 9, and % 5 folds that into 0 to 4. For example 0.73
      // gives 7, then 2, which is LIGHT_RED. The digits 0 and 5 give zero, so the loop draws
      // again.
      newLight = (int) (Math.random() * 10) % 5; // Add one new light, and this one is random
    }
    lightSequence.add(newLight);

    // With this line, sequence is described as started, because last
    // update of sequence is right now, so no light before wait DELAY_BEFORE_SEQUENCE_START
    indexOfLightInSequence = -1;
    lastLightSequenceUpdate   = System.currentTimeMillis();
  }

  /**
   * Play a sound.
   * 
   * @param soundIndex Index of the sound into the SoundPool
   */
  private void playSound(int soundIndex) {
    // Volumes are 1 and 1, priority 1, loop 0 (no repeat), rate 1. Clearing the flag plays the
    // sound once per light rather than on every frame.
    mSoundStream = mSoundPool.play(soundIndex, 1, 1, 1, 0, 1);
    newSoundToPlay = false;
  }

  /**
   * Stop all sound: the one played last, as each sound is stopped before the next one plays.
   */
  private void stopAllSound() {
    mSoundPool.stop(mSoundStream);
  }

  /**
   * Display all lights, like switch all of them with 1 line code.
   * Depends on KISS principle.
   * @param colorToLight Integer (1 to 4) for to enlight it, 0 to enlight all of them, null for none
   */
  private void displayLights(Canvas canvas, Integer colorToLight) {
    // Null turns the whole pad off and silences it.
    if (null == colorToLight) stopAllSound();

    if (Integer.valueOf(LIGHT_GREEN).equals(colorToLight) || Integer.valueOf(0).equals(colorToLight)) {
      mLightGreenImage.draw(canvas);
      // colorToLight is non-null here because it matched a value. Sound plays only for a single
      // light that has a pending sound.
      if (playSound && newSoundToPlay && !colorToLight.equals(0)) playSound(greenSound);
    } else {
      mGreenImage.draw(canvas);
    }

    if (Integer.valueOf(LIGHT_RED).equals(colorToLight) || Integer.valueOf(0).equals(colorToLight)) {
      mLightRedImage.draw(canvas);
      if (playSound && newSoundToPlay && !colorToLight.equals(0)) playSound(redSound);
    } else {
      mRedImage.draw(canvas);
    }

    if (Integer.valueOf(LIGHT_BLUE).equals(colorToLight)|| Integer.valueOf(0).equals(colorToLight)) {
      mLightBlueImage.draw(canvas);
      if (playSound && newSoundToPlay && !colorToLight.equals(0)) playSound(blueSound);
    } else {
      mBlueImage.draw(canvas);
    }

    if (Integer.valueOf(LIGHT_YELLOW).equals(colorToLight) || Integer.valueOf(0).equals(colorToLight)) {
      mLightYellowImage.draw(canvas);
      if (playSound && newSoundToPlay && !colorToLight.equals(0)) playSound(yellowSound);
    } else {
      mYellowImage.draw(canvas);
    }
  }

}
