/*
 * Draws a stroked, optionally filled vector icon that is loaded by name from a JSON asset. The
 * constructor reads icons.json once into the shared static icons object. It then looks up the
 * named list of [tag, attributes] nodes and turns each node into an android Path. Path data is
 * normalized into space-separated tokens, split into command segments with float arguments and
 * applied through handle.PathSegment; the other shapes are built directly. onDraw scales the
 * canvas so a 24-unit icon space fills the view, then draws every path, filling first when a fill
 * color is set and stroking afterwards.
 */
package app.imagecrop;

import android.content.Context;
import android.content.res.AssetManager;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.view.View;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONArray;
import org.json.JSONObject;

import app.util.Intrinsics;
import app.text.Charsets;
import app.text.MatchResultOption;
import app.text.NumberValidator;
import app.text.Pattern2;
import app.text.StringSplitter;
import app.hash.CommonUtils;
import app.glance.support.WidgetUtils;
import app.picker.PickerUtils;
import app.collect.CollectionUtils;
import app.collect.MapsKt;
import app.core.Pair2;
import app.ranges.IntRange;
import app.ranges.IntIterator;
import app.compose.FormatUtils;

public final class SvgIconView extends View {
    /**
     * Compiled once in the static block and used to read each numeric argument of path data at its
     * exact position.
     */
    public static final Pattern2 numberRegex;
    /**
     * Holds the asset's "icons" object, shared by all instances. It is assigned only after a
     * successful load, so a failed read leaves it null and the next construction tries again.
     */
    public static JSONObject icons;
    /** Kotlin's companion object of this view; callers only read it. */
    public static final Object Companion = new Object();
    /**
     * Fill color used by onDraw; null means the icon is only stroked.
     */
    public final Integer fillColor;
    /**
     * One Path per icon node, kept in icon coordinates that onDraw scales from 24 units to the
     * view size.
     */
    public final ArrayList paths;
    public final Paint strokePaint;

    /**
     * Takes a bit mask of defaults: bit 8 replaces strokeWidth with 1.9 and bit 16 replaces
     * fillColor with null. For example, strokeWidth 2.5 with mask 24 still yields a 1.9 stroke and
     * no fill, while mask 0 keeps both arguments.
     */
    public SvgIconView(Context context, String name, int color, float strokeWidth, Integer fillColor, int defaultFills) {
        this(context, name, color, (defaultFills & 8) != 0 ? 1.9F : strokeWidth, (defaultFills & 0x10) != 0 ? null : fillColor);
    }

    public SvgIconView(Context context, String name, int color) {
        this(context, name, color, 1.9F, null);
    }

    public SvgIconView(Context context, String name, int color, float strokeWidth) {
        this(context, name, color, strokeWidth, null);
    }

    public SvgIconView(Context context, String name, int color, float strokeWidth, Integer fillColor) {
        super(context);
        Intrinsics.checkParameter("context", context);
        Intrinsics.checkParameter("name", name);
        try {
            this.fillColor = fillColor;
            // Flag 1 is Paint.ANTI_ALIAS_FLAG; onDraw also copies this paint as the base of the
            // fill paint.
            Paint paint = new Paint(1);
            paint.setColor(color);
            paint.setStrokeWidth(strokeWidth);
            paint.setStyle(Paint.Style.STROKE);
            paint.setStrokeCap(Paint.Cap.ROUND);
            paint.setStrokeJoin(Paint.Join.ROUND);
            this.strokePaint = paint;

            // The icon is hidden from accessibility services and never takes focus, so any label
            // belongs on the enclosing control.
            setImportantForAccessibility(View.IMPORTANT_FOR_ACCESSIBILITY_NO);
            setFocusable(false);

            JSONObject jsonObject = null;
            Class<app.imagecrop.SvgIconView> clazz = app.imagecrop.SvgIconView.class;
            // The class lock lets only one thread perform the first load; later constructions just
            // read the cached object.
            synchronized (clazz) {
                if (icons == null) {
                    AssetManager assetManager = context.getAssets();
                    InputStream inputStream = assetManager.open("icons.json");
                    Intrinsics.checkExpression("open(...)", inputStream);
                    InputStreamReader inputStreamReader = new InputStreamReader(inputStream, Charsets.UTF_8);
                    BufferedReader bufferedReader = new BufferedReader(inputStreamReader, 8192);

                    String jsonString;
                    try {
                        jsonString = WidgetUtils.readAllText(bufferedReader);
                    } catch (Throwable th) {
                        try {
                            throw th;
                        } finally {
                            PickerUtils.closeSuppressed(bufferedReader, th);
                        }
                    }
                    bufferedReader.close();
                    // The asset is a JSON object whose "icons" member maps each icon name to its
                    // node list. If that member is missing, getJSONObject throws and icons stays
                    // null.
                    JSONObject root = new JSONObject(jsonString);
                    jsonObject = root.getJSONObject("icons");
                    icons = jsonObject;
                } else {
                    jsonObject = icons;
                }
            }

            // An unknown name makes getJSONArray throw a JSONException, which the outer catch
            // rethrows unchanged.
            JSONArray pathName = jsonObject.getJSONArray(name);
            IntRange range = app.ranges.RangesKt.until(0, pathName.length());
            int size = CollectionUtils.collectionSizeOrDefault(range);
            ArrayList list = new ArrayList(size);
            Iterator iterator = range.iterator();

            while (true) {
                IntIterator ri = (IntIterator) iterator;
                if (!ri.hasNext) {
                    break;
                }
                int index = ri.nextInt();
                // Each node is a two-element array with the tag name at 0 and an attribute object
                // at 1, e.g. ["circle", {"cx":"12","cy":"12","r":"3"}].
                JSONArray pathArray = pathName.getJSONArray(index);
                JSONObject node = pathArray.getJSONObject(1);
                String tagName = pathArray.getString(0);
                Path path;

                if (tagName == null) {
                    throw new IllegalStateException("Unsupported original icon node: " + pathArray.getString(0));
                }
                switch (tagName) {
                    case "path": {
                        String pathSegment = node.getString("d");
                        Intrinsics.checkExpression("getString(...)", pathSegment);
                        StringBuilder repairedPathBuilder = new StringBuilder();
                        // Argument counts are keyed by uppercase command, so lowercase relative
                        // commands share them. Z has no entry, so a number after Z, or before any
                        // command letter (lastCommand is still a space), throws "Invalid SVG
                        // argument".
                        Pair2[] validArgumentSets = new Pair2[]{
                                new Pair2('M', 2), new Pair2('L', 2), new Pair2('H', 1), new Pair2('V', 1),
                                new Pair2('C', 6), new Pair2('S', 4), new Pair2('Q', 4), new Pair2('T', 2), new Pair2('A', 7)
                        };
                        Map validMap = MapsKt.createMap(validArgumentSets);
                        int i = 0;
                        char lastCommand = ' ';
                        // Normalizes the path data to space-separated tokens; the argument index restarts at every command letter
                        commands:
                        while (true) {
                            // argIndex is used modulo the command's count, so a repeated implicit
                            // command continues its pattern: a second arc's arguments 10 and 11
                            // are treated as flags again.
                            int argIndex = 0;
                            while (i < pathSegment.length()) {
                                char char1 = pathSegment.charAt(i);
                                // Commas and whitespace only separate tokens and are dropped; the
                                // builder puts exactly one space before every token.
                                if (kotlin.text.CharsKt.isWhitespace(char1) || char1 == ',') {
                                    i++;
                                } else if (StringSplitter.containsChar("MmLlHhVvCcSsQqTtAaZz", char1)) {
                                    repairedPathBuilder.append(' ');
                                    repairedPathBuilder.append(char1);
                                    i++;
                                    lastCommand = char1;
                                    continue commands;
                                } else {
                                    char currentCommand = Character.toUpperCase(lastCommand);
                                    Integer argumentCount = (Integer) validMap.get(currentCommand);
                                    if (argumentCount == null) {
                                        throw (new IllegalStateException(("Invalid SVG argument at " + i).toString()));
                                    }
                                    int argCount = argumentCount.intValue();
                                    String number;
                                    // Arc flags (4th and 5th arc arguments) are single digits that may lack separators
                                    if (currentCommand == 'A' && argIndex % argCount >= 3 && argIndex % argCount < 5) {
                                        if (char1 != '0' && char1 != '1') {
                                            number = CommonUtils.appendInt(i, "Invalid SVG arc flag at ").toString();
                                            throw (new IllegalArgumentException(number.toString()));
                                        }
                                        number = String.valueOf(char1);
                                    } else {
                                        MatchResultOption matchedNumberOption = numberRegex.matchAt(pathSegment, i);
                                        // A match counts only if it starts exactly at i; otherwise
                                        // the character cannot begin a number (e.g. '#') and its
                                        // position is reported.
                                        if (matchedNumberOption == null || app.ranges.RangesKt.until(matchedNumberOption.matcher.start(), matchedNumberOption.matcher.end()).getFirst() != i) {
                                            throw (new IllegalArgumentException(CommonUtils.appendInt(i, "Invalid SVG number at ").toString()));
                                        }
                                        number = matchedNumberOption.matcher.group();
                                        Intrinsics.checkExpression("group(...)", number);
                                    }
                                    repairedPathBuilder.append(' ');
                                    repairedPathBuilder.append(number);
                                    // Advancing by the token length is exact because the token was
                                    // matched starting at i and copied verbatim.
                                    i += number.length();
                                    argIndex++;
                                }
                            }
                            // Reached only when the input is exhausted; a command letter jumps
                            // back to the outer label instead, which resets argIndex.
                            break;
                        }
                        String raw = repairedPathBuilder.toString();
                        Intrinsics.checkExpression("toString(...)", raw);
                        Path path4 = new Path();
                        ArrayList segments = new ArrayList();
                        int start = 0;
                        int end;
                        // Splits the data into segments, each starting at a command letter (exponent letters excluded)
                        for (end = 1; end < raw.length(); end++) {
                            for (; end < raw.length(); end++) {
                                char segmentChar = raw.charAt(end);
                                // Each product is zero or negative only when the character lies in
                                // A-Z or a-z. e and E are excluded so an exponent such as 1e-3
                                // does not cut a segment.
                                if (((segmentChar - 'Z') * (segmentChar - 'A') <= 0 || (segmentChar - 'z') * (segmentChar - 'a') <= 0) && segmentChar != 'e' && segmentChar != 'E') {
                                    break;
                                }
                            }

                            String segmentStr = raw.substring(start, end).trim();
                            if (!segmentStr.isEmpty()) {
                                float[] floatArray;
                                // Close commands carry no arguments; every other segment parses
                                // the numbers after its command letter at index 0.
                                if (segmentStr.charAt(0) != 'z' && segmentStr.charAt(0) != 'Z') {
                                    try {
                                        int array_size = segmentStr.length();
                                        // Each number takes at least one character after the
                                        // command letter, so the segment length bounds the count
                                        // and results cannot overflow. It is trimmed to count
                                        // below.
                                        float[] results = new float[array_size];
                                        int segmentLength = segmentStr.length();
                                        int numStartPos = 1;
                                        int count = 0;

                                        // Each pass reads one number from numStartPos. It stops at
                                        // a space or comma, at a minus that is neither first nor
                                        // right after e/E, or at a second dot. So "1-2" gives 1
                                        // and -2, "0.5.5" gives 0.5 and .5, and "1e-3" stays one
                                        // number.
                                        while (numStartPos < segmentLength) {
                                            int p = numStartPos;
                                            boolean isExponent = false;
                                            boolean seenDot = false;
                                            boolean terminate = false;
                                            // set when the character ending this number also starts the next one
                                            boolean endsAtNextNumber = false;

                                            for (; p < segmentStr.length(); p++) {
                                                char c1 = segmentStr.charAt(p);
                                                if (c1 != ' ') {
                                                    if (c1 != 'E' && c1 != 'e') {
                                                        switch (c1) {
                                                            case ',':
                                                                isExponent = false;
                                                                terminate = true;
                                                                break;
                                                            case '-':
                                                                if (p != numStartPos && !isExponent) {
                                                                    isExponent = false;
                                                                    terminate = true;
                                                                    endsAtNextNumber = true;
                                                                    break;
                                                                }
                                                                isExponent = false;
                                                                break;
                                                            case '.':
                                                                if (!seenDot) {
                                                                    isExponent = false;
                                                                    seenDot = true;
                                                                    break;
                                                                }
                                                                isExponent = false;
                                                                terminate = true;
                                                                endsAtNextNumber = true;
                                                                break;
                                                            default:
                                                                isExponent = false;
                                                                break;
                                                        }
                                                    } else {
                                                        isExponent = true;
                                                    }
                                                } else {
                                                    isExponent = false;
                                                    terminate = true;
                                                }

                                                if (terminate) {
                                                    break;
                                                }
                                            }

                                            // Empty spans, such as the one produced right after a
                                            // space, add no value.
                                            if (numStartPos < p) {
                                                results[count] = Float.parseFloat(segmentStr.substring(numStartPos, p));
                                                count++;
                                            }

                                            // A minus or extra dot belongs to the next number, so
                                            // parsing resumes on it instead of skipping it like a
                                            // separator.
                                            if (endsAtNextNumber) {
                                                numStartPos = p;
                                            } else {
                                                numStartPos = p + 1;
                                            }
                                        }

                                        if (count < 0) {
                                            throw (new IllegalArgumentException());
                                        }
                                        if (array_size < 0) {
                                            throw (new ArrayIndexOutOfBoundsException());
                                        }
                                        // Copies the parsed values into an exactly sized array; "M
                                        // 2 3" gives {2, 3}.
                                        int length = Math.min(count, array_size);
                                        float[] resultTemp = new float[count];
                                        System.arraycopy(results, 0, resultTemp, 0, length);
                                        floatArray = resultTemp;
                                    } catch (NumberFormatException e) {
                                        // A token that Float.parseFloat rejects is reported
                                        // together with its whole segment.
                                        throw (new RuntimeException(FormatUtils.format("error in parsing \"", segmentStr, "\""), e));
                                    }
                                } else {
                                    floatArray = new float[0];
                                }

                                char command = segmentStr.charAt(0);
                                segments.add(new handle.PathSegment(command, floatArray));
                            }
                            start = end;
                        }

                        // A command letter at the very end of raw is never reached by the loop
                        // body. For " M 1 1 Z" the loop ends with start 7 at the Z and end 8, so
                        // this check adds Z with no arguments.
                        if (end - start == 1 && start < raw.length()) {
                            char command = raw.charAt(start);
                            segments.add(new handle.PathSegment(command, new float[0]));
                        }

                        handle.PathSegment[] pathSegment1 = (handle.PathSegment[]) segments.toArray(new handle.PathSegment[0]);

                        try {
                            // If handle.PathSegment.apply throws a RuntimeException while writing
                            // into path4, it is rewrapped with the normalized data so the failing
                            // path can be identified.
                            handle.PathSegment.apply(pathSegment1, path4);
                        } catch (RuntimeException e) {
                            throw (new RuntimeException("Error in parsing ".concat(raw), e));
                        }

                        path = path4;
                        break;
                    }
                    case "polyline":
                    case "polygon": {
                        path = new Path();
                        String value = node.getString("points");
                        Intrinsics.checkExpression("getString(...)", value);
                        // Points are trimmed and split on runs of spaces and commas, so "0,0 24
                        // 12" gives 0, 0, 24, 12 and the pairs (0,0) and (24,12).
                        String cleanText = StringSplitter.trimText(value).toString();
                        Pattern pattern = Pattern.compile("[ ,]+");
                        Intrinsics.checkExpression("compile(...)", pattern);
                        Intrinsics.checkParameter("input", cleanText);
                        Pattern regexPattern = pattern;
                        StringSplitter.checkIndex(0);
                        Matcher matcher = regexPattern.matcher(cleanText);
                        Iterable valuesList;
                        if (matcher.find()) {
                            ArrayList result = new ArrayList(10);
                            int previousIndex = 0;

                            do {
                                CharSequence subSequence = cleanText.subSequence(previousIndex, matcher.start());
                                String str = subSequence.toString();
                                result.add(str);
                                previousIndex = matcher.end();
                            } while (matcher.find());

                            CharSequence subSequence = cleanText.subSequence(previousIndex, cleanText.length());
                            String str = subSequence.toString();
                            result.add(str);
                            valuesList = result;
                        } else {
                            valuesList = PickerUtils.toSingletonList(cleanText.toString());
                        }

                        int sizePoint = CollectionUtils.collectionSizeOrDefault(valuesList);
                        ArrayList pointsList = new ArrayList(sizePoint);

                        for (String string : (Iterable<String>) valuesList) {
                            float v = Float.parseFloat(string);
                            pointsList.add(v);
                        }

                        int lastIndex = pointsList.size() - 1;
                        // The loop below visits even indices 0, 2, and so on, reading x there and
                        // y just after, and stops once the index equals flooredIndex. A negative
                        // flooredIndex skips all points.
                        int flooredIndex = WidgetUtils.floorToStep(0, lastIndex, 2);

                        if (flooredIndex >= 0) {
                            int argCount = 0;

                            while (true) {
                                float x = ((Number) pointsList.get(argCount)).floatValue();
                                float y = ((Number) pointsList.get(argCount + 1)).floatValue();

                                // The first pair starts the subpath; each later pair draws a
                                // straight segment to it.
                                if (argCount == 0) {
                                    path.moveTo(x, y);
                                } else {
                                    path.lineTo(x, y);
                                }

                                if (argCount == flooredIndex) {
                                    break;
                                }
                                argCount += 2;
                            }
                        }

                        // Only polygon joins the last point back to the first; polyline stays
                        // open.
                        if (Intrinsics.areEqual(pathArray.getString(0), "polygon")) {
                            path.close();
                        }
                        break;
                    }
                    case "line": {
                        path = new Path();
                        // Missing coordinates read as 0 through readFloat.
                        path.moveTo(readFloat(node, "x1"), readFloat(node, "y1"));
                        path.lineTo(readFloat(node, "x2"), readFloat(node, "y2"));
                        break;
                    }
                    case "rect": {
                        path = new Path();
                        float startX = readFloat(node, "x");
                        float startY = readFloat(node, "y");
                        float cornerRadiusX = readFloat(node, "rx");
                        float width = readFloat(node, "width");
                        float height = readFloat(node, "height");
                        RectF rectF = new RectF(startX, startY, startX + width, startY + height);
                        // ry is optional: when it is absent or not numeric, the vertical radius
                        // equals rx. rx itself defaults to 0, which gives square corners.
                        String ry = node.optString("ry");
                        Intrinsics.checkExpression("optString(...)", ry);
                        Float val1 = null;

                        try {
                            if (!NumberValidator.instance.isNumber(ry)) {
                                val1 = null;
                            } else {
                                val1 = Float.parseFloat(ry);
                            }
                        } catch (NumberFormatException e) {
                            val1 = null;
                        }

                        float rYradius = (val1 != null ? val1 : cornerRadiusX);
                        path.addRoundRect(rectF, cornerRadiusX, rYradius, Path.Direction.CW);
                        break;
                    }
                    case "circle": {
                        path = new Path();
                        float centerX = readFloat(node, "cx");
                        float centerY = readFloat(node, "cy");
                        float radius = readFloat(node, "r");
                        path.addCircle(centerX, centerY, radius, Path.Direction.CW);
                        break;
                    }
                    case "ellipse": {
                        path = new Path();
                        float left = readFloat(node, "cx");
                        float top = readFloat(node, "cy");
                        float radiusX = readFloat(node, "rx");
                        float radiusY = readFloat(node, "ry");
                        // cx and cy are the center, so cx 12, cy 12, rx 4, ry 2 give oval bounds
                        // from (8,10) to (16,14).
                        RectF oval = new RectF(left - radiusX, top - radiusY, left + radiusX, top + radiusY);
                        path.addOval(oval, Path.Direction.CW);
                        break;
                    }
                    // Any other tag stops construction with IllegalStateException, so one
                    // unsupported node fails the whole icon.
                    default: {
                        StringBuilder unsupportedMessage = new StringBuilder("Unsupported original icon node: ");
                        String nodeName = pathArray.getString(0);
                        unsupportedMessage.append(nodeName);
                        throw new IllegalStateException(unsupportedMessage.toString());
                    }
                }
                list.add(path);
            }
            this.paths = list;
        } catch (Throwable th) {
            // The caught Throwable is rethrown as the same object, so IOException and
            // JSONException from loading reach the caller unwrapped.
            throw sneakyThrow(th);
        }
    }

    /**
     * Reads an attribute as a float and returns 0 when the key is missing or its value is not
     * numeric. In either case a false isNumber or a NumberFormatException leaves fval null.
     */
    public static float readFloat(JSONObject ro, String key) {
        String fillValue = ro.optString(key);
        Intrinsics.checkExpression("optString(...)", fillValue);

        Float fval;
        try {
            if (!NumberValidator.instance.isNumber(fillValue)) {
                fval = null;
            } else {
                fval = Float.parseFloat(fillValue);
            }
        } catch (NumberFormatException e) {
            fval = null;
        }

        return fval != null ? fval : 0.0F;
    }

    @Override
    public final void onDraw(Canvas canvas) {
        Intrinsics.checkParameter("canvas", canvas);
        super.onDraw(canvas);
        canvas.save();
        // Icon coordinates use a 24-unit square, so a 48x48 px view gets scale 2 and a non-square
        // view stretches the icon. The stroke is scaled too: 1.9 units draw 3.8 px at scale 2.
        // save and restore keep the scale from affecting later drawing on this canvas.
        canvas.scale((float) getWidth() / 24.0F, (float) getHeight() / 24.0F);
        ArrayList pathList = this.paths;
        Paint mainPaint = this.strokePaint;
        Number valFill = this.fillColor;
        // When a fill color is set, every path is first filled with a copy of the stroke paint
        // switched to FILL. The strokes are drawn afterwards so outlines stay on top.
        if (valFill != null) {
            int fillColor = valFill.intValue();
            Paint paintFill = new Paint(mainPaint);
            paintFill.setColor(fillColor);
            paintFill.setStyle(Paint.Style.FILL);
            Iterator iterator = pathList.iterator();

            while (iterator.hasNext()) {
                Path path = (Path) iterator.next();
                canvas.drawPath(path, paintFill);
            }
        }

        Iterator iterator = pathList.iterator();
        while (iterator.hasNext()) {
            Path path = (Path) iterator.next();
            canvas.drawPath(path, mainPaint);
        }

        canvas.restore();
    }

    // Rethrows checked exceptions from the asset and JSON calls without declaring them
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        throw (T) thrown;
    }

    static {
        // Matches one number: an optional sign, then digits with an optional dot and fraction or a
        // dot followed by digits, then an optional exponent. "-1.5e3", "2." and ".5" match; a lone
        // "." does not.
        numberRegex = new Pattern2("[+-]?(?:\\d+\\.?\\d*|\\.\\d+)(?:[eE][+-]?\\d+)?");
    }
}
