#!/usr/bin/env python3
"""Pins the given resource ids for aapt.

The first commit's R files, kept in src/main/given-r outside javac's sources
(cn/sysavex/wallet/R.java, client/framework/R.java and the SP apps' R files), give each resource name its numeric id. For every resource that
src/main/res defines, this writes a public.xml with that id, and an ids.xml that
declares in values each id a layout or menu declares with @+id (aapt wants pinned ids
declared in values). Resources the given R files don't name get their ids from aapt.

usage: res_ids.py <project dir> <output res dir>
"""
import glob, os, re, sys
from xml.sax.saxutils import quoteattr

JAVA = 'src/main/given-r'
GIVEN = ['cn/sysavex/wallet/R.java', 'cn/sysavex/wallet/client/framework/R.java',
         'com/sp_*/**/R.java']
VALUE_TAGS = {'string': 'string', 'color': 'color', 'dimen': 'dimen', 'style': 'style',
              'array': 'array', 'string-array': 'array', 'integer-array': 'array',
              'attr': 'attr', 'bool': 'bool', 'integer': 'integer', 'drawable': 'drawable',
              'plurals': 'plurals', 'declare-styleable': 'styleable'}


def given_ids(root):
    ids = {}
    for pattern in GIVEN:
        for path in glob.glob(os.path.join(root, JAVA, pattern), recursive=True):
            kind = None
            for line in open(path, encoding='utf-8'):
                m = re.search(r'static final class (\w+)', line)
                if m:
                    kind = m.group(1)
                    continue
                m = re.search(r'static final int (\w+)\s*=\s*(0x[0-9a-fA-F]+|\d+)', line)
                if m and kind:
                    ids[(kind, m.group(1))] = int(m.group(2), 0)
    return ids


def defined(res):
    found, plus_ids = set(), set()
    for folder in sorted(os.listdir(res)):
        kind = folder.split('-')[0]
        for path in glob.glob(os.path.join(res, folder, '*')):
            name = os.path.basename(path).split('.')[0]
            text = open(path, encoding='utf-8', errors='replace').read() if path.endswith('.xml') else ''
            if kind == 'values':
                for tag, attrs in re.findall(r'<([\w-]+)\s+([^>]*)>', text):
                    m = re.search(r'\bname="([^"]+)"', attrs)
                    if not m:
                        continue
                    t = re.search(r'\btype="([^"]+)"', attrs)
                    if tag == 'item' and t:
                        found.add((t.group(1), m.group(1)))
                    elif tag in VALUE_TAGS and not m.group(1).startswith('android:'):
                        found.add((VALUE_TAGS[tag], m.group(1)))
            else:
                found.add((kind, name))
            plus_ids.update(re.findall(r'"@\+id/(\w+)"', text))
    found.update(('id', i) for i in plus_ids)
    return found, plus_ids


def main():
    root, out = sys.argv[1], sys.argv[2]
    ids = given_ids(root)
    found, plus_ids = defined(os.path.join(root, 'src/main/res'))
    os.makedirs(os.path.join(out, 'values'), exist_ok=True)
    with open(os.path.join(out, 'values', 'public.xml'), 'w', encoding='utf-8') as f:
        f.write('<?xml version="1.0" encoding="utf-8"?>\n<resources>\n')
        for kind, name in sorted(found):
            if (kind, name) in ids:
                f.write('  <public type="%s" name=%s id="0x%08x" />\n'
                        % (kind, quoteattr(name), ids[(kind, name)]))
        f.write('</resources>\n')
    with open(os.path.join(out, 'values', 'ids.xml'), 'w', encoding='utf-8') as f:
        f.write('<?xml version="1.0" encoding="utf-8"?>\n<resources>\n')
        for name in sorted(plus_ids):
            f.write('  <item type="id" name="%s" />\n' % name)
        f.write('</resources>\n')


if __name__ == '__main__':
    main()
