/*
 * Value object pairing a numeric version code with its version name. Two versions are equal only
 * when both the name and the code match. The hash and the string form also include the shared
 * Holder.STANDARD edition value.
 */
package app.account;

import app.hash.CommonUtils;

public final class AppVersion {

    public final String name;

    public final long code;

    public AppVersion(long code, String name) {
        this.name = name;
        this.code = code;
    }

    public final boolean equals(Object obj) {
        if (this != obj) {
            if (obj instanceof AppVersion) {
                AppVersion appVersion = (AppVersion) obj;
                if (this.name.equals(appVersion.name) && this.code == appVersion.code) {
                    return true;
                }
            }
            return false;
        }
        return true;
    }

    public final int hashCode() {
        // Holder.STANDARD adds the same amount to every instance's hash, so equal name and code
        // still give equal hashes.
        return Holder.STANDARD.hashCode() + CommonUtils.mixLongHash(this.code, this.name.hashCode() * 31, 31);
    }

    public final String toString() {
        Holder holder = Holder.STANDARD;
        return "AppVersion(name=" + this.name + ", code=" + this.code + ", edition=" + holder + ")";
    }
}
