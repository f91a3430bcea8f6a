/*
 * Base activity that hides the title bar and routes hardware keys. Back, Home, Menu and Recent
 * Apps lead to logout prompts, card-reader shutdown or screen changes through
 * IGROAMApplication.displayView, while the camera and call keys are swallowed. Each decision
 * depends on the concrete subclass, checked with instanceof, and on whether SessionController's
 * logged-in user has a valid session. The shared yeslistener, attached to the logout prompt, ends
 * the session and shows the login screen.
 */
package com.welverex.android.tablet_generic;

import android.app.Activity;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.Window;

import com.welverex.android.tablet_generic.controller.SessionController;
import com.welverex.android.tablet_generic.http.ViewUtils;
import com.welverex.android.tablet_generic.uis.Controller;
import com.welverex.android.tablet_generic.uis.FloorActivity;
import com.welverex.android.tablet_generic.uis.IGROAMTabletActivity;
import com.welverex.android.tablet_generic.uis.LoginActivity;
import com.welverex.android.tablet_generic.uis.RecieptActivity;
import com.welverex.android.tablet_generic.uis.TableChecksActivity;
import com.welverex.android.tablet_generic.uis.TableChecksViewController;

public class IGROAMActivity extends Activity {

    /**
     * Read by yeslistener to dismiss the yes/no dialog. Any exception from that call, including
     * one caused by a null controller, is swallowed so the logout still goes ahead.
     */
    public Controller controller;
    protected final DialogInterface.OnClickListener yeslistener = new DialogInterface.OnClickListener() {
        public void onClick(DialogInterface dialog, int which) {
            try {
                controller.dismissYesNoDialog();
            } catch (Exception e) {
            }

            // logout is only called for a valid session, but both branches end on the login
            // screen.
            if (SessionController.getInstance().loginUser.isSessionValid()) {
                SessionController.getInstance().logout();
                IGROAMApplication.getInstance().displayView(Constant.IDX_LOGIN);
            } else
                IGROAMApplication.getInstance().displayView(Constant.IDX_LOGIN);
        }
    };
    /**
     * Hold KEYCODE_BACK, KEYCODE_HOME and KEYCODE_MENU. They are not final, so
     * reassigning one changes which key onKeyDown treats that way.
     */
    public static int KEY_BACK = KeyEvent.KEYCODE_BACK;
    public static int KEY_HOME = KeyEvent.KEYCODE_HOME;
    public static int KEY_APPS = KeyEvent.KEYCODE_MENU;

    /**
     * Returns true when the key is handled here; otherwise the key goes to Activity.onKeyDown.
     * With an invalid session, every key except Back is swallowed, because that check runs before
     * the Home, Menu and Recent Apps branches.
     */
    public boolean onKeyDown(int keyCode, KeyEvent ev) {
        boolean isKeyStsAlreadyConsumed = false;

        IGROAMApplication.log(this.getClass().getSimpleName(), "KEY DOWN: " + keyCode);

        // Back is handled per subclass. On the floor screen it never leaves but may ask to log
        // out. On the login screen it is swallowed. Elsewhere card readers are stopped first and
        // the default back action runs, unless a table-checks screen outside floor mode turns the
        // key into a logout prompt.
        if (keyCode == KEY_BACK) {
            if (this instanceof FloorActivity) {
                isKeyStsAlreadyConsumed = true;
                //EXIT : END SESSION
                if (SessionController.getInstance().loginUser.isSessionValid()) {
                    if (SessionController.getInstance().loginUser.isSessionValid()) {
                        ViewUtils.showYesNoDialog(this, R.string.ask_logout, yeslistener);
                    }
                }
            } else if (this instanceof LoginActivity) {
                return true; // "consume" the backkey : dont go back
            } else {
                // Each stopCardReader call is wrapped in its own try, so a failure there does not
                // block the back press.
                if (this instanceof RecieptActivity) {
                    try {
                        ((RecieptActivity) this).getInstance().stopCardReader();
                    } catch (Exception e) {
                    }
                }
                if (this instanceof IGROAMTabletActivity) {
                    try {
                        ((IGROAMTabletActivity) this).getInstance().stopCardReader();
                    } catch (Exception e) {
                    }
                }
                if (this instanceof TableChecksActivity) {
                    try {
                        ((TableChecksActivity) this).getInstance().stopCardReader();
                    } catch (Exception e) {
                    }
                    // In floor mode isKeyStsAlreadyConsumed stays false, so super.onKeyDown
                    // handles the key. Otherwise true is returned whether or not a prompt was
                    // shown.
                    if (SessionController.getInstance().isFloor()) {
                        // allow back to floor view only
                    } else {
                        //EXIT : END SESSION
                        if (SessionController.getInstance().loginUser.isSessionValid()) {
                            ViewUtils.showYesNoDialog(this, R.string.ask_logout, yeslistener);
                        }
                        return true;
                    }
                }
            }

        } else if (!SessionController.getInstance().loginUser.isSessionValid()) {
            // Reached for any key other than Back when there is no valid session; the key is
            // consumed with no action.
            isKeyStsAlreadyConsumed = true;
        } else if (keyCode == KEY_HOME) {
            // Home leads to the floor view. The main and table-checks screens use their own
            // gotoFloor, the floor screen stays where it is, and any other screen goes through
            // displayView(IDX_FLOOR_SCREEN).
            isKeyStsAlreadyConsumed = true;
            if (SessionController.getInstance().loginUser.isSessionValid()) {
                if (this instanceof IGROAMTabletActivity) {
                    ((IGROAMTabletActivity) this).getInstance().gotoFloor();
                } else if (this instanceof TableChecksActivity) {
                    ((TableChecksViewController) ((TableChecksActivity) this).getInstance().controller).gotoFloor();
                } else if (this instanceof FloorActivity) {
                    return true;
                } else {
                    IGROAMApplication.getInstance().displayView(Constant.IDX_FLOOR_SCREEN);
                }
            }
        } else if (keyCode == KeyEvent.KEYCODE_APP_SWITCH) // RECENT APPS BUTTON
        {
            // Recent Apps and the KEY_APPS branch below follow the same route: table-checks opens
            // its menus, the main screen does nothing, and any other screen switches to
            // IDX_MAIN_SCREEN.
            isKeyStsAlreadyConsumed = true;
            if (this instanceof TableChecksActivity) {
                ((TableChecksViewController) ((TableChecksActivity) this).getInstance().controller).goToMenus();
            } else if (this instanceof IGROAMTabletActivity) {
                //nothing to do : main screen
                isKeyStsAlreadyConsumed = true;
            } else {
                IGROAMApplication.getInstance().displayView(Constant.IDX_MAIN_SCREEN);
            }

        }
        else if (keyCode == KEY_APPS) // MENU BUTTON
        {
            isKeyStsAlreadyConsumed = true;
            if (this instanceof TableChecksActivity) {
                ((TableChecksViewController) ((TableChecksActivity) this).getInstance().controller).goToMenus();
            } else if (this instanceof IGROAMTabletActivity) {
                //nothing to do : main screen
                isKeyStsAlreadyConsumed = true;
            } else {
                IGROAMApplication.getInstance().displayView(Constant.IDX_MAIN_SCREEN);
            }

        }
        else if (keyCode == KeyEvent.KEYCODE_CAMERA) // CAMERA BUTTON: ignored
        {
            isKeyStsAlreadyConsumed = true;

        } else if (keyCode == KeyEvent.KEYCODE_CALL) // CALL BUTTON: ignored
        {
            isKeyStsAlreadyConsumed = true;
        }

        // A consumed key returns true without reaching Activity.onKeyDown, so the system's default
        // action for it never runs.
        return !isKeyStsAlreadyConsumed ? super.onKeyDown(keyCode, ev) : true;
    }

    /**
     * These lifecycle overrides only forward to the superclass.
     */
    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Must run before any content view is set, so it comes before super.onCreate and before
        // any setContentView a subclass makes after calling this.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        super.onCreate(savedInstanceState);
    }

    @Override
    public void finish() {
        // The log call after finish has no effect, since IGROAMApplication.log has an empty body.
        super.finish();
        IGROAMApplication.log(this.getClass().getSimpleName(), "FINSIHED");
    }

    @Override
    public void onAttachedToWindow() {
        super.onAttachedToWindow();
    }
}
