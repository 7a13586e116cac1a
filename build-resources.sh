#!/bin/sh
# Run by the build before compiling: unpacks the AARs that the build copied to target/aar,
# puts their classes into target/classes, and makes R and the resource package with aapt.
set -e
cd target
rm -rf aar-unpacked && mkdir -p aar-unpacked classes generated-sources/r
res="" packages=""
for aar in aar/*.aar; do
  dir=aar-unpacked/$(basename "$aar" .aar)
  mkdir -p "$dir" && (cd "$dir" && jar xf ../../"$aar")
  [ -f "$dir/classes.jar" ] && (cd classes && jar xf ../"$dir"/classes.jar)
  [ -d "$dir/res" ] && res="$res -S $dir/res"
  [ -s "$dir/R.txt" ] && packages="$packages:$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml")"
done
aapt package -f -m --auto-add-overlay -M ../src/main/AndroidManifest.xml -S ../src/main/res $res \
  -A ../src/main/assets -I /usr/share/android-framework-res/framework-res.apk \
  --extra-packages "${packages#:}" -J generated-sources/r -F resources.ap_
