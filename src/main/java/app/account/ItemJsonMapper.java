/*
 * Builds the JSON object for a timetable item (Knot) and merges a caller's widget configuration
 * over fixed defaults. Also reads optional JSON values, parses "H:MM" or "HH:MM" times into
 * minutes of the day, and checks a saved-places payload. All methods are static and share no
 * mutable state, and the LegalDocument constants are plain value holders. itemToJson writes the
 * item's recurrence, reminder, attachments and extra data as nested JSON, and drops empty strings
 * as absent keys.
 */
package app.account;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import app.timetable.Knot;
import app.timetable.KnotAttachment;
import app.timetable.RecurrenceRule;
import app.timetable.DateUtils;
import app.collect.CollectionUtils;
import app.collect.Lists;
import app.util.Intrinsics;
import app.text.NumberParser;
import app.text.MatchGroups;
import app.text.MatchResultOption;
import app.internal.CompatHelper;

public abstract class ItemJsonMapper {
	/**
	 * Fixed title and URL pairs for the membership, privacy and terms documents, compared by value
	 * through LegalDocument.equals.
	 */
	public static final LegalDocument membershipDocument = new LegalDocument(
			"会员服务协议", "https://legal.example/membership.html");
	public static final LegalDocument privacyDocument = new LegalDocument(
			"隐私政策", "https://legal.example/privacy.html");
	public static final LegalDocument termsDocument = new LegalDocument("用户协议",
			"https://legal.example/terms.html");

	/**
	 * Casting to the unchecked type parameter lets a checked Throwable such as JSONException
	 * escape without a throws clause. The RuntimeException return type lets callers write "throw
	 * rethrow(th)" so the compiler sees the branch end.
	 */
	private static <T extends Throwable> RuntimeException rethrow(Throwable th)
			throws T {
		throw (T) th;
	}

	public static JSONObject itemToJson(Knot item) throws JSONException {
		// Progress is rounded half up and then clamped to 0..100. For example, 99.5 becomes
		// floor(100.0) = 100, 99.4 becomes 99, and -3 becomes floor(-2.5) = -3, which is clamped
		// to 0.
		double progressPercent = kotlin.ranges.RangesKt.coerceIn(
				Math.floor(item.progress + 0.5), 0.0, 100.0);
		JSONObject json = new JSONObject();
		json.put("uuid", item.uuid);
		json.put("title", item.title);
		// org.json removes the mapping when a value is null, so an empty content string leaves
		// "detail" out of the object instead of writing an empty string.
		json.put("detail", (item.content.length() > 0 ? item.content : null));
		json.put("detail_render", "plain");
		json.put("type", item.kind);
		json.put("color", item.color);
		json.put("date", item.anchorDate);
		// A missing start or end minute yields null, so that time key is omitted; set minutes are
		// formatted by DateUtils.formatMinuteOfDay.
		String formattedTime = null;
		if (item.startMinute != null) {
			formattedTime = DateUtils.formatMinuteOfDay(item.startMinute.intValue());
		}
		json.put("start_time", formattedTime);
		// The variable must be reset here, or an item without an end minute would repeat its start
		// time as end_time.
		formattedTime = null;
		if (item.endMinute != null) {
			formattedTime = DateUtils.formatMinuteOfDay(item.endMinute.intValue());
		}
		json.put("end_time", formattedTime);
		// Booleans are written as 1 or 0 rather than JSON true or false, and is_completed below
		// follows the same form.
		json.put("all_day", (item.allDay ? 1 : 0));
		json.put("location", (item.location.length() > 0 ? item.location : null));
		json.put("timezone", item.originTimezone);
		json.put("time_mode", item.timeMode);
		// Completion is derived from the rounded progress, so a stored progress of 99.5 or more
		// counts as completed.
		json.put("is_completed", (progressPercent >= 100.0 ? 1 : 0));
		json.put("priority", item.priority);
		json.put("category", (item.category.length() > 0 ? item.category
				: null));
		json.put("tags", new JSONArray(item.tags));
		RecurrenceRule rule = item.recurrence;
		// The recurrence object is always emitted and item.recurrence is dereferenced without a
		// null check. A null days list drops the "days" key.
		JSONObject ruleJson = new JSONObject();
		ruleJson.put("type", rule.type);
		ruleJson.put("interval", rule.interval);
		ruleJson.put("days", (rule.days != null ? (Object) new JSONArray(
				rule.days) : null));
		ruleJson.put("until", rule.until);
		ruleJson.put("weekStart", rule.weekStart);
		json.put("recurrence_rule", ruleJson);
		// opt returns null when "offsetMinutes" is absent, so the key is dropped both then and
		// when there is no reminder.
		json.put("reminder_offset", (item.reminder != null ? item.reminder.opt(
				"offsetMinutes") : null));
		// A null attachment list omits "attachments" entirely, while an empty list yields an empty
		// array. Entries keep the list's iteration order.
		Object attachmentsJson = null;
		if (item.attachments != null) {
			ArrayList itemsList = new ArrayList(CollectionUtils
					.collectionSizeOrDefault(item.attachments));
			Iterator<?> iterator = item.attachments.iterator();
			while (iterator.hasNext()) {
				KnotAttachment attachment = (KnotAttachment) iterator.next();
				JSONObject entryJson = new JSONObject();
				JSONObject assignedMetadata = attachment.metadata;
				entryJson.put("id", attachment.uuid);
				entryJson.put("asset_id", attachment.assetId);
				entryJson.put("type", attachment.kind);
				entryJson.put("url", attachment.localUri);
				entryJson.put("relative_path", attachment.relativePath);
				entryJson.put("preview_url", attachment.previewUri);
				entryJson.put("preview_relative_path",
						attachment.previewRelativePath);
				entryJson.put("display_name", attachment.displayName);
				entryJson.put("mime", attachment.mime);
				entryJson.put("size", attachment.size);
				entryJson.put("sha256", attachment.sha256);
				// Copy numeric media metadata that is non-zero and finite
				for (Object field : Lists.asList(new String[] {
						"duration_seconds", "width", "height" })) {
					if (assignedMetadata != null) {
						Object rawValue = assignedMetadata.opt((String) field);
						Double numberValue = null;
						if (rawValue != null) {
							Double parsed = null;
							// Numbers are used directly, strings go through
							// NumberParser.parseDouble, and any other type is skipped. For
							// example, "12.5" is written as 12.5, while "0", 0 or an infinite
							// value is dropped.
							if (!(rawValue instanceof Number)) {
								if (rawValue instanceof String) {
									String str = (String) rawValue;
									parsed = NumberParser.parseDouble(str);
								}
							} else {
								Number n = (Number) rawValue;
								parsed = n.doubleValue();
							}
							if (parsed != null && !Intrinsics.areEqual(parsed, 0.0)) {
								double doubleVal = parsed.doubleValue();
								if (!Double.isInfinite(doubleVal) && !Double.isNaN(doubleVal)) {
									numberValue = parsed;
								}
							}
						}
						if (numberValue != null) {
							entryJson.put((String) field, numberValue.doubleValue());
						}
					}
				}
				// cover_url is copied only when the metadata holds it as a String; a value of any
				// other type is ignored.
				Object coverUrlObj = null;
				if (assignedMetadata != null) {
					coverUrlObj = assignedMetadata.opt("cover_url");
				}
				String coverUrl = null;
				if (coverUrlObj instanceof String) {
					coverUrl = (String) coverUrlObj;
				}
				if (coverUrl != null) {
					entryJson.put("cover_url", coverUrl);
				}
				entryJson.put("source", attachment.source);
				entryJson.put("source_device_id", attachment.sourceDeviceId);
				entryJson.put("sort_order", attachment.sortOrder);
				// Every attachment entry is marked device_only, whatever its source.
				entryJson.put("storage_mode", "device_only");
				itemsList.add(entryJson);
			}
			attachmentsJson = new JSONArray(itemsList);
		}
		json.put("attachments", attachmentsJson);
		// Parsing the string form builds a separate object, so adding progress does not touch
		// item.extra. Any existing "progress" key is overwritten with the rounded integer.
		JSONObject extraJson = new JSONObject(item.extra.toString());
		extraJson.put("progress", (int) progressPercent);
		json.put("extra", extraJson);
		json.put("source", item.source);
		json.put("source_ref", item.sourceRef);
		// Milliseconds are floored to whole seconds; for example, 1700000000999 becomes
		// 1700000000.
		json.put("create_time", (long) Math.floor(item.createdAt / 1000.0));
		json.put("update_time", (long) Math.floor(item.updatedAt / 1000.0));
		return json;
	}

	/**
	 * Merges in three steps: defaults first, then every top-level key of config overwrites them,
	 * then config's "background" keys overwrite the default background one by one. Finally
	 * schemaVersion is forced back to 3, and the merged background replaces whatever background
	 * config supplied. For example, {"theme":"dark","background":{"overlay":0.5}} keeps the
	 * default colors and yields theme dark and overlay 0.5. A null config returns the defaults.
	 */
	public static JSONObject buildWidgetConfig(JSONObject config) {
		try {
			JSONObject result = new JSONObject()
					.put("schemaVersion", 3)
					.put("layout", "agenda")
					.put("privacy", "full")
					.put("theme", "mist")
					.put("showProgress", true)
					.put("showNextItems", true)
					.put("showActiveCheckin", true);
			JSONObject defaultBackground = new JSONObject()
					.put("startColor", "#F4EFE5")
					.put("endColor", "#DDE8E4").put("textColor", "#263934")
					.put("overlay", 0.2);
			Iterator<String> iterator;
			String key;
			if (config != null) {
				iterator = config.keys();
				if (iterator != null) {
					while (iterator.hasNext()) {
						key = iterator.next();
						result.put(key, config.get(key));
					}
				}
			}
			// A background that is not a JSON object gives null from optJSONObject, so the raw
			// value copied above is overwritten by the defaults at the final put.
			if (config != null) {
				JSONObject source = config.optJSONObject("background");
				if (source != null) {
					iterator = source.keys();
					Intrinsics.checkExpressionNotNull("keys(...)", iterator);
					while (iterator.hasNext()) {
						key = iterator.next();
						defaultBackground.put(key, source.get(key));
					}
				}
			}
			JSONObject versioned = result.put("schemaVersion", 3).put(
					"background", defaultBackground);
			Intrinsics.checkExpressionNotNull("put(...)", versioned);
			return versioned;
		} catch (Throwable th) {
			// Any failure, including a checked JSONException from put or get, propagates
			// unchanged.
			throw rethrow(th);
		}
	}

	/**
	 * Returns null when the key is missing, holds JSON null, or holds a non-Number. Unlike the
	 * metadata parsing in itemToJson, the string "3" yields null here.
	 */
	public static Double optDoubleOrNull(JSONObject object, String name)
			throws JSONException {
		if ((object.has(name)) && (!object.isNull(name))) {
			Object value = object.get(name);
			Number number = null;
			if (value instanceof Number) {
				number = (Number) value;
			}
			if (number != null) {
				return Double.valueOf(number.doubleValue());
			}
		}
		return null;
	}

	/**
	 * Returns null for a missing key or JSON null; otherwise getString decides, and it may throw
	 * JSONException.
	 */
	public static String optStringOrNull(JSONObject object, String name)
			throws JSONException {
		String value = null;
		if ((object.has(name)) && (!object.isNull(name))) {
			value = object.getString(name);
		}
		return value;
	}

	public static Integer parseMinuteOfDay(String str) {
		if (str != null && str.length() != 0) {
			Pattern pattern;
			// The pattern is anchored only at the start, so trailing text is accepted. For
			// example, "9:05pm" gives 545 and "23:59" gives 1439. "7:5" does not match, and
			// "24:00" or "7:60" fails the range checks, so all three yield null.
			pattern = Pattern.compile("^(\\d{1,2}):(\\d{2})");
			Intrinsics.checkExpressionNotNull("compile(...)", pattern);
			Matcher matcher = pattern.matcher(str);
			Intrinsics.checkExpressionNotNull("matcher(...)", matcher);
			MatchResultOption matchOption = CompatHelper.findNext(matcher,
					0, str);
			if (matchOption != null) {
				String hourStr = (String) ((MatchGroups) matchOption.groups()).get(1);
				int hour = Integer.parseInt(hourStr);
				String minuteStr = (String) ((MatchGroups) matchOption.groups()).get(2);
				int minute = Integer.parseInt(minuteStr);
				if (hour >= 0 && hour < 24) {
					if (minute >= 0 && minute < 60) {
						int bound = hour * 60;
						return bound + minute;
					}
					return null;
				}
				return null;
			}
		}
		return null;
	}

	/**
	 * Returns true only when every condition holds: "places" is an array, "count" is a Number
	 * above zero, schema_version is at least 1 (a missing value reads as 0), and the array length
	 * equals count. For example, count 3 with three places and schema_version 1 is valid, while
	 * count "3" as a string is not.
	 */
	public static boolean hasValidPlaces(JSONObject savePlace) {
		if (savePlace != null) {
			JSONArray placesArray = savePlace.optJSONArray("places");
			if (placesArray != null) {
				Object countObj = savePlace.opt("count");
				Number countNum;
				countNum = null;
				if ((countObj instanceof Number)) {
					countNum = (Number) countObj;
				}
				if (countNum != null) {
					double schemaVersion = savePlace.optDouble("schema_version", 0.0);
					if ((schemaVersion >= 1.0) && (countNum.doubleValue() > 0.0)
							&& (placesArray.length() == countNum.doubleValue())) {
						return true;
					}
				}
			}
		}
		return false;
	}
}
