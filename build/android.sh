#!/usr/bin/env bash
# Android steps Maven has no plugin for here: unpacks the AARs that the dependency plugin copied to
# target/aars (main ones into target/classes, test ones into target/test-classes), makes R and
# target/resources.apk with Debian's aapt, and tells Robolectric where the app is.
# Usage: build/android.sh <target dir> <framework-res.apk>
set -euo pipefail
target=$1
framework=$2
cd "$(dirname "$0")/.."

res=(-S src/main/res)
packages=()
for scope in main test; do
    classes=$target/classes
    [ "$scope" = test ] && classes=$target/test-classes
    mkdir -p "$classes"
    for aar in "$target"/aars/$scope/*/*.aar; do
        name=$(basename "$aar" .aar)
        # test scope holds the main AARs too: only the ones main lacks go to the test classes
        if [ "$scope" = test ] && [ -e "$target/aar/$name" ]; then continue; fi
        dir=$target/aar/$name
        rm -rf "$dir" && mkdir -p "$dir" && unzip -qo "$aar" -d "$dir"
        for jar in "$dir"/classes.jar "$dir"/libs/*.jar; do
            [ -f "$jar" ] && unzip -qo "$jar" -d "$classes"
        done
        [ "$scope" = main ] || continue
        if [ -d "$dir/res" ]; then
            # aapt v1 takes <item type="id"/>, not <id/>
            find "$dir/res" -name '*.xml' -path '*values*' -exec sed -i 's/<id name=\("[^"]*"\)\s*\/>/<item type="id" name=\1\/>/g' {} +
            res+=(-S "$dir/res")
        fi
        packages+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -n 1)")
    done
done

mkdir -p "$target/generated-sources/r"
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml -I "$framework" "${res[@]}" \
    -J "$target/generated-sources/r" --extra-packages "$(IFS=:; echo "${packages[*]}")" \
    -F "$target/resources.apk"

mkdir -p "$target/test-classes/com/android/tools"
cat > "$target/test-classes/com/android/tools/test_config.properties" <<EOF
android_merged_manifest=src/main/AndroidManifest.xml
android_resource_apk=$target/resources.apk
android_custom_package=nz.co.vallaro
EOF
