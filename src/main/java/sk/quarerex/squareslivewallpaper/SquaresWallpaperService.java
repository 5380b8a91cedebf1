/*
 * Runs an OpenGL live wallpaper whose engine forwards touches, launcher page offsets and
 * render-mode changes to a SquareRenderer, and keeps the static Settings values in step with the
 * default shared preferences. onCreateEngine loads Settings first, and the engine constructor then
 * reads those flags to set up the renderer and start up to three timed loops: random square, X/Y
 * and Z rotations. Each loop is a Handler that posts message 0 to itself and, on each delivery,
 * asks the renderer for one rotation and reposts after the configured interval. Loops start on
 * creation and when the wallpaper becomes visible, and are torn down when it is hidden or
 * destroyed.
 */
package sk.quarerex.squareslivewallpaper;

import android.annotation.SuppressLint;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.opengl.GLSurfaceView;
import android.os.Handler;
import android.os.Message;
import android.preference.PreferenceManager;
import android.view.MotionEvent;
import android.view.SurfaceHolder;

import net.rbgrn.android.glwallpaperservice.GLWallpaperService;

public class SquaresWallpaperService extends GLWallpaperService {
	/**
	 * Holds only the most recently created engine, so onConfigurationChanged reaches that one
	 * alone.
	 */
	private SquareEngine engine;
	/**
	 * Delivers each message to a listener kept in a static field, so setMessageListener on any
	 * instance changes the target for every RotateSquareHandler, and a null listener turns
	 * delivered messages into no-ops.
	 */
	static class RotateSquareHandler extends Handler {
	    private static MessageListener messageListener;
		public void setMessageListener(MessageListener messageListener) {
			SquaresWallpaperService.RotateSquareHandler.messageListener = messageListener;
		}
	    @Override
	    public void handleMessage(Message msg)
	    {
	    	if(messageListener != null)
	    		messageListener.onHandleMessage(msg);
	    }
	    /**
	     * Removing pending what-0 messages first keeps at most one tick queued; for example
	     * sleep(500) then sleep(200) leaves only the 200 ms message.
	     */
	    public void sleep(long delay)
	    {
	        this.removeMessages(0);
	        sendMessageDelayed(obtainMessage(0), delay);
	    }
	}
	interface MessageListener{
		public void onHandleMessage(Message msg);
	}
	/**
	 * Same scheme as RotateSquareHandler, with its own static listener, used for the loop that
	 * calls rotateRandomXY.
	 */
	static class RotateSquareHandlerXY extends Handler {
	    private static MessageListener messageListener;
		public void setMessageListener(MessageListener messageListener) {
			SquaresWallpaperService.RotateSquareHandlerXY.messageListener = messageListener;
		}
	    @Override
	    public void handleMessage(Message msg)
	    {
	    	if(messageListener != null)
	    		messageListener.onHandleMessage(msg);
	    }
	    public void sleep(long delay)
	    {
	        this.removeMessages(0);
	        sendMessageDelayed(obtainMessage(0), delay);
	    }
	}
	/**
	 * Same scheme again, with its own static listener, used for the loop that calls rotateRandomZ.
	 */
	static class RotateSquareHandlerZ extends Handler {
	    private static MessageListener messageListener;
		public void setMessageListener(MessageListener messageListener) {
			SquaresWallpaperService.RotateSquareHandlerZ.messageListener = messageListener;
		}
	    @Override
	    public void handleMessage(Message msg)
	    {
	    	if(messageListener != null)
	    		messageListener.onHandleMessage(msg);
	    }
	    public void sleep(long delay)
	    {
	        this.removeMessages(0);
	        sendMessageDelayed(obtainMessage(0), delay);
	    }
	}

    /**
     * Static, so shared by all engines in the process. Null means that loop is not running, and
     * initRotateHandlers starts a loop only for a null handler, so with several engines only the
     * one that created a handler gets its ticks, and hiding or destroying any engine stops that
     * loop for all.
     */
    private static RotateSquareHandler rotateHandler;
    private static RotateSquareHandlerXY rotateHandlerXY;
    private static RotateSquareHandlerZ rotateHandlerZ;

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		engine.onConfigChanged();
	}
	
	@Override
	public Engine onCreateEngine() {
        // Must run before new SquareEngine(), because the constructor and initRotateHandlers read
        // Settings flags.
        Settings.init(PreferenceManager.getDefaultSharedPreferences(this), getResources());
        engine = new SquareEngine();
		return engine;
	}
	
	
	class SquareEngine extends GLEngine implements SharedPreferences.OnSharedPreferenceChangeListener
	{
		private SquareRenderer renderer;
		
		private MessageListener messageListener;
		private MessageListener messageListenerXY;
		private MessageListener messageListenerZ;
		@SuppressLint("NewApi")
		public SquareEngine()
		{
			super();
			// Instance field initializers run right after super(), so onRenderModeChangedListener
			// is already set when it is passed here.
			renderer = new SquareRenderer(true, getApplicationContext(), this.onRenderModeChangedListener);
		    setRenderer(renderer);
		    setTouchEventsEnabled(true);
		    // setOffsetNotificationsEnabled exists only from API 15, so older systems keep the
		    // platform default.
		    if(android.os.Build.VERSION.SDK_INT >= 15)
		    	setOffsetNotificationsEnabled(Settings.LAUNCHER_CONTROLS_TRANSITIONS);
		    // From here on preference edits reach onSharedPreferenceChanged; onDestroy
		    // unregisters.
		    PreferenceManager.getDefaultSharedPreferences(getApplicationContext()).registerOnSharedPreferenceChangeListener(this);
		    initRotateHandlers();
		}
		
		private synchronized void initRotateHandlers()
		{
			// Nothing starts unless RANDOM_ROTATIONS is set, and each kind also needs its own
			// flag. Listeners are created once per engine and reused across hide and show cycles.
			if (Settings.RANDOM_ROTATIONS) {
				if(Settings.RANDOM_SQUARE_ROTATIONS)
				{
			        if(messageListener == null)
					    messageListener = new MessageListener() {
				            @Override
				            public void onHandleMessage(Message msg) {
				                // The flag is checked on each tick: once it is off the listener
				                // stops reposting and the chain ends, but rotateHandler stays
				                // non-null, so the loop restarts only after destroyRotateHandlers
				                // clears it, for example on the next hide and show. No preference
				                // branch calls initRotateHandlers.
				                if(Settings.RANDOM_SQUARE_ROTATIONS)
				                {
				                	if(renderer != null)
				                		renderer.rotateRandomSquare();
				                	// Reposts with the current interval, so a new
				                	// ROTATE_RANDOM_SQUARE_AFTER_MILISECONDS applies from the next
				                	// tick; with 2000 a square rotates about every 2000 ms.
				                	rotateHandler.sendEmptyMessageDelayed(0, Settings.ROTATE_RANDOM_SQUARE_AFTER_MILISECONDS);
				                }
				            }
				        };
				    if(rotateHandler == null)
				    {
					    rotateHandler = new RotateSquareHandler();
					    rotateHandler.setMessageListener(messageListener);
				        // The first tick is sent at once, so the first rotation comes right after
				        // start rather than after one interval.
				        rotateHandler.sendEmptyMessage(0);
				    }
				}
				if(Settings.RANDOM_X_Y_ROTATIONS)
				{
			        if(messageListenerXY == null)
					    messageListenerXY = new MessageListener() {
				            @Override
				            public void onHandleMessage(Message msg) {
				                if(Settings.RANDOM_X_Y_ROTATIONS)
				                {
				                	if(renderer != null)
				                		renderer.rotateRandomXY();
				                	// Same loop with ROTATE_SQUARE_AROUND_X_Y_AFTER_MS as its
				                	// period.
				                	rotateHandlerXY.sendEmptyMessageDelayed(0, Settings.ROTATE_SQUARE_AROUND_X_Y_AFTER_MS);
				                }
				            }
				        };
				    if(rotateHandlerXY == null)
				    {
					    rotateHandlerXY = new RotateSquareHandlerXY();
					    rotateHandlerXY.setMessageListener(messageListenerXY);
				        rotateHandlerXY.sendEmptyMessage(0);
				    }
				}
				if(Settings.RANDOM_Z_ROTATIONS)
				{
			        if(messageListenerZ == null)
					    messageListenerZ = new MessageListener() {
				            @Override
				            public void onHandleMessage(Message msg) {
				                if(Settings.RANDOM_Z_ROTATIONS)
				                {
				                	if(renderer != null)
				                		renderer.rotateRandomZ();
				                	// Same loop with ROTATE_SQUARE_AROUND_Z_AFTER_MS as its
				                	// period.
				                	rotateHandlerZ.sendEmptyMessageDelayed(0, Settings.ROTATE_SQUARE_AROUND_Z_AFTER_MS);
				                }
				            }
				        };
				    if(rotateHandlerZ == null)
				    {
					    rotateHandlerZ = new RotateSquareHandlerZ();
					    rotateHandlerZ.setMessageListener(messageListenerZ);
				        rotateHandlerZ.sendEmptyMessage(0);
				    }
				}
			}
		}
		/**
		 * Pending messages are removed and the listener released before the reference is dropped,
		 * so no tick fires afterwards, no destroyed engine stays reachable, and the next
		 * initRotateHandlers starts a fresh loop.
		 */
		private synchronized void destroyRotateHandlers()
		{
			if(rotateHandler != null)
			{
				rotateHandler.removeMessages(0);
				rotateHandler.setMessageListener(null);
			    rotateHandler = null;
			}
			if(rotateHandlerXY != null)
			{
				rotateHandlerXY.removeMessages(0);
				rotateHandlerXY.setMessageListener(null);
			    rotateHandlerXY = null;
			}
			if(rotateHandlerZ != null)
			{
				rotateHandlerZ.removeMessages(0);
				rotateHandlerZ.setMessageListener(null);
			    rotateHandlerZ = null;
			}
		}
		
		@Override
        public void onTouchEvent(MotionEvent event) {
                // getAction is compared unmasked, so only down, move and up reach the renderer;
                // ACTION_CANCEL and secondary-pointer actions are ignored.
                if(event.getAction() == MotionEvent.ACTION_DOWN)
                {
                        renderer.eventDown(event.getX(), event.getY());
                } else if(event.getAction() == MotionEvent.ACTION_MOVE)
                {
                        renderer.eventMove(event.getX(), event.getY());
                } else if(event.getAction() == MotionEvent.ACTION_UP)
                {
                        renderer.eventUp(event.getX(), event.getY());
                }
        }
		
		@Override
		public void onDestroy() {
			super.onDestroy();
			// The renderer is released first, then the preference listener and rotation loops are
			// removed, so no later preference change or tick reaches this engine.
			if(renderer != null)
				renderer.release();
			renderer = null;
			PreferenceManager.getDefaultSharedPreferences(getApplicationContext()).unregisterOnSharedPreferenceChangeListener(this);
			destroyRotateHandlers();
		}
		
        
        @Override
        public void onVisibilityChanged(boolean visible) {
        	super.onVisibilityChanged(visible);
            // Loops run only while visible, so a hidden wallpaper does no rotation work; each show
            // starts them afresh because hiding nulled the handlers.
            if(visible)
            	initRotateHandlers();
            else
            	destroyRotateHandlers();
        }
		
		@Override
		public void onResume() {
			super.onResume();
		}
		
		@Override
		public void onPause() {
			super.onPause();
			// Forwarded only while the renderer exists, since onDestroy nulls it.
			if(renderer != null)
				renderer.onPause();
		}
		
		@SuppressLint("NewApi")
		@Override
		public void onSharedPreferenceChanged(
				SharedPreferences sharedPreferences, String key) {
			// Each key updates its Settings field. Numeric preferences are stored as strings and
			// parsed, so a stored value that is not an integer throws NumberFormatException out of
			// this callback; the string defaults apply only when the key is absent. Some branches
			// then call the renderer to apply the change at once; the rest take effect when
			// Settings is next read.
			if(key.equals("palette_number"))
			{
				Settings.PALETTE = Integer.parseInt((sharedPreferences.getString("palette_number", "2")));
				renderer.resetColors();
			}else if(key.equals("squares_horizontal"))
			{
				Settings.SQUARES_HORIZONTAL = Integer.parseInt((sharedPreferences.getString("squares_horizontal", "9")));
			}else if(key.equals("square_rotation_speed"))
			{
				Settings.SQUARE_ROTATION_SPEED = Integer.parseInt((sharedPreferences.getString("square_rotation_speed", "25")));
			}else if(key.equals("transition_speed"))
			{
				Settings.MILISECONDS_OF_ANIMATION = Integer.parseInt((sharedPreferences.getString("transition_speed", "400")));
			}else if(key.equals("touch_feedback"))
			{
				Settings.TOUCH_FEEDBACK = sharedPreferences.getBoolean("touch_feedback", true);
			}else if(key.equals("water"))
			{
				Settings.WATER = sharedPreferences.getBoolean("water", true);
			}else if(key.equals("fps"))
			{
				Settings.FPS_INVERSE = Integer.parseInt((sharedPreferences.getString("fps", "33")));
			}else if(key.equals("limit_fps"))
			{
				Settings.LIMIT_FPS = sharedPreferences.getBoolean("limit_fps", false);
			}else if(key.equals("random_square_interval"))
			{
				Settings.ROTATE_RANDOM_SQUARE_AFTER_MILISECONDS = Integer.parseInt((sharedPreferences.getString("random_square_interval", "2000")));
			}else if(key.equals("random_square"))
			{
				Settings.RANDOM_SQUARE_ROTATIONS = sharedPreferences.getBoolean("random_square", true);
			}else if(key.equals("switch_colors"))
			{
				Settings.SWITCH_COLORS_WHEN_SWITCHING_SIDE = sharedPreferences.getBoolean("switch_colors", Settings.SWITCH_COLORS_WHEN_SWITCHING_SIDE);
			}else if(key.equals("use_images"))
			{
				// The stored preference means images are used, so COLORS takes its negation;
				// use_images true sets COLORS false before the renderer switches modes.
				Settings.COLORS = !sharedPreferences.getBoolean("use_images", Settings.COLORS);
				renderer.switchColorsTextures();
			}else if(key.equals("water_step"))
			{
				Settings.WATER_ANIMATION_STEP_MS = Integer.parseInt((sharedPreferences.getString("water_step", "100")));
			}else if(key.equals("launcher_transitions"))
			{
				Settings.LAUNCHER_CONTROLS_TRANSITIONS = sharedPreferences.getBoolean("launcher_transitions", Settings.LAUNCHER_CONTROLS_TRANSITIONS);
			    if(android.os.Build.VERSION.SDK_INT >= 15)
			    	setOffsetNotificationsEnabled(Settings.LAUNCHER_CONTROLS_TRANSITIONS);
			    // Zeroing pixelOffset makes pixelOffsetStep recompute the page width on the next
			    // offset change.
			    pixelOffset = 0;
			}else if(key.equals("random_rotations"))
			{
				Settings.RANDOM_ROTATIONS = sharedPreferences.getBoolean("random_rotations", Settings.RANDOM_ROTATIONS);
			}else if(key.equals("random_x_y_rotations"))
			{
				Settings.RANDOM_X_Y_ROTATIONS = sharedPreferences.getBoolean("random_x_y_rotations", Settings.RANDOM_X_Y_ROTATIONS);
			}else if(key.equals("random_z_rotations"))
			{
				Settings.RANDOM_Z_ROTATIONS = sharedPreferences.getBoolean("random_z_rotations", Settings.RANDOM_Z_ROTATIONS);
			}else if(key.equals("rotate_x_y_after"))
			{
				Settings.ROTATE_SQUARE_AROUND_X_Y_AFTER_MS = Integer.parseInt((sharedPreferences.getString("rotate_x_y_after", "1000")));
			}else if(key.equals("rotate_z_after"))
			{
				Settings.ROTATE_SQUARE_AROUND_Z_AFTER_MS = Integer.parseInt((sharedPreferences.getString("rotate_z_after", "1200")));
			}else if(key.equals("bib_speed"))
			{
				Settings.BIB_ANIMATION_SPEED = Integer.parseInt((sharedPreferences.getString("bib_speed", "10")));
			}else if(key.equals("space"))
			{
				Settings.SPACE_SIZE = Integer.parseInt((sharedPreferences.getString("space", "5")));
				Square.generateSpaces(Settings.SPACE_SIZE);
			}else if(key.equals("ntr"))
			{
				// The value of ntr is never read; any change to it reloads textures.
				renderer.reloadTextures();
			}else if(key.equals("bg_color"))
			{
				Settings.BG_COLOR = Integer.parseInt(sharedPreferences.getString("bg_color", "0"));
			}else if(key.equals("color_mode"))
			{
				Settings.COLOR_MODE = Integer.parseInt(sharedPreferences.getString("color_mode", "9"));
				renderer.resetColors();
			}else if(key.equals("color_transition_strength"))
			{
				Settings.COLOR_TRANSITION_STRENGTH = Integer.parseInt(sharedPreferences.getString("color_transition_strength", "5"));
				renderer.resetColors();
			}else if(key.equals("use_own_theme"))
			{
				Settings.USE_OWN_THEME = sharedPreferences.getBoolean(key, false);
				renderer.resetColors();
			}else if(key.startsWith("own_color_"))
			{
				// The suffix is a 1-based slot: own_color_3 parses to 3 and writes
				// customPalette[2]. A non-numeric suffix throws NumberFormatException, and 0 or a
				// number past the palette length throws ArrayIndexOutOfBoundsException.
				int colorPosition = Integer.parseInt(key.substring("own_color_".length()));
				ColorPalettes.customPalette[colorPosition - 1] = Integer.parseInt(sharedPreferences.getString(key, "0"));
				renderer.resetColors();
			}
			
		}
		
		private OnRenderModeChangedListener onRenderModeChangedListener = new OnRenderModeChangedListener() {
	        public void onRenderModeChanged(int newRenderMode) {
	        	// Only an actual change reaches setRenderMode. On a switch to
	        	// RENDERMODE_WHEN_DIRTY, SquareRenderer.startTime is set 1000 * 200 = 200000 ms
	        	// into the past.
	        	if(getRenderMode() != newRenderMode)
	        	{
	                setRenderMode(newRenderMode);
	                if(newRenderMode == GLSurfaceView.RENDERMODE_WHEN_DIRTY)
	                {
	                	SquareRenderer.startTime = System.currentTimeMillis()-1000*200;	
	                }
	        	}
	
	        }
	    };
	    /**
	     * Empty; a changed screen width is picked up by pixelOffsetStep comparing renderer widths.
	     */
	    public void onConfigChanged()
	    {
	    	
	    }

		@Override
		public void onDesiredSizeChanged(int desiredWidth, int desiredHeight) {
			super.onDesiredSizeChanged(desiredWidth, desiredHeight);
			// A new desired width changes the page width, so the cached value is cleared for
			// recomputation.
			pixelOffset = 0;
		}
		
		
		/**
		 * Cached pixels per launcher page and the renderer width they were computed for.
		 */
		private int pixelOffset;
		private int pixelOffsetWidth;
		private int pixelOffsetStep(float step)
		{
			// A pixelOffset of 0 means not computed yet, so it is recomputed here. For example, a
			// step of 0.25 gives 4 pages, and with a desired width of 1440 and a renderer width of
			// 720 that is 720 / 4 = 180 px. A step of 0 casts Infinity to Integer.MAX_VALUE, so
			// the result stays 0 and is recomputed on every call. A new renderer width (a turned
			// screen, or the first size after early offsets) recomputes it too.
			if(pixelOffset == 0 || pixelOffsetWidth != renderer.getWidth())
			{
				int pages = (int)(1/step);
				pixelOffsetWidth = renderer.getWidth();
				int difference = getDesiredMinimumWidth() - renderer.getWidth();
				pixelOffset = difference / pages;
			}
			return pixelOffset;
		}
		
		@Override
	    public void onOffsetsChanged(float xOffset, float yOffset, float xOffsetStep, float yOffsetStep, int xPixelOffset, int yPixelOffset) {
	      super.onOffsetsChanged(xOffset, yOffset, xOffsetStep, yOffsetStep, xPixelOffset, yPixelOffset);
	      if(renderer != null)
	      {
	    	  // The renderer gets the launcher's pixel offset together with the cached per-page
	    	  // width from pixelOffsetStep.
	    	  renderer.onOffsetChanged(xPixelOffset, pixelOffsetStep(xOffsetStep));
		    }
	    }
	    @Override
	    public void onSurfaceChanged(SurfaceHolder holder, int format, int width,
	    		int height) {
	    	super.onSurfaceChanged(holder, format, width, height);
	    	// Asks for a frame so the new size is drawn even while the render mode is
	    	// RENDERMODE_WHEN_DIRTY.
	    	requestRender();
	    }
	}
}
