/*
 * Holds a network name and a host as an immutable pair whose equality and hash cover both fields,
 * network first.
 */
package app.layout;

public final class WirelessAddress {
    public final String host;
    public final String network;

    public WirelessAddress(String network, String host) {
        P2.i_2.f("host", host);
        this.network = network;
        this.host = host;
    }

    @Override
    public final boolean equals(Object object) {
        if (this == object) {
            return true;
        }
        if (!(object instanceof WirelessAddress)) {
            return false;
        }
        object = (WirelessAddress)object;
        if (!P2.i_2.b(this.network, ((WirelessAddress)object).network)) {
            return false;
        }
        if (!P2.i_2.b(this.host, ((WirelessAddress)object).host)) {
            return false;
        }
        return true;
    }

    @Override
    public final int hashCode() {
        // For example, a network hash of 2 and a host hash of 5 give 2 * 31 + 5 = 67.
        int result = this.network.hashCode();
        return result * 31 + this.host.hashCode();
    }

    @Override
    public final String toString() {
        return "WirelessAddress(network=" + this.network + ", host=" + this.host + ")";
    }
}
