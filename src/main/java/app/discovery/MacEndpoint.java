/*
 * Immutable value describing a discovered remote computer: an id, a display name, a list of
 * addresses and a port, with equals, hashCode and toString over all four fields.
 */
package app.discovery;

import app.hash.CommonUtils;
import app.util.Intrinsics;

import java.util.List;

public final class MacEndpoint {
    public final List addresses;
    public final String id;
    public final String name;
    public final int port;

    public MacEndpoint(String id, String name, List addresses, int port) {
        this.id = id;
        this.name = name;
        this.addresses = addresses;
        this.port = port;
    }

    public final boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (!(obj instanceof MacEndpoint)) {
            return false;
        }
        MacEndpoint macEndpoint = (MacEndpoint) obj;
        if (!Intrinsics.areEqual(this.id, macEndpoint.id) || !Intrinsics.areEqual(this.name, macEndpoint.name) || !Intrinsics.areEqual(this.addresses, macEndpoint.addresses) || this.port != macEndpoint.port) {
            return false;
        }
        return true;
    }

    /**
     * Chains the fields with multiplier 31. The id's hash times 31 is mixed with the name, the
     * address list's hash is added, and that sum times 31 is added to the port's hash. The id and
     * the address list must be non-null here, or NullPointerException is thrown.
     */
    public final int hashCode() {
        int hashCode = this.id.hashCode() * 31;
        int mixStringHash = CommonUtils.mixStringHash(this.name, hashCode, 31);
        return Integer.hashCode(this.port) + (this.addresses.hashCode() + mixStringHash) * 31;
    }

    public final String toString() {
        StringBuilder sb = CommonUtils.newStringBuilderOf5("MacEndpoint(id=", this.id, ", name=", this.name, ", addresses=");
        sb.append(this.addresses);
        sb.append(", port=");
        sb.append(this.port);
        sb.append(")");
        return sb.toString();
    }
}
