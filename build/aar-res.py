#!/usr/bin/env python3
"""Copies each unpacked AAR's res/ to OUT/<name>/res in a form that Debian's aapt (API 29) compiles:
<id name=.../> becomes <item type="id" .../>, <macro> values are put in place of @macro/ references,
@id/ in layouts becomes @+id/, attributes newer than API 29 (android:lStar) and the folders for
API 30 and later are dropped, platform attributes lose the format that aapt2 lets them restate,
and percentages become fraction items. Prints aapt's arguments for them: -S for each folder, and
--extra-packages with the AARs' packages."""
import os, re, shutil, sys

aars, out = sys.argv[1], sys.argv[2]
shutil.rmtree(out, ignore_errors=True)
packages, macros, files = [], {}, []
for name in sorted(os.listdir(aars)):
    res = os.path.join(aars, name, "res")
    if not os.path.isdir(res):
        continue
    manifest = open(os.path.join(aars, name, "AndroidManifest.xml"), encoding="utf-8").read()
    packages.append(re.search(r'package="([^"]+)"', manifest).group(1))
    shutil.copytree(res, os.path.join(out, name, "res"), ignore=lambda d, names: [
        n for n in names if any(int(v) > 29 for v in re.findall(r"-v(\d+)", n))])
    for root, _, names in os.walk(os.path.join(out, name, "res")):
        files += [os.path.join(root, n) for n in names if n.endswith(".xml")]
MACRO = re.compile(r'\s*<macro name="([^"]+)">([^<]*)</macro>')
texts = {}
for f in files:
    text = open(f, encoding="utf-8").read()
    for m in MACRO.finditer(text):
        macros[m.group(1)] = m.group(2).strip()
    texts[f] = MACRO.sub("", text)
for f, text in texts.items():
    if "/layout" in f:
        text = text.replace("\"@id/", "\"@+id/")
    text = re.sub(r'<id name=', '<item type="id" name=', text)
    text = re.sub(r'@macro/([A-Za-z0-9_]+)', lambda m: macros[m.group(1)], text)
    text = re.sub(r'\n[^\n]*android:lStar[^\n]*', '', text)
    text = re.sub(r'<attr format="[^"]*" name="(android:[^"]+)"', r'<attr name="\1"', text)
    text = re.sub(r'<dimen name="([^"]+)">([0-9.]+%)</dimen>',
                  r'<item name="\1" type="dimen" format="fraction">\2</item>', text)
    open(f, "w", encoding="utf-8").write(text)
print(" ".join("-S " + os.path.join(out, n, "res") for n in sorted(os.listdir(out))),
      "--extra-packages", ":".join(packages))
