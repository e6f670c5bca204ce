#!/bin/bash
# Unpacks the AARs' classes onto the class paths; makes R and the resource package with aapt.
set -e
cd "$(dirname "$0")/target"
res=() packages=()
for scope in main test; do
  out=classes; [ $scope = test ] && out=test-classes
  mkdir -p $out
  for aar in aar/$scope/*.aar; do
    [ -e "$aar" ] || continue
    dir=aar/unpacked/$(basename "$aar" .aar)
    rm -rf "$dir"; mkdir -p "$dir"; unzip -qo "$aar" -d "$dir"
    for jar in "$dir"/classes.jar "$dir"/libs/*.jar; do
      [ -e "$jar" ] && unzip -qo "$jar" -d $out
    done
    if [ $scope = main ] && [ -n "$(ls -A "$dir/res" 2>/dev/null)" ]; then
      # aapt 1 reads ids only as <item type="id">.
      find "$dir/res" -path '*values*' -name '*.xml' -exec sed -i 's|<id name="\([^"]*\)"\s*/>|<item type="id" name="\1"/>|g' {} +
      res+=(-S "$dir/res")
      packages+=($(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -1))
    fi
  done
done
mkdir -p generated-sources/r test-classes/com/android/tools
aapt package -f -m --auto-add-overlay -M ../src/main/AndroidManifest.xml \
  -I /usr/share/android-framework-res/framework-res.apk -S ../src/main/res "${res[@]}" \
  --extra-packages "$(IFS=:; echo "${packages[*]}")" -J generated-sources/r -F resources.ap_
printf 'android_merged_manifest=%s\nandroid_resource_apk=%s\nandroid_custom_package=com.lantalio.ringtonemaker\n' \
  "$(cd .. && pwd)/src/main/AndroidManifest.xml" "$PWD/resources.ap_" > test-classes/com/android/tools/test_config.properties
