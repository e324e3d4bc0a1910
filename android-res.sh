#!/usr/bin/env bash
# Android resource step for a Maven build without the Android SDK.
# Run by exec-maven-plugin in generate-sources, from the project base dir, after
# maven-dependency-plugin has copied every AAR to target/aars/.
#   $1 = app package   $2 = framework-res.apk (Debian package android-framework-res)
set -euo pipefail
pkg=$1 fw=$2 t=target
# the sources that compile: src/main/java and stubs/java, less the files build-excludes.txt lists
rm -rf $t/build-src && mkdir -p $t/build-src
cp -r src/main/java/. stubs/java/. $t/build-src/
sed -e '/^#/d' -e 's#^\(src/main\|stubs\)/java/##' build-excludes.txt | (cd $t/build-src && xargs -r rm -f)
# unzip each AAR; its code -> target/classes or target/test-classes, which are on the
# classpath of kotlinc, javac and surefire (an .aar file itself is on none)
for kind in aars:classes test-aars:test-classes; do
  src=$t/${kind%:*} dst=$t/${kind#*:}
  mkdir -p $dst
  for a in $src/*.aar; do
    [ -f "$a" ] || continue
    unzip -qo "$a" -d "${a%.aar}"
    for j in "${a%.aar}"/classes.jar "${a%.aar}"/libs/*.jar; do [ -f "$j" ] && unzip -qo "$j" -d $dst; done
  done
done
# aapt2-only syntax that Debian's aapt (v1) rejects: <id name=".."/>, a format on an android:
# attr, and @id/x used before the @+id/x that declares it
sed -i -E -e 's#<id name="([^"]+)"\s*/>#<item type="id" name="\1"/>#g' \
  -e 's#<attr format="[^"]*" name="(android:[^"]+)"#<attr name="\1"#g' $t/aars/*/res/values*/*.xml
sed -i 's#"@id/#"@+id/#g' $t/aars/*/res/layout*/*.xml
# app res first (wins), then every AAR that has res/; R classes for the AARs' packages too, and for
# com.wt.weiutils, the utility library whose sources sit in src/main/java and use the app's res
res=(-S src/main/res) pkgs=(com.wt.weiutils)
for d in $t/aars/*/; do
  [ -n "$(ls -A "$d/res" 2>/dev/null)" ] || continue
  res+=(-S "$d/res")
  pkgs+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -1)")
done
mkdir -p $t/generated-sources/r $t/tmp
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml "${res[@]}" -I "$fw" \
  -J $t/generated-sources/r -F $t/resources.ap_ --extra-packages "$(IFS=:; echo "${pkgs[*]}")"
# what Robolectric reads (binary resources mode) to find the app's resources and manifest
mkdir -p $t/test-classes/com/android/tools
cat > $t/test-classes/com/android/tools/test_config.properties <<P
android_merged_manifest=$PWD/src/main/AndroidManifest.xml
android_resource_apk=$PWD/$t/resources.ap_
android_custom_package=$pkg
P
