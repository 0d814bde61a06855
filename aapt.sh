#!/usr/bin/env bash
# Build step run by the pom (generate-sources): unpacks the AARs given as arguments, puts their classes
# into target/classes, patches the three things Debian's aapt v1 refuses in them, and compiles the app's
# and the libraries' resources into target/resources.ap_ and the R classes (see ../shared/ANDROID-BUILD.md).
set -euo pipefail
T=target
FW=/usr/share/android-framework-res/framework-res.apk
mkdir -p $T/aar $T/classes $T/generated-sources/r
for aar in "$@"; do
  d=$T/aar/$(basename "$aar" .aar)
  [ -d "$d" ] && continue
  mkdir -p "$d" && unzip -qo "$aar" -d "$d"
  for j in "$d"/classes.jar "$d"/libs/*.jar; do [ -f "$j" ] && unzip -qo "$j" -d $T/classes -x 'META-INF/*'; done
  v=$d/res/values/values.xml
  if [ -f "$v" ]; then
    sed -i -E 's/<attr format="[^"]*" name="(android:[^"]*)"/<attr name="\1"/g; s/<attr name="(android:[^"]*)" format="[^"]*"/<attr name="\1"/g' "$v"
    sed -i -E 's#<id name="([^"]*)"/>#<item type="id" name="\1"/>#g' "$v"
  fi
done
if [ ! -f $T/android-ext.apk ]; then
  x=$T/android-ext && mkdir -p $x/res/values
  echo '<manifest xmlns:android="http://schemas.android.com/apk/res/android" package="android"/>' > $x/AndroidManifest.xml
  echo '<resources><attr name="lStar" format="float"/><public type="attr" name="lStar" id="0x01010647"/></resources>' > $x/res/values/lstar.xml
  aapt package -x -f -M $x/AndroidManifest.xml -S $x/res -I $FW -F $T/android-ext.apk 2>/dev/null
fi
S=() P=componentes
for d in $T/aar/*/; do
  [ -d "$d/res" ] && [ -n "$(ls -A "$d/res")" ] || continue
  S+=(-S "$d/res")
  P+=:$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -1)
done
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml --custom-package concessionaria \
  -S src/main/res "${S[@]}" -I $FW -I $T/android-ext.apk \
  -J $T/generated-sources/r -F $T/resources.ap_ --extra-packages "$P"
