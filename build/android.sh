#!/usr/bin/env bash
# Runs at generate-sources (mvn): unpacks the support library AARs that copy-dependencies left in
# AAR_DIR, puts their classes on the class paths, and runs aapt to make R and the resource apk
# that Robolectric reads.
set -euo pipefail
TARGET=$1 AAR_DIR=$2 R_DIR=$3
BASE=$(cd "$(dirname "$0")/.." && pwd)
OUT=$TARGET/aar-unpacked
mkdir -p "$OUT" "$TARGET/classes" "$TARGET/test-classes" "$R_DIR"
res_args=() packages=()
for aar in "$AAR_DIR"/*.aar; do
  name=$(basename "$aar" .aar)
  dir=$OUT/$name
  rm -rf "$dir" && mkdir -p "$dir"
  unzip -q -o "$aar" -d "$dir"
  # Robolectric needs androidx.test's classes; they go on the test class path only.
  case $name in androidx.test.*) classes=$TARGET/test-classes ;; *) classes=$TARGET/classes ;; esac
  [ -f "$dir/classes.jar" ] && unzip -q -o "$dir/classes.jar" -d "$classes"
  [ -d "$dir/res" ] && [ -n "$(ls -A "$dir/res")" ] && res_args+=(-S "$dir/res")
  pkg=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -1)
  case $name in androidx.test.*) ;; *) [ -n "$pkg" ] && packages+=("$pkg") ;; esac
done
extra=$(IFS=:; echo "${packages[*]}")
aapt package -f -m --auto-add-overlay -M "$BASE/src/main/AndroidManifest.xml" \
  -I /usr/share/android-framework-res/framework-res.apk \
  -S "$BASE/src/main/res" "${res_args[@]}" \
  --extra-packages "$extra" -J "$R_DIR" -F "$TARGET/resources.ap_"
