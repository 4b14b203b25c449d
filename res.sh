#!/bin/sh
# Run by Maven (exec plugin, generate-sources) after dependency:copy-dependencies put the AARs in target/aar.
# 1) AAR classes -> target/classes  2) aapt: R.java (target/r) + target/resources.ap_  3) Robolectric's test_config.properties
set -e
T=$PWD/target
S= P=com.pelnonix.android.ypmobile:com.rallerex.android
for a in $T/aar/*.aar; do
  d=${a%.aar}; rm -rf $d; unzip -qo $a -d $d
  for j in $d/classes.jar $d/libs/*.jar; do if [ -f $j ]; then unzip -qo $j -d $T/classes; fi; done
  if [ -d $d/res ]; then
    S="$S -S $d/res"
    # aapt 1 does not know the <id name=".."/> shorthand (lifecycle >= 2.3, savedstate >= 1.1, activity)
    find $d/res -path '*/values*/*.xml' -exec sed -i -E 's#<id name="([^"]*)"\s*/>#<item type="id" name="\1"/>#g' {} +
  fi
  if [ -s $d/R.txt ]; then P="$P:$(grep -o 'package="[^"]*"' $d/AndroidManifest.xml | head -1 | cut -d'"' -f2)"; fi
done
mkdir -p $T/r $T/test-classes/com/android/tools
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml -S src/main/res $S -A src/main/assets \
  -I /usr/share/android-framework-res/framework-res.apk -J $T/r -F $T/resources.ap_ --extra-packages $P
printf 'android_merged_manifest=%s\nandroid_resource_apk=%s\n' $PWD/src/main/AndroidManifest.xml $T/resources.ap_ \
  > $T/test-classes/com/android/tools/test_config.properties
