#!/bin/bash
# Unzips the AARs that Maven copied to $1/aar-files, runs aapt over the app's res/ and every AAR's res/
# (R.java for cc.dorrario and each library package with resources, $1/resources.ap_), and puts the
# AARs' classes into $2. The R classes of cardview and recyclerview are checked in, so aapt leaves them out.
set -e
t=$1; classes=$2
cd "$(dirname "$0")/.."
rm -rf "$t/aars" "$t/generated-sources/r"; mkdir -p "$t/aars" "$t/generated-sources/r" "$classes"
res=(); pkgs=()
for f in "$t"/aar-files/*.aar; do
  n=$(basename "$f" .aar); unzip -qo "$f" -d "$t/aars/$n"
  # UltimateRecyclerView: only its divider decoration is used, which reads no resources; its layouts need
  # ultra-ptr's attributes, which the app does not bring
  if [ "$n" != library-0.3.11 ] && [ -n "$(ls -A "$t/aars/$n/res" 2>/dev/null)" ]; then
    res+=(-S "$t/aars/$n/res")
    p=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$t/aars/$n/AndroidManifest.xml" | head -1)
    case $p in android.support.v7.cardview|android.support.v7.recyclerview) ;; *) pkgs+=("$p");; esac
  fi
done
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml -A src/main/assets -S src/main/res "${res[@]}" \
  -I /usr/share/android-framework-res/framework-res.apk -J "$t/generated-sources/r" \
  --extra-packages "$(IFS=:; echo "${pkgs[*]}")" -F "$t/resources.ap_"
for j in "$t"/aars/*/classes.jar "$t"/aars/*/libs/*.jar; do
  [ -f "$j" ] && unzip -qo "$j" -d "$classes"
done
rm -rf "$classes/META-INF"
exit 0
