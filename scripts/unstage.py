#!/usr/bin/env python3
"""Drops paths (prefixes, relative to src/main/java) from the pom's <staged.sources> list.
usage: scripts/unstage.py PREFIX [PREFIX ...]   (a leading '+' puts a path back)"""
import re, sys
p = open('pom.xml').read()
m = re.search(r'(<staged.sources>\n)(.*?)(\n\s*</staged.sources>)', p, re.S)
items = [l.strip() for l in m.group(2).splitlines() if l.strip()]
for a in sys.argv[1:]:
    if a.startswith('+'):
        items.append(a[1:])
    else:
        items = [i for i in items if not i.startswith(a)]
items = sorted(set(items))
p = p[:m.start(2)] + '\n'.join('      ' + i for i in items) + p[m.end(2):]
open('pom.xml', 'w').write(p)
print(len(items), 'staged')
