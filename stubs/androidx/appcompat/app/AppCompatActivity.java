// Stand-in for the AndroidX app-compat activity: a plain android.app.Activity whose
// getSupportActionBar() hands out the platform action bar.
package androidx.appcompat.app;

import android.app.Activity;

public class AppCompatActivity extends Activity {

    public ActionBar getSupportActionBar() {
        // A new wrapper on each call, while AndroidX keeps one.
        return getActionBar() == null ? null : new ActionBar(getActionBar());
    }
}
