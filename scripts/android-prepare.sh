#!/usr/bin/env bash
# Run by Maven in generate-sources: unpacks the AARs onto the class path, zips the bundled web pages
# into the h5.zip asset and lets aapt write R (for the app's package and each library's) and the
# resource package that Robolectric loads.
set -euo pipefail
cd "$(dirname "$0")/.."
T=target
mkdir -p $T/classes $T/test-classes/com/android/tools $T/aar $T/assets $T/generated-sources/r
res_args=(); pkgs="com.ixneren.wreaderkit:com.gallelio:com.ixneren.crystalengine"
unpack() { # aar, classes dir
  local name dir; name=$(basename "$1" .aar); dir=$T/aar/$name
  if [ ! -d "$dir" ]; then mkdir -p "$dir"; (cd "$dir" && jar xf "../../../$1"); fi
  [ -f "$dir/classes.jar" ] && (cd "$2" && jar xf "../../$dir/classes.jar")
  for j in "$dir"/libs/*.jar; do [ -f "$j" ] && (cd "$2" && jar xf "../../$j"); done
  return 0
}
for a in $T/aars/*.aar; do
  [ -f "$a" ] || continue
  unpack "$a" $T/classes
  dir=$T/aar/$(basename "$a" .aar)
  pkg=$(grep -o 'package="[^"]*"' "$dir/AndroidManifest.xml" | head -1 | cut -d'"' -f2)
  pkgs="$pkgs:$pkg"
  case "$(basename "$a")" in androidx.*) ;; *) [ -d "$dir/res" ] && res_args+=(-S "$dir/res") ;; esac
done
for a in $T/test-aars/*.aar; do [ -f "$a" ] && [ ! -f "$T/aars/$(basename "$a")" ] && unpack "$a" $T/test-classes; done
rm -f $T/classes/META-INF/*.SF $T/classes/META-INF/*.RSA $T/classes/META-INF/*.DSA
# The bundled web pages: kept as text in src/main/h5, shipped as the h5.zip asset.
rm -f $T/assets/h5.zip
if [ -d src/main/h5 ]; then (cd src/main/h5 && jar cfM ../../../$T/assets/h5.zip .); fi
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml -S src/main/res "${res_args[@]}" \
  -A $T/assets -I /usr/share/android-framework-res/framework-res.apk \
  -J $T/generated-sources/r -F $T/resources.ap_ --extra-packages "$pkgs"
find $T/generated-sources/r -name Manifest.java -delete  # the tree has its own com.ixneren.wrstudent.Manifest
cat > $T/test-classes/com/android/tools/test_config.properties <<PROPS
android_resource_apk=$PWD/$T/resources.ap_
android_merged_manifest=$PWD/src/main/AndroidManifest.xml
android_custom_package=com.ixneren.wrstudent
PROPS
