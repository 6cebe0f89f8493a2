// Stand-in for the AndroidX app-compat action bar: wraps the platform action bar.
package androidx.appcompat.app;

import android.graphics.drawable.Drawable;

/**
 * Concrete here, while AndroidX's ActionBar is abstract.
 */
public class ActionBar {
    private final android.app.ActionBar bar;

    ActionBar(android.app.ActionBar bar) {
        this.bar = bar;
    }

    public void setBackgroundDrawable(Drawable background) {
        bar.setBackgroundDrawable(background);
    }

    public void hide() {
        bar.hide();
    }
}
