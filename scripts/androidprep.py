#!/usr/bin/env python3
"""Android step of a Maven build without Gradle or SDK (run in generate-sources):
   python3 androidprep.py <basedir> <framework-res.apk> <android-all.jar>
in : target/aar-files/{main,test}/*.aar  (maven-dependency-plugin copy-dependencies, includeTypes=aar)
out: target/classes + target/test-classes  <- every AAR's classes.jar and libs/*.jar
     target/resources.ap_                  <- aapt's resource APK (Robolectric: android_resource_apk)
     target/generated-sources/r            <- R.java of the app + a slim R.java per AAR package"""
import sys, os, re, glob, zipfile, shutil, subprocess
B, FW, ALL = sys.argv[1:4]; T = B + '/target'
def rd(p): return open(p, encoding='utf-8', errors='replace').read()
def wr(p, s): os.makedirs(os.path.dirname(p), exist_ok=True); open(p, 'w', encoding='utf-8').write(s)

# 1. unpack AARs; their jars into the output dirs. Class files of version 51 without StackMapTable (dex-only SDKs:
#    UMeng, WeChat) fail the JVM verifier -> mark them 50 (verified by type inference).
for kind, dst in (('main', 'classes'), ('test', 'test-classes')):
    out = f'{T}/aars' + ('' if kind == 'main' else '-test'); shutil.rmtree(out, ignore_errors=True)
    for aar in sorted(glob.glob(f'{T}/aar-files/{kind}/*.aar')):
        d = f'{out}/{os.path.basename(aar)[:-4]}'; zipfile.ZipFile(aar).extractall(d)
        for j in [f'{d}/classes.jar'] + glob.glob(f'{d}/libs/*.jar'):
            if not os.path.exists(j): continue
            with zipfile.ZipFile(j) as z:
                for e in z.namelist():
                    if e.endswith('/') or e == 'META-INF/MANIFEST.MF': continue
                    b = z.read(e)
                    if e.endswith('.class') and b[6:8] == b'\0\x33' and b'StackMapTable' not in b: b = b[:7] + b'\x32' + b[8:]
                    p = f'{T}/{dst}/{e}'; os.makedirs(os.path.dirname(p), exist_ok=True); open(p, 'wb').write(b)

# 2. AAR res is written for aapt2; rewrite what Debian's aapt (aapt1) rejects
files = glob.glob(f'{T}/aars/*/res/**/*.xml', recursive=True)
MACRO = re.compile(r'<macro\s+name="([^"]+)"\s*>(.*?)</macro>\s*', re.S)
macros = {n: v.strip() for f in files if '/values' in f for n, v in MACRO.findall(rd(f))}
def unmacro(s, depth=0):
    return re.sub(r'@macro/([\w.]+)', lambda m: unmacro(macros[m.group(1)], depth + 1) if depth < 10 else m.group(0), s)
for f in files:
    s = o = rd(f)
    if '/values' in f:
        s = MACRO.sub('', s)                                                         # aapt2 inlines macros
        s = re.sub(r'<id name="([^"]*)"\s*/>', r'<item type="id" name="\1"/>', s)  # aapt1: no <id> tag
        s = re.sub(r'<attr format="[^"]*" name="(android:[^"]*)"', r'<attr name="\1"', s)  # no format= on android:
        s = re.sub(r'<attr name="(android:[^"]*)" format="[^"]*"', r'<attr name="\1"', s)
        s = re.sub(r'<dimen name="([^"]+)">([-\d.]+%p?)</dimen>', r'<item name="\1" type="dimen" format="fraction">\2</item>', s)
    else:
        s = s.replace('"@id/', '"@+id/')                                             # forward id references
    if '@macro/' in s: s = unmacro(s)
    if s != o: wr(f, s)

# 3. android:* resources newer than API 29 (attr/lStar, color/system_neutral1_600...): an "extending" package
#    android (id 0x01) that declares them with the ids android-all gives them, passed to aapt before framework-res
resdirs = [f'{B}/src/main/res'] + [d for d in sorted(glob.glob(f'{T}/aars/*/res')) if os.listdir(d)]
have = set(re.findall(r'android:([a-z]+)/([\w.]+):', subprocess.run(['aapt', 'dump', 'resources', FW], capture_output=True, text=True).stdout))
REF = re.compile(r'(?:name="android:(\w+)"|\bandroid:(\w+)=|\?android:(?:attr/)?(\w+)|@\+?android:([a-z]+)/([\w.]+))')
used = set()
for d in resdirs:
    for f in glob.glob(f'{d}/**/*.xml', recursive=True):
        for m in REF.finditer(rd(f)):
            a = m.group(1) or m.group(2) or m.group(3)
            used.add(('attr', a) if a else (m.group(4), m.group(5)))
missing = sorted(used - have); ids = {}
for t in {t for t, _ in missing}:
    jp = subprocess.run(['javap', '-cp', ALL, '-constants', f'android.R${t}'], capture_output=True, text=True).stdout
    ids.update({(t, n): int(v) & 0xffffffff for n, v in re.findall(r' int (\w+) = (-?\d+);', jp)})
DUMMY = {'attr': '<attr name="{}" format="reference|string|integer|boolean|color|float|dimension|fraction"/>',
         'color': '<color name="{}">#FF808080</color>', 'dimen': '<dimen name="{}">0dp</dimen>', 'style': '<style name="{}"/>',
         'string': '<string name="{}">x</string>', 'integer': '<integer name="{}">0</integer>', 'bool': '<bool name="{}">false</bool>',
         'drawable': '<drawable name="{}">#0000</drawable>', 'id': '<item type="id" name="{}"/>'}
extra = [DUMMY[t].format(n) + f'<public type="{t}" name="{n}" id="0x{ids[(t, n)]:08x}"/>'
         for t, n in missing if t in DUMMY and (t, n) in ids]
inc = ['-I', FW]
if extra:
    wr(f'{T}/fw-extra/res/values/extra.xml', '<resources>\n' + '\n'.join(extra) + '\n</resources>\n')
    wr(f'{T}/fw-extra/AndroidManifest.xml', '<manifest xmlns:android="http://schemas.android.com/apk/res/android" package="android"/>')
    subprocess.run(['aapt', 'package', '-f', '-x', '-M', f'{T}/fw-extra/AndroidManifest.xml', '-S', f'{T}/fw-extra/res',
                    '-F', f'{T}/fw-extra.apk'], check=True)
    inc = ['-I', f'{T}/fw-extra.apk'] + inc

# 4. aapt: app res first (wins), then each AAR's res as overlay
R = f'{T}/generated-sources/r'; shutil.rmtree(R, ignore_errors=True); os.makedirs(R)
cmd = ['aapt', 'package', '-f', '-m', '--auto-add-overlay', '-M', f'{B}/src/main/AndroidManifest.xml'] + \
      [a for d in resdirs for a in ('-S', d)] + inc + ['-J', R, '-F', f'{T}/resources.ap_']

p = subprocess.run(cmd, capture_output=True, text=True)
sys.stderr.write(''.join(l for l in p.stderr.splitlines(True) if 'ResourceType W' not in l))
if p.returncode: sys.exit(p.returncode)
# assets, added here since aapt refuses non-ASCII names; stored uncompressed (openFd needs that)
with zipfile.ZipFile(f'{T}/resources.ap_', 'a') as z:
    for f in sorted(glob.glob(f'{B}/src/main/assets/**/*', recursive=True)):
        if os.path.isfile(f): z.write(f, 'assets/' + os.path.relpath(f, f'{B}/src/main/assets'), zipfile.ZIP_STORED)

# 5. slim R per AAR package: the symbols of its R.txt that the app's R has, as constants pointing at the app's R
app = re.search(r'package="([^"]+)"', rd(f'{B}/src/main/AndroidManifest.xml')).group(1)
have, cls = set(), None
for line in open(f'{R}/{app.replace(".", "/")}/R.java', encoding='utf-8'):
    c = re.match(r'\s*public static final class (\w+)', line)
    m = re.match(r'\s*public static final int(?:\[\])? (\w+)', line)
    if c: cls = c.group(1)
    elif m: have.add((cls, m.group(1)))
n = 0
for rtxt in sorted(glob.glob(f'{T}/aars/*/R.txt')):
    pkg = re.search(r'package="([^"]+)"', rd(os.path.dirname(rtxt) + '/AndroidManifest.xml')).group(1)
    rows = sorted({tuple(l.split()[:3]) for l in open(rtxt) if len(l.split()) >= 3 and tuple(l.split()[1:3]) in have})
    if not rows or pkg == app: continue
    src = [f'package {pkg};', 'public final class R {']
    for t in sorted({r[1] for r in rows}):
        src += [f'  public static final class {t} {{'] + \
               [f'    public static final {k} {nm} = {app}.R.{t}.{nm};' for k, tt, nm in rows if tt == t] + ['  }']
    wr(f'{R}/{pkg.replace(".", "/")}/R.java', '\n'.join(src + ['}', ''])); n += 1
print(f'androidprep: {len(resdirs)} res dirs, {len(extra)} newer android resources, {n} library R classes')
