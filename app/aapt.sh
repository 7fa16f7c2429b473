#!/usr/bin/env bash
# Makes the R classes of the app and of every AAR with resources, and the resource APK that
# Robolectric reads (with the assets), in one aapt run; then Robolectric's test_config.properties.
# Args: <src/main> <target> <deps/target/aars>
set -euo pipefail
main=$(cd "$1" && pwd); target=$2; aars=$3
own=com.brasaza.app.enterprise.commonbase:com.brasaza.app.enterprise.bizaccount:com.brasaza.app.enterprise.bizalarm:com.brasaza.app.enterprise.bizvehicle:com.brasaza.app.enterprise.tlmap:com.zenmenia.wl.versionupdate
res_args=(-S "$main/res"); pkgs=$own
for dir in "$aars"/*/; do
  name=$(basename "$dir")
  # ARouter needs support-compat's classes only: its resources (and android.arch's) clash with androidx.core's.
  case "$name" in com.android.support.*|android.arch.*) continue;; esac
  [ -d "$dir/res" ] && res_args+=(-S "$dir/res")
  if [ -s "$dir/R.txt" ]; then
    pkgs="$pkgs:$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -1)"
  fi
done
mkdir -p "$target/generated-sources/r" "$target/test-classes/com/android/tools"
aapt package -f -m --auto-add-overlay -M "$main/AndroidManifest.xml" "${res_args[@]}" -A "$main/assets" \
  -I /usr/share/android-framework-res/framework-res.apk -J "$target/generated-sources/r" \
  -F "$target/app-res.apk" --extra-packages "$pkgs"
cat > "$target/test-classes/com/android/tools/test_config.properties" <<PROPS
android_merged_manifest=$main/AndroidManifest.xml
android_resource_apk=$target/app-res.apk
android_custom_package=com.brasaza.app.enterprise
PROPS
