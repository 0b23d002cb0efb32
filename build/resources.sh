# Unpacks the AARs, makes R.java and the resource APK with aapt, builds the stand-in native library
# "refuse" (stubs/native) and tells Robolectric where manifest and resources are.
set -e
t=${1:-target}; mkdir -p $t/generated-sources/r $t/classes $t/test-classes/com/android/tools $t/aar-res $t/native
res=""
for a in $t/test-aars/*.aar; do
  n=$(basename $a .aar); d=$t/aar-res/$n; rm -rf $d; mkdir -p $d
  unzip -q -o $a -d $d
  if [ -f $t/aars/$n.aar ]; then out=$t/classes; [ -d $d/res ] && [ -n "$(ls $d/res)" ] && res="$res -S $d/res"; else out=$t/test-classes; fi
  [ -f $d/classes.jar ] && unzip -q -o $d/classes.jar -d $out -x 'META-INF/*'
done
aapt package -f -m --auto-add-overlay -J $t/generated-sources/r -M src/main/AndroidManifest.xml -S src/main/res $res --extra-packages de.hdodenhof.circleimageview:com.daimajia.numberprogressbar -I /usr/share/android-framework-res/framework-res.apk -F $t/resources.ap_
printf 'android_merged_manifest=%s\nandroid_resource_apk=%s\nandroid_custom_package=com.taltetix.parttime\n' "$PWD/src/main/AndroidManifest.xml" "$t/resources.ap_" > $t/test-classes/com/android/tools/test_config.properties
jh=$(dirname $(dirname $(readlink -f $(which javac))))
gcc -shared -fPIC -I$jh/include -I$jh/include/linux -o $t/native/librefuse.so stubs/native/refuse.c
