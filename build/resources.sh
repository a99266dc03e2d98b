#!/usr/bin/env bash
# Stages the sources in the build, unpacks the AARs that Maven copied to target/aar, puts their classes
# into target/classes, and links src/main/res with their resources into target/resources.ap_ and the R classes.
set -euo pipefail
t=target
# Stage the sources that are in the build: src/main/java and stubs/app less those listed in
# excluded-sources.txt.
rm -rf $t/generated-sources/app && mkdir -p $t/generated-sources/app
for root in src/main/java stubs/app; do
  [ -d $root ] || continue
  (cd $root && find . -name '*.java' -o -name '*.kt') | sed "s#^\./#$root/#" | grep -vxF -f <(grep -v '^#' excluded-sources.txt) | while read -r f; do
    d=$t/generated-sources/app/${f#$root/}; mkdir -p "$(dirname "$d")"; cp "$f" "$d"; done
done
rm -rf $t/generated-sources/r && mkdir -p $t/generated-sources/r $t/classes
args=() pk=(com.android.app.resource com.qq.e com.quadatix.vphone.middleware com.galtenor.kxqp.yingyongbao com.galtenor.dualaid)
for f in $t/aar/*.aar; do
  d=${f%.aar}; rm -rf "$d"; mkdir -p "$d"; unzip -qo "$f" -d "$d"
  [ -f "$d/classes.jar" ] && unzip -qo "$d/classes.jar" -d $t/classes
  [ -d "$d/res" ] && args+=(-S "$d/res")
  pk+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -1)")
done
extra=$(IFS=:; echo "${pk[*]}")
aapt package -f -m --auto-add-overlay --non-constant-id -M src/main/AndroidManifest.xml -S src/main/res "${args[@]}" \
  --extra-packages "$extra" -I /usr/share/android-framework-res/framework-res.apk \
  -J $t/generated-sources/r -F $t/resources.ap_
