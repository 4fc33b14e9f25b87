#!/usr/bin/env bash
# Unpacks the AARs that Maven copied into target/ (their classes.jar and libs/*.jar go into
# target/classes, test-only ones into target/test-classes), then runs Debian's aapt to make R and
# the resource package target/resources.ap_ from src/main/res and the libraries' resources.
set -euo pipefail
T=target
mkdir -p "$T/classes" "$T/test-classes" "$T/generated-sources/r" "$T/aar-x"
res_args=(-S src/main/res)
pkgs=()
unpack() { # aar, class dir
  local aar=$1 out=$2 name x
  name=$(basename "$aar" .aar)
  x="$T/aar-x/$name"
  if [ ! -d "$x" ]; then
    mkdir -p "$x"
    unzip -qo "$aar" -d "$x"
  fi
  for jar in "$x/classes.jar" "$x"/libs/*.jar; do
    [ -f "$jar" ] && unzip -qo "$jar" -d "$out"
  done
  if [ "$out" = "$T/classes" ] && [ -s "$x/R.txt" ]; then
    [ -d "$x/res" ] && res_args+=(-S "$x/res")
    pkgs+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$x/AndroidManifest.xml" | head -1)")
  fi
}
for aar in "$T"/aars/*.aar; do unpack "$aar" "$T/classes"; done
for aar in "$T"/test-aars/*.aar; do
  [ -f "$T/aars/$(basename "$aar")" ] || unpack "$aar" "$T/test-classes"
done
extra=$(IFS=:; echo "${pkgs[*]}")
aapt package -f -m --auto-add-overlay "${res_args[@]}" --extra-packages "$extra" \
  -M src/main/AndroidManifest.xml -I /usr/share/android-framework-res/framework-res.apk \
  -J "$T/generated-sources/r" -F "$T/resources.ap_"
