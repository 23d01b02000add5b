#!/usr/bin/env bash
# Android build steps that Maven has no plugin for here (run by the pom in generate-sources):
# puts the unpacked AARs' classes on the class path (target/classes), links the app's and the AARs' resources
# with Debian's aapt into R classes and a resource APK, and points Robolectric at them.
set -euo pipefail
cd "$(dirname "$0")/.."
T=target
FRAMEWORK=/usr/share/android-framework-res/framework-res.apk
mkdir -p "$T/classes" "$T/generated-sources/r" "$T/test-classes/com/android/tools"
rm -rf "$T/aar-res"
for file in "$T"/aar-files/*.aar; do
    dir="$T/aar/$(basename "$file" .aar)"
    [ -d "$dir" ] && [ "$dir" -nt "$file" ] && continue
    rm -rf "$dir" && mkdir -p "$dir" && unzip -qo "$file" 'classes.jar' 'libs/*' 'res/*' AndroidManifest.xml -d "$dir" 2>/dev/null || true
done

sdirs=(-S src/main/res)
packages=(com.BelreTra)
for aar in "$T"/aar/*/; do
    name=$(basename "$aar")
    for jar in "$aar"classes.jar "$aar"libs/*.jar; do
        [ -f "$jar" ] && unzip -qo "$jar" -d "$T/classes"
    done
    pkg=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$aar/AndroidManifest.xml" 2>/dev/null | head -1 || true)
    [ -n "$pkg" ] && packages+=("$pkg")
    if [ -d "$aar/res" ] && [ -n "$(ls -A "$aar/res")" ]; then
        mkdir -p "$T/aar-res/$name"
        cp -r "$aar/res" "$T/aar-res/$name/res"
        sdirs+=(-S "$T/aar-res/$name/res")
    fi
done

# Rewrite what aapt (API 29) cannot read in newer AAR resources.
find "$T/aar-res" -path '*/values*/*.xml' -print0 | xargs -0 -r perl -0pi -e '
    s{<id name="([^"]+)"\s*/>}{<item type="id" name="$1"/>}g;
    s{<attr format="[^"]*" name="(android:[^"]+)"\s*/>}{<attr name="$1"/>}g;
    s{<attr name="(android:[^"]+)" format="[^"]*"\s*/>}{<attr name="$1"/>}g;
    s{<attr name="android:lStar"\s*/>}{<attr name="android_lStar" format="float"/>}g;'
find "$T/aar-res" -path '*/layout*/*.xml' -print0 | xargs -0 -r perl -pi -e 's{"\@id/}{"\@+id/}g'

extra=$(printf '%s\n' "${packages[@]}" | grep -vx com.belretra | sort -u | paste -sd:)
aapt package -f -m --auto-add-overlay --no-version-vectors \
    -M src/main/AndroidManifest.xml "${sdirs[@]}" -I "$FRAMEWORK" \
    -J "$T/generated-sources/r" --extra-packages "$extra" -F "$T/resources.ap_"

cat > "$T/test-classes/com/android/tools/test_config.properties" <<PROPS
android_merged_manifest=$PWD/src/main/AndroidManifest.xml
android_resource_apk=$PWD/$T/resources.ap_
android_custom_package=com.belretra
PROPS
