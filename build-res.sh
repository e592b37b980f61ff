#!/usr/bin/env bash
# Build step run by Maven at generate-sources: puts the Android libraries' classes on the class path,
# makes R (app and libraries) and the resource apk with aapt, and writes Robolectric's test_config.properties.
set -e
out=$1
root=$(cd "$(dirname "$0")" && pwd)
libs=$out/libs
mkdir -p "$libs" "$out/classes" "$out/generated-sources/r" "$out/test-classes/com/android/tools"

for archive in "$out"/android-libs/*; do
    name=$(basename "${archive%.*}")
    [ -d "$libs/$name" ] || unzip -qo "$archive" -d "$libs/$name"
done

res_args=()
packages=()
for lib in "$libs"/*/; do
    name=$(basename "$lib")
    # androidx.test:monitor is for the tests alone (surefire adds its classes.jar)
    if [ -f "$lib/classes.jar" ] && [ "$name" != monitor ]; then
        unzip -qo "$lib/classes.jar" -d "$out/classes"
    fi
    if [ -d "$lib/res" ] && [ -f "$lib/AndroidManifest.xml" ]; then
        res_args+=(-S "$lib/res")
        packages+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$lib/AndroidManifest.xml" | head -1)")
    fi
done

extra=$(IFS=:; echo "${packages[*]}")
aapt package -f -m --auto-add-overlay \
    -M "$root/src/main/AndroidManifest.xml" \
    -S "$root/src/main/res" "${res_args[@]}" \
    -A "$root/src/main/assets" \
    -I /usr/share/android-framework-res/framework-res.apk \
    --extra-packages "$extra" \
    -J "$out/generated-sources/r" \
    -F "$out/wenwen.ap_"

cat > "$out/test-classes/com/android/tools/test_config.properties" <<EOF
android_merged_manifest=$root/src/main/AndroidManifest.xml
android_resource_apk=$out/wenwen.ap_
android_merged_assets=$root/src/main/assets
android_custom_package=com.torsazo.cmww2
EOF
