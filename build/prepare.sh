#!/usr/bin/env bash
# Build step at generate-sources (see pom.xml): puts the AARs' classes on the class paths, copies the
# sources that are in the build, and runs Debian's aapt for R classes and the resource apk.
set -euo pipefail
top=$(cd "$(dirname "$0")/.." && pwd)
t="$top/target"
cd "$top"

# A stale class of a dropped file or AAR would make a broken build look green.
rm -rf "$t/classes" "$t/test-classes" "$t/src-main" "$t/aar-res" "$t/generated-sources/r" "$t/android"
mkdir -p "$t/classes" "$t/test-classes" "$t/src-main" "$t/aar-res" "$t/generated-sources/r" "$t/android"

packages=()
res_dirs=()
unpack() { # $1: list of AAR paths, $2: class folder, $3: "res" to take their resources too
  [ -f "$1" ] || return 0
  tr ':' '\n' < "$1" | while read -r aar || [ -n "$aar" ]; do
    [ -n "$aar" ] || continue
    tmp=$(mktemp -d)
    unzip -q -o "$aar" classes.jar 'res/*' AndroidManifest.xml R.txt -d "$tmp" 2>/dev/null || true
    [ -f "$tmp/classes.jar" ] && unzip -q -o "$tmp/classes.jar" -d "$2"
    if [ "$3" = res ] && [ -d "$tmp/res" ] && [ -s "$tmp/R.txt" ]; then
      name=$(basename "$aar" .aar)
      mv "$tmp/res" "$t/aar-res/$name"
      sed -n 's/.*package="\([^"]*\)".*/\1/p' "$tmp/AndroidManifest.xml" | head -1 > "$t/aar-res/$name.package"
    fi
    rm -rf "$tmp"
  done
}
unpack "$t/aars-main.txt" "$t/classes" res
unpack "$t/aars-test.txt" "$t/test-classes" no

# aapt v1 reads neither aapt2's <id name=".."/> nor attributes newer than API 29.
find "$t/aar-res" -path '*/values*/*.xml' -exec perl -0pi -e 's/<id name="([^"]*)"\s*\/>/<item type="id" name="$1"\/>/g' {} +
rm -rf "$t"/aar-res/glance-appwidget-*/drawable-v31 "$t"/aar-res/glance-[0-9]*/values-v31 "$t"/aar-res/glance-[0-9]*/values-night-v31
find "$t/aar-res" -path '*/values*/*.xml' -exec perl -0pi -e 's/\s*<item name="android:clipToOutline">[^<]*<\/item>//g; s/\s*<attr name="android:lStar"\s*\/>//g; s/\s*<attr format="float" name="android:lStar"\s*\/>//g' {} +

# The sources in the build: src/main/java and stubs/, less the listed first-commit files.
cp -r src/main/java/. "$t/src-main/"
if [ -d stubs ]; then find stubs \( -name '*.java' -o -name '*.kt' \) | while read -r f; do
  dest="$t/src-main/${f#stubs/}"; mkdir -p "$(dirname "$dest")"; cp "$f" "$dest"; done; fi
sed '/^\s*#/d; /^\s*$/d' "${TIE_EXCLUDED:-build/excluded-sources.txt}" | while read -r p; do rm -f "$t/src-main/$p"; done

args=()
for d in "$t"/aar-res/*/; do args+=(-S "${d%/}"); done
extra=$(cat "$t"/aar-res/*.package 2>/dev/null | sort -u | paste -sd: -)
mkdir -p src/main/assets
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml -S src/main/res "${args[@]}" \
  ${extra:+--extra-packages "$extra"} -A src/main/assets \
  -I /usr/share/android-framework-res/framework-res.apk \
  -J "$t/generated-sources/r" -F "$t/android/resources.ap_"
