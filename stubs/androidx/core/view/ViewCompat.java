// Stand-in for the AndroidX view helper that hands out a view's animator.
package androidx.core.view;

import android.view.View;

public class ViewCompat {

    public static ViewPropertyAnimatorCompat animate(View view) {
        return new ViewPropertyAnimatorCompat(view);
    }
}
