#!/usr/bin/env bash
# Build step run by Maven (exec-maven-plugin, phase initialize): puts the AARs' classes on the
# class path (target/classes), links the app's and the libraries' resources with Debian's aapt,
# writes the libraries' R classes (the app keeps its committed R.java) and the file through which
# Robolectric finds the linked resources and the manifest.
set -euo pipefail
base="$1"; target="$base/target"
fw=/usr/share/android-framework-res/framework-res.apk
aars="$target/aars"; work="$target/aar-res"; gen="$target/generated-sources/r"
# Hilt skips a root that it finds already processed on the class path: start each build afresh.
rm -rf "$work" "$gen" "$target/build-src" "$target/classes" "$target/kaptStubs" "$target/kapt-classes" "$target/generated-sources/kapt"
mkdir -p "$work" "$gen" "$target/classes" "$target/test-classes/com/android/tools"
resargs=(); pkgs=()
for aar in "$aars"/*.aar; do
  name=$(basename "$aar" .aar); dir="$work/$name"; mkdir -p "$dir"
  unzip -q -o "$aar" 'classes.jar' 'libs/*.jar' 'res/*' AndroidManifest.xml -d "$dir" 2>/dev/null || true
  for jar in "$dir"/classes.jar "$dir"/libs/*.jar; do
    [ -f "$jar" ] && unzip -q -o "$jar" -x 'META-INF/*.SF' 'META-INF/*.RSA' 'META-INF/*.DSA' -d "$target/classes"
  done
  if [ -d "$dir/res" ] && [ -n "$(ls -A "$dir/res")" ]; then
    # aapt 1 reads neither <id name=".."/> nor the android:lStar attribute.
    find "$dir/res" -name '*.xml' -exec sed -i -E \
      -e 's#<id name="([^"]*)"[[:space:]]*/>#<item type="id" name="\1"/>#g' \
      -e '/android:lStar/d' {} +
    resargs+=(-S "$dir/res")
    pkg=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -1)
    [ -n "$pkg" ] && pkgs+=("$pkg")
  fi
done
# The test libraries' AARs (Compose's test rule, androidx.test, Espresso) go on the test class path only.
mkdir -p "$target/test-classes"
for aar in "$target"/test-aars/*.aar; do
  [ -f "$aar" ] || continue
  dir="$work/test-$(basename "$aar" .aar)"; mkdir -p "$dir"
  unzip -q -o "$aar" 'classes.jar' 'libs/*.jar' -d "$dir" 2>/dev/null || true
  for jar in "$dir"/classes.jar "$dir"/libs/*.jar; do
    [ -f "$jar" ] && unzip -q -o "$jar" -x 'META-INF/*.SF' 'META-INF/*.RSA' 'META-INF/*.DSA' -d "$target/test-classes"
  done
done
appres=()
[ -d "$base/src/main/res" ] && appres=(-S "$base/src/main/res")
extra=$(IFS=:; echo "${pkgs[*]}")
aapt package -f -m --auto-add-overlay -M "$base/src/main/AndroidManifest.xml" "${appres[@]}" "${resargs[@]}" \
  -I "$fw" -J "$gen" -F "$target/resources.ap_" --extra-packages "$extra"
# The app's R is the committed src/main/java/com/brivenix/app/R.java.
rm -f "$gen/com/brivenix/app/R.java"
# Tests see the app's manifest plus the plain ComponentActivity that Compose's test rule starts
# (what ui-test-manifest adds to a debug build).
sed 's#</application>#    <activity android:name="androidx.activity.ComponentActivity" android:exported="false"/>\n    </application>#' \
  "$base/src/main/AndroidManifest.xml" > "$target/test-manifest.xml"
# The self-signed certificate of the stand-ins' https front (stubs/HttpsFront.kt) for the fixed
# hosts in stubs/hosts, and a trust store holding it for the tests' JVM.
if [ ! -f "$target/stub-trust.p12" ]; then
  san=$(grep -v '^#' "$base/stubs/hosts" | tr -s ' ' '\n' | grep -v '^127' | grep . | sed 's/^/dns:/' | paste -sd, -)
  keytool -genkeypair -alias stubs -keyalg RSA -keysize 2048 -validity 3650 -dname CN=stubs -ext "SAN=$san" \
    -keystore "$target/stub-tls.p12" -storetype PKCS12 -storepass changeit -keypass changeit >/dev/null 2>&1
  keytool -exportcert -alias stubs -keystore "$target/stub-tls.p12" -storepass changeit -file "$target/stub.crt" >/dev/null 2>&1
  keytool -importcert -noprompt -alias stubs -file "$target/stub.crt" -keystore "$target/stub-trust.p12" \
    -storetype PKCS12 -storepass changeit >/dev/null 2>&1
fi
cat > "$target/test-classes/com/android/tools/test_config.properties" <<PROPS
android_resource_apk=$target/resources.ap_
android_merged_manifest=$target/test-manifest.xml
android_custom_package=com.brivenix.app
PROPS
