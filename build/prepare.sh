#!/bin/bash
# Puts the AARs' classes on the class paths and makes R and the resource apk with Debian's aapt.
set -e
B="$1"; cd "$(dirname "$0")/.."
mkdir -p "$B/classes" "$B/test-classes" "$B/generated-sources/r" "$B/aars/x"
RES=(); PKGS=()
unpack() { # aar, classes folder
    x="$B/aars/x/$(basename "$1" .aar)"
    rm -rf "$x"; unzip -q -o "$1" -d "$x"
    for j in "$x"/classes.jar "$x"/libs/*.jar; do
        if [ -f "$j" ]; then unzip -qq -o "$j" -d "$2" -x 'META-INF/*' 2>/dev/null || [ $? = 11 ]; fi
    done
}
for aar in "$B"/aars/main/*.aar; do
    unpack "$aar" "$B/classes"
    if [ -n "$(ls -A "$x/res" 2>/dev/null)" ]; then
        RES+=(-S "$x/res")
        PKGS+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$x/AndroidManifest.xml" | head -1)")
    fi
done
for aar in "$B"/aars/test/*.aar; do
    [ -f "$B/aars/main/$(basename "$aar")" ] || unpack "$aar" "$B/test-classes"
done
EXTRA=$(IFS=:; echo "${PKGS[*]}")
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml \
    -I /usr/share/android-framework-res/framework-res.apk \
    -S src/main/res "${RES[@]}" -A src/main/assets --extra-packages "$EXTRA" \
    -J "$B/generated-sources/r" -F "$B/resources.ap_"
