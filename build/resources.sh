#!/usr/bin/env bash
# Run by the Maven build (generate-sources) from the project's root, after the AARs are copied to
# target/aar. Puts each AAR's classes on the class paths, then runs aapt: R for the app and for each
# AAR package with resources, and one packed resource file for Robolectric (test_config.properties).
set -euo pipefail

target=target
framework=/usr/share/android-framework-res/framework-res.apk
mkdir -p "$target/classes" "$target/generated-sources/r" "$target/aar/unpacked"
exec 9>"$target/.resources.lock"
flock 9

res_args=()
for aar in "$target"/aar/*.aar; do
    name=$(basename "$aar" .aar)
    dir="$target/aar/unpacked/$name"
    if [ ! -f "$dir.done" ] || [ "$aar" -nt "$dir.done" ]; then
        rm -rf "$dir"
        mkdir -p "$dir"
        unzip -q -o "$aar" -d "$dir"
        # unzip exits 11 for a classes.jar that holds nothing but META-INF.
        if [ -f "$dir/classes.jar" ]; then
            unzip -q -o "$dir/classes.jar" -d "$target/classes" -x 'META-INF/*' || [ $? -eq 11 ]
        fi
        touch "$dir.done"
    fi
    if [ -d "$dir/res" ] && [ -n "$(ls -A "$dir/res")" ]; then
        res_args+=(-S "$dir/res")
    fi
done

packages=android.support.v7.appcompat:android.support.v7.recyclerview:android.support.compat
packages=$packages:android.support.coordinatorlayout:android.support.mediacompat
packages=$packages:com.getbase.floatingactionbutton

assets=()
[ -d src/main/assets ] && assets=(-A src/main/assets)

aapt package -f -m --auto-add-overlay \
    -M src/main/AndroidManifest.xml \
    -S src/main/res "${res_args[@]}" "${assets[@]}" \
    -I "$framework" \
    -J "$target/generated-sources/r" \
    --extra-packages "$packages" \
    -F "$target/resources.ap_"
