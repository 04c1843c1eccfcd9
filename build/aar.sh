#!/usr/bin/env bash
# Android's build steps that Maven lacks: unpacks the AARs that the dependency plugin copied into
# target/aar, puts their classes into target/classes (test AARs into target/aar/test-classes) and
# makes R and the resource APK (target/resources.ap_) with aapt.
set -euo pipefail
cd "$(dirname "$0")/.."
t=target
mkdir -p $t/classes $t/aar/test-classes $t/generated-sources/r
res=()
for aar in $t/aar/main/*.aar $t/aar/test/*.aar; do
  dir=${aar%.aar}
  case $aar in */test/*) classes=$t/aar/test-classes ;; *) classes=$t/classes ;; esac
  rm -rf "$dir" && unzip -q -o "$aar" -d "$dir"
  for jar in "$dir"/classes.jar "$dir"/libs/*.jar; do
    if [ -f "$jar" ]; then unzip -q -o "$jar" -d $classes; fi
  done
  if [ $classes = $t/classes ] && [ -d "$dir/res" ]; then res+=(-S "$dir/res"); fi
done
aapt package -f -m --auto-add-overlay -J $t/generated-sources/r -M src/main/AndroidManifest.xml \
  -I /usr/share/android-framework-res/framework-res.apk -A src/main/assets -F $t/resources.ap_ \
  --extra-packages android.support.v7.appcompat:android.support.v7.recyclerview:android.support.compat:android.support.coordinatorlayout:pl.droidsonroids.gif \
  -S src/main/res "${res[@]}"
