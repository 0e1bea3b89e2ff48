/*
 * Shows a draggable overlay button through a WindowManager; after 5 seconds without a touch it
 * slides toward the left edge and then docks in a narrower form. A java.util.Timer calls
 * slideToEdge every millisecond on its own thread. Once posX drops below zero, it posts an
 * IdleRunnable whose 5-second DockTimer calls hideToEdge to snap, animate and shrink the button.
 * DragTouchListener cancels these timers on a press and restarts them through resumeTimers on
 * release. Position and expanded state are static, so all instances share them.
 */
package com.soldavex.ui;

import android.app.Activity;
import android.content.Context;
import android.os.CountDownTimer;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.TranslateAnimation;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.soldavex.util.SdkUtils;
import com.soldavex.manager.SoldaVex;

import java.util.Timer;
import java.util.TimerTask;

public class FloatingButton extends RelativeLayout {
    WindowManager.LayoutParams layoutParams;
    WindowManager windowManager;
    public boolean dockLocked;
    /**
     * 1 is the full 50 by 50 dp button and 0 the 25 by 50 dp docked form; expand and shrink switch
     * between them on the UI handler.
     */
    public static int state = 1;
    public static int posX;
    public static int posY;
    public static final Handler uiHandler = new Handler();

    /**
     * idleTimer counts down to hideToEdge and slideTimer ticks slideToEdge; both are set to null
     * when cancelled, so a null field means that timer is not running.
     */
    CountDownTimer idleTimer;
    Timer slideTimer;   
    RelativeLayout container;
    ImageView buttonImage;   
    
    public final Runnable idleTimerTask = new IdleRunnable(this);
    private Activity activity;
    private long lastTouchTime;

    public FloatingButton(Activity activity, WindowManager windowManager,
                          WindowManager.LayoutParams layoutParams) {

        super(activity);
        this.windowManager = windowManager;
        this.layoutParams = layoutParams;
        this.activity=activity;
        // The overlay view itself is what updateViewLayout repositions.
        this.container = this;
        posX = layoutParams.x;
        posY = layoutParams.y;
        LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        inflater.inflate(SdkUtils.getResourceId(activity, "layout_ingame_comp_button"), this, true);

    	buttonImage = (ImageView)findViewById(
        		SdkUtils.getResourceId(activity, "id_comp_button_img"));
        buttonImage.setAlpha(0.6f);
        
        this.startTimers();
    }
    
    public void setContext(Activity activity){
        this.activity = activity;
    }
    
    // moves the button left step by step once it has been idle for 5 seconds
    private void slideToEdge() {
        // Below zero the slide ends: posX is pinned at -1 and the dock countdown is posted, and
        // because the timer is then cancelled this happens once.
        if(posX < 0) {
        	posX = -1;
            uiHandler.post(SoldaVex.getInstance().buttonPositionUpdater);
            uiHandler.post(idleTimerTask);
            // Read once: a touch on the UI thread may null the field meanwhile.
            Timer timer = slideTimer;
            if (timer != null) {
            	timer.cancel();
            	slideTimer = null;
            }
        } else {
        	// Waits until 5 seconds after the last touch. From posX 200 it then takes 101 ticks of
        	// 2 pixels to reach -2, and the next tick docks.
        	if(dockLocked || (System.currentTimeMillis() - lastTouchTime <= 5000L)) return;
            posX -= 2;
            uiHandler.post(SoldaVex.getInstance().buttonPositionUpdater);
        }
    }

    
    private void shrink() {
        uiHandler.post(new Runnable() {
            @Override
            public void run() {
                if(state == 1) {
                    state = 0;
                    // Shifts the image 50 dp left inside a window narrowed to 25 dp.
                    buttonImage.setPadding(SdkUtils.dpToPx(getContext(),-50),0,0, 0);
                    layoutParams.width = SdkUtils.dpToPx(getContext(), 25);
                    layoutParams.height = SdkUtils.dpToPx(getContext(), 50);
                }
            }
        });
    }
    
    final void expand() {
        uiHandler.post(new Runnable() {
            @Override
            public void run() {
                if(state == 0) {
                    state = 1;
                    buttonImage.setPadding(0,0,0, 0);
                    buttonImage.setImageResource(SdkUtils.getResourceId(activity, "drawable_ingame_button"));
                    layoutParams.width = SdkUtils.dpToPx(getContext(), 50);
                    layoutParams.height = SdkUtils.dpToPx(getContext(), 50);
                }
            }
        });
    }

    private void startTimers() {
    	// The slide timer is skipped only when the button starts shrunk and already left of the
    	// edge; the touch listener is installed either way.
    	if(posX >= 0 || state == 1) {
			lastTouchTime = System.currentTimeMillis();
			if (slideTimer == null) {
				slideTimer = new Timer();
				slideTimer.schedule(new TimerTask() {
					@Override
					public void run() {
						slideToEdge();
					}
				}, 0L, 1L);
			}
    	}
		buttonImage.setOnTouchListener(new DragTouchListener(this));    	
    }

    /**
     * Called on release: dims the button back to 60 percent unless docking is locked, restarts the
     * 5-second idle window, and starts a slide timer if none is running.
     */
    final void resumeTimers() {
    	if (!dockLocked) {
    		buttonImage.setAlpha(0.6f);
    	}
        lastTouchTime = System.currentTimeMillis();   	
    	if (slideTimer == null) {
	        slideTimer = new Timer();
	        slideTimer.schedule(new TimerTask() {
	            @Override
	            public void run() {
	                slideToEdge();
	            }
	        }, 0L, 1L);       
    	}
    }
    
    final void openMainActivity () {
    	if (SoldaVex.isLoggedIn()) SdkUtils.openActivity(activity, UserInfoActivity.class);
    	else SdkUtils.openActivity(activity, LoginActivity.class);    	
    }

    public void cancelSlideTimer() {
    	if (slideTimer != null) {
			slideTimer.cancel();
			slideTimer = null;
    	}
    }
    
    final void hideToEdge() {
        // A button right of the edge is first snapped to x 0, so the slide animation starts from
        // the edge.
        if(posX > 0){
        	posX = 0;
            layoutParams.x = 0;

            try{
                windowManager.updateViewLayout(container, layoutParams);
            }catch(Exception e){}
        }
        AnimationSet set = new AnimationSet(true);

        // Moves the image 25 dp left over 800 ms; shrink runs only when this animation ends.
        Animation animation = new TranslateAnimation(0, SdkUtils.dpToPx(activity,-25), 0, 0);
        animation.setStartOffset(0);
        set.addAnimation(animation);
        set.setDuration(800);

        buttonImage.startAnimation(set);

        animation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {/* not used */}

            @Override
            public void onAnimationRepeat(Animation animation) {/* not used */}

            @Override
            public void onAnimationEnd(Animation animation) {
                shrink();
            }
        });


    }
   
}
