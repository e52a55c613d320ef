#!/usr/bin/env bash
# Unpacks each AAR, then has Debian's aapt make R for the app and for every AAR that has resources,
# and the resource table (target/resources.ap_) that Robolectric reads. Run by the pom (generate-sources).
set -e
cd "$(dirname "$0")/.."
for f in target/aar-files/*.aar; do
  d=target/aar/$(basename "$f" .aar)
  [ -d "$d" ] || { mkdir -p "$d"; unzip -qo "$f" -d "$d"; }
done
S=(); P=()
for d in target/aar/*/; do
  case "$d" in *monitor*|*espresso*) continue;; esac
  if [ -d "$d/res" ] && [ -n "$(ls -A "$d/res")" ]; then
    S+=(-S "$d/res")
    P+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -1)")
  fi
done
mkdir -p target/generated-sources/r
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml -S src/main/res -A src/main/assets "${S[@]}" \
  -I /usr/share/android-framework-res/framework-res.apk \
  --extra-packages "$(IFS=:; echo "${P[*]}")" -J target/generated-sources/r -F target/resources.ap_
