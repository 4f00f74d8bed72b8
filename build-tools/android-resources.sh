#!/usr/bin/env bash
# Android resource step for the Maven build (runs in generate-sources).
#  - extracts classes.jar (+ libs/*.jar) of every AAR copied by maven-dependency-plugin
#    main AARs -> target/classes, test-only AARs -> target/test-classes
#  - runs aapt over app res + all AAR res: R.java for the app and every library package,
#    and a resources apk (resources.ap_) for Robolectric
#  - writes com/android/tools/test_config.properties for Robolectric
set -euo pipefail
BASE="$1"; TARGET="$2"; FRAMEWORK_RES="$3"
AAR="$TARGET/aar"; EXP="$AAR/exploded"; GEN="$TARGET/generated-sources/r"; OUT="$TARGET/android"
TCFG="$TARGET/generated-test-resources/android/com/android/tools"
mkdir -p "$EXP" "$GEN" "$OUT" "$TCFG" "$TARGET/classes" "$TARGET/test-classes"

unz() { # unz archive destdir [member...]
  local a="$1" d="$2"; shift 2
  mkdir -p "$d"
  if command -v unzip >/dev/null; then unzip -qo "$a" "$@" -d "$d" 2>/dev/null || [ $? -eq 11 ]
  else (cd "$d" && jar xf "$a"); fi   # (fallback extracts everything)
}

# re-extract only when the set of AARs (file names carry versions) changed; a changed set also
# wipes classes extracted from the previous set, so no stale library class survives
stamp="$OUT/.aar-stamp"
aars=$( (cd "$AAR" && ls main/*.aar all/*.aar) )
if [ ! -f "$stamp" ] || [ "$(cat "$stamp")" != "$aars" ]; then
  if [ -f "$stamp" ]; then
    echo "android-resources: AAR set changed, re-extracting"
    rm -rf "$EXP" "$AAR/res" "$TARGET/classes" "$TARGET/test-classes"
    mkdir -p "$EXP" "$TARGET/classes" "$TARGET/test-classes"
  fi
  for f in "$AAR"/all/*.aar; do
    n=$(basename "$f" .aar); d="$EXP/$n"
    rm -rf "$d"; unz "$f" "$d"
    if [ -f "$AAR/main/$n.aar" ]; then dest="$TARGET/classes"; else dest="$TARGET/test-classes"; fi
    for j in "$d/classes.jar" "$d"/libs/*.jar; do
      [ -f "$j" ] && unz "$j" "$dest" -x 'META-INF/MANIFEST.MF'
    done
  done
  echo "$aars" > "$stamp"
fi

# names of resources the framework-res.apk (API 29) knows, for fix-aar-res.py
if [ ! -s "$OUT/framework-names.txt" ]; then
  aapt dump resources "$FRAMEWORK_RES" 2>/dev/null \
    | sed -n 's/.*resource 0x[0-9a-f]* android:\([a-z]*\/[A-Za-z0-9_.]*\).*/\1/p' | sort -u > "$OUT/framework-names.txt"
fi

# resource dirs and packages of main AARs (test-only AARs have no resources we need)
RES_ARGS=(-S "$BASE/src/main/res")
# the app's own R packages besides the manifest package (the code imports these R classes too)
PKGS=(bz.zaa.viewm8 bz.zaa.lib.preference.colorpicker)
# material first so its overrides win over appcompat etc.; otherwise alphabetical
for f in $(ls "$AAR"/main/*.aar | awk '{print (/material/ ? "0 " : "1 ") $0}' | sort | cut -d' ' -f2-); do
  n=$(basename "$f" .aar); d="$EXP/$n"
  if [ -d "$d/res" ]; then
    if [ ! -d "$AAR/res/$n" ] || [ "$d/res" -nt "$AAR/res/$n" ]; then
      python3 "$BASE/build-tools/fix-aar-res.py" "$OUT/framework-names.txt" "$d/res" "$AAR/res/$n"
    fi
    RES_ARGS+=(-S "$AAR/res/$n")
  fi
  if [ -s "$d/R.txt" ]; then
    p=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -1)
    [ -n "$p" ] && PKGS+=("$p")
  fi
done
EXTRA=$(IFS=:; echo "${PKGS[*]}")

rm -rf "$GEN"; mkdir -p "$GEN"
aapt package -f -m --auto-add-overlay --no-version-vectors \
  -M "$BASE/src/main/AndroidManifest.xml" \
  "${RES_ARGS[@]}" \
  $( [ -d "$BASE/src/main/assets" ] && echo -A "$BASE/src/main/assets" ) \
  -I "$FRAMEWORK_RES" \
  -J "$GEN" --extra-packages "$EXTRA" \
  --output-text-symbols "$OUT" \
  -F "$OUT/resources.ap_"
# aapt's R.java files are ~2.4 MB each, mostly javadoc; strip comments to speed up kotlinc/javac
find "$GEN" -name R.java -exec perl -0pi -e 's#/\*.*?\*/##gs; s#\n\s*\n#\n#g' {} +

cat > "$TCFG/test_config.properties" <<PROPS
android_merged_manifest=$BASE/src/main/AndroidManifest.xml
android_resource_apk=$OUT/resources.ap_
android_custom_package=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$BASE/src/main/AndroidManifest.xml" | head -1)
PROPS
