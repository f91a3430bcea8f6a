package com.welverex.android.tablet_generic;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * Starts the app in its host (README: mvn -B -ntp -q test -Dtest=StartApp): the server stand-in on 127.0.0.1, the
 * app's settings pointed at it, the manifest's launcher inside IGROAMApplication; then prints what the first screen
 * shows.
 */
@RunWith(RobolectricTestRunner.class)
public class StartApp {

    @Rule
    public final AppHost host = new AppHost();

    @Test
    public void start() throws Exception {
        Activity first = host.launch();
        System.out.println("Server stand-in on 127.0.0.1:" + host.server.getPort());
        System.out.println("First screen: " + first.getClass().getSimpleName());
        print(first.getWindow().getDecorView().findViewById(android.R.id.content), "");
    }

    /**
     * Prints one line per visible view, such as TextView #title "Menu", indenting two spaces per
     * level; a view that is not VISIBLE is skipped together with all its children, and a view
     * whose id is 0 or less prints no #name.
     */
    private static void print(View view, String indent) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        String id = view.getId() > 0 ? view.getResources().getResourceEntryName(view.getId()) : "";
        String text = view instanceof TextView ? " \"" + ((TextView) view).getText() + "\"" : "";
        System.out.println(indent + view.getClass().getSimpleName() + (id.isEmpty() ? "" : " #" + id) + text);
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                print(((ViewGroup) view).getChildAt(i), indent + "  ");
            }
        }
    }
}
