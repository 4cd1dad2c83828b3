#!/bin/bash
# Unpacks the AARs that Maven copied to target/aars: their classes join target/classes, their res/
# goes with src/main/res to Debian's aapt, which writes R and the .ap_ that Robolectric reads.
set -e
t=target
rm -rf $t/aar $t/r $t/generated-sources/r
mkdir -p $t/aar $t/r $t/classes $t/test-classes/com/android/tools
package_of() {
	sed -n 's/.*package="\([^"]*\)".*/\1/p' "$1" | head -n 1
}
res=(-S src/main/res)
packages=$(package_of src/main/AndroidManifest.xml)
for aar in $t/aars/*.aar; do
	d=$t/aar/$(basename "$aar" .aar)
	unzip -qo "$aar" -d "$d"
	[ -f "$d/classes.jar" ] && unzip -qo "$d/classes.jar" -d $t/classes
	if [ -d "$d/res" ]; then
		# aapt v1 reads ids only as <item type="id"/>
		find "$d/res" -path '*values*' -name '*.xml' -exec sed -i 's#<id name="\([^"]*\)"\s*/>#<item type="id" name="\1"/>#g' {} +
		res+=(-S "$d/res")
		packages="$packages $(package_of "$d/AndroidManifest.xml")"
	fi
done
aapt package -f --auto-add-overlay -M src/main/AndroidManifest.xml \
	-I /usr/share/android-framework-res/framework-res.apk "${res[@]}" -J $t/r -F $t/app.ap_
# Debian's aapt writes one flat R.java: each package (the app's, each AAR's) gets a copy
for p in $packages; do
	mkdir -p $t/generated-sources/r/${p//.//}
	sed "s/^package .*;/package $p;/" $t/r/R.java > $t/generated-sources/r/${p//.//}/R.java
done
printf 'android_resource_apk=%s\nandroid_merged_manifest=%s\n' "$PWD/$t/app.ap_" "$PWD/src/main/AndroidManifest.xml" \
	> $t/test-classes/com/android/tools/test_config.properties
