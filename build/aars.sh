#!/usr/bin/env bash
# Unpacks each AAR that maven-dependency-plugin copied (main or test) into its own folder, and the
# jars inside it into the given class folder, so that javac, kotlinc and the tests see its classes.
set -euo pipefail
kind=$1
classes=$2
mkdir -p "$classes"
find "target/aars/$kind" -name '*.aar' | sort | while read -r aar; do
  rel=${aar#target/aars/$kind/}
  dir=target/aar-unpacked/$kind/${rel%.aar}
  rm -rf "$dir"
  mkdir -p "$dir"
  unzip -qo "$aar" -d "$dir"
  for jar in "$dir"/classes.jar "$dir"/libs/*.jar; do
    if [ -f "$jar" ]; then unzip -qo "$jar" -x 'META-INF/*' -d "$classes"; fi
  done
done
