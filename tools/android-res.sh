#!/bin/bash
# Usage: android-res.sh <basedir> <app-package> [<build-dir>]
# Expects AAR files copied by maven-dependency-plugin:copy-dependencies into
#   target/aars-main (compile/runtime scope) and target/aars-all (all scopes).
set -euo pipefail
B=$1; PKG=$2; T=${3:-$B/target}
FW=/usr/share/android-framework-res/framework-res.apk
rm -rf $T/aar $T/aar-res $T/generated-sources/r
mkdir -p $T/aar $T/aar-res $T/generated-sources/r $T/classes $T/test-classes/com/android/tools
RES_ARGS=(); PKGS=()
for f in $T/aars-all/*.aar; do
  n=$(basename $f .aar); d=$T/aar/$n
  unzip -qo $f 'classes.jar' 'libs/*' 'res/*' 'AndroidManifest.xml' -d $d 2>/dev/null || true
  # 1) classes.jar (+ libs/*.jar): main-scope AARs -> target/classes, test-only AARs -> target/test-classes
  if [ -f $T/aars-main/$n.aar ]; then out=$T/classes; else out=$T/test-classes; fi
  for j in $d/classes.jar $d/libs/*.jar; do
    [ -f "$j" ] && { unzip -qo "$j" -d $out -x 'META-INF/MANIFEST.MF' 'module-info.class' 'META-INF/versions/*' >/dev/null 2>&1 || true; }
  done
  # 2) package name for --extra-packages (R class of the library)
  p=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' $d/AndroidManifest.xml | head -1)
  [ -n "$p" ] && PKGS+=("$p")
  # 3) resources: copy, then drop what aapt 10 (API 29 framework) cannot read
  if [ -d $d/res ] && [ -n "$(ls -A $d/res)" ]; then
    cp -r $d/res $T/aar-res/$n
    find $T/aar-res/$n -maxdepth 1 -type d -regex '.*-v\(3[0-9]\|[4-9][0-9]\)$' -exec rm -rf {} +
    { grep -rlE 'android:lStar|<id ' $T/aar-res/$n || true; } | xargs -r sed -i -E -e '/android:lStar/d' \
        -e 's#<id name="([^"]*)"[[:space:]]*/>#<item type="id" name="\1"/>#g'
    RES_ARGS+=(-S $T/aar-res/$n)
  fi
done
# aapt 1 wants type 1 to be attr, but R.java pins attr at 0x7f03: pin every other type the
# AARs bring to a free type id too, so that types 1 and 2 stay empty
mkdir -p $T/aar-res/_pins/values
python3 - "$B/src/main/res/values/public.xml" "$T/aar-res" > $T/aar-res/_pins/values/public.xml <<'PY'
import os, re, sys
pinned = {}
for t, i in re.findall(r'type="(\w+)"[^>]*id="0x7f(\w\w)', open(sys.argv[1]).read()):
    pinned[t] = int(i, 16)
names = {}
for root, dirs, files in os.walk(sys.argv[2]):
    kind = os.path.basename(root).split('-')[0]
    for f in files:
        if kind != 'values':
            names.setdefault(kind, set()).add(f.split('.')[0])
            continue
        text = open(os.path.join(root, f), encoding='utf-8').read()
        for m in re.finditer(r'<(\w+)((?: [\w:]+="[^"]*")*)', text):
            tag, attrs = m.group(1), dict(re.findall(r'([\w:]+)="([^"]*)"', m.group(2)))
            if 'name' not in attrs or tag in ('resources', 'declare-styleable', 'enum', 'flag', 'public', 'eat-comment'):
                continue
            t = attrs.get('type', tag) if tag == 'item' else tag
            if tag == 'item' and 'type' not in attrs:
                continue
            t = {'string-array': 'array', 'integer-array': 'array'}.get(t, t)
            names.setdefault(t, set()).add(attrs['name'].replace('.', '_') if t != 'style' else attrs['name'])
free = [i for i in range(4, 0x40) if i not in pinned.values()]
print('<resources>')
for t in sorted(names):
    if t not in pinned:
        print(f'  <public type="{t}" name="{sorted(names[t])[0]}" id="0x7f{free.pop(0):02x}0000"/>')
print('</resources>')
PY
RES_ARGS+=(-S $T/aar-res/_pins)
EXTRA=$(printf '%s\n' "${PKGS[@]}" | grep -vx "$PKG" | sort -u | paste -sd: -)
mkdir -p $B/src/main/assets
set -x
aapt package -f -m --auto-add-overlay --non-constant-id \
  -M $B/src/main/AndroidManifest.xml -S $B/src/main/res "${RES_ARGS[@]}" \
  -A $B/src/main/assets -I $FW --extra-packages "$EXTRA" \
  -J $T/generated-sources/r -F $T/resources.ap_
set +x
# the committed R.java stays the app's R class
rm -f "$T/generated-sources/r/${PKG//.//}/R.java"
cat > $T/test-classes/com/android/tools/test_config.properties <<EOP
android_merged_manifest=$B/src/main/AndroidManifest.xml
android_merged_assets=$B/src/main/assets
android_resource_apk=$T/resources.ap_
android_custom_package=$PKG
EOP
echo "aapt ok: $(ls $T/aar-res | wc -l) AAR res dirs, $(echo $EXTRA | tr ':' '\n' | wc -l) extra packages"
