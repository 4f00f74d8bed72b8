package constraints;

import channels.ProducerChannel;
import channels.StateChannel;
import workstate.ConstraintState;
import workstate.ConstraintsMet;
import workstate.ConstraintsNotMet;

public final class ConstraintStateListener {

    public final ConstraintController controller;
    public final StateChannel emitter;

    public ConstraintStateListener(ConstraintController constraintController, StateChannel emitter) {
        this.controller = constraintController;
        this.emitter = emitter;
    }

    public final void onConstraintChanged(Object state) {
        // A not-met state carries the controller's limit. Any other result is the shared met
        // instance.
        ConstraintState result = this.controller.isValueConstrained(state) ? new ConstraintsNotMet(this.controller.getLimit()) : ConstraintsMet.INSTANCE;
        // The emitter must be a ProducerChannel, or this cast throws.
        ProducerChannel channel = (ProducerChannel) this.emitter;
        channel.send(result);
    }
}
