#!/usr/bin/env bash
# The Android build steps that Maven has no plugin for (no Gradle and no Android SDK here), run by
# Maven in generate-sources: unpack the libraries copied to target/deps into target/classes, make R
# and the resources apk with Debian's aapt v1, and write Robolectric's test_config.properties.
# Arguments: the folder of copied libraries, Maven's target folder, the android-all jar.
set -euo pipefail
deps=$1 target=$2 androidall=$3
fw=/usr/share/android-framework-res/framework-res.apk
out=$target/android classes=$target/classes
rm -rf "$out"
mkdir -p "$out/aar" "$out/gen" "$out/android/res/values" "$classes" "$target/test-classes/com/android/tools"

# Every jar and every AAR's classes.jar go into target/classes, first on each class path.
resdirs=() packages=()
for f in "$deps"/*; do
  if [[ $f == *.jar ]]; then unzip -qo "$f" -d "$classes"; continue; fi
  d=$out/aar/$(basename "$f" .aar)
  unzip -qo "$f" -d "$d"
  [[ -f $d/classes.jar ]] && unzip -qo "$d/classes.jar" -d "$classes"
  if [[ -d $d/res ]]; then
    resdirs+=(-S "$d/res")
    packages+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -n 1)")
  fi
done

# aapt2-only syntax in the libraries' res, rewritten to what aapt v1 takes.
find "$out/aar" -path '*/res/values*' -name '*.xml' -exec sed -i -E \
  -e 's#<id name="([^"]*)"\s*/>#<item type="id" name="\1"/>#g' \
  -e 's#(<attr name="android:[^"]*") format="[^"]*"#\1#g' -e 's#<attr format="[^"]*" (name="android:)#<attr \1#g' \
  -e 's#<dimen name="([^"]*)">([0-9.]+%)</dimen>#<item type="dimen" name="\1">\2</item>#g' {} +
find "$out/aar" -path '*/res/layout*' -name '*.xml' -exec sed -i -e 's#"@id/#"@+id/#g' {} +

# A second package named android declares, under their real ids, the attrs and colours that
# android-all has and Debian's API 29 framework-res.apk lacks (android:lStar and others).
known=$(aapt dump resources "$fw" | sed -n -E 's/.*spec resource 0x[0-9a-f]+ android:(attr|color)\/([A-Za-z0-9_]+):.*/\1 \2/p')
{
  echo '<resources>'
  for type in attr color; do
    javap -constants -cp "$androidall" "android.R\$$type" | sed -n -E 's/.* int ([A-Za-z0-9_]+) = (-?[0-9]+);/\1 \2/p' |
    while read -r name id; do
      grep -qx "$type $name" <<<"$known" && continue
      printf '<public type="%s" name="%s" id="0x%08x"/>\n' "$type" "$name" "$id"
      if [[ $type == attr ]]; then
        echo "<attr name=\"$name\" format=\"reference|string|color|dimension|boolean|integer|float|fraction\"/>"
      else
        echo "<color name=\"$name\">#ff000000</color>"
      fi
    done
  done
  echo '</resources>'
} > "$out/android/res/values/public.xml"
echo '<manifest xmlns:android="http://schemas.android.com/apk/res/android" package="android"/>' > "$out/android/AndroidManifest.xml"
aapt package -f -x -M "$out/android/AndroidManifest.xml" -S "$out/android/res" -F "$out/android.apk"

src=$(dirname "$0")/../src/main
aapt package -f --auto-add-overlay -M "$src/AndroidManifest.xml" -S "$src/res" "${resdirs[@]}" \
  -I "$fw" -I "$out/android.apk" --extra-packages "$(IFS=:; echo "${packages[*]}")" \
  -m -J "$out/gen" -F "$out/resources.ap_" 2> >(grep -v '^ResourceType W' >&2)
javac -nowarn -d "$classes" $(find "$out/gen" -name R.java)

printf 'android_merged_manifest=%s\nandroid_resource_apk=%s\n' "$(realpath "$src/AndroidManifest.xml")" \
  "$out/resources.ap_" > "$target/test-classes/com/android/tools/test_config.properties"
