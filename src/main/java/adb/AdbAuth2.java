package adb;

import app.internal.CompatHelper;
import app.main.MultiActionCallback;
import app.protocol.AdbMessage;
import app.bridera.tasks.AdbIdentityTask;
import app.bridera.tasks.StreamAttachCallback;
import app.function.Callback;
import app.transport.Connection;

import java.io.Closeable;
import java.io.IOException;
import java.math.BigInteger;
import java.net.SocketException;
import java.security.spec.RSAPublicKeySpec;
import java.util.Arrays;

public abstract class AdbAuth2 {

    /* DER content of the rsaEncryption object identifier (1.2.840.113549.1.1.1). */
    public static final byte[] RSA_ENCRYPTION_OID = {42, -122, 72, -122, -9, 13, 1, 1, 1};

    public static AdbConnection connect(AdbIdentityTask delegate, Callback connect, StreamAttachCallback streamCallback) throws SocketException {
        AdbAuth identity = (AdbAuth) delegate.execute();
        app.util.ObjectRef failureHolder = new app.util.ObjectRef();
        try {
            MultiActionCallback attachCallback = new MultiActionCallback(failureHolder, 1, streamCallback);
            Connection transport = (Connection) connect.invoke(attachCallback);
            attachCallback.e(transport);
            return authenticate(transport, identity);
        } catch (Throwable th) {
            try {
                Closeable closeable = (Connection) failureHolder.element;
                if (closeable != null) {
                    closeable.close();
                }
            } catch (Throwable th2) {
                a.a_2.n(th2);
            }
            throw th;
        }
    }

    public static AdbConnection authenticate(Connection transport, AdbAuth identity) throws SocketException {
        try {
            P2.i_2.f("transport", transport);
            P2.i_2.f("identity", identity);
            try {
                int CNXN = CompatHelper.fourCharToInt("CNXN");
                byte[] bytes = "host::\u0000".getBytes(X2.a_2.a);
                P2.i_2.e("getBytes(...)", bytes);
                new AdbMessage(bytes, CNXN, 16777216, 262144).send(transport.getOutputStream2());
                boolean signatureSent = false;
                boolean publicKeySent = false;
                for (int i = 0; i < 16; i++) {
                    AdbMessage message = CompatHelper.readAdbMessage(transport.getInputStream2());
                    int maxData = message.arg1;
                    int command = message.command;
                    if (command == CompatHelper.fourCharToInt("CNXN")) {
                        if (1 <= maxData && maxData < 1048577) {
                            transport.clearTimeout();
                            return new AdbConnection(transport, Math.min(maxData, 262144));
                        }
                        throw new IllegalArgumentException("Failed requirement.".toString());
                    } else if (command != CompatHelper.fourCharToInt("AUTH")) {
                        throw new IOException("不是可用的 ADB 服务；无线调试配对端口不能作为普通 TCP 端口使用");
                    } else {
                        byte[] token = message.payload;
                        if (message.arg0 != 1 || token.length != 20) {
                            throw new IllegalArgumentException("Failed requirement.".toString());
                        } else if (!signatureSent) {
                            byte[] signature = identity.signToken(token);
                            new AdbMessage(signature, command, 2, 0).send(transport.getOutputStream2());
                            signatureSent = true;
                        } else if (!publicKeySent) {
                            byte[] publicKey = identity.getAdbPublicKey();
                            new AdbMessage(publicKey, command, 3, 0).send(transport.getOutputStream2());
                            publicKeySent = true;
                        } else {
                            throw new IOException("手机未授权此设备，请在手机上确认 USB 调试授权");
                        }
                    }
                }
                throw new IOException("设备认证未完成");
            } catch (Exception e) {
                try {
                    transport.close();
                } catch (Throwable th) {
                    a.a_2.n(th);
                }
                throw e;
            }
        } catch (Throwable undeclared) {
            throw sneakyThrow(undeclared);
        }
    }

    public static RSAPublicKeySpec parseRsaPublicKey(byte[] keyBytes) {
        int length = keyBytes.length;
        if (1 > length || length >= 16385) {
            throw new IllegalArgumentException(("无效的认证密钥长度"));
        }
        K1.a_2 outer = new K1.a_2(keyBytes);
        byte[] sequenceValue = outer.c(48);
        K1.a_2 outerSequence = new K1.a_2(sequenceValue);
        outer.a();
        BigInteger bigInteger = BigInteger.ZERO;
        if (!outerSequence.b().equals(bigInteger)) {
            throw new IllegalArgumentException(("不支持的认证密钥格式"));
        }
        byte[] algorithmValue = outerSequence.c(48);
        K1.a_2 algorithmIdentifier = new K1.a_2(algorithmValue);
        if (!Arrays.equals(algorithmIdentifier.c(6), RSA_ENCRYPTION_OID)) {
            throw new IllegalArgumentException(("认证密钥不是 RSA"));
        }
        if (algorithmIdentifier.b < algorithmValue.length && algorithmIdentifier.c(5).length != 0) {
            throw new IllegalArgumentException("Failed requirement.".toString());
        } else {
            algorithmIdentifier.a();
            DerKeyBits:
            {
            }
            K1.a_2 keyBits = new K1.a_2(outerSequence.c(4));
            // Skip the optional context-specific [0] element
            if (outerSequence.b < sequenceValue.length) {
                outerSequence.c(160);
            }
            outerSequence.a();
            K1.a_2 rsaKey = new K1.a_2(keyBits.c(48));
            keyBits.a();
            if (!rsaKey.b().equals(bigInteger)) {
                throw new IllegalArgumentException(("不支持的 RSA 密钥格式"));
            }
            BigInteger modulus = rsaKey.b();
            BigInteger exponent = rsaKey.b();
            // The remaining six key parameters must all be present and positive
            for (int i = 0; i < 6; i++) {
                if (rsaKey.b().signum() <= 0) {
                    throw new IllegalArgumentException(("认证密钥参数不完整"));
                }
            }
            rsaKey.a();
            if (modulus.signum() <= 0 || modulus.bitLength() != 2048 || !modulus.testBit(0)) {
                throw new IllegalArgumentException(("认证密钥必须为 2048 位 RSA"));
            } else if (exponent.compareTo(BigInteger.ONE) <= 0 || exponent.bitLength() > 32 || !exponent.testBit(0)) {
                throw new IllegalArgumentException(("无效的 RSA 公钥指数"));
            } else {
                return new RSAPublicKeySpec(modulus, exponent);
            }
        }
    }

    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
