/*
 * Drives one pass of the SDK under Robolectric. It seeds an account through the inherited backend,
 * starts GameActivity and finds the floating button among the window manager's views. Then it taps
 * the button to reach the login screen, logs in, taps again for the account screen, and opens the
 * payment screen by an explicit intent, saving a PNG after each step. Each tap returns the intent
 * the game started, and that intent builds the next activity. The main looper is idled before each
 * screenshot so that posted work has already run.
 */
package com.soldavex.example;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.EditText;

import com.soldavex.SdkTestSupport;
import com.soldavex.manager.SoldaVex;
import com.soldavex.ui.FloatingButton;
import com.soldavex.ui.LoginActivity;
import com.soldavex.ui.PaymentActivity;
import com.soldavex.ui.UserInfoActivity;
import com.soldavex.util.SdkUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowWindowManagerImpl;

import java.io.File;
import java.io.FileOutputStream;

/**
 * The start: runs the SDK in the example game under Robolectric against the backend stand-in,
 * taps the floating button, logs in, opens the account and payment screens, and saves a PNG of
 * each screen under target/screens/. Run: mvn -B test -Dtest=SdkStart -Dsurefire.failIfNoSpecifiedTests=false
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class SdkStart extends SdkTestSupport {
    /**
     * One pair serves both the seeded account and the typed login, so the two always match.
     */
    private static final String USER = "gamer", PASSWORD = "secret";
    private FloatingButton button;

    @Test
    public void run() throws Exception {
        backend.addAccount(USER, PASSWORD, "gamer@example.com");
        // FloatingButton.state, posX and posY are static and would carry over from an earlier
        // test. Setting them before GameActivity is built puts the button at the top left, (0, 0).
        FloatingButton.state = 1;
        FloatingButton.posX = FloatingButton.posY = 0;
        GameActivity game = Robolectric.buildActivity(GameActivity.class).setup().get();
        // The button is added to the window manager, not to the activity's layout, so it is found
        // by scanning the shadow window manager's views. If none matches, button stays null and
        // the first tap fails.
        for (View v : ((ShadowWindowManagerImpl) Shadow.extract(game.getWindowManager())).getViews()) {
            if (v instanceof FloatingButton) button = (FloatingButton) v;
        }
        save(game, "game");

        // Before login, the tap's intent starts the login screen.
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class, tap(game)).setup().get();
        idle();
        save(login, "login");
        ((EditText) view(login, "id_login_username")).setText(USER);
        ((EditText) view(login, "id_login_txtpassword")).setText(PASSWORD);
        // The click sends the login request. The await below waits until SoldaVex.isLoggedIn turns
        // true, which onLoginSuccess sets when the "login" answer succeeds.
        view(login, "id_login_btnLogin").performClick();
        await(SoldaVex::isLoggedIn);
        System.out.println("Logged in as " + USER);

        // The second tap comes after login, and its intent starts the account screen.
        UserInfoActivity account = Robolectric.buildActivity(UserInfoActivity.class, tap(game)).setup().get();
        idle();
        save(account, "account");

        Intent pay = new Intent(game, PaymentActivity.class);
        PaymentActivity payment = Robolectric.buildActivity(PaymentActivity.class, pay).setup().get();
        int container = SdkUtils.getResourceId(payment, "id_fragment_container");
        // The screenshot waits until the fragment container holds a fragment; taken earlier, it
        // would show an empty container.
        await(() -> payment.getFragmentManager().findFragmentById(container) != null);
        idle();
        save(payment, "payment");
        // Stops the button's slide timer so that nothing it scheduled runs after the test.
        button.cancelSlideTimer();
    }

    /** A tap on the floating button (down and up at one point); returns the screen it asked for. */
    private Intent tap(Activity game) {
        View image = view(button, "id_comp_button_img");
        // Both events land at (30, 30) in the image view's own coordinates, with no move between
        // them.
        image.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 30, 30, 0));
        image.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 30, 30, 0));
        idle();
        // getNextStartedActivity returns null when nothing was started, and next.getComponent()
        // would then throw.
        Intent next = shadowOf(game).getNextStartedActivity();
        System.out.println("The button opened " + next.getComponent().getShortClassName());
        return next;
    }

    private static View view(Activity activity, String id) {
        return activity.findViewById(SdkUtils.getResourceId(activity, id));
    }

    /**
     * This overload serves the floating button, which sits in its own window rather than in an
     * activity's layout.
     */
    private static View view(View parent, String id) {
        return parent.findViewById(SdkUtils.getResourceId(parent.getContext(), id));
    }

    private static void idle() {
        // Runs every task queued on the main looper up to now.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Draws the activity's window, with the floating button over it, into target/screens/NAME.png. */
    private void save(Activity activity, String name) throws Exception {
        View decor = activity.getWindow().getDecorView();
        // The bitmap takes the decor view's laid-out size; a zero width or height makes
        // createBitmap throw.
        Bitmap bitmap = Bitmap.createBitmap(decor.getWidth(), decor.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        decor.draw(canvas);
        // decor.draw misses the floating button because it has its own window. On the game screen
        // it is drawn at its layout x and y, for example (0, 0) after the reset above.
        if (activity instanceof GameActivity) {
            WindowManager.LayoutParams at = (WindowManager.LayoutParams) button.getLayoutParams();
            canvas.translate(at.x, at.y);
            button.draw(canvas);
        }
        File file = new File("target/screens", name + ".png");
        // Creates target/screens, relative to the working directory, on the first save.
        file.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            // PNG is lossless, so the quality of 100 has no effect.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Saved " + file.getAbsolutePath());
    }
}
