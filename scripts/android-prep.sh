#!/usr/bin/env bash
# Run by Maven (exec-maven-plugin, phase initialize) after maven-dependency-plugin copied
# the resolved AARs to target/aars/{main,test}. It
#  1. unpacks each AAR's classes.jar (and libs/*.jar) into target/classes (main AARs) or
#     target/test-classes (test-only AARs), which puts them on the compile/test class paths;
#  2. packages app + AAR resources with Debian's aapt into target/resources.ap_ and writes
#     the R classes of the AAR packages to target/generated-sources/aapt (the app's own R is
#     hand-written in src/main/java, so aapt's copy is deleted);
#  3. writes target/test-classes/com/android/tools/test_config.properties for Robolectric.
# Needs: apt-get install -y aapt android-framework-res unzip
set -euo pipefail
cd "$(dirname "$0")/.."
T=target
FRAMEWORK_RES=${FRAMEWORK_RES:-/usr/share/android-framework-res/framework-res.apk}
APP_PACKAGE=com.jaldenix.app
MIN_SDK=26
TARGET_SDK=34
NEW_FW_ATTRS=lStar   # '|'-separated android: attrs (API > 29) used in AAR styleables

command -v aapt >/dev/null || { echo "aapt missing: apt-get install -y aapt android-framework-res" >&2; exit 1; }
[ -f "$FRAMEWORK_RES" ] || { echo "$FRAMEWORK_RES missing: apt-get install -y android-framework-res" >&2; exit 1; }

U=$T/aar-unpacked
rm -rf "$U" "$T/generated-sources/aapt"
mkdir -p "$U" "$T/classes" "$T/test-classes" "$T/generated-sources/aapt"

unpack_classes() { # aar dest
  local aar=$1 dest=$2 d
  d=$U/$(basename "$aar" .aar)
  mkdir -p "$d"
  unzip -q -o "$aar" classes.jar 'libs/*' 'res/*' R.txt AndroidManifest.xml -d "$d" 2>/dev/null || [ $? -eq 11 ]
  # AARs are built for aapt2; Debian's aapt (v1) wants <item type="id"> instead of <id>
  if [ -d "$d/res" ]; then
    grep -rlZ --include='*.xml' '<id ' "$d/res" | xargs -0 -r sed -i -E 's#<id ([^>]*)/>#<item type="id" \1/>#g' || true
    # framework attrs newer than Debian's framework-res.apk (API 29) cannot be linked: drop them from
    # styleables (R.java gets an alias below)
    grep -rlZ --include='*.xml' -E "<attr name=\"android:($NEW_FW_ATTRS)\"" "$d/res" | xargs -0 -r sed -i -E "/<attr name=\"android:($NEW_FW_ATTRS)\"\/>/d" || true
  fi
  local jars=()
  [ -f "$d/classes.jar" ] && jars+=("$d/classes.jar")
  [ -d "$d/libs" ] && for j in "$d"/libs/*.jar; do [ -f "$j" ] && jars+=("$j"); done
  for j in "${jars[@]}"; do
    unzip -q -o "$j" -x 'META-INF/MANIFEST.MF' 'module-info.class' 'META-INF/versions/*' -d "$dest" 2>/dev/null || [ $? -eq 11 ]
  done
}

declare -A seen=()
for aar in "$T"/aars/main/*.aar; do
  [ -f "$aar" ] || continue
  seen[$(basename "$aar")]=1
  unpack_classes "$aar" "$T/classes"
done
for aar in "$T"/aars/test/*.aar; do
  [ -f "$aar" ] || continue
  [ -n "${seen[$(basename "$aar")]:-}" ] && continue
  unpack_classes "$aar" "$T/test-classes"
done

# resources: app first, then every AAR with resources as an overlay
res_args=(-S src/main/res)
pkgs=()
for d in "$U"/*/; do
  d=${d%/}
  if [ -d "$d/res" ] && [ -n "$(ls -A "$d/res")" ]; then
    res_args+=(-S "$d/res")
  fi
  if [ -s "$d/R.txt" ]; then
    p=$(grep -o 'package="[^"]*"' "$d/AndroidManifest.xml" | head -1 | cut -d'"' -f2)
    [ -n "$p" ] && [ "$p" != "$APP_PACKAGE" ] && pkgs+=("$p")
  fi
done
extra=$(printf '%s\n' "${pkgs[@]}" | sort -u | paste -sd: -)

aapt package -f -m --auto-add-overlay --no-version-vectors \
  --min-sdk-version $MIN_SDK --target-sdk-version $TARGET_SDK \
  -M src/main/AndroidManifest.xml "${res_args[@]}" -I "$FRAMEWORK_RES" \
  --extra-packages "$extra" \
  -J "$T/generated-sources/aapt" -F "$T/resources.ap_"
# alias the dropped android:<attr> styleable indexes to the library attr of the same name (e.g. lStar)
find "$T/generated-sources/aapt" -name R.java -print0 | xargs -0 -r sed -i -E \
  "s/^( *)public static final int ([A-Za-z0-9_]+)_($NEW_FW_ATTRS) = ([0-9]+);/&\n\1public static final int \2_android_\3 = \4;/"
# the app's R.java is hand-written (fixed ids pinned by res/values/public.xml): drop aapt's copy
rm -f "$T/generated-sources/aapt/${APP_PACKAGE//.//}/R.java"

mkdir -p "$T/test-classes/com/android/tools"
ABS=$(pwd)
cat > "$T/test-classes/com/android/tools/test_config.properties" <<EOF
android_resource_apk=$ABS/$T/resources.ap_
android_merged_manifest=$ABS/src/main/AndroidManifest.xml
android_custom_package=$APP_PACKAGE
EOF
