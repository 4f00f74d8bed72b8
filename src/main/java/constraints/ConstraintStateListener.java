/*
 * Bridges tracker callbacks into a coroutine producer. Each new tracked value becomes a
 * ConstraintsState sent to the producer's channel, computed by the androidx controller's
 * isConstrained and getReason.
 */
package constraints;

import androidx.work.impl.constraints.ConstraintListener;
import androidx.work.impl.constraints.ConstraintsState;
import androidx.work.impl.constraints.controllers.ConstraintController;
import kotlinx.coroutines.channels.ProducerScope;

public final class ConstraintStateListener implements ConstraintListener<Object> {

    public final ConstraintController controller;
    public final ProducerScope emitter;

    public ConstraintStateListener(ConstraintController constraintController, ProducerScope emitter) {
        this.controller = constraintController;
        this.emitter = emitter;
    }

    @Override
    public final void onConstraintChanged(Object state) {
        // A not-met state carries the controller's reason. Any other result is the shared met
        // instance.
        ConstraintsState result = this.controller.isConstrained(state) ? new ConstraintsState.ConstraintsNotMet(this.controller.getReason()) : ConstraintsState.ConstraintsMet.INSTANCE;
        ProducerScope channel = this.emitter;
        // offer does not suspend the tracker's thread; its boolean result is ignored, so a value
        // the channel cannot take right away is not delivered.
        channel.getChannel().offer(result);
    }
}
