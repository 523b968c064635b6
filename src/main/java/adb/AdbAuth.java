package adb;

import android.util.Base64;
import app.collect.Lists;
import app.hash.CommonUtils;
import app.state.AttributionStore;
import app.text.Charsets;
import app.util.Intrinsics;

import java.math.BigInteger;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;
import java.security.PrivateKey;
import java.security.interfaces.RSAPublicKey;
import java.util.Arrays;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;

public final class AdbAuth {
    public static final AttributionStore prefixCodec = new AttributionStore(2);
    public final PrivateKey privateKey;
    public final RSAPublicKey publicKey;

    public AdbAuth(PrivateKey privateKey, RSAPublicKey rSAPublicKey) {
        this.privateKey = privateKey;
        this.publicKey = rSAPublicKey;
    }

    // Reverses the big-endian bytes and fits them into a 256-byte little-endian buffer
    public static byte[] toPaddedLittleEndian(BigInteger bigInteger) {
        byte[] reversedBuffer = bigInteger.toByteArray();
        Intrinsics.checkNotNullExpressionValue("toByteArray(...)", reversedBuffer);
        if (reversedBuffer.length != 0) {
            byte[] bArr = new byte[reversedBuffer.length];
            int length = reversedBuffer.length - 1;
            if (length >= 0) {
                int i = 0;
                while (true) {
                    bArr[length - i] = reversedBuffer[i];
                    if (i == length) {
                        break;
                    }
                    i = i + 1;
                }
            }
            reversedBuffer = bArr;
        }
        byte[] bArr2 = new byte[256];
        Lists.copyIntoDefault(reversedBuffer, bArr2, 0, 0, Math.min(reversedBuffer.length, 256), 6);
        return bArr2;
    }

    // Builds the ADB public key: word count, -1/n mod 2^32, modulus, R^2 mod n, exponent
    public final byte[] getAdbPublicKey() {
        BigInteger modInverse;
        RSAPublicKey rSAPublicKey = this.publicKey;
        BigInteger modulus = rSAPublicKey.getModulus();
        BigInteger bigInteger = BigInteger.ONE;
        int longValue = (int) modulus.and(bigInteger.shiftLeft(32).subtract(bigInteger)).modInverse(bigInteger.shiftLeft(32)).negate().and(bigInteger.shiftLeft(32).subtract(bigInteger)).longValue();
        modInverse = bigInteger.shiftLeft(4096).mod(rSAPublicKey.getModulus());
        ByteBuffer order = ByteBuffer.allocate(524).order(ByteOrder.LITTLE_ENDIAN);
        ByteBuffer putInt = order.putInt(64).putInt(longValue);
        byte[] paddedLittleEndian = toPaddedLittleEndian(rSAPublicKey.getModulus());
        putInt.put(paddedLittleEndian);
        Intrinsics.checkNotNull(modInverse);
        byte[] paddedLittleEndian2 = toPaddedLittleEndian(modInverse);
        putInt.put(paddedLittleEndian2).putInt(rSAPublicKey.getPublicExponent().intValue());
        byte[] array = putInt.array();
        Intrinsics.checkNotNullExpressionValue("array(...)", array);
        String encodeToString = Base64.encodeToString(array, 2);
        byte[] bytes = CommonUtils.concatStrings(encodeToString, " tie@carconnect\u0000").getBytes(Charsets.UTF_8);
        Intrinsics.checkNotNullExpressionValue("getBytes(...)", bytes);
        return bytes;
    }

    public final byte[] signToken(byte[] token) throws InvalidKeyException, NoSuchAlgorithmException, BadPaddingException, IllegalBlockSizeException, NoSuchPaddingException {
        if (token.length != 20) {
            throw new IllegalArgumentException("无效的 ADB 认证请求");
        }
        // SHA-1 DigestInfo prefix; the token is signed as a precomputed SHA-1 digest
        byte[] bArr = {48, 33, 48, 9, 6, 5, 43, 14, 3, 2, 26, 5, 0, 4, 20};
        Cipher cipher = Cipher.getInstance("RSA/ECB/PKCS1Padding");
        cipher.init(1, this.privateKey);
        byte[] digestInfo = Arrays.copyOf(bArr, bArr.length + token.length);
        System.arraycopy(token, 0, digestInfo, 15, token.length);
        Intrinsics.checkNotNull(digestInfo);
        byte[] doFinal = cipher.doFinal(digestInfo);
        Intrinsics.checkNotNullExpressionValue("run(...)", doFinal);
        return doFinal;
    }
}
