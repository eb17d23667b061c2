package com.server.auditor.ssh.client.utils.animation;

import android.graphics.Camera;
import android.graphics.Matrix;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.Transformation;

/**
 * Turns a view around its vertical axis and shows the other side half-way: the front view gives
 * way to the back view, or the back to the front when the back is the one showing.
 */
public class FlipAnimation extends Animation {

    private final View fromView;
    private final View toView;
    private final Camera camera = new Camera();
    private boolean swapped = false;
    private boolean stopped = false;

    public FlipAnimation(View frontView, View backView) {
        boolean backShowing = backView.getVisibility() == View.VISIBLE;
        this.fromView = backShowing ? backView : frontView;
        this.toView = backShowing ? frontView : backView;
        setFillAfter(false);
    }

    public void stopFlip() {
        stopped = true;
        cancel();
    }

    @Override
    protected void applyTransformation(float interpolatedTime, Transformation t) {
        if (stopped) {
            return;
        }
        if (interpolatedTime >= 0.5f && !swapped) {
            swapped = true;
            fromView.setVisibility(View.GONE);
            toView.setVisibility(View.VISIBLE);
        }
        float degrees = interpolatedTime < 0.5f ? 180f * interpolatedTime : 180f * interpolatedTime - 180f;
        Matrix matrix = t.getMatrix();
        camera.save();
        camera.rotateY(degrees);
        camera.getMatrix(matrix);
        camera.restore();
    }
}
