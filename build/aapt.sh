#!/bin/bash
# Generates the R classes of the app, of every R package the code imports and of the AARs,
# and the resource package that Robolectric loads (see pom.xml, phase generate-sources).
# Usage: build/aapt.sh <framework-res.apk> <extra R packages, colon separated>
set -euo pipefail
FRAMEWORK=$1
PACKAGES=$2
T=target
rm -rf $T/generated-sources/r
mkdir -p $T/generated-sources/r/gen $T/test-classes/com/android/tools $T/aar
for f in $T/aar-files/*.aar; do
  d=$T/aar/$(basename "$f" .aar)
  if [ ! -d "$d" ] || [ "$f" -nt "$d" ]; then rm -rf "$d"; mkdir -p "$d"; (cd "$d" && jar xf "$OLDPWD/$f"); fi
done
RES=(-S src/main/res)
for d in $T/aar/*/; do
  if [ -d "$d/res" ] && [ -n "$(ls -A "$d/res")" ]; then
    RES+=(-S "$d/res")
    PACKAGES="$PACKAGES:$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -1)"
  fi
done
ASSETS=()
[ -d src/main/assets ] && ASSETS=(-A src/main/assets)
# The application id (BuildConfig.APPLICATION_ID) is the package the program runs under.
APP_ID=$(sed -n 's/.*APPLICATION_ID = "\([^"]*\)".*/\1/p' src/main/java/com/quaviro/sled/BuildConfig.java)
sed "s/package=\"com.quaviro.sled\"/package=\"$APP_ID\"/" src/main/AndroidManifest.xml > $T/AndroidManifest.xml
aapt package -f -m --auto-add-overlay --no-version-vectors -0 "" \
  -M $T/AndroidManifest.xml -I "$FRAMEWORK" "${RES[@]}" "${ASSETS[@]}" \
  --custom-package com.quaviro.sled --extra-packages "$PACKAGES" \
  -J $T/generated-sources/r/gen -F $T/resources.ap_
cat > $T/test-classes/com/android/tools/test_config.properties <<PROPS
android_merged_manifest=$PWD/$T/AndroidManifest.xml
android_merged_assets=$PWD/${ASSETS[1]:-$T/no-assets}
android_resource_apk=$PWD/$T/resources.ap_
android_custom_package=com.quaviro.sled
PROPS
