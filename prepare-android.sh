#!/usr/bin/env bash
# Runs in Maven's generate-sources phase: installs the npm packages, puts the AARs' classes in
# target/classes, and builds the resources and R classes with Debian's aapt.
set -euo pipefail
cd "$(dirname "$0")"
npm ci --ignore-scripts --no-audit --no-fund
cap=node_modules/@capacitor/android/capacitor/src/main
rm -rf target/res target/assets target/generated-sources/r
mkdir -p target/res target/assets target/generated-sources/r target/classes target/test-classes/com/android/tools
args=(-S src/main/res -S $cap/res)
pkgs=com.getcapacitor.android
for aar in target/aar/*.aar; do
  name=$(basename "$aar" .aar)
  dir=target/res/$name
  unzip -q -o "$aar" -d "$dir"
  for jar in "$dir"/classes.jar "$dir"/libs/*.jar; do
    [ -f "$jar" ] && unzip -q -o "$jar" -d target/classes
  done
  pkg=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml")
  [ "$pkg" = androidx.coordinatorlayout ] || pkgs=$pkgs:$pkg
  if [ -d "$dir/res" ]; then
    # aapt1 knows neither the <id name=".."/> shorthand nor android:lStar (API 31).
    find "$dir/res" -name '*.xml' -exec sed -i -e 's/<id name="\([^"]*\)"\s*\/>/<item type="id" name="\1"\/>/g' \
      -e 's/<attr name="android:lStar"\/>/<attr name="android_lStar" format="float"\/>/' {} +
    args+=(-S "$dir/res")
  fi
done
cp -r src/main/assets/. $cap/assets/. target/assets/
aapt package -f -M src/main/AndroidManifest.xml -I /usr/share/android-framework-res/framework-res.apk \
  "${args[@]}" -A target/assets --auto-add-overlay --no-version-vectors --non-constant-id \
  --extra-packages "$pkgs" -F target/resources.ap_ -m -J target/generated-sources/r
# The app's R, like androidx.coordinatorlayout's (left out of --extra-packages), is the project's own.
rm target/generated-sources/r/cl/sii/eboleta/R.java
cat > target/test-classes/com/android/tools/test_config.properties <<PROPS
android_resource_apk=$PWD/target/resources.ap_
android_merged_manifest=$PWD/src/main/AndroidManifest.xml
android_merged_assets=$PWD/target/assets
android_custom_package=cl.sii.eboleta
PROPS
