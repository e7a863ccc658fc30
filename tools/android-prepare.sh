#!/bin/bash
# Runs in Maven's generate-sources phase. Maven puts no AAR on a class path, so this unpacks the
# AARs that maven-dependency-plugin copied to target/aars, puts their classes.jar on the class
# paths, makes R with Debian's aapt, writes Robolectric's test config and makes the keystore of
# the API stand-in server (stubs/server).
set -e
cd "$(dirname "$0")/.."
T=target
rm -rf $T/aar
mkdir -p $T/aar $T/classes $T/test-classes/com/android/tools $T/generated-sources/r src/main/assets
res=()
packages=()
for aar in $T/aars/*.aar; do
    name=$(basename "$aar" .aar)
    dir=$T/aar/$name
    unzip -q -o "$aar" -d "$dir"
    dest=$T/classes
    [[ $name == androidx.test.* ]] && dest=$T/test-classes
    for jar in "$dir"/classes.jar "$dir"/libs/*.jar; do
        [ -f "$jar" ] && unzip -q -o "$jar" -d "$dest"
    done
    if [ -d "$dir/res" ] && [ -n "$(ls -A "$dir/res")" ]; then
        res+=(-S "$dir/res")
        packages+=("$(grep -o 'package="[^"]*"' "$dir/AndroidManifest.xml" | head -1 | cut -d'"' -f2)")
    fi
done
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml -S src/main/res "${res[@]}" \
    -A src/main/assets -I /usr/share/android-framework-res/framework-res.apk \
    -J $T/generated-sources/r --extra-packages "$(IFS=:; echo "${packages[*]}")" -F $T/app.ap_
cat > $T/test-classes/com/android/tools/test_config.properties <<CONFIG
android_merged_manifest=$PWD/src/main/AndroidManifest.xml
android_resource_apk=$PWD/$T/app.ap_
android_merged_assets=$PWD/src/main/assets
android_custom_package=com.lanmelin.followback
CONFIG
if [ ! -f $T/stub-keystore.p12 ]; then
    keytool -genkeypair -alias api -keyalg RSA -keysize 2048 -dname CN=api.instagram.com \
        -ext SAN=dns:api.instagram.com,dns:localhost -validity 3650 -storetype PKCS12 \
        -keystore $T/stub-keystore.p12 -storepass changeit -keypass changeit 2>/dev/null
fi
