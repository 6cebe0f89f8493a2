// Stand-in for the AndroidX view animator: each call goes to the view's own View.animate().
package androidx.core.view;

import android.view.View;
import android.view.ViewPropertyAnimator;

import java.lang.ref.WeakReference;
import java.util.function.Consumer;

/**
 * Forwards each setter to the referenced view's own ViewPropertyAnimator through a weak reference,
 * silently skipping the call once the view has been garbage-collected.
 */
public class ViewPropertyAnimatorCompat {
    public WeakReference<View> mView;

    ViewPropertyAnimatorCompat(View view) {
        mView = new WeakReference<>(view);
    }

    private ViewPropertyAnimatorCompat run(Consumer<ViewPropertyAnimator> step) {
        View target = mView.get();
        if (target != null) {
            step.accept(target.animate());
        }
        return this;
    }

    public ViewPropertyAnimatorCompat setDuration(long ms) {
        return run(v -> v.setDuration(ms));
    }

    public ViewPropertyAnimatorCompat setStartDelay(long ms) {
        return run(v -> v.setStartDelay(ms));
    }

    /** Runs the action when the animation ends. */
    public ViewPropertyAnimatorCompat withEndAction(Runnable action) {
        return run(v -> v.withEndAction(action));
    }

    public ViewPropertyAnimatorCompat alpha(float alpha) {
        return run(v -> v.alpha(alpha));
    }

    public ViewPropertyAnimatorCompat rotationX(float rotationX) {
        return run(v -> v.rotationX(rotationX));
    }

    public ViewPropertyAnimatorCompat scaleY(float scaleY) {
        return run(v -> v.scaleY(scaleY));
    }

    public ViewPropertyAnimatorCompat x(float x) {
        return run(v -> v.x(x));
    }

    public ViewPropertyAnimatorCompat y(float y) {
        return run(v -> v.y(y));
    }
}
