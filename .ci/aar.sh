#!/usr/bin/env bash
# Takes in the AARs that Maven copied to target/aar: their classes go to target/classes,
# their resources are linked with ours by aapt into target/resources.ap_, and R is written
# for the library packages only (the app's own R classes are checked in).
set -euo pipefail
cd "$(dirname "$0")/.."
T=target
rm -rf $T/aar-x $T/aapt-gen $T/generated-sources/aapt
mkdir -p $T/aar-x $T/aapt-gen $T/generated-sources/aapt $T/classes
res=() pkgs=()
for aar in $T/aar/*.aar; do
  d=$T/aar-x/$(basename "$aar" .aar)
  unzip -qo "$aar" -d "$d"
  if [ -f "$d/classes.jar" ]; then unzip -qo "$d/classes.jar" -d $T/classes; fi
  if [ -d "$d/res" ]; then
    { grep -rlZ '<id name=' "$d/res" || true; } | xargs -0r sed -i -E 's#<id name="([^"]+)"\s*/>#<item type="id" name="\1"/>#g'
    res+=(-S "$d/res")
  fi
  if [ -s "$d/R.txt" ]; then
    pkgs+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -1)")
  fi
done
extra=$(IFS=:; echo "${pkgs[*]}")
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml -S src/main/res "${res[@]}" \
  -I /usr/share/android-framework-res/framework-res.apk --extra-packages "$extra" \
  -J $T/aapt-gen -F $T/resources.ap_
for p in "${pkgs[@]}"; do
  dir=${p//.//}
  mkdir -p "$T/generated-sources/aapt/$dir"
  cp "$T/aapt-gen/$dir/R.java" "$T/generated-sources/aapt/$dir/"
done
