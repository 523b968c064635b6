/*
 * An immutable holder. The constructor stores its eight arguments exactly as given, so any
 * agreement between the limits, the used counts and remaining is whatever the caller passed in.
 */
package account;

/** The membership state and the voice-note quota the backend reports for the account. */
public final class VipStatus {
    public final boolean isVip;
    public final String plan;
    /**
     * Kept as the raw string; nothing here parses it.
     */
    public final String expireTime;
    public final int dailyLimit;
    public final int dailyUsed;
    public final int monthlyLimit;
    public final int monthlyUsed;
    public final int remaining;

    public VipStatus(boolean isVip, String plan, String expireTime, int dailyLimit, int dailyUsed, int monthlyLimit, int monthlyUsed, int remaining) {
        this.isVip = isVip;
        this.plan = plan;
        this.expireTime = expireTime;
        this.dailyLimit = dailyLimit;
        this.dailyUsed = dailyUsed;
        this.monthlyLimit = monthlyLimit;
        this.monthlyUsed = monthlyUsed;
        this.remaining = remaining;
    }
}
