#!/usr/bin/env bash
# android-res.sh BASEDIR TARGET_DIR
#
# Run by exec-maven-plugin in generate-sources, right after maven-dependency-plugin has copied
# every AAR dependency (all scopes) to TARGET_DIR/aar. It
#   1. unpacks each AAR to TARGET_DIR/aar-unpacked/NAME and unzips the classes of its classes.jar
#      (and libs/*.jar) into TARGET_DIR/classes: Maven never puts an AAR on a class path, but
#      target/classes is on the compile, test-compile and test class paths;
#   2. makes the AARs' res/ readable by Debian's aapt (v1, Android 10 / API 29):
#        <id name="x"/>                  -> <item type="id" name="x"/>   (aapt2-only shorthand)
#        <attr name="android:NEW"/>      -> <attr name="android_NEW" format=.../>  for attrs the
#                                           API 29 framework lacks (androidx.core's android:lStar);
#                                           the R field keeps its name, so AAR code still links;
#   3. runs aapt once over src/main/res (first: it wins) and every AAR res/ (overlays), writing
#        TARGET_DIR/generated-sources/r/**/R.java  non-final ids, for com.valratra.im.uikit and
#                                                  for every AAR package that ships an R.txt;
#        TARGET_DIR/resources.ap_                  resources.arsc + binary manifest, for Robolectric
#                                                  (see src/test/resources/com/android/tools/test_config.properties).
set -euo pipefail

basedir=$1
target=$2
fw=/usr/share/android-framework-res/framework-res.apk

for tool in aapt unzip; do
  command -v "$tool" >/dev/null || { echo "android-res.sh: '$tool' not found; apt-get install aapt android-framework-res unzip" >&2; exit 1; }
done
[ -f "$fw" ] || { echo "android-res.sh: $fw not found; apt-get install android-framework-res" >&2; exit 1; }

unpacked=$target/aar-unpacked
gen=$target/generated-sources/r
rm -rf "$unpacked" "$gen" "$target/resources.ap_"
mkdir -p "$unpacked" "$gen" "$target/classes"

# Public attrs of the API 29 framework that aapt links against.
fw_attrs=$unpacked/framework-attrs.txt
aapt dump resources "$fw" \
  | sed -n 's#^ *spec resource 0x0101[0-9a-f]* android:attr/\([A-Za-z0-9_]*\):.*#\1#p' | sort -u >"$fw_attrs"

res_args=(-S "$basedir/src/main/res")
packages=()
shopt -s nullglob
for aar in "$target"/aar/*.aar; do
  dir=$unpacked/$(basename "$aar" .aar)
  unzip -q -o "$aar" -d "$dir"
  for jar in "$dir"/classes.jar "$dir"/libs/*.jar; do
    unzip -q -o "$jar" -d "$target/classes"
  done
  if [ -d "$dir/res" ]; then
    res_args+=(-S "$dir/res")
    values=("$dir"/res/values*/*.xml)
    if [ ${#values[@]} -gt 0 ]; then
      sed -i -E 's#<id name="([^"]+)"[[:space:]]*/>#<item type="id" name="\1"/>#g' "${values[@]}"
      for attr in $(sed -n 's#.*<attr name="android:\([A-Za-z0-9_]*\)".*#\1#p' "${values[@]}" | sort -u); do
        if ! grep -qx "$attr" "$fw_attrs"; then
          sed -i "s#<attr name=\"android:$attr\"[[:space:]]*/>#<attr name=\"android_$attr\" format=\"reference|string|color|boolean|integer|float|dimension|fraction\"/>#g" "${values[@]}"
        fi
      done
    fi
  fi
  if [ -s "$dir/R.txt" ]; then
    packages+=("$(sed -n 's#.*package="\([^"]*\)".*#\1#p' "$dir/AndroidManifest.xml" | head -n1)")
  fi
done

extra=()
if [ ${#packages[@]} -gt 0 ]; then
  extra=(--extra-packages "$(IFS=:; echo "${packages[*]}")")
fi

aapt package -f -m --auto-add-overlay --non-constant-id \
  -M "$basedir/src/main/AndroidManifest.xml" \
  "${res_args[@]}" \
  -I "$fw" \
  "${extra[@]}" \
  -J "$gen" \
  -F "$target/resources.ap_"
