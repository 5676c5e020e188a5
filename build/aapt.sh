#!/usr/bin/env bash
# Makes R.java (for the app and for the support libraries whose classes read their own R) and the
# resource package that Robolectric loads, from the app's res/ first and then each AAR's res/.
set -euo pipefail
framework=$1
args=(-S src/main/res)
while read -r res; do
  args+=(-S "$res")
done < <(find target/aar-unpacked/main -type d -name res -prune | sort)
mkdir -p target/generated-sources/r
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml -I "$framework" \
  "${args[@]}" -A src/main/assets -J target/generated-sources/r \
  --extra-packages android.support.v7.appcompat:android.support.compat:android.support.coordinatorlayout \
  -F target/navigator.ap_
