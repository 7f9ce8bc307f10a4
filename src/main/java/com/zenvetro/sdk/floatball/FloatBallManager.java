/*
 * Puts a clickable icon in a system overlay window and, once buildMenu has turned the added
 * MenuItems into a row of icons, opens and closes that row as a second overlay window. The
 * expected order is addMenuItem calls, then buildMenu, then show. The click handler looks up
 * menuView when it runs, so buildMenu may also come after show. Items added after buildMenu appear
 * only after buildMenu is called again. Clicks and long clicks are passed on to the listener, and
 * an optional permission hook decides whether show() may add the ball at all.
 */
package com.zenvetro.sdk.floatball;

import android.app.Activity;
import android.content.Context;
import android.graphics.PixelFormat;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.zenvetro.sdk.floatball.floatball.FloatBallCfg;
import com.zenvetro.sdk.floatball.menu.FloatMenuCfg;
import com.zenvetro.sdk.floatball.menu.MenuItem;

import java.util.ArrayList;
import java.util.List;

/**
 * Float ball in an overlay window; a click toggles a row of menu icons next to it.
 */
public class FloatBallManager {

    private Context context;
    private WindowManager windowManager;
    private FloatBallCfg ballCfg;
    private FloatMenuCfg menuCfg;
    /**
     * Kept in insertion order. buildMenu reads the list once, so the row is a snapshot of the list
     * taken at that call.
     */
    private List<MenuItem> menuItems = new ArrayList<>();
    /**
     * Made on the first show() that passes the permission check and reused after hide(). A
     * non-null getParent() means the view is currently attached to the window manager.
     */
    private ImageView ballView;
    /**
     * Null until buildMenu runs, and replaced by each later buildMenu call.
     */
    private LinearLayout menuView;
    private OnFloatBallClickListener listener;
    /**
     * When null, show() does no permission check at all.
     */
    private IFloatBallPermission permission;

    public FloatBallManager(Context context, FloatBallCfg ballCfg) {
        this(context, ballCfg, null);
    }

    public FloatBallManager(Context context, FloatBallCfg ballCfg, FloatMenuCfg menuCfg) {
        this.context = context;
        this.ballCfg = ballCfg;
        this.menuCfg = menuCfg;
        windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
    }

    /**
     * Shows the ball once; without the overlay permission it asks for it instead.
     */
    public void show() {
        // show() returns right after asking for the permission, so the caller has to call show()
        // again once it is granted.
        if (permission != null && !permission.hasFloatBallPermission(context)) {
            permission.onRequestFloatBallPermission();
            return;
        }
        // The view and its listeners are built once. A show() after hide() reattaches the same
        // ImageView.
        if (ballView == null) {
            ballView = new ImageView(context);
            ballView.setImageDrawable(ballCfg.mIcon);
            ballView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // A click before buildMenu only reaches the listener.
                    if (menuView != null) {
                        // The parent tells whether the row is on screen: attached closes it,
                        // detached adds it. With a 120 px ball, the row is placed 120 px in from
                        // the right edge, so it ends where the ball begins. Both windows are
                        // centred vertically.
                        if (menuView.getParent() != null) {
                            closeMenu();
                        } else {
                            // Next to the ball, on the screen side of it.
                            windowManager.addView(menuView, layoutParams(menuCfg.mWidth, menuCfg.mHeight, ballCfg.mSize));
                        }
                    }
                    // Runs on every click, after any menu toggle, whether or not a menu exists.
                    if (listener != null) {
                        listener.onFloatBallClick();
                    }
                }
            });
            ballView.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {
                    if (listener != null) {
                        listener.onFloatBallLongClick();
                    }
                    // Returning true consumes the long press, so the click handler does not also
                    // fire.
                    return true;
                }
            });
        }
        // Adding an already attached view to the window manager again would throw, so repeated
        // show() calls only attach the ball once.
        if (ballView.getParent() == null) {
            // An offset of 0 puts the ball flush against the right edge.
            windowManager.addView(ballView, layoutParams(ballCfg.mSize, ballCfg.mSize, 0));
        }
    }

    /**
     * Removes the ball and the menu if they are shown.
     */
    public void hide() {
        // The row is removed before the ball, so no menu is left on screen without its ball.
        // Before any show(), both null checks make this do nothing.
        closeMenu();
        if (ballView != null && ballView.getParent() != null) {
            // Removes the view synchronously rather than on a later frame.
            windowManager.removeViewImmediate(ballView);
        }
    }

    public void addMenuItem(MenuItem item) {
        menuItems.add(item);
    }

    public int getMenuItemSize() {
        return menuItems.size();
    }

    /**
     * Makes the menu row: one icon per item, a click on it runs the item's action.
     */
    public void buildMenu() {
        // Any open row is detached before menuView is replaced. Otherwise the old window would
        // stay on screen with no reference left to remove it.
        closeMenu();
        menuView = new LinearLayout(context);
        menuView.setOrientation(LinearLayout.HORIZONTAL);
        // An empty item list gives an empty row.
        for (final MenuItem item : menuItems) {
            ImageView icon = new ImageView(context);
            icon.setImageDrawable(item.mDrawable);
            icon.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    item.action();
                }
            });
            // A width of 0 with weight 1 splits the row evenly. With 4 items in a 400 px menu,
            // each icon gets 100 px across and the full height.
            menuView.addView(icon, new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.MATCH_PARENT, 1f));
        }
    }

    public void closeMenu() {
        // Does nothing when no row has been built or when the row is not attached.
        if (menuView != null && menuView.getParent() != null) {
            windowManager.removeViewImmediate(menuView);
        }
    }

    public void setOnFloatBallClickListener(OnFloatBallClickListener listener) {
        this.listener = listener;
    }

    public void setPermission(IFloatBallPermission permission) {
        this.permission = permission;
    }

    /**
     * Overlay window at the right edge, centred vertically (FloatBallCfg.Gravity.RIGHT_CENTER),
     * x px in from the edge.
     */
    private WindowManager.LayoutParams layoutParams(int width, int height, int x) {
        // TYPE_APPLICATION_OVERLAY needs the draw-over-other-apps permission. FLAG_NOT_FOCUSABLE
        // leaves key input to the window below, and TRANSLUCENT lets transparent parts of the
        // icons show through.
        WindowManager.LayoutParams lp = new WindowManager.LayoutParams(width, height,
                WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY,
                WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE, PixelFormat.TRANSLUCENT);
        lp.gravity = Gravity.RIGHT | Gravity.CENTER_VERTICAL;
        lp.x = x;
        return lp;
    }

    /**
     * Called from the ball's own click handlers, after any menu toggle.
     */
    public interface OnFloatBallClickListener {
        void onFloatBallClick();

        void onFloatBallLongClick();
    }

    /**
     * This class calls only hasFloatBallPermission and onRequestFloatBallPermission, both from
     * show(), and does not read the boolean returned by the latter.
     */
    public interface IFloatBallPermission {
        boolean onRequestFloatBallPermission();

        boolean hasFloatBallPermission(Context context);

        void requestFloatBallPermission(Activity activity);
    }
}
