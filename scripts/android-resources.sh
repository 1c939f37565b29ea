#!/usr/bin/env bash
# Build step (generate-sources): unpacks the AARs, makes R with aapt, packs the resources apk (with src/main/assets)
# that Robolectric loads, and mirrors src/main/java and stubs/ less the pom's excludes for kotlinc and javac.
set -euo pipefail
cd "$(dirname "$0")/.."
T=target
FRAMEWORK=/usr/share/android-framework-res/framework-res.apk
mkdir -p $T/aar $T/aar-classes $T/classes $T/test-classes $T/generated-sources/r
res_args=(-S src/main/res)
pkgs=(im.mina.chat com.netease.nim.uikit)
for aar in $T/aars/*.aar; do
  name=$(basename "$aar" .aar)
  dir=$T/aar/$name
  if [ ! -d "$dir" ] || [ "$aar" -nt "$dir" ]; then
    rm -rf "$dir"; mkdir -p "$dir"; unzip -qo "$aar" -d "$dir"
  fi
  dest=$T/aar-classes
  case "$name" in monitor-*) dest=$T/test-classes ;; esac
  for jar in "$dir/classes.jar" "$dir"/libs/*.jar; do
    [ -f "$jar" ] && unzip -qqo "$jar" -x 'META-INF/*' -d "$dest"
  done
  # camera AARs are on the class path only; their resources need a newer framework than aapt's
  case "$name" in camera-*) continue ;; esac
  if [ -d "$dir/res" ] && [ -n "$(ls -A "$dir/res")" ]; then
    res_args+=(-S "$dir/res")
    pkg=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -1)
    [ -n "$pkg" ] && pkgs+=("$pkg")
  fi
done
cp -r $T/aar-classes/. $T/classes/
extra=$(IFS=:; echo "${pkgs[*]}")
aapt package -f -m --auto-add-overlay --no-version-vectors -M src/main/AndroidManifest.xml "${res_args[@]}" -A src/main/assets \
  -I "$FRAMEWORK" -J $T/generated-sources/r -F $T/resources.ap_ --extra-packages "$extra"
mkdir -p $T/test-classes/com/android/tools
cat > $T/test-classes/com/android/tools/test_config.properties <<PROPS
android_resource_apk=$PWD/$T/resources.ap_
android_merged_manifest=$PWD/src/main/AndroidManifest.xml
android_custom_package=com.jalrino.talk
PROPS
# target/src-main and target/stubs-main mirror src/main/java and stubs/ less the pom's <exclude>
# entries; javac and kotlinc compile the mirrors. The tree's own *_ViewBinding.java files go to
# target/bindings-main: the annotation processors' pass (-proc:only) runs without them, the generated
# binding of each screen that has one in the tree is then dropped, and the one compile takes them.
sed -n 's:.*<exclude>\(.*\)</exclude>.*:\1:p' pom.xml | sort > $T/excludes.txt
rm -rf $T/bindings-main $T/generated-sources/annotations
for pair in src/main/java:src-main stubs:stubs-main; do
  from=${pair%%:*}; to=$T/${pair##*:}
  rm -rf "$to"; mkdir -p "$to"
  (cd "$from" && find . -name '*.kt' -o -name '*.java' | sed 's:^\./::' | sort) | comm -23 - $T/excludes.txt |
    while read -r f; do
      dest=$to; case "$f" in *_ViewBinding.java) dest=$T/bindings-main ;; esac
      mkdir -p "$dest/$(dirname "$f")"; ln -s "$PWD/$from/$f" "$dest/$f"
    done
done
