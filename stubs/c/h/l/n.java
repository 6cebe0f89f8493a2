// Stand-in for the AndroidX view helper that hands out a view's animator.
package c.h.l;

import android.view.View;

public class n {

    public static s a(View view) {
        return new s(view);
    }
}
