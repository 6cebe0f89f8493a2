// Stand-in for the AndroidX app-compat activity (AndroidX is not served here): a plain
// android.app.Activity whose p() hands out the platform action bar.
package c.b.k;

import android.app.Activity;

public class h extends Activity {

    public a p() {
        return getActionBar() == null ? null : new a(getActionBar());
    }
}
