#!/usr/bin/env bash
# Turns the AARs (copied to target/aar/{main,test}/ by maven-dependency-plugin)
# into what javac/kotlinc and Robolectric need, without the Android SDK or Gradle:
#   1. each AAR's classes.jar (+ libs/*.jar) is extracted into target/classes (main) or
#      target/test-classes (test-only AARs), so they are on Maven's class paths;
#   2. Debian's aapt compiles src/main/res plus every AAR's res/ into target/android/resources.ap_
#      and writes R.java for the app package and, via --extra-packages, for every AAR package;
#   3. com/android/tools/test_config.properties tells Robolectric where the manifest and the
#      binary resources are (target/generated-test-resources/robolectric/).
#   4. BuildConfig is written.
# Usage: android-res.sh <basedir> <build-dir> <app-package> <android-all.jar> <server-url> <secure-server-url>
# Needs: apt packages aapt + android-framework-res, a JDK (javap), unzip (else falls back to jar).
set -euo pipefail
BASEDIR=$1
TARGET=$2
APP_PACKAGE=$3
ANDROID_ALL=$4
SERVER_URL=$5
SECURE_URL=$6
FRAMEWORK_RES=${FRAMEWORK_RES:-/usr/share/android-framework-res/framework-res.apk}
AAPT=${AAPT:-aapt}
MANIFEST=$BASEDIR/src/main/AndroidManifest.xml
APP_RES=$BASEDIR/src/main/res

command -v "$AAPT" >/dev/null || { echo "aapt not found: apt-get install aapt android-framework-res" >&2; exit 1; }
[ -f "$FRAMEWORK_RES" ] || { echo "missing $FRAMEWORK_RES: apt-get install android-framework-res" >&2; exit 1; }

extract() { # extract <zip> <dir>: unzip is ~20x faster than a JVM per jar
  if command -v unzip >/dev/null; then unzip -qo "$1" -d "$2"; else (cd "$2" && jar xf "$1"); fi
}

# 0. unzip each AAR (copied to target/aar/<scope>/ by maven-dependency-plugin) into a folder
for scope in main test; do
  for f in "$TARGET"/aar/$scope/*.aar; do
    [ -f "$f" ] || continue
    d=${f%.aar}
    if [ ! -d "$d" ] || [ "$f" -nt "$d" ]; then
      rm -rf "$d"; mkdir -p "$d"; extract "$(cd "$(dirname "$f")" && pwd)/$(basename "$f")" "$d"
      # aapt2-only syntax that Debian's aapt (v1) rejects:
      #  <id name="x"/>                      -> <item type="id" name="x"/>
      #  <attr format="f" name="android:x"/> -> <attr name="android:x"/> (a framework attr can't be redefined)
      if [ -d "$d/res" ]; then
        find "$d/res" -path '*/values*' -name '*.xml' -exec sed -i -E \
          -e 's#<id name="([^"]*)"[[:space:]]*/>#<item type="id" name="\1"/>#g' \
          -e 's#<attr format="[^"]*" name="(android:[^"]*)"#<attr name="\1"#g' \
          -e 's#<attr name="(android:[^"]*)" format="[^"]*"#<attr name="\1"#g' {} +
      fi
    fi
  done
done

# 1. classes
mkdir -p "$TARGET/classes" "$TARGET/test-classes"
for scope in main test; do
  dest=$TARGET/classes; [ "$scope" = test ] && dest=$TARGET/test-classes
  for aar in "$TARGET"/aar/$scope/*/; do
    [ -d "$aar" ] || continue
    for jar in "$aar"classes.jar "$aar"libs/*.jar; do
      [ -f "$jar" ] && extract "$(cd "$(dirname "$jar")" && pwd)/$(basename "$jar")" "$dest"
    done
  done
done
rm -f "$TARGET/classes/META-INF/MANIFEST.MF" "$TARGET/test-classes/META-INF/MANIFEST.MF"

# 2. resources: app res first (it wins), then every AAR's res as an overlay
res_args=(-S "$APP_RES")
packages=()
for aar in "$TARGET"/aar/main/*/ "$TARGET"/aar/test/*/; do
  [ -d "$aar" ] || continue
  [ -d "${aar}res" ] && res_args+=(-S "${aar}res")
  if [ -d "${aar}res" ] || [ -s "${aar}R.txt" ]; then
    pkg=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "${aar}AndroidManifest.xml" | head -1)
    [ -n "$pkg" ] && [ "$pkg" != "$APP_PACKAGE" ] && packages+=("$pkg")
  fi
done
# the code also imports R from these packages of its own (GUIDE decision 5)
packages+=(fortuna.vegas.android app app.deposit pelnefen.library.android.sdk)
extra=$(printf '%s\n' "${packages[@]}" | sort -u | paste -sd: -)

GEN=$TARGET/generated-sources/aapt
OUT=$TARGET/android
rm -rf "$GEN" && mkdir -p "$GEN" "$OUT"

# Debian's framework-res.apk is Android 10 (API 29); AndroidX refers to newer framework attrs
# (core 1.9: android:lStar). Build a tiny extra "android" package that declares every public
# android.R.attr of the android-all jar missing from framework-res, at its real id, and give it
# to aapt as a second -I. At run time Robolectric's own framework (android-all) has them.
SHIM=$OUT/framework-shim.apk
if [ ! -f "$SHIM" ] || [ "$ANDROID_ALL" -nt "$SHIM" ]; then
  S=$OUT/framework-shim; rm -rf "$S"; mkdir -p "$S/res/values"
  echo '<manifest xmlns:android="http://schemas.android.com/apk/res/android" package="android"/>' > "$S/AndroidManifest.xml"
  "$AAPT" dump resources "$FRAMEWORK_RES" 2>/dev/null \
    | sed -n 's/^ *spec resource 0x0101[0-9a-f]* android:attr\/\([^:]*\):.*/\1/p' | sort -u > "$S/have.txt"
  javap -cp "$ANDROID_ALL" -constants 'android.R$attr' \
    | sed -n 's/.* int \([A-Za-z0-9_]*\) = \([0-9]*\);/\1 \2/p' | sort > "$S/want.txt"
  { echo '<resources>'
    join -v1 "$S/want.txt" "$S/have.txt" | while read -r name id; do
      printf '  <attr name="%s" format="reference|string|integer|boolean|color|float|dimension|fraction"/>\n' "$name"
      printf '  <public type="attr" name="%s" id="0x%08x"/>\n' "$name" "$id"
    done
    echo '</resources>'; } > "$S/res/values/attrs.xml"
  "$AAPT" package -f -x -M "$S/AndroidManifest.xml" -S "$S/res" -F "$SHIM"
fi
# assets: the app's, then every AAR's (e.g. ThreeTenABP's time-zone data)
ASSETS=$OUT/assets; rm -rf "$ASSETS"; mkdir -p "$ASSETS"
for dir in "$BASEDIR/src/main/assets" "$TARGET"/aar/main/*/assets; do
  [ -d "$dir" ] && cp -rn "$dir/." "$ASSETS/"
done
res_args+=(-A "$ASSETS")
"$AAPT" package -f -m --auto-add-overlay \
  -M "$MANIFEST" "${res_args[@]}" \
  -I "$FRAMEWORK_RES" -I "$SHIM" \
  -J "$GEN" ${extra:+--extra-packages "$extra"} \
  --output-text-symbols "$OUT" \
  -F "$OUT/resources.ap_" > "$OUT/aapt.log" 2>&1 || status=$?
# the second -I makes aapt warn once per use of a shim attr ("ResourceType W ... entry index"): drop those
grep -v '^ResourceType W' "$OUT/aapt.log" >&2 || true
[ "${status:-0}" = 0 ] || { echo "aapt failed ($status)" >&2; exit 1; }

# 3. Robolectric's build-system integration file
CFG=$TARGET/generated-test-resources/robolectric/com/android/tools
mkdir -p "$CFG"
cat > "$CFG/test_config.properties" <<EOF
android_merged_manifest=$MANIFEST
android_resource_apk=$OUT/resources.ap_
android_custom_package=$APP_PACKAGE
EOF
echo "android-res: R for $APP_PACKAGE + ${#packages[@]} AAR packages, $OUT/resources.ap_"

# 4. BuildConfig: every server host the app calls, set to the stand-in server of this machine
BC=$GEN/fortuna/vegas/android
mkdir -p "$BC"
cat > "$BC/BuildConfig.java" <<EOF
package fortuna.vegas.android;

public final class BuildConfig {
  public static final boolean DEBUG = true;
  public static final String APPLICATION_ID = "$APP_PACKAGE";
  public static final String API_URL = "${SERVER_URL}api/v3_14_0/";
  public static final String CLIENT_API_URL = "${SERVER_URL}client/api/v3_14_0/";
  public static final String PAS_URL = "${SERVER_URL}pas/api/v3_14_0/";
  public static final String IPINFO_URL = "${SERVER_URL}geo/ipinfo/json";
  public static final String IPAPI_URL = "${SERVER_URL}geo/ipapi/json";
  public static final String IP_API_URL = "${SERVER_URL}geo/ip-api/json";
  public static final String IMAGE_URL = "${SERVER_URL}picture/original/";
  public static final String PUSH_URL = "${SERVER_URL}push/";
  public static final String APP_CENTER_URL = "${SECURE_URL%/}";
}
EOF
