// Stand-in for the AndroidX app-compat action bar: wraps the platform action bar.
package c.b.k;

import android.app.ActionBar;
import android.graphics.drawable.Drawable;

public class a {
    private final ActionBar bar;

    a(ActionBar bar) {
        this.bar = bar;
    }

    /** Sets the bar's background. */
    public void h(Drawable background) {
        bar.setBackgroundDrawable(background);
    }

    /** Hides the bar. */
    public void e() {
        bar.hide();
    }
}
