/*
 * Persists and checks privacy consent as a JSON string under one key in the native settings store.
 * save records acceptance, a UTC ISO-8601 millisecond timestamp taken from EpochMillisClock, and
 * the current policy version. isAccepted is true only when the stored text parses, accepted is
 * Boolean true, and the same policy version is present. A changed version therefore makes earlier
 * consent count as not accepted, and unparseable text counts as no consent.
 */
package app.account;

import app.function.Clock;
import app.sync.NativeSettingsStore;
import java.time.Instant;
import java.time.ZoneOffset;
import java.time.format.DateTimeFormatter;

import org.json.JSONObject;

public final class ConsentStore {
	public static final DateTimeFormatter isoFormatter = DateTimeFormatter.ofPattern("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'").withZone(ZoneOffset.UTC);

	public final NativeSettingsStore store;
	public final Clock clock;

	public ConsentStore(NativeSettingsStore store) {
		this.store = store;
		this.clock = EpochMillisClock.instance;
	}

	public void save() {
		try {
			JSONObject consent = new JSONObject()
				.put("accepted", true)
				.put("acceptedAt", isoFormatter.format(Instant.ofEpochMilli(((Number)clock.now()).longValue())))
				.put("policyVersion", "2026-08-20-r5");
			store.putValue("tie.privacy.consent.v2", consent.toString());
		} catch (Throwable thrown) {
			throw sneakyThrow(thrown);
		}
	}

	public boolean isAccepted() {
		String raw = store.getValue("tie.privacy.consent.v2");
		JSONObject consent = null;
		try {
			consent = raw != null ? new JSONObject(raw) : null;
		} catch (Throwable ignored) {
		}
		return consent != null && Boolean.TRUE.equals(consent.opt("accepted"))
			&& "2026-08-20-r5".equals(consent.opt("policyVersion"));
	}

	// Rethrows checked JSON exceptions without declaring them.
	@SuppressWarnings("unchecked")
	private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
		throw (T)thrown;
	}
}
