#!/usr/bin/env bash
# Run by Maven at generate-sources: unpacks the support AARs onto the class path, makes R and the
# resource apk with Debian's aapt, the test config that Robolectric reads, and the stand-in's TLS key.
set -euo pipefail
cd "$(dirname "$0")/.."
T=target
mkdir -p $T/classes $T/test-classes/com/android/tools $T/generated-sources/r $T/aar-x
res_args=()
packages=()
unpack() { # $1 aar file, $2 classes folder
	local name dir
	name=$(basename "$1" .aar)
	dir=$T/aar-x/$name
	if [ ! -d "$dir" ]; then
		mkdir -p "$dir"
		(cd "$dir" && jar xf "$OLDPWD/$1")
	fi
	if [ -f "$dir/classes.jar" ]; then
		(cd "$2" && jar xf "$OLDPWD/$dir/classes.jar")
	fi
	rm -rf "$2/META-INF"
	if [ -d "$dir/res" ] && [ -n "$(ls -A "$dir/res")" ]; then
		res_args+=(-S "$dir/res")
	fi
	if [ -s "$dir/R.txt" ]; then
		packages+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -1)")
	fi
}
for a in $T/aar/*.aar; do unpack "$a" $T/classes; done
for a in $T/aar-test/*.aar; do [ -e "$a" ] && unpack "$a" $T/test-classes; done
extra=$(IFS=:; echo "${packages[*]}")
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml -S src/main/res "${res_args[@]}" \
	-I /usr/share/android-framework-res/framework-res.apk --extra-packages "$extra" \
	-J $T/generated-sources/r -F $T/app.ap_
cat > $T/test-classes/com/android/tools/test_config.properties <<PROPS
android_merged_manifest=$PWD/src/main/AndroidManifest.xml
android_resource_apk=$PWD/$T/app.ap_
android_custom_package=com.ixlarex.sowearn
PROPS
if [ ! -f $T/newsapp.p12 ]; then
	keytool -genkeypair -alias newsapp -keyalg RSA -keysize 2048 -validity 3650 -dname CN=newsapp.example \
		-ext SAN=dns:newsapp.example,dns:api.example,dns:downloads.example \
		-storetype PKCS12 -keystore $T/newsapp.p12 -storepass changeit -keypass changeit >/dev/null 2>&1
fi
