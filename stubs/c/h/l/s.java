// Stand-in for the AndroidX view animator: each call goes to the view's own View.animate().
package c.h.l;

import android.view.View;
import android.view.ViewPropertyAnimator;

import java.lang.ref.WeakReference;
import java.util.function.Consumer;

public class s {
    public WeakReference<View> a;

    s(View view) {
        a = new WeakReference<>(view);
    }

    private s run(Consumer<ViewPropertyAnimator> step) {
        View view = a.get();
        if (view != null) {
            step.accept(view.animate());
        }
        return this;
    }

    /** Duration in ms. */
    public s f(long ms) {
        return run(v -> v.setDuration(ms));
    }

    /** Start delay in ms. */
    public s i(long ms) {
        return run(v -> v.setStartDelay(ms));
    }

    /** Runs the action when the animation ends. */
    public s l(Runnable action) {
        return run(v -> v.withEndAction(action));
    }

    public s b(float alpha) {
        return run(v -> v.alpha(alpha));
    }

    public s d(float rotationX) {
        return run(v -> v.rotationX(rotationX));
    }

    public s e(float scaleY) {
        return run(v -> v.scaleY(scaleY));
    }

    public s m(float x) {
        return run(v -> v.x(x));
    }

    public s n(float y) {
        return run(v -> v.y(y));
    }
}
