#!/usr/bin/env bash
# Run by Maven (generate-sources). Unpacks the AARs that target/aar and target/test-aar hold onto the
# class paths, links the app's resources with theirs through Debian's aapt2, writes the libraries'
# R classes and Robolectric's test_config.properties. The committed R.java stays the app's R: its ids
# are handed to aapt2 as stable ids, and the build fails if a resource gets another one.
set -euo pipefail
cd "$(dirname "$0")"
package=cloud.tellevel.pyatnashki
committed=src/main/java/${package//.//}/R.java
framework=/usr/share/android-framework-res/framework-res.apk
out=target/res-build
rm -rf "$out" target/generated-sources/r
mkdir -p "$out/flat" "$out/aar" target/classes target/test-classes/com/android/tools target/generated-sources/r

overlays=()
extra=()
for aar in target/aar/*.aar target/test-aar/*.aar; do
    [ -f "$aar" ] || continue
    dir=$out/aar/$(basename "$aar" .aar)
    unzip -q -o "$aar" -d "$dir"
    classes=target/classes
    case "$aar" in target/test-aar/*) classes=target/test-classes ;; esac
    if [ -f "$dir/classes.jar" ]; then
        unzip -q -o "$dir/classes.jar" -d "$classes"
    fi
    [ "$classes" = target/classes ] || continue
    if [ -d "$dir/res" ]; then
        aapt2 compile --dir "$dir/res" -o "$out/flat/$(basename "$dir").zip"
        overlays+=(-R "$out/flat/$(basename "$dir").zip")
    fi
    if [ -s "$dir/R.txt" ]; then
        extra+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -n 1)")
    fi
done
aapt2 compile --dir src/main/res -o "$out/flat/app.zip"

# R.java's ids in aapt2's form, where style names take their dots back, and as R.java names them.
awk -v pkg="$package" -v named="$out/committed-ids.txt" '
    /static final class/ { type = $5 }
    /public static int/ {
        name = $4
        if (type == "style") gsub(/_/, ".", name)
        sub(/;/, "", $6)
        printf "%s:%s/%s = 0x%08x\n", pkg, type, name, $6
        printf "%s/%s 0x%08x\n", type, $4, $6 > named
    }' "$committed" > "$out/stable-ids.txt"
sort -o "$out/committed-ids.txt" "$out/committed-ids.txt"

extra_packages=$(IFS=:; echo "${extra[*]}")
aapt2 link -I "$framework" --manifest src/main/AndroidManifest.xml --warn-manifest-validation --auto-add-overlay \
    --stable-ids "$out/stable-ids.txt" --java target/generated-sources/r \
    --extra-packages "$extra_packages" "${overlays[@]}" -R "$out/flat/app.zip" \
    -o target/resources.ap_

# Each resource of the app must have the id that R.java gives it.
generated=target/generated-sources/r/${package//.//}/R.java
awk -F'[ =;]+' '/static final class/ { type = $6 } /public static final int [^[]*=0x/ { print type "/" $6, $7 }' \
    "$generated" | sort > "$out/linked-ids.txt"
mismatched=$(join "$out/committed-ids.txt" "$out/linked-ids.txt" | awk '$2 != $3')
if [ -n "$mismatched" ]; then
    echo "Resources linked with ids other than R.java's (name, R.java, linked):" >&2
    echo "$mismatched" >&2
    exit 1
fi
rm "$generated"

cat > target/test-classes/com/android/tools/test_config.properties <<EOF
android_resource_apk=$PWD/target/resources.ap_
android_merged_manifest=$PWD/src/main/AndroidManifest.xml
android_custom_package=$package
EOF
