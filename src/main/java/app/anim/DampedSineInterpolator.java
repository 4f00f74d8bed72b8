/*
 * Maps animation progress to a damped oscillation that starts at 0 with zero slope and settles at
 * 1; computeParams must run after period and dampingRatio are set and before any getInterpolation
 * call.
 */
package app.anim;

import android.animation.TimeInterpolator;

public final class DampedSineInterpolator implements TimeInterpolator {
    
    public float amplitudeOffset;
    
    public float decay;
    
    public float damping;
    
    public float dampingRatio;
    
    public float omega;
    
    public float period;

    public final void computeParams() {
        double pow = Math.pow(6.283185307179586d / ((double) this.period), 2.0d);
        double d = (double) 1.0f;
        // With w0 = 2π/period, damping is 2·dampingRatio·w0 and omega becomes w0·sqrt(1 −
        // dampingRatio²), so the ratio must stay below 1; amplitudeOffset = decay/omega is what
        // makes the starting slope zero.
        this.damping = (float) (((d * 12.566370614359172d) * ((double) this.dampingRatio)) / ((double) this.period));
        float f = this.damping;
        this.omega = (float) Math.sqrt(((float) (d * pow)) * 4.0f - (f * f));
        this.omega /= 2.0f;
        this.decay = -(this.damping / 2.0f * 1.0f);
        this.amplitudeOffset = (0.0f - this.decay * -1.0f) / this.omega;
    }

    @Override
    public final float getInterpolation(float input) {
        double exp = Math.pow(2.718281828459045d, (double) (this.decay * input));
        double cos = Math.cos((double) (this.omega * input));
        double d = (double) 1.0f;
        cos *= -1.0f;
        double sin = Math.sin((double) (input * this.omega));
        double d2 = (double) this.amplitudeOffset;
        return (float) ((cos + (d2 * sin)) * exp + d);
    }
}
