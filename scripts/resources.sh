#!/usr/bin/env bash
# Unpacks every AAR of the build (classes onto target/classes, res for aapt), then runs Debian's aapt over
# src/main/res and the AARs' res: R classes for the app, com.wt.sl.sdk and each library, and the resource
# APK with the test_config.properties that Robolectric loads.
set -euo pipefail
target=${1:-target}
root=$(cd "$(dirname "$0")/.." && pwd)
framework=/usr/share/android-framework-res/framework-res.apk
mkdir -p "$target/unpacked" "$target/classes" "$target/generated-sources/r"
args=() packages=com.wt.sl.sdk
for aar in "$target"/aars/*.aar; do
  name=$(basename "$aar" .aar)
  dir="$target/unpacked/$name"
  if [ ! -d "$dir" ]; then
    mkdir -p "$dir"
    unzip -qo "$aar" -d "$dir"
    [ -f "$dir/classes.jar" ] && unzip -qo "$dir/classes.jar" -d "$target/classes" -x 'META-INF/*' > /dev/null
    # Kotlin finds a library's top-level functions (core-ktx edit {}, ...) through its .kotlin_module
    [ -f "$dir/classes.jar" ] && unzip -qo "$dir/classes.jar" 'META-INF/*.kotlin_module' -d "$target/classes" > /dev/null 2>&1 || true
    if [ -d "$dir/res" ]; then
      # aapt 1 refuses framework attributes redeclared with a format (constraintlayout 2.0.x)
      sed -i -E 's/<attr format="[^"]*" name="android:/<attr name="android:/g' "$dir"/res/values*/*.xml 2>/dev/null || true
      # aapt 1 needs ids declared before a layout refers to them with @id/ (pictureselector)
      ids=$(grep -rhoE '"@id/[A-Za-z0-9_]+"' "$dir/res" 2>/dev/null | sort -u | sed -E 's/"@id\/(.*)"/<item type="id" name="\1"\/>/' || true)
      mkdir -p "$dir/res/values"
      printf '<?xml version="1.0" encoding="utf-8"?>\n<resources>\n%s\n</resources>\n' "$ids" > "$dir/res/values/zz_forward_ids.xml"
    fi
  fi
  if [ -d "$dir/res" ] && [ -n "$(find "$dir/res" -mindepth 2 -type f ! -name zz_forward_ids.xml | head -1)" ]; then
    args+=(-S "$dir/res")
    packages="$packages:$(sed -nE 's/.*package="([^"]+)".*/\1/p' "$dir/AndroidManifest.xml" | head -1)"
  fi
done
aapt package -f -m --auto-add-overlay -J "$target/generated-sources/r" -M "$root/src/main/AndroidManifest.xml" \
  -S "$root/src/main/res" "${args[@]}" -I "$framework" --extra-packages "$packages" -F "$target/resources.ap_" \
  $([ -d "$root/src/main/assets" ] && echo -A "$root/src/main/assets")
mkdir -p "$target/classes/com/android/tools"
cat > "$target/classes/com/android/tools/test_config.properties" <<PROPS
android_resource_apk=$(cd "$target" && pwd)/resources.ap_
android_merged_manifest=$root/src/main/AndroidManifest.xml
android_custom_package=com.sc.clgg
PROPS
