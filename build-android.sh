#!/usr/bin/env bash
# Build step run by Maven (generate-sources): unpacks the AARs onto the class path, makes the R classes
# with Debian's aapt, writes Robolectric's test_config.properties and builds the native stand-ins in stubs/native.
set -euo pipefail
cd "$(dirname "$0")"
T=target
FRAMEWORK=/usr/share/android-framework-res/framework-res.apk
mkdir -p $T/classes $T/aar-work $T/generated-sources/r $T/test-classes/com/android/tools $T/native
RES_ARGS=()
PKGS=(com.gardera.video com.lanreno.device com.lanreno.overlay2 com.lanreno.calibration com.lanreno.scann
      com.lanreno.teaching com.lanreno.chat com.lanreno.colorpicker com.lanreno.recyclerview)
for aar in $T/aar/*.aar; do
  [ -e "$aar" ] || continue
  w=$T/aar-work/$(basename "$aar" .aar)
  if [ ! -d "$w" ]; then
    mkdir -p "$w" && unzip -qo "$aar" -d "$w"
    [ -f "$w/classes.jar" ] && unzip -qo "$w/classes.jar" -d $T/classes -x 'META-INF/*'
    for j in "$w"/libs/*.jar; do [ -e "$j" ] && unzip -qo "$j" -d $T/classes -x 'META-INF/*'; done
    if [ -d "$w/res" ]; then
      find "$w/res" -path '*/values*' -name '*.xml' -exec sed -i -E 's#<id name="([^"]*)"\s*/>#<item type="id" name="\1"/>#g' {} +
    fi
  fi
  if [ -d "$w/res" ] && [ -n "$(ls -A "$w/res")" ]; then
    RES_ARGS+=(-S "$w/res")
    PKGS+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$w/AndroidManifest.xml" | head -1)")
  fi
done
EXTRA=$(IFS=:; echo "${PKGS[*]}")
aapt package -f -m --auto-add-overlay -J $T/generated-sources/r -M src/main/AndroidManifest.xml \
  -S src/main/res "${RES_ARGS[@]}" -I $FRAMEWORK --extra-packages "$EXTRA" -F $T/resources.ap_
cat > $T/test-classes/com/android/tools/test_config.properties <<PROPS
android_resource_apk=$(pwd)/$T/resources.ap_
android_merged_manifest=$(pwd)/src/main/AndroidManifest.xml
PROPS
JH=$(dirname "$(dirname "$(readlink -f "$(command -v javac)")")")
for c in stubs/native/*.c; do
  [ -e "$c" ] || continue
  n=$(basename "$c" .c)
  if [ ! -f "$T/native/lib$n.so" ] || [ "$c" -nt "$T/native/lib$n.so" ]; then
    gcc -shared -fPIC -O2 -I"$JH/include" -I"$JH/include/linux" -o "$T/native/lib$n.so" "$c" -lm
  fi
done
