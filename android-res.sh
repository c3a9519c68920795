#!/usr/bin/env bash
# Called by exec-maven-plugin in generate-sources, after maven-dependency-plugin
# copied the AARs.  Usage: android-res.sh <basedir> <build directory>
#  - target/aars/**.aar      (compile/runtime AARs): res/ -> aapt, classes.jar -> target/classes
#  - target/test-aars/**.aar (test-only AARs, e.g. androidx.test:monitor): classes.jar -> target/test-classes
#  - aapt writes R.java for the app package and, via --extra-packages, for every
#    AAR package whose R.txt is not empty; plus target/resources.ap_ for Robolectric
#  - target/test-classes/com/android/tools/test_config.properties tells Robolectric
#    where the manifest and the resource apk are.
set -euo pipefail
base=$1
target=$2
fw=${ANDROID_FRAMEWORK_RES:-/usr/share/android-framework-res/framework-res.apk}
manifest=$base/src/main/AndroidManifest.xml

command -v aapt >/dev/null || { echo "aapt not found: apt-get install aapt android-framework-res" >&2; exit 1; }
[ -f "$fw" ] || { echo "$fw not found: apt-get install android-framework-res" >&2; exit 1; }

extract() { # jar dest
  mkdir -p "$2"
  if command -v unzip >/dev/null; then unzip -qo "$1" -d "$2"
  else (cd "$2" && jar xf "$1"); fi
}
pkg_of() { sed -n 's/.*package="\([^"]*\)".*/\1/p' "$1" | head -n1; }

res_args=(-S "$base/src/main/res" -S "$base/stubs/res")
extra=()
# copy-dependencies put the .aar files under target/aars and target/test-aars (repository layout)
for kind in aars test-aars; do
  out=$target/classes; [ "$kind" = test-aars ] && out=$target/test-classes
  while IFS= read -r aar; do
    d=$target/unpacked-$kind/${aar#"$target/$kind/"}; d=${d%.aar}
    extract "$aar" "$d"
    if [ "$kind" = aars ]; then
      if [ -d "$d/res" ] && [ -n "$(ls -A "$d/res")" ]; then res_args+=(-S "$d/res"); fi
      if [ -s "$d/R.txt" ]; then extra+=("$(pkg_of "$d/AndroidManifest.xml")"); fi
    fi
    for j in "$d/classes.jar" "$d"/libs/*.jar; do if [ -f "$j" ]; then extract "$j" "$out"; fi; done
  done < <(find "$target/$kind" -name '*.aar' 2>/dev/null | sort)
done
extra_pkgs=$(printf '%s\n' "${extra[@]}" | sort -u | paste -sd: -)

asset_args=()
if [ -d "$base/src/main/assets" ]; then asset_args=(-A "$base/src/main/assets"); fi

rm -rf "$target/generated-sources/r"
mkdir -p "$target/generated-sources/r"
set -x
# first -S wins: app res overrides library res; no --non-constant-id, so ids are final
aapt package -f -m --auto-add-overlay \
  -M "$manifest" -I "$fw" "${res_args[@]}" "${asset_args[@]}" \
  --extra-packages "$extra_pkgs" \
  -J "$target/generated-sources/r" -F "$target/resources.ap_"
{ set +x; } 2>/dev/null

mkdir -p "$target/test-classes/com/android/tools"
cat > "$target/test-classes/com/android/tools/test_config.properties" <<EOF
android_merged_manifest=$manifest
android_resource_apk=$target/resources.ap_
EOF
