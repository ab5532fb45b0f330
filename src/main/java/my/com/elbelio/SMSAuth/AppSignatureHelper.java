package my.com.elbelio.SMSAuth;

import android.content.Context;
import android.content.ContextWrapper;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.util.Base64;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.Arrays;

/**
 * The hash that the SMS Retriever API expects at the end of a verification SMS for this app: the
 * first 9 bytes of SHA-256 over "package signature", as 11 Base64 characters.
 */
public class AppSignatureHelper extends ContextWrapper {

    public AppSignatureHelper(Context context) {
        super(context);
    }

    /**
     * Returns one hash per signature. The list is empty when there are no signatures or when
     * anything throws.
     */
    public ArrayList<String> getAppSignatures() {
        ArrayList<String> hashes = new ArrayList<>();
        try {
            Signature[] signatures = getPackageManager()
                    .getPackageInfo(getPackageName(), PackageManager.GET_SIGNATURES).signatures;
            if (signatures == null) {
                return hashes;
            }
            for (Signature signature : signatures) {
                // A new digest for each signature keeps one hash from mixing into the next.
                MessageDigest digest = MessageDigest.getInstance("SHA-256");
                // The hashed text is the package name, one space, then the signature as hex
                // characters, in UTF-8.
                digest.update((getPackageName() + " " + signature.toCharsString()).getBytes(StandardCharsets.UTF_8));
                // 9 bytes encode to exactly 12 Base64 characters (9 / 3 × 4), and the first 11 are
                // kept.
                byte[] hash = Arrays.copyOfRange(digest.digest(), 0, 9);
                hashes.add(Base64.encodeToString(hash, Base64.NO_PADDING | Base64.NO_WRAP).substring(0, 11));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return hashes;
    }
}
