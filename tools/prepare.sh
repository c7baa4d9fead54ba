#!/usr/bin/env bash
# Build step run by Maven (generate-sources): puts the classes of every AAR on the class path,
# makes R and the resource package with one aapt call, and tells Robolectric where they are.
set -euo pipefail
base="$1"; t="$base/target"
mkdir -p "$t/classes" "$t/generated-sources/r" "$t/test-classes/com/android/tools"
res=()
for aar in "$t"/aars/*.aar; do
  d="${aar%.aar}"
  [ -d "$d" ] || unzip -qo "$aar" -d "$d"
  [ -f "$d/classes.jar" ] && { unzip -qo "$d/classes.jar" -d "$t/classes" -x "META-INF/*" || [ $? = 11 ]; }
  [ -d "$d/res" ] && res+=(-S "$d/res")
done
aapt package -f -m --auto-add-overlay -M "$base/src/main/AndroidManifest.xml" -A "$base/src/main/assets" \
  -S "$base/src/main/res" "${res[@]}" -I /usr/share/android-framework-res/framework-res.apk \
  -J "$t/generated-sources/r" -F "$t/resources.ap_" \
  --extra-packages android.support.v7.appcompat:android.support.coordinatorlayout:android.support.compat:android.support.mediacompat
cat > "$t/test-classes/com/android/tools/test_config.properties" <<PROPS
android_resource_apk=$t/resources.ap_
android_merged_manifest=$base/src/main/AndroidManifest.xml
android_custom_package=com.renlarix.mobile2
PROPS
