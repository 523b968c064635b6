/*
 * Loads or creates the car's RSA key and returns it as an AdbAuth pair. The first call writes a
 * new 2048-bit key to adb-key.pk8 under the app's files folder; later calls read that file back.
 */
package app.bridera.tasks;

import android.content.Context;
import android.util.AtomicFile;

import adb.AdbAuth;
import adb.AdbAuth2;
import app.function.Clock;

import java.io.File;
import java.io.FileOutputStream;
import java.security.KeyFactory;
import java.security.KeyPairGenerator;
import java.security.PrivateKey;
import java.security.interfaces.RSAPublicKey;
import java.security.spec.PKCS8EncodedKeySpec;

/**
 * The car's ADB identity: an RSA-2048 key made once and kept in app storage (PKCS#8); the phone
 * trusts the car by this key.
 */
public final class AdbIdentityTask implements Clock {
    public final Context context;

    public AdbIdentityTask(Context context) {
        this.context = context;
    }

    @Override
    public final Object execute() {
        try {
            // AtomicFile keeps the key file whole: readers see either the old key or the fully
            // written new one.
            AtomicFile file = new AtomicFile(new File(this.context.getFilesDir(), "adb-key.pk8"));
            byte[] encoded;
            // An existing file is reused, so the phone's trust in this key survives restarts.
            if (file.getBaseFile().exists()) {
                encoded = file.readFully();
            } else {
                KeyPairGenerator generator = KeyPairGenerator.getInstance("RSA");
                generator.initialize(2048);
                encoded = generator.generateKeyPair().getPrivate().getEncoded();
                // startWrite opens a temporary stream and finishWrite commits it in place of the
                // base file.
                FileOutputStream out = file.startWrite();
                out.write(encoded);
                file.finishWrite(out);
            }
            KeyFactory factory = KeyFactory.getInstance("RSA");
            PrivateKey privateKey = factory.generatePrivate(new PKCS8EncodedKeySpec(encoded));
            // The public half is rebuilt from the same encoded private-key bytes by
            // AdbAuth2.parseRsaPublicKey, so only the private key needs storing.
            return new AdbAuth(privateKey, (RSAPublicKey) factory.generatePublic(AdbAuth2.parseRsaPublicKey(encoded)));
        } catch (Exception e) {
            // Any failure in reading, generating, writing or parsing surfaces as one
            // IllegalStateException carrying the cause.
            throw new IllegalStateException("无法读取本机调试密钥", e);
        }
    }
}
