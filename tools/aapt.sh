#!/bin/sh
# Android resource step of the Maven build (exec-maven-plugin, phase generate-sources).
#   $1 = project basedir, $2 = build directory (target)
# Input: AARs copied by maven-dependency-plugin to target/aar/*.aar (main) and target/aar-test/*.aar (test).
# Output:
#   target/classes, target/test-classes          the AARs' classes.jar (and libs/*.jar) contents
#   target/generated-sources/aapt/**/R.java      R for zerg.audiocutter and for every library package
#   target/resources.ap_                         compiled resources + manifest, read by Robolectric
#   target/test-classes/com/android/tools/test_config.properties   tells Robolectric where they are
set -eu
BASE=$1
OUT=$2
FRAMEWORK=/usr/share/android-framework-res/framework-res.apk
MANIFEST=$BASE/src/main/AndroidManifest.xml
GEN=$OUT/generated-sources/aapt

rm -rf "$GEN"
mkdir -p "$GEN" "$OUT/classes" "$OUT/test-classes/com/android/tools"

# Unzips each AAR to a folder of its own and its classes into $2.
unpack() { # $1 = folder of .aar files, $2 = class output folder
  for aar in "$1"/*.aar; do
    [ -f "$aar" ] || continue
    dir=${aar%.aar}
    rm -rf "$dir" && unzip -qqo "$aar" -d "$dir"
    for jar in "$dir"/classes.jar "$dir"/libs/*.jar; do
      [ -f "$jar" ] && unzip -qqo "$jar" -d "$2"
    done
  done
  return 0
}
unpack "$OUT/aar" "$OUT/classes"
unpack "$OUT/aar-test" "$OUT/test-classes"

# Resources: the app's res first (it wins), then each library's res/; an R class per library package.
RES="-S $BASE/src/main/res"
PKGS=""
for dir in "$OUT"/aar/*/; do
  [ -d "$dir" ] || continue
  [ -d "${dir}res" ] && RES="$RES -S ${dir}res"
  pkg=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "${dir}AndroidManifest.xml" | head -n 1)
  PKGS="$PKGS${PKGS:+:}$pkg"
done

# shellcheck disable=SC2086
aapt package -f -m --auto-add-overlay \
  -M "$MANIFEST" -I "$FRAMEWORK" $RES \
  --extra-packages "$PKGS" \
  -J "$GEN" -F "$OUT/resources.ap_"

cat > "$OUT/test-classes/com/android/tools/test_config.properties" <<PROPS
android_merged_manifest=$MANIFEST
android_resource_apk=$OUT/resources.ap_
android_custom_package=zerg.audiocutter
PROPS
