/*
 * Launches an N_2 for the lifecycle read from the given scope, with RESUMED as its state and the
 * stored block, by passing it to A0 with the dispatcher taken from s3.p_2.a. Field i marks the
 * step: 0 launches and 1 checks a resumed result. Both paths end by returning S2.j_2.a.
 */
package androidx.lifecycle;

public final class t_2 extends Y2.i_2 implements e3.p_2 {
    public int i;
    public final v_2 j;
    public final e3.p_2 k;

    public t_2(v_2 scope, e3.p_2 block, W2.e_2 continuation) {
        super(2, continuation);
        j = scope;
        k = block;
    }

    @Override
    public final W2.e_2 g(Object value, W2.e_2 continuation) {
        // The incoming value is dropped, and only the scope and block carry over.
        return new t_2(j, k, continuation);
    }

    @Override
    public final Object h(Object scope, Object continuation) {
        return ((t_2) g((n3.v_2) scope, (W2.e_2) continuation)).k(S2.j_2.a);
    }

    @Override
    public final Object k(Object result) {
        X2.a suspended = X2.a.COROUTINE_SUSPENDED;
        int state = i;
        if (state != 0) {
            if (state != 1) {
                throw new IllegalStateException("call to 'resume' before 'invoke' with coroutine");
            }
            R1.c_2.b0(result);
        } else {
            R1.c_2.b0(result);
            r_2 lifecycle = j.e;
            // i is set before the call, so a resume after suspension takes the state 1 branch.
            i = 1;
            q_2 minState = q_2.RESUMED;
            // Reading this field makes sure n3.D_2 is initialized
            t3.d_2 defaultDispatcher = n3.D_2.a;
            if (T1.g_2.A0(((o3.c_2) s3.p_2.a).j, new N_2(lifecycle, minState, k, null), this) == suspended) {
                return suspended;
            }
        }
        return S2.j_2.a;
    }
}
