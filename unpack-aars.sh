#!/usr/bin/env bash
# Build step (Maven's initialize phase): puts the AARs' classes into target/classes and makes R, the
# library R classes and the resource package that Robolectric reads, with Debian's aapt.
set -e
t=target
rm -rf $t/classes $t/aar-x $t/r
mkdir -p $t/classes $t/r $t/aar-x
pkgs=
res=
for a in $t/aar/*.aar; do
  d=$t/aar-x/$(basename "$a" .aar)
  unzip -qo "$a" -d "$d"
  if [ -f "$d/classes.jar" ]; then unzip -qo "$d/classes.jar" -d $t/classes; fi
  if [ -s "$d/R.txt" ] && [ -d "$d/res" ]; then
    # aapt here knows API 29: drop lStar and write <id/> tags the old way
    find "$d/res" -name '*.xml' -exec sed -i -e '/android:lStar/d' -e 's/<id \([^>]*\)\/>/<item type="id" \1\/>/g' {} +
    res="$res -S $d/res"
    pkgs="$pkgs:$(grep -o 'package="[^"]*"' "$d/AndroidManifest.xml" | cut -d'"' -f2)"
  fi
done
aapt package -f -m --auto-add-overlay --non-constant-id --extra-packages "${pkgs#:}" \
  -M src/main/AndroidManifest.xml -S src/main/res $res \
  -I /usr/share/android-framework-res/framework-res.apk -J $t/r -F $t/resources.ap_
javac -nowarn -d $t/classes $(find $t/r -name R.java)
