#!/usr/bin/env bash
# Android resource step of the Maven build (generate-sources): unpacks each AAR, puts its classes
# in target/classes, runs Debian's aapt over the app's res/assets and the AARs' res to write R.java
# (the app's and each library's package) and resources.ap_, and points Robolectric at them.
# Usage: resources.sh BASEDIR COMPILE_AARS TEST_AARS (each a :-separated list; a test AAR's classes
# go to target/test-classes)
set -euo pipefail
base=$1; aars=$2; test_aars=$3
target=$base/target; gen=$target/generated-sources/r
framework=/usr/share/android-framework-res/framework-res.apk
rm -rf "$target/aars" "$gen"; mkdir -p "$target/aars" "$target/classes" "$gen"
res_args=(-S "$base/src/main/res"); packages=()
IFS=: read -ra files <<< "$aars"
for aar in "${files[@]}"; do
  name=$(basename "$aar" .aar); dir=$target/aars/$name
  unzip -qo "$aar" -d "$dir"
  [ -f "$dir/classes.jar" ] && unzip -qqo "$dir/classes.jar" -d "$target/classes" -x 'META-INF/*' 2>/dev/null || true
  [ -d "$dir/res" ] && [ -n "$(ls -A "$dir/res")" ] && res_args+=(-S "$dir/res")
  package=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -n 1)
  # androidx.cardview's R is first-commit code (src/main/java/androidx/cardview/R.java).
  [ -n "$package" ] && [ "$package" != androidx.cardview ] && packages+=("$package")
done
IFS=: read -ra files <<< "$test_aars"
for aar in "${files[@]}"; do
  case ":$aars:" in *":$aar:"*) continue ;; esac
  mkdir -p "$target/test-classes"
  unzip -p "$aar" classes.jar > "$target/test.jar" && unzip -qqo "$target/test.jar" -d "$target/test-classes" -x 'META-INF/*' 2>/dev/null || true
done
rm -f "$target/test.jar"
extra=$(printf '%s\n' "${packages[@]}" | sort -u | paste -sd:)
aapt package -f -m --auto-add-overlay --no-version-vectors -M "$base/src/main/AndroidManifest.xml" \
  "${res_args[@]}" -A "$base/src/main/assets" -I "$framework" -J "$gen" \
  --extra-packages "$extra" -F "$target/resources.ap_"
# The stand-in merchant server's certificate, for every host name in stubs/server/hosts, and a
# trust store holding it for the app's connections under test.
certs=$target/stub-server
if [ ! -f "$certs/truststore.jks" ]; then
  mkdir -p "$certs"
  san=$(grep -v '^#' "$base/stubs/server/hosts" | tr -s ' ' '\n' | grep -v '^127\.' | grep . | sed 's/^/dns:/' | paste -sd,)
  keytool -genkeypair -keystore "$certs/server.p12" -storetype PKCS12 -storepass changeit -alias server \
    -keyalg RSA -keysize 2048 -validity 3650 -dname "CN=merchant stand-in" -ext "SAN=$san" >/dev/null 2>&1
  keytool -exportcert -keystore "$certs/server.p12" -storepass changeit -alias server -file "$certs/server.cer" >/dev/null 2>&1
  keytool -importcert -noprompt -keystore "$certs/truststore.jks" -storepass changeit -alias server -file "$certs/server.cer" >/dev/null 2>&1
fi
mkdir -p "$target/classes/com/android/tools"
cat > "$target/classes/com/android/tools/test_config.properties" <<PROPS
android_resource_apk=$target/resources.ap_
android_merged_manifest=$base/src/main/AndroidManifest.xml
android_merged_assets=$base/src/main/assets
android_custom_package=my.com.elbelio
PROPS
