#!/usr/bin/env bash
# Build step before compiling (called by pom.xml): the source tree minus the pom's exclude list,
# the AARs' classes in target/classes, and aapt's R classes and resource package for Robolectric.
set -euo pipefail
target=$1; frameworkres=$2; excludes=$3
base=$(cd "$(dirname "$0")/../.." && pwd)

# 1. sources: a link farm of src/main/java without the excluded files (glob patterns allowed)
rm -rf "$target/src-main"; mkdir -p "$target/src-main"
python3 - "$base/src/main/java" "$target/src-main" "$excludes" <<'PY'
import fnmatch, os, sys
src, dst, pats = sys.argv[1], sys.argv[2], sys.argv[3].split()
for root, _, files in os.walk(src):
    for f in files:
        rel = os.path.relpath(os.path.join(root, f), src)
        if f.endswith(('.kt', '.java')) and not any(fnmatch.fnmatch(rel, p) for p in pats):
            os.makedirs(os.path.join(dst, os.path.dirname(rel)), exist_ok=True)
            os.symlink(os.path.join(root, f), os.path.join(dst, rel))
PY

# 2. each AAR's classes.jar (and libs/*.jar) joins the class path through target/classes
mkdir -p "$target/classes" "$target/aars"
for f in "$target"/aar-files/*.aar; do
  d="$target/aars/$(basename "$f" .aar)"
  if [ ! -d "$d" ]; then
    unzip -qo "$f" -d "$d"
    # Debian's aapt is older than these AARs: <id> tags become <item type="id">, and android: attrs
    # lose the format that newer aapt tolerates
    [ -d "$d/res" ] && find "$d/res" -path '*/values*' -name '*.xml' -exec perl -0pi -e \
      's/<id name="([^"]*)"\s*\/>/<item type="id" name="$1"\/>/g; s/<attr format="[^"]*" name="(android:[^"]*)"/<attr name="$1"/g' {} +
  fi
done
ress=(); pkgs=()
for d in "$target"/aars/*/; do
  mark="$target/classes/.aar-$(basename "$d")"
  [ -f "$d/classes.jar" ] && [ ! -f "$mark" ] && unzip -qqo "$d/classes.jar" -x 'META-INF/*' -d "$target/classes" && touch "$mark"
  [ -f "$d/classes.jar" ] && unzip -qqo "$d/classes.jar" "META-INF/*.kotlin_module" -d "$target/classes" 2>/dev/null || true
  for j in "$d"/libs/*.jar; do [ -f "$j" ] && unzip -qqo "$j" -x 'META-INF/*' -d "$target/classes"; done
  [ -d "$d/res" ] && ress+=(-S "$d/res")
  if [ -f "$d/AndroidManifest.xml" ]; then
    p=$(grep -o 'package="[^"]*"' "$d/AndroidManifest.xml" | head -1 | cut -d'"' -f2)
    [ -n "$p" ] && [ -d "$d/res" ] && pkgs+=("$p")
  fi
done

# 3. resources: R for the app's packages and every AAR's own package; the packaged apk for Robolectric
own="com.galdefen.writing.feedback:com.galdefen.ielts.business.writing:com.edu.todo.ielts.business.target:com.edu.todo.ielts.framework:com.edu.todo.ielts.service:com.galdefen.lib.video:com.galdefen.lib.video.live:com.galdefen.lib.video.playback:com.galdefen.lib.video.vod.legacy:com.galdefen.android.browser:com.galdefen.android.share"
extra=$(IFS=:; echo "$own:${pkgs[*]}")
rm -rf "$target/generated-sources/r"; mkdir -p "$target/generated-sources/r"
assets=(); [ -d "$base/src/main/assets" ] && assets=(-A "$base/src/main/assets")
aapt package -f -m --auto-add-overlay --no-version-vectors \
  -M "$base/src/main/AndroidManifest.xml" -S "$base/src/main/res" "${ress[@]}" "${assets[@]}" \
  -I "$frameworkres" -J "$target/generated-sources/r" --extra-packages "$extra" \
  -F "$target/resources.ap_"

mkdir -p "$target/test-classes/com/android/tools"
cat > "$target/test-classes/com/android/tools/test_config.properties" <<PROPS
android_resource_apk=$target/resources.ap_
android_merged_manifest=$base/src/main/AndroidManifest.xml
android_custom_package=com.galdefen.writing
PROPS
