#!/bin/sh
# Unpacks the AAR dependencies that Maven copied to target/aar, copies the Lato fonts into the assets
# and makes R and the resource APK with aapt.
set -e
T=target
rm -rf $T/aar-res && mkdir -p $T/aar-res $T/classes $T/generated-sources/r $T/assets/fonts
S="" P=""
for a in $T/aar/*.aar; do
  n=$(basename $a .aar)
  unzip -p $a classes.jar > $T/aar-res/$n.jar && unzip -qo $T/aar-res/$n.jar -d $T/classes
  case $n in androidx.*) continue;; esac
  if unzip -l $a 'res/*' | grep -q ' res/'; then
    unzip -qo $a 'res/*' -d $T/aar-res/$n
    S="$S -S $T/aar-res/$n/res"
    P="$P:$(unzip -p $a AndroidManifest.xml | sed -n 's/.*package="\([^"]*\)".*/\1/p' | head -1)"
  fi
done
for f in Black BlackItalic Bold BoldItalic Hairline HairlineItalic Italic Light LightItalic Regular; do
  cp /usr/share/fonts/truetype/lato/Lato-$f.ttf $T/assets/fonts/
done
aapt package -f -m --auto-add-overlay -J $T/generated-sources/r -M src/main/AndroidManifest.xml -S src/main/res $S \
  --extra-packages ${P#:} -A $T/assets -I /usr/share/android-framework-res/framework-res.apk -F $T/resources.ap_
