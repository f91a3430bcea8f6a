// Stand-in for HockeyApp's CheckUpdateTask (an app update service): it makes no network call and
// always finds no update, so nothing is ever offered to the activity.
package net.hockeyapp.android;

import android.app.Activity;
import android.os.AsyncTask;

public class CheckUpdateTask extends AsyncTask<Void, Void, Boolean> {
    private Activity activity;

    public CheckUpdateTask(Activity activity, String urlString, String appIdentifier) {
        this.activity = activity;
    }

    /** Re-binds the task to the activity that would be told of an update. */
    public void attach(Activity activity) {
        this.activity = activity;
    }

    /** Returns whether an update was found: never, as there is no update service here. */
    @Override
    protected Boolean doInBackground(Void... params) {
        return Boolean.FALSE;
    }
}
