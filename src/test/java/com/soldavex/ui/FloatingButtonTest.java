/*
 * Robolectric tests of the floating button that GameActivity adds to its window manager: a drag
 * moves it, a short move left to idle slides it to the left edge and docks it at half width, a
 * press undocks it, and a tap opens LoginActivity or, once logged in, UserInfoActivity. Touches go
 * to the button's image child, then the main looper is idled so handlers run. The button's state
 * and position are static, so each test resets them before the game starts, and the slide timer is
 * cancelled after each test so it does not outlive the test.
 */
package com.soldavex.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;

import com.soldavex.SdkTestSupport;
import com.soldavex.example.GameActivity;
import com.soldavex.manager.SoldaVex;
import com.soldavex.util.SdkUtils;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowWindowManagerImpl;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class FloatingButtonTest extends SdkTestSupport {
    private GameActivity game;
    private FloatingButton button;
    private View image;

    @Before
    public void startGame() {
        // Static fields survive from test to test in one run; state 1 is the expanded, 50 dp wide
        // state the last test checks.
        FloatingButton.state = 1;
        FloatingButton.posX = FloatingButton.posY = 0;
        game = Robolectric.buildActivity(GameActivity.class).setup().get();
        // The button is a window view rather than part of the content, so it is looked up among
        // the views added to the window manager.
        for (View v : ((ShadowWindowManagerImpl) Shadow.extract(game.getWindowManager())).getViews()) {
            if (v instanceof FloatingButton) button = (FloatingButton) v;
        }
        image = button.findViewById(SdkUtils.getResourceId(game, "id_comp_button_img"));
    }

    @After
    public void stopTimers() {
        button.cancelSlideTimer();
    }

    private void touch(int action, float x, float y) {
        // Arguments are downTime, eventTime, action, x, y and metaState; all events share time 0.
        image.dispatchTouchEvent(MotionEvent.obtain(0, 0, action, x, y, 0));
        shadowOf(Looper.getMainLooper()).idle();
    }

    private WindowManager.LayoutParams params() {
        return (WindowManager.LayoutParams) button.getLayoutParams();
    }

    @Test
    public void dragMovesTheButtonWithTheFinger() {
        touch(MotionEvent.ACTION_DOWN, 100, 100);
        touch(MotionEvent.ACTION_MOVE, 300, 400);
        touch(MotionEvent.ACTION_UP, 300, 400);
        // From the origin, a drag of 200 by 300 px must leave the window at (210, 310) and start
        // no activity, so a drag is never taken as a tap.
        assertEquals(210, params().x);
        assertEquals(310, params().y);
        assertNull(shadowOf(game).getNextStartedActivity());
    }

    @Test
    public void idleButtonSlidesLeftThenDocksAndAPressExpandsIt() throws Exception {
        touch(MotionEvent.ACTION_DOWN, 100, 100);
        // A 50 px move right, enough to count as a drag but leaving the button near the left edge.
        touch(MotionEvent.ACTION_MOVE, 150, 100);
        touch(MotionEvent.ACTION_UP, 150, 100);
        // The slide timer reads System.currentTimeMillis(), which Robolectric's clock does not move
        // in SDK classes: the 5 s before the slide are waited in real time (await allows 10 s).
        Thread.sleep(100);
        shadowOf(Looper.getMainLooper()).idle();
        // Right after release the button is at x 60, before the slide starts.
        assertEquals(60, params().x);
        // The slide ends at x -1, against the left edge.
        await(() -> params().x == -1);
        // Looper time, unlike the slide timer, can be advanced: six seconds on, the button is
        // docked with state 0 and 25 dp wide.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(6));
        assertEquals(0, FloatingButton.state);
        assertEquals(SdkUtils.dpToPx(game, 25), params().width);

        // A press alone, before any up, undocks the button and restores the 50 dp width.
        touch(MotionEvent.ACTION_DOWN, 10, 10);
        assertEquals(1, FloatingButton.state);
        assertEquals(SdkUtils.dpToPx(game, 50), params().width);
    }

    @Test
    public void tapOpensLoginOrAccountScreen() {
        touch(MotionEvent.ACTION_DOWN, 20, 20);
        // A move of 2 by 3 px still counts as a tap.
        touch(MotionEvent.ACTION_UP, 22, 23);
        assertEquals(LoginActivity.class.getName(), shadowOf(game).getNextStartedActivity().getComponent().getClassName());
        // The flag alone switches the tap target from LoginActivity to UserInfoActivity.
        SoldaVex.getInstance().loggedIn = true;
        touch(MotionEvent.ACTION_DOWN, 20, 20);
        touch(MotionEvent.ACTION_UP, 20, 20);
        assertEquals(UserInfoActivity.class.getName(), shadowOf(game).getNextStartedActivity().getComponent().getClassName());
    }
}
