package com.alipay.sdk.app;

/** Stands in for the Alipay SDK's EnvUtils (not served here): the environment payments use. */
public class EnvUtils {
    public enum EnvEnum { ONLINE, SANDBOX }

    private static volatile EnvEnum env = EnvEnum.ONLINE;

    public static void setEnv(EnvEnum value) {
        env = value;
    }
}
