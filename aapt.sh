#!/usr/bin/env bash
# Run by Maven at generate-sources: unpacks the AARs that copy-dependencies left in
# target/aar-files, puts their classes on the class path (compile and runtime ones in
# target/classes, test ones in target/test-classes), compiles the resources with Debian's aapt into
# target/resources.ap_ and the R sources, and writes Robolectric's test_config.properties.
set -euo pipefail
cd "$(dirname "$0")"
t=target
rm -rf $t/aar $t/generated-sources/r
mkdir -p $t/aar $t/classes $t/test-classes/com/android/tools $t/generated-sources/r
res=(-S src/main/res)
packages=()
for scope in compile runtime test; do
    [ -d $t/aar-files/$scope ] || continue
    out=$t/classes
    [ $scope = test ] && out=$t/test-classes
    for f in $t/aar-files/$scope/*.aar; do
        d=$t/aar/$(basename "$f" .aar)
        unzip -q -o "$f" -d "$d"
        for jar in "$d"/classes.jar "$d"/libs/*.jar; do
            [ -f "$jar" ] || continue
            # unzip warns, exit code 11, when a jar has no META-INF to leave out.
            unzip -qq -o "$jar" -d $out -x 'META-INF/*' 2>/dev/null || [ $? = 11 ]
        done
        if [ $scope != test ] && [ -d "$d/res" ] && [ -n "$(ls -A "$d/res")" ]; then
            res+=(-S "$d/res")
            package=$(grep -o 'package="[^"]*"' "$d/AndroidManifest.xml" | head -1 | cut -d'"' -f2)
            # androidx.cardview.R is the project's own source, with ids pinned in public.xml.
            [ "$package" = androidx.cardview ] || packages+=("$package")
        fi
    done
done
extra=$(IFS=:; echo "${packages[*]}")
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml "${res[@]}" -A src/main/assets \
    -I /usr/share/android-framework-res/framework-res.apk -J $t/generated-sources/r \
    -F $t/resources.ap_ --extra-packages "$extra"
cat > $t/test-classes/com/android/tools/test_config.properties <<EOF
android_merged_manifest=$PWD/src/main/AndroidManifest.xml
android_resource_apk=$PWD/$t/resources.ap_
android_merged_assets=$PWD/src/main/assets
android_custom_package=com.ralvitor.sudoku
EOF
