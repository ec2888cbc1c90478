#!/usr/bin/env bash
# Unpacks the AARs copied by maven-dependency-plugin (classes into the class dirs) and runs aapt:
# R.java (R package + the AARs' packages) and the resource apk (with all assets) that Robolectric loads.
# usage: aapt.sh <project.build.directory> <R package> <framework-res.apk> [more R packages a:b]
set -euo pipefail
T=$1; RPKG=$2; FW=$3; PKGS=${4:-}; B=$(pwd)   # exec runs in ${project.basedir}
GEN=$T/generated-sources/aapt; ASSETS=$T/merged-assets; RES=(-S "$B/src/main/res")
rm -rf "$T/aar" "$GEN" "$ASSETS"; mkdir -p "$T/aar" "$GEN" "$ASSETS" "$T/classes" "$T/test-classes"
x() { if command -v unzip >/dev/null; then unzip -q -o "$1" -d "$2"; else (cd "$2" && jar xf "$1"); fi; }
unpack() {  # $1: dir of .aar files, $2: where their classes go; prints the unpacked dirs
  for f in "$1"/*.aar; do
    [ -e "$f" ] || continue
    d=$T/aar/$(basename "$f" .aar); mkdir -p "$d"; x "$f" "$d"
    for j in "$d"/classes.jar "$d"/libs/*.jar; do [ -e "$j" ] && x "$j" "$2"; done
    echo "$d"
  done
  rm -f "$2/META-INF/MANIFEST.MF"
}
unpack "$T/aar-files/main" "$T/classes" > "$T/aar/main.list"
unpack "$T/aar-files/test" "$T/test-classes" > /dev/null
while read -r d; do
  [ -d "$d/res" ] && RES+=(-S "$d/res")
  [ -d "$d/assets" ] && cp -R "$d/assets/." "$ASSETS/"
  p=$(sed -n 's/.*[[:space:]]package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" 2>/dev/null | head -1 || true)
  [ -n "$p" ] && PKGS="$PKGS${PKGS:+:}$p"
done < "$T/aar/main.list"
[ -d "$B/src/main/assets" ] && cp -R "$B/src/main/assets/." "$ASSETS/"   # app assets win
EXTRA=(); [ -n "$PKGS" ] && EXTRA=(--extra-packages "$PKGS")
aapt package -f -m --auto-add-overlay -M "$B/src/main/AndroidManifest.xml" -I "$FW" "${RES[@]}" \
  -A "$ASSETS" --custom-package "$RPKG" "${EXTRA[@]}" -J "$GEN" -F "$T/resources.ap_"
