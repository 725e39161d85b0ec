#!/usr/bin/env bash
# Android resource step for a plain-Maven build. Run by exec-maven-plugin in generate-sources, after
# maven-dependency-plugin:build-classpath wrote the paths of all AAR dependencies to target/aars.txt.
#  1. unzips each AAR to target/aars/<name>/ and its classes.jar (+ libs/*.jar) into target/classes
#     (the one directory that is on both the compile and the test classpath);
#  2. patches library res/ that aapt1 (+ API 29 framework-res) cannot read;
#  3. runs aapt once over app + library res/: R.java for the app package and for each library package
#     whose classes use their own R (all with the same ids), and the resource APK target/resources.ap_;
#  0. links the files of src/main/java and stubs/app that sources.txt names into target/generated-sources/app;
#  4. writes Robolectric's com/android/tools/test_config.properties into target/test-classes.
# Needs: bash, unzip, perl, aapt (Debian: apt-get install aapt android-framework-res unzip).
set -euo pipefail
cd "$(dirname "$0")"
B=$PWD; T=$B/target; A=$T/aars; APK=$T/resources.ap_
REPO=${1:?usage: android-res.sh MAVEN_LOCAL_REPOSITORY}
FRAMEWORK=${ANDROID_FRAMEWORK_RES:-/usr/share/android-framework-res/framework-res.apk}

# the compiled part of src/main/java and stubs/app: the files sources.txt names (globs), linked into one tree
rm -rf "$T/generated-sources/app"; mkdir -p "$T/generated-sources/app"
shopt -s globstar nullglob
while read -r g; do
  [[ -z $g || $g == \#* ]] && continue
  for f in $g; do
    [ -f "$f" ] || continue
    r=${f#src/main/java/}; r=${r#stubs/app/}; o=$T/generated-sources/app/$r
    mkdir -p "${o%/*}"; ln -sf "$B/$f" "$o"
  done
done < sources.txt
shopt -u globstar nullglob

# the AAR set changed (or first build): start from scratch so no stale classes/res survive
if [ ! -f "$A/.done" ] || [ "$T/aars.txt" -nt "$A/.done" ]; then
  rm -rf "$A" "$T/classes" "$T/generated-sources/r" "$APK"
  mkdir -p "$A" "$T/classes"
  IFS=: read -r -a aars < "$T/aars.txt" || true    # (no trailing newline)
  for aar in "${aars[@]}"; do
    rel=${aar#"$REPO"/}; rel=${rel%/*}; d="$A/${rel//\//.}"     # e.g. target/aars/androidx.core.core.1.13.1
    unzip -qo "$aar" -d "$d"
    for j in "$d"/classes.jar "$d"/libs/*.jar; do if [ -f "$j" ]; then unzip -qo "$j" -d "$T/classes"; fi; done
    [ -d "$d/res" ] || continue
    # resources for API 30+ only reference framework resources that API 29 framework-res.apk lacks
    find "$d/res" -mindepth 1 -maxdepth 1 -type d -regex '.*-v[3-9][0-9]' -exec rm -rf {} +
    # aapt2-only syntax -> aapt1 syntax
    find "$d/res" -path '*/values*' -name '*.xml' -exec sed -i -E \
      -e 's#<id name=("[^"]*")( */>|></id>)#<item type="id" name=\1/>#g' \
      -e 's#<attr format="[^"]*" name="android:#<attr name="android:#g' \
      -e 's#<dimen name="([^"]*)">([0-9.]+%)</dimen>#<item name="\1" type="dimen" format="fraction">\2</item>#g' \
      -e 's#<attr name="android:lStar"/>#<attr name="android_lStar" format="float"/>#g' {} +
    find "$d/res" -path '*/color*' -name '*.xml' -exec sed -i 's# android:lStar="[^"]*"##g' {} +
    find "$d/res" -path '*/layout*' -name '*.xml' -exec sed -i 's#"@id/#"@+id/#g' {} +
    if grep -rlq '<macro ' "$d/res"; then   # inline aapt2 <macro>s
      find "$d/res" -name '*.xml' -exec perl -0pi -e 'BEGIN{for my $f(@ARGV){open my $h,"<",$f;local $/;my $s=<$h>;$m{$1}=$2 while $s=~/<macro name="([^"]+)">([^<]*)<\/macro>/g}} s/\s*<macro name="[^"]+">[^<]*<\/macro>//g; 1 while s/\@macro\/([\w.]+)/$m{$1}/g' {} +
    fi
  done
  touch "$A/.done"
fi

# aapt only if an input changed since the last resource APK (unchanged R.java => javac stays incremental);
# the inputs' names, sizes and times are compared too: a copy (rsync -a) can bring in an edit older than the APK
inputs=$(find src/main/res src/main/AndroidManifest.xml -type f -printf '%p %s %T@\n' | sort | md5sum)
if [ ! -f "$APK" ] || [ "$inputs" != "$(cat "$APK.inputs" 2>/dev/null)" ] || [ -n "$(find src/main/res src/main/AndroidManifest.xml "$A/.done" -newer "$APK" -print -quit)" ]; then
  res=(); pkgs=()
  for d in "$A"/*/; do
    [ -d "$d/res" ] && res+=(-S "$d/res")
    # an R class is needed only for library packages whose bytecode references <package>/R$...
    p=$(grep -o 'package="[^"]*"' "$d/AndroidManifest.xml" | head -1 | cut -d'"' -f2)
    if [ -f "$d/classes.jar" ] && unzip -p "$d/classes.jar" | grep -a -c "${p//.//}/R\\$" > /dev/null; then pkgs+=("$p"); fi
  done
  assets=(); [ -d src/main/assets ] && assets=(-A src/main/assets)
  rm -rf "$T/generated-sources/r"; mkdir -p "$T/generated-sources/r"
  aapt package -f -m --auto-add-overlay --no-version-vectors \
    -M src/main/AndroidManifest.xml -S src/main/res "${res[@]}" "${assets[@]}" \
    -I "$FRAMEWORK" --extra-packages "$(printf '%s\n' net.evvotec.sync "${pkgs[@]}" | sort -u | paste -sd: -)" \
    -J "$T/generated-sources/r" -F "$APK"
  echo "$inputs" > "$APK.inputs"
fi

# Robolectric's native graphics copy the system fonts from the first "fonts/" on the class path, and the app's
# own package `fonts` (target/classes/fonts) would come first: put the fonts ahead of it in target/test-classes
if [ ! -f "$T/test-classes/fonts/.done" ]; then
  unzip -qo "$REPO/org/robolectric/nativeruntime-dist-compat/1.0.19/nativeruntime-dist-compat-1.0.19.jar" 'fonts/*' -d "$T/test-classes"
  touch "$T/test-classes/fonts/.done"
fi

mkdir -p "$T/test-classes/com/android/tools"
cat > "$T/test-classes/com/android/tools/test_config.properties" <<PROPS
android_merged_manifest=$B/src/main/AndroidManifest.xml
android_resource_apk=$APK
android_merged_assets=$B/src/main/assets
android_custom_package=$(grep -o 'package="[^"]*"' src/main/AndroidManifest.xml | head -1 | cut -d'"' -f2)
PROPS
