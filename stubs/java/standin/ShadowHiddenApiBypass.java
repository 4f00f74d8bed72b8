package standin;

import org.lsposed.hiddenapibypass.HiddenApiBypass;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/**
 * Stand-in for the host: a Robolectric shadow of the hidden-API bypass library. The library reaches
 * into ART through {@code sun.misc.Unsafe}, which a desktop JVM refuses, and the Robolectric host
 * has no hidden-API restrictions to lift, so every exemption simply succeeds here.
 */
@Implements(HiddenApiBypass.class)
public class ShadowHiddenApiBypass {

    @Implementation
    protected static void __staticInitializer__() {
    }

    @Implementation
    protected static boolean addHiddenApiExemptions(String... signaturePrefixes) {
        return true;
    }
}
