package standin;

import com.xiaomi.aivsbluetoothsdk.impl.BluetoothAuth;
import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.security.SecureRandom;
import java.util.Arrays;
import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/**
 * Stand-in for the native authentication library ({@code libxm_bluetooth}) behind
 * {@link BluetoothAuth}, which can't be had: a Robolectric shadow that loads in place of
 * {@code System.loadLibrary("xm_bluetooth")} and implements the class's native methods. Challenges
 * are fresh random bytes in the shapes the app's code expects (the raw-frame challenge is 17 bytes
 * led by 0 and answered by 17 bytes led by 1; the command challenge is 16 bytes); an answer is the
 * first 16 bytes of HMAC-SHA256 over the challenge with a key that only this folder holds, which
 * the stand-in {@link Earbud}s share. It is not the maker's algorithm.
 */
@Implements(BluetoothAuth.class)
public class ShadowBluetoothAuth {
    /** The link key the stand-in library and the stand-in earbuds share. */
    static final byte[] KEY = "stand-in earbud link key".getBytes(StandardCharsets.US_ASCII);
    private static final SecureRandom RANDOM = new SecureRandom();
    private byte[] linkKey = KEY;

    /** The library loads. */
    @Implementation
    protected static void __staticInitializer__() {
        BluetoothAuth.libraryLoadState = 0;
    }

    @Implementation
    protected boolean nativeInit() {
        return true;
    }

    @Implementation
    protected int setLinkKey(byte[] key) {
        linkKey = key.clone();
        return 0;
    }

    @Implementation
    protected byte[] getRandomAuthData() {
        byte[] frame = new byte[17];
        RANDOM.nextBytes(frame);
        frame[0] = 0;
        return frame;
    }

    @Implementation
    protected byte[] getEncryptedAuthData(byte[] challenge) {
        byte[] frame = new byte[17];
        frame[0] = 1;
        System.arraycopy(answer(linkKey, challenge), 0, frame, 1, 16);
        return frame;
    }

    @Implementation
    protected byte[] getRandomAuthCheckData() {
        return challenge();
    }

    @Implementation
    protected byte[] getEncryptedAuthCheckData(byte[] challenge) {
        return answer(linkKey, challenge);
    }

    /** The answer to a challenge under a key: the first 16 bytes of its HMAC-SHA256. */
    static byte[] answer(byte[] key, byte[] challenge) {
        try {
            Mac mac = Mac.getInstance("HmacSHA256");
            mac.init(new SecretKeySpec(key, "HmacSHA256"));
            return Arrays.copyOf(mac.doFinal(challenge), 16);
        } catch (GeneralSecurityException e) {
            throw new IllegalStateException(e);
        }
    }

    /** A fresh 16-byte challenge. */
    static byte[] challenge() {
        byte[] challenge = new byte[16];
        RANDOM.nextBytes(challenge);
        return challenge;
    }
}
