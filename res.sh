#!/bin/sh
# Unpacks the AndroidX AARs that copy-dependencies left in target/dependency: their classes go
# into target/classes, their res/ into aapt, which writes R for the SDK's packages and theirs.
set -e
gen=target/generated-sources/r
rm -rf target/aar "$gen"
mkdir -p target/classes "$gen"
res="-S src/main/res"
packages="com.draviza.sdk.bbg:com.draviza.sdk.area.asia:com.draviza.sdk.google:com.draviza.sdk.faq:com.draviza.sdk.naver"
for aar in target/dependency/*.aar; do
    dir=target/aar/$(basename "$aar" .aar)
    mkdir -p "$dir"
    unzip -qo "$aar" -d "$dir"
    for jar in "$dir"/classes.jar "$dir"/libs/*.jar; do
        [ -f "$jar" ] && unzip -qo "$jar" -d target/classes
    done
    if [ -d "$dir/res" ]; then
        # Debian's aapt (Android 10) knows neither <id name=""/> nor android:lStar.
        find "$dir/res" -name '*.xml' -exec sed -i -e 's|<id name="\([^"]*\)"\s*/>|<item name="\1" type="id"/>|g' -e '/android:lStar/d' {} +
        res="$res -S $dir/res"
    fi
    if [ -s "$dir/R.txt" ]; then
        packages="$packages:$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -1)"
    fi
done
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml $res \
    -I /usr/share/android-framework-res/framework-res.apk -J "$gen" -F target/app.ap_ \
    --extra-packages "$packages"
# androidx.core reads ColorStateListItem_android_lStar on API 31+: give it lStar's index.
for r in $(grep -rl 'ColorStateListItem_lStar' "$gen"); do
    sed -i 's/\(\s*\)public static \(final \)\?int ColorStateListItem_lStar\s*=\s*\([0-9]*\);/&\n\1public static final int ColorStateListItem_android_lStar=\3;/' "$r"
done
