package app.account;

/** The edition an {@link AppVersion} names; this build has one. */
public enum Holder {
    STANDARD
}
