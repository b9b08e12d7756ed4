#!/usr/bin/env bash
# Build step (run by exec-maven-plugin in generate-sources): puts the classes of the AARs that Maven copied
# to target/aar/{main,test} on the class path, and runs Debian's aapt once over the app's and the AARs'
# resources to make the R classes and the resource apk that Robolectric loads.
set -euo pipefail
cd "$(dirname "$0")"
T=target
FRAMEWORK=/usr/share/android-framework-res/framework-res.apk
res_args=() pkgs=()
rm -rf $T/androidx-res
for scope in main test; do
  out=$T/classes; [ $scope = test ] && out=$T/test-classes
  mkdir -p "$out"
  for aar in "$T"/aar/$scope/*.aar; do
    [ -e "$aar" ] || continue
    dir=$T/aar-unpacked/$scope/$(basename "$aar" .aar)
    if [ ! -d "$dir" ]; then mkdir -p "$dir"; unzip -q -o "$aar" -d "$dir"; fi
    for jar in "$dir"/classes.jar "$dir"/libs/*.jar; do
      [ -e "$jar" ] && unzip -q -o "$jar" -d "$out"
    done
    if [ $scope = main ] && [ -s "$dir/R.txt" ]; then
      pkg=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -1)
      pkgs+=("$pkg")
      # androidx (brought by zoomage) repeats the support library's attributes in another format: its R
      # classes are made from the support library's values and its own files (drawables ...), which
      # come last so that the support library's files win
      if [[ $pkg != androidx.* ]]; then [ -d "$dir/res" ] && res_args+=(-S "$dir/res")
      elif [ -d "$dir/res" ]; then
        mkdir -p $T/androidx-res
        find "$dir/res" -mindepth 1 -maxdepth 1 -type d ! -name 'values*' -exec cp -rn {} $T/androidx-res/ \;
      fi
    fi
  done
  rm -f "$out/META-INF/MANIFEST.MF"
done
extra=$(printf '%s\n' "${pkgs[@]}" | grep -v '^cydelia.simtrader$' | sort -u | paste -sd: -)
mkdir -p $T/generated-sources/aapt $T/robolectric
aapt package -f --auto-add-overlay --no-version-vectors -M src/main/AndroidManifest.xml -I $FRAMEWORK \
  -S src/main/res "${res_args[@]}" ${pkgs:+-S $T/androidx-res} -m -J $T/generated-sources/aapt --extra-packages "$extra" \
  -F $T/robolectric/resources.ap_
mkdir -p $T/test-classes/com/android/tools
cat > $T/test-classes/com/android/tools/test_config.properties <<PROPS
android_merged_manifest=$PWD/src/main/AndroidManifest.xml
android_resource_apk=$PWD/$T/robolectric/resources.ap_
android_custom_package=cydelia.simtrader
PROPS
