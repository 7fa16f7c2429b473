#!/usr/bin/env bash
# Unpacks every AAR that copy-dependencies put in $1/aar-files: classes.jar and libs/*.jar into
# $1/classes (this module's jar), res, R.txt and manifest into $1/aars/<name>/ for the app's aapt run.
set -euo pipefail
target=$1
mkdir -p "$target/classes" "$target/aars"
for aar in "$target"/aar-files/*/*.aar; do
  name=$(basename "$aar" .aar)
  out="$target/aars/$name"
  rm -rf "$out" && mkdir -p "$out"
  unzip -qo "$aar" -d "$out"
  [ -f "$out/classes.jar" ] && unzip -qo "$out/classes.jar" -d "$target/classes"
  for lib in "$out"/libs/*.jar; do
    [ -f "$lib" ] && unzip -qo "$lib" -d "$target/classes"
  done
  # aapt v1 refuses a format on a framework attr inside declare-styleable.
  if [ -d "$out/res" ]; then
    find "$out/res" -name '*.xml' -path '*values*' -exec perl -pi -e 's/<attr format="[^"]*" (name="android:[^"]*")/<attr $1/g; s/<attr (name="android:[^"]*") format="[^"]*"/<attr $1/g' {} +
  fi
done
