#!/usr/bin/env python3
"""Resolves a merge conflict in pom.xml's <staged.sources>: keeps the entries both sides still have."""
import re, subprocess
ours = subprocess.run(['git', 'show', ':2:pom.xml'], capture_output=True, text=True).stdout
theirs = subprocess.run(['git', 'show', ':3:pom.xml'], capture_output=True, text=True).stdout
def items(p):
    m = re.search(r'<staged.sources>\n(.*?)\n\s*</staged.sources>', p, re.S)
    return set(l.strip() for l in m.group(1).splitlines() if l.strip())
keep = sorted(items(ours) & items(theirs))
m = re.search(r'(<staged.sources>\n)(.*?)(\n\s*</staged.sources>)', ours, re.S)
out = ours[:m.start(2)] + '\n'.join('      ' + i for i in keep) + ours[m.end(2):]
open('pom.xml', 'w').write(out)
print(len(keep), 'staged')
