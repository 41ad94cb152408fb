#!/usr/bin/env bash
# Build step that Maven cannot do alone: unpacks the support-library AARs' classes onto the
# class paths and compiles the app's resources with theirs into R and the resource package
# (the .ap_ that Robolectric loads). Called by the pom with the build directory.
set -euo pipefail
out=$1
base=$(cd "$(dirname "$0")/.." && pwd)
mkdir -p "$out/classes" "$out/test-classes" "$out/generated-sources/r"
resdirs=()
unpack() { # $1 = folder of AARs, $2 = where their classes go
  for aar in "$1"/*.aar; do
    [ -e "$aar" ] || continue
    dir=${aar%.aar}
    rm -rf "$dir" && mkdir -p "$dir" && unzip -q -o "$aar" -d "$dir"
    if [ -f "$dir/classes.jar" ]; then unzip -q -o "$dir/classes.jar" -x "META-INF/*" -d "$2" 2>/dev/null || [ $? -eq 11 ]; fi
    if [ "$2" = "$out/classes" ] && [ -n "$(ls -A "$dir/res" 2>/dev/null)" ]; then resdirs+=(-S "$dir/res"); fi
  done
}
unpack "$out/aar/main" "$out/classes"
unpack "$out/aar/test" "$out/test-classes"
aapt package -f -m --auto-add-overlay \
  -M "$base/src/main/AndroidManifest.xml" -S "$base/src/main/res" "${resdirs[@]}" \
  -I /usr/share/android-framework-res/framework-res.apk \
  --extra-packages android.support.v7.appcompat:android.support.v7.recyclerview:android.support.compat:android.support.coordinatorlayout \
  -J "$out/generated-sources/r" -F "$out/app.ap_"
