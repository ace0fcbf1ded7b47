#!/usr/bin/env bash
# Build step run by Maven (exec-maven-plugin): unpacks the AAR libraries that Maven copied into
# $out/aar (their classes go into $out/classes), makes R.java and the resource APK with Debian's
# aapt, and writes the test config that tells Robolectric where they are.
set -euo pipefail
base=$1; out=$2
app=$base/src/main
framework=/usr/share/android-framework-res/framework-res.apk
work=$out/aar-unpacked; gen=$out/generated-sources/r
rm -rf "$work" "$gen"; mkdir -p "$work" "$gen" "$out/classes"
res=(-S "$app/res"); packages=()
for aar in "$out"/aar/*.aar; do
  dir=$work/$(basename "$aar" .aar)
  unzip -q -o "$aar" -d "$dir"
  [ -f "$dir/classes.jar" ] && unzip -q -o "$dir/classes.jar" -d "$out/classes"
  if [ -n "$(ls -A "$dir/res" 2>/dev/null)" ]; then
    # aapt 10 knows ids declared as <item type="id"> only, and no format on android: attributes
    sed -i -e 's|<id name=\("[^"]*"\) */>|<item type="id" name=\1/>|g' \
      -e 's|<attr format="[^"]*" name="android:|<attr name="android:|g' "$dir"/res/values/values.xml 2>/dev/null || true
    res+=(-S "$dir/res")
    packages+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -n 1)")
  fi
done
rm -f "$out/classes/META-INF/MANIFEST.MF"
# aapt 10 wants each @id/ that a layout names before its @+id/ declared as an id
mkdir -p "$work/ids/res/values"
{ echo '<resources>'
  grep -rhoE '"@id/[A-Za-z0-9_]+"' "$work"/*/res/layout* | sort -u | sed 's|"@id/\(.*\)"|<item type="id" name="\1"/>|'
  echo '</resources>'; } > "$work/ids/res/values/ids.xml"
res+=(-S "$work/ids/res")
assets=(); [ -d "$app/assets" ] && assets=(-A "$app/assets")
aapt package -f -m --auto-add-overlay -M "$app/AndroidManifest.xml" "${res[@]}" "${assets[@]}" \
  -I "$framework" -J "$gen" --extra-packages "$(IFS=:; echo "${packages[*]}")" -F "$out/resources.apk"
mkdir -p "$out/test-classes/com/android/tools"
cat > "$out/test-classes/com/android/tools/test_config.properties" <<PROPS
android_resource_apk=$out/resources.apk
android_merged_manifest=$app/AndroidManifest.xml
android_custom_package=rs.device.configurator
PROPS
