#!/usr/bin/env bash
# Android build steps Maven has no plugin for: takes classes.jar out of each AAR (main ones into the
# classes directory, test-only ones into test-classes), merges assets (with Debian's stunnel4 as the
# stunnel asset), runs Debian's aapt to make R (app, app.R, app.ssltunnel.R and each AAR's package)
# and the resource package, and writes the test_config.properties through which Robolectric finds
# the manifest, resources and assets.
set -euo pipefail
BUILD="$1"; FRAMEWORK_RES="$2"
ROOT="$(cd "$(dirname "$0")/.." && pwd)"
mkdir -p "$BUILD/classes" "$BUILD/test-classes/com/android/tools" "$BUILD/aar/x" "$BUILD/generated-sources/r"

res_dirs=(); packages="app:app.ssltunnel"
for aar in "$BUILD"/aar/test/*.aar; do
  name="$(basename "$aar" .aar)"; dir="$BUILD/aar/x/$name"
  target="$BUILD/test-classes"
  [ -f "$BUILD/aar/main/$name.aar" ] && target="$BUILD/classes"
  if [ ! -f "$dir/.done" ]; then
    rm -rf "$dir"; mkdir -p "$dir"
    unzip -q -o "$aar" -d "$dir"
    [ -f "$dir/classes.jar" ] && unzip -q -o "$dir/classes.jar" -x 'META-INF/*' -d "$target"
    touch "$dir/.done"
  fi
  if [ "$target" = "$BUILD/classes" ]; then
    [ -d "$dir/res" ] && res_dirs+=(-S "$dir/res")
    pkg="$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -1)"
    [ -n "$pkg" ] && packages="$packages:$pkg"
  fi
done

rm -rf "$BUILD/assets"; mkdir -p "$BUILD/assets"
cp -r "$ROOT/src/main/assets/." "$BUILD/assets/"
# The app runs stunnel from its assets; Debian's stunnel4 is that executable here.
cp "$(command -v stunnel4)" "$BUILD/assets/stunnel"

aapt package -f -m --auto-add-overlay --no-version-vectors \
  -M "$ROOT/src/main/AndroidManifest.xml" -S "$ROOT/src/main/res" "${res_dirs[@]}" \
  -A "$BUILD/assets" -I "$FRAMEWORK_RES" -J "$BUILD/generated-sources/r" \
  --extra-packages "$packages" -F "$BUILD/resources.ap_"

cat > "$BUILD/test-classes/com/android/tools/test_config.properties" <<PROPS
android_merged_manifest=$ROOT/src/main/AndroidManifest.xml
android_merged_assets=$BUILD/assets
android_resource_apk=$BUILD/resources.ap_
android_custom_package=com.easy.vpn.fastest
PROPS
