package app.account;

import app.collect.Lists;
import app.text.NumberParser;
import app.text.StringSplitter;
import app.util.Checks;
import java.time.Instant;
import java.time.LocalDate;
import java.time.OffsetDateTime;
import java.time.ZoneOffset;
import java.util.Locale;
import java.util.Set;

import org.json.JSONObject;

public abstract class ProfileNormalizer {
	/**
	 * Profile fields that {@link #defaultProfile()} fills with default values.
	 */
	public static final Set<String> profileKeys = Lists.asSet(new String[]{
		"id", "username", "nickname", "avatar", "email", "mobile",
		"vip", "vip_plan_code", "vip_plan_name", "vip_expire_time",
		"score", "money", "is_admin", "token"});

	/**
	 * Builds a profile holding every key of profileKeys: the numeric fields as 0, is_admin as
	 * false, and all others as empty strings.
	 */
	public static JSONObject defaultProfile() {
		try {
			JSONObject json = new JSONObject();

			for (String key : profileKeys) {
				switch (key) {
					case "score", "vip", "id", "money", "vip_expire_time": {
						json.put(key, 0);
						break;
					}
					case "is_admin": {
						json.put(key, Boolean.FALSE);
						break;
					}
					default: {
						json.put(key, "");
						break;
					}
				}
			}
			return json;
		} catch (Throwable thrown) {
			throw sneakyThrow(thrown);
		}
	}

	public static JSONObject normalizeProfile(JSONObject profileJson) {
		try {
			// vip_info wins; optJSONObject yields null for a numeric vip, so a numeric vip never
			// counts as the nested object.
			JSONObject nestedVip = profileJson.optJSONObject("vip_info");
			if (nestedVip == null) {
				nestedVip = profileJson.optJSONObject("vip");
			}

			Object planCode = null;
			Object directPlanCode = profileJson.opt("vip_plan_code");
			if (isTruthy(directPlanCode)) {
				planCode = directPlanCode;
			}

			if (planCode == null) {
				if (nestedVip != null) {
					Object nestedPlanCode = nestedVip.opt("plan");
					if (isTruthy(nestedPlanCode)) {
						planCode = nestedPlanCode;
					}
				}
			}
			
			if (planCode == null) {
				planCode = "";
			}
			
			// The level comes from vip_level, then a numeric top-level vip, then the plan tier;
			// for example, no vip_level, a string vip and plan code "yearly" give 2.
			Object numericLevel = profileJson.opt("vip_level");
			if (Checks.areEqual(numericLevel, JSONObject.NULL)) {
				numericLevel = null;
			}
			
			if (numericLevel == null) {
				Object vipValue = profileJson.opt("vip");
				numericLevel = vipValue instanceof Number ? (Number)vipValue : null;
				if (numericLevel == null) {
					numericLevel = Integer.valueOf(planTier(planCode));
				}
			}

			// A level is kept only with a nested object or a positive value, and is then raised to
			// at least 1. For example, a nested object with level 0 and plan "monthly" falls back
			// to planTier and gives 1. Level 0 or NaN without a nested object gives 0.
			double vipLevel = toDouble(numericLevel);
			if (nestedVip != null || vipLevel > 0.0) {
				if (!isTruthy(vipLevel)) {
					vipLevel = planTier(planCode);
				}
				vipLevel = Math.max(1.0, vipLevel);
			} else {
				vipLevel = 0.0;
			}

			JSONObject json = new JSONObject(profileJson.toString())
				.put("vip", vipLevel)
				.put("vip_plan_code", planCode);

			Object planName = null;
			Object directPlanName = profileJson.opt("vip_plan_name");
			if (isTruthy(directPlanName)) {
				planName = directPlanName;
			}
			
			if (planName == null) {
				if (nestedVip != null) {
					Object nestedPlanName = nestedVip.opt("plan_name");
					if (isTruthy(nestedPlanName)) {
						planName = nestedPlanName;
					}
				}
				if (planName == null) {
					planName = "";
				}
			}

			json = json.put("vip_plan_name", planName);

			// A positive finite number from vip_expire_time wins, then one from the nested
			// expire_time. Only a nested string that is not numeric is parsed as a date, and a
			// plain date becomes the epoch second of UTC midnight. Anything else gives 0.
			double expireTime = toDouble(profileJson.opt("vip_expire_time"));
			if (expireTime <= 0.0 || Double.isNaN(expireTime) || Double.isInfinite(expireTime)) {
				Object nestedExpire = null;
				if (nestedVip != null) {
					nestedExpire = nestedVip.opt("expire_time");
				}
				
				expireTime = toDouble(nestedExpire);
				if (expireTime <= 0.0 || Double.isNaN(expireTime) || Double.isInfinite(expireTime)) {
					if (nestedExpire instanceof String expireText) {
						// Accepts an ISO instant, an offset date-time or a plain date (UTC midnight).
						Instant instant;
						try {
							instant = Instant.parse(expireText);
						} catch (Throwable ignored) {
							instant = null;
						}
						
						if (instant == null) {
							try {
								instant = OffsetDateTime.parse(expireText).toInstant();
							} catch (Throwable ignored) {
								instant = null;
							}
						}
						if (instant == null) {
							try {
								instant = LocalDate.parse(expireText).atStartOfDay(ZoneOffset.UTC).toInstant();
							} catch (Throwable ignored) {
								instant = null;
							}
						}
						expireTime = instant != null ? instant.getEpochSecond() : 0.0;
					} else {
						expireTime = 0.0;
					}
				}
			}

			json = json.put("vip_expire_time", expireTime);
			Checks.checkResult("put(...)", json);
			return json;
		} catch (Throwable thrown) {
			throw sneakyThrow(thrown);
		}
	}

	/**
	 * Missing and JSON null give 0, booleans 1 or 0, and blank strings 0. Strings the parser
	 * rejects, and other types such as objects, give NaN.
	 */
	public static double toDouble(Object value) {
		if (value != null && !Checks.areEqual(value, JSONObject.NULL)) {
			if (value instanceof Number) {
				return ((Number)value).doubleValue();
			}
			if (value instanceof Boolean b) {
				return b ? 1.0 : 0.0;
			}
			if (value instanceof String text) {
				String normalized = StringSplitter.trim(text).toString();
				if (normalized.length() == 0) {
					return 0.0;
				}
				Double parsed = NumberParser.toDoubleOrNull(normalized);
				return parsed != null ? parsed.doubleValue() : Double.NaN;
			}
			return Double.NaN;
		}
		return 0.0;
	}

	/**
	 * Matches case-insensitively. A code containing "year" gives 2, exactly "lifetime" or
	 * "permanent" gives 3, any other non-empty code gives 1, and a falsy code gives 0; for
	 * example, "Lifetime" gives 3 but "lifetime_plus" gives 1.
	 */
	public static int planTier(Object planCode) {
		String code = isTruthy(planCode) ? planCode.toString() : "";
		String normalized = code.toLowerCase(Locale.ROOT);
		if (!StringSplitter.contains(normalized, "year", false)) {
			return !Checks.areEqual(normalized, "lifetime") && !Checks.areEqual(normalized, "permanent")
				? (normalized.length() > 0 ? 1 : 0)
				: 3;
		}
		return 2;
	}

	/**
	 * False for null, JSON null, false, zero, NaN and the empty string; true for everything else,
	 * including the string "0" and empty JSON objects.
	 */
	public static boolean isTruthy(Object obj) {
		if (obj != null && !Checks.areEqual(obj, JSONObject.NULL)) {
			if (obj instanceof Boolean) {
				return ((Boolean)obj).booleanValue();
			} else {
				if (obj instanceof Number) {
					double n = ((Number)obj).doubleValue();
					return n != 0.0 && !Double.isNaN(n);
				} else {
					return !(obj instanceof String) || ((String)obj).length() > 0;
				}
			}
		}
		return false;
	}

	/**
	 * 读取账号 ID；ID 不是正整数时抛出异常。
	 */
	public static long userId(JSONObject profile) {
		// Accepts only finite positive whole numbers below 2^63, so the cast cannot overflow; for
		// example, "42" gives 42, while 42.5, 0 or "abc" throw.
		double value = toDouble(profile.opt("id"));
		if ((Double.isInfinite(value) || Double.isNaN(value) || !(value > 0.0))
			|| (value % 1.0 != 0.0 || !(value < 9.223372036854776E18))) {
			throw new IllegalArgumentException("账号信息无效");
		}
		return (long)value;
	}

	// Rethrows checked JSON exceptions without declaring them.
	@SuppressWarnings("unchecked")
	private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
		throw (T)thrown;
	}
}
