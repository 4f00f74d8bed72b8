/*
 * Runs a block on a dispatcher of its own while a controller built from a lifecycle, a state and
 * the scope's job is live, and calls a() on that controller however the run ends. g makes a fresh
 * instance that holds the scope in j, and h feeds that instance to k. In k, field i is the step: 0
 * sets up and starts the block, and 1 takes the result of a resumed run.
 */
package androidx.lifecycle;

public final class N_2 extends Y2.i_2 implements e3.p_2 {
    public int i;
    public Object j;
    public final r_2 k;
    public final q_2 l;
    public final e3.p_2 m;

    public N_2(r_2 lifecycle, q_2 state, e3.p_2 block, W2.e_2 continuation) {
        super(2, continuation);
        k = lifecycle;
        l = state;
        m = block;
    }

    @Override
    public final W2.e_2 g(Object value, W2.e_2 continuation) {
        N_2 copy = new N_2(k, l, m, continuation);
        copy.j = value;
        return copy;
    }

    @Override
    public final Object h(Object scope, Object continuation) {
        return ((N_2) g((n3.v_2) scope, (W2.e_2) continuation)).k(S2.j_2.a);
    }

    @Override
    public final Object k(Object result) {
        X2.a suspended = X2.a.COROUTINE_SUSPENDED;
        int state = i;
        s_2 controller;
        if (state != 0) {
            if (state != 1) {
                throw new IllegalStateException("call to 'resume' before 'invoke' with coroutine");
            }
            controller = (s_2) j;
            try {
                R1.c_2.b0(result);
            } catch (Throwable e) {
                controller.a();
                throw e;
            }
        } else {
            R1.c_2.b0(result);
            // The parent job is read from the scope's context, so a scope without one fails before
            // any controller exists.
            n3.U_2 job = (n3.U_2) ((n3.v_2) j).l().i(n3.t_2.f);
            if (job == null) {
                throw new IllegalStateException("when[State] methods should have a parent job");
            }
            M_2 dispatcher = new M_2();
            i_2 queue = dispatcher.g;
            controller = new s_2(k, l, queue, job);
            try {
                // j swaps the scope for the controller, and i becomes 1 before A0 is called, so a
                // resume reaches the state 1 branch with the controller at hand.
                j = controller;
                i = 1;
                result = T1.g_2.A0(dispatcher, m, this);
            } catch (Throwable e) {
                controller.a();
                throw e;
            }
            if (result == suspended) {
                return suspended;
            }
        }
        // An immediate result or a resumed one ends here; on a throw, the catch blocks call a()
        // before rethrowing.
        controller.a();
        return result;
    }
}
