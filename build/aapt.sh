#!/usr/bin/env bash
# Run by the pom before compiling: puts each AAR's classes on the class path, makes R with
# Debian's aapt from the app's and the AARs' resources, generates the protobuf classes and
# builds the native stand-ins in stubs/native.
set -euo pipefail
cd "$(dirname "$0")/.."
T=target
mkdir -p $T/classes $T/aar-unpacked $T/generated-sources/r $T/generated-sources/proto $T/native
res_args=()
packages=()
for aar in $T/aars/*.aar; do
    name=$(basename "$aar" .aar)
    dir=$T/aar-unpacked/$name
    if [ ! -d "$dir" ]; then
        mkdir -p "$dir" && unzip -q -o "$aar" -d "$dir"
    fi
    for jar in "$dir"/classes.jar "$dir"/libs/*.jar; do
        [ -f "$jar" ] && unzip -q -o "$jar" -d $T/classes -x "META-INF/*" 2>/dev/null || true
    done
    if [ -d "$dir/res" ] && [ -n "$(ls -A "$dir/res")" ]; then
        res_args+=(-S "$dir/res")
        packages+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -1)")
    fi
done
extra=$(IFS=:; echo "${packages[*]}"):com.fensatro.hdclass.common
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml -S src/main/res "${res_args[@]}" \
    -I /usr/share/android-framework-res/framework-res.apk -J $T/generated-sources/r \
    --extra-packages "$extra" -F $T/resources.ap_
if [ -d src/main/proto ]; then
    protoc --java_out=lite:$T/generated-sources/proto -I src/main/proto $(find src/main/proto -name '*.proto')
fi
JAVA_INC="$(dirname "$(dirname "$(readlink -f "$(which javac)")")")/include"
for src in stubs/native/*.c; do
    [ -f "$src" ] || continue
    lib=$(basename "$src" .c)
    libs=$(sed -n 's/^\/\/ link: //p' "$src")
    gcc -shared -fPIC -O2 -I"$JAVA_INC" -I"$JAVA_INC/linux" -o "$T/native/lib$lib.so" "$src" $libs
done
