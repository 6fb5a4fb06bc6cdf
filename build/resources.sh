#!/usr/bin/env bash
# Build step run by Maven (exec-maven-plugin, generate-sources): puts the unpacked AARs' classes
# on the class path, builds the bundled spell database, makes R for the app and every library
# package with Debian's aapt, and writes the test_config.properties through which Robolectric
# finds the app's manifest and resources.
# Usage: resources.sh <target dir> <framework-res.apk>
set -euo pipefail
target=$1
framework=$2
root=$(cd "$(dirname "$0")/.." && pwd)

mkdir -p "$target/classes" "$target/generated-sources/r" "$target/test-config/com/android/tools" "$target/assets"
rm -f "$target/assets/pregenerated_entries.db"
python3 -c 'import sqlite3, sys; sqlite3.connect(sys.argv[1]).executescript(open(sys.argv[2]).read())' \
    "$target/assets/pregenerated_entries.db" "$root/src/main/sql/pregenerated_entries.sql"
res_args=(-S "$root/src/main/res")
packages=()
for file in "$target"/aars/*.aar; do
    aar=${file%.aar}
    rm -rf "$aar" && unzip -qo "$file" -d "$aar"
    [ -f "$aar/classes.jar" ] && unzip -qo "$aar/classes.jar" -d "$target/classes"
    for jar in "$aar"/libs/*.jar; do
        [ -f "$jar" ] && unzip -qo "$jar" -d "$target/classes"
    done
    [ -d "$aar/res" ] && res_args+=(-S "$aar/res")
    packages+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$aar/AndroidManifest.xml" | head -n 1)")
done

aapt package -f -m --auto-add-overlay \
    -M "$root/src/main/AndroidManifest.xml" "${res_args[@]}" -A "$target/assets" \
    -I "$framework" -J "$target/generated-sources/r" -F "$target/resources.ap_" \
    --extra-packages "$(IFS=:; echo "${packages[*]}")"

cat > "$target/test-config/com/android/tools/test_config.properties" <<PROPS
android_merged_manifest=$root/src/main/AndroidManifest.xml
android_resource_apk=$target/resources.ap_
android_custom_package=com.briralix.ddcharactersheet
PROPS
