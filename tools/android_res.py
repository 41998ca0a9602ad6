#!/usr/bin/env python3
"""Android resource step for the Maven build (no Android SDK): unpack the AARs that
maven-dependency-plugin copied to target/aar/{main,all}, put their classes on the main or
test classpath, patch their resources for Debian's aapt v1 (API 29 framework), merge the
manifests, run aapt (R.java + resources apk) and write Robolectric's test_config.properties."""
import glob, os, re, shutil, subprocess, sys, zipfile
import xml.etree.ElementTree as ET

BASE = os.path.abspath(sys.argv[1] if len(sys.argv) > 1 else '.')
T, PKG = f'{BASE}/target', 'com.lanviza.lpo'
FW = '/usr/share/android-framework-res/framework-res.apk'
A, TOOLS = 'http://schemas.android.com/apk/res/android', 'http://schemas.android.com/tools'
NAME = f'{{{A}}}name'
ET.register_namespace('android', A)
ET.register_namespace('tools', TOOLS)

dump = subprocess.run(['aapt', 'dump', 'resources', FW], capture_output=True, text=True, check=True).stdout
FW_ATTRS = set(re.findall(r'android:attr/(\w+):', dump))
FW_RES = set(re.findall(r'android:(\w+/\w+):', dump))


def unjar(jar, out):
    with zipfile.ZipFile(jar) as z:
        for e in z.infolist():
            n = e.filename
            if e.is_dir() or n == 'META-INF/MANIFEST.MF' or re.match(r'META-INF/[^/]+\.(SF|RSA|DSA)$', n):
                continue
            dst = os.path.join(out, n)
            os.makedirs(os.path.dirname(dst), exist_ok=True)
            mode = 'ab' if n.startswith('META-INF/services/') and os.path.exists(dst) else 'wb'
            with open(dst, mode) as f:
                f.write(z.read(e))



def patch(res):
    for p in glob.glob(f'{res}/*/*.xml'):
        s = orig = open(p, encoding='utf-8').read()
        if os.path.basename(os.path.dirname(p)).startswith('values'):
            s = re.sub(r'<id name="([^"]+)"\s*(/>|>\s*</id>)', r'<item name="\1" type="id"/>', s)
            s = re.sub(r'<item name="android:(\w+)"[^>]*?(/>|>.*?</item>)',
                       lambda m: m.group(0) if m.group(1) in FW_ATTRS else '', s, flags=re.S)
            s = re.sub(r'<attr name="android:(\w+)"',
                       lambda m: m.group(0) if m.group(1) in FW_ATTRS else f'<attr name="android_{m.group(1)}" format="float"', s)
        else:
            s = re.sub(r'\s(android):(\w+)="[^"]*"', lambda m: m.group(0) if m.group(2) in FW_ATTRS else '', s)
        if s != orig:
            open(p, 'w', encoding='utf-8').write(s)


def load(p):
    return ET.fromstring(open(p, encoding='utf-8').read().replace('${applicationId}', PKG))


def merge(dst, src, lib_pkg):
    for c in src:
        for k in [k for k in c.attrib if k.startswith(f'{{{TOOLS}}}')]:
            del c.attrib[k]
        if c.get(NAME, '').startswith('.'):
            c.set(NAME, lib_pkg + c.get(NAME))
        same = [x for x in dst if x.tag == c.tag and (x.get(NAME) == c.get(NAME) if c.get(NAME)
                                                       else ET.tostring(x) == ET.tostring(c))]
        if not same:
            dst.append(c)
        elif c.get(NAME):
            merge(same[0], c, lib_pkg)


main_aars = {os.path.basename(p) for p in glob.glob(f'{T}/aar/main/*.aar')}
manifest = load(f'{BASE}/src/main/AndroidManifest.xml')
application = manifest.find('application')
res_dirs, packages = [f'{BASE}/src/main/res'], []
for aar in sorted(glob.glob(f'{T}/aar/all/*.aar')):
    d = f'{T}/aar/x/{os.path.basename(aar)[:-4]}'
    if not os.path.exists(f'{d}/.done'):
        shutil.rmtree(d, ignore_errors=True)
        zipfile.ZipFile(aar).extractall(d)
        out = f'{T}/classes' if os.path.basename(aar) in main_aars else f'{T}/test-classes'
        for jar in glob.glob(f'{d}/classes.jar') + glob.glob(f'{d}/libs/*.jar'):
            unjar(jar, out)
        if os.path.isdir(f'{d}/res'):
            patch(f'{d}/res')
        open(f'{d}/.done', 'w').close()
    lib = load(f'{d}/AndroidManifest.xml')
    for c in lib:
        if c.tag == 'application':
            for k, v in c.attrib.items():
                application.attrib.setdefault(k, v)
            merge(application, c, lib.get('package'))
        elif c.tag != 'uses-sdk':
            merge(manifest, [c], lib.get('package'))
    if glob.glob(f'{d}/res/*/*'):
        res_dirs.append(f'{d}/res')
    if os.path.exists(f'{d}/R.txt') and os.path.getsize(f'{d}/R.txt') and lib.get('package') != PKG:
        packages.append(lib.get('package'))

merged, apk, gen = f'{T}/android/AndroidManifest.xml', f'{T}/android/resources.ap_', f'{T}/generated-sources/r'
os.makedirs(os.path.dirname(merged), exist_ok=True)
ET.ElementTree(manifest).write(merged, encoding='utf-8', xml_declaration=True)
shutil.rmtree(gen, ignore_errors=True)
os.makedirs(gen)
cmd = ['aapt', 'package', '-f', '-m', '--auto-add-overlay', '-M', merged, '-I', FW, '-J', gen, '-F', apk,
       '--extra-packages', ':'.join(sorted(set(packages)))]
for r in res_dirs:
    cmd += ['-S', r]
subprocess.run(cmd, check=True)
os.makedirs(f'{T}/test-classes/com/android/tools', exist_ok=True)
with open(f'{T}/test-classes/com/android/tools/test_config.properties', 'w') as f:
    f.write(f'android_merged_manifest={merged}\nandroid_resource_apk={apk}\nandroid_custom_package={PKG}\n')
