#!/usr/bin/env bash
# Mirrors src/main/java into target/staged-src as symlinks, leaving out the first-commit
# files that are not compiled yet (the pom's <staged.sources> list, one path a line,
# relative to src/main/java). kotlinc and javac compile the mirror, so edits made through
# either path land in src/main/java.
# usage: stage.sh BASEDIR BUILDDIR "STAGED LIST"
set -euo pipefail
BASE=$1 OUT=$2 LIST=${3:-}
SRC=$BASE/src/main/java DST=$OUT/staged-src
rm -rf "$DST"; mkdir -p "$DST"
printf '%s\n' $LIST | sed '/^$/d' | sort -u > "$OUT/staged.txt"
cd "$SRC"
find . -type f \( -name '*.kt' -o -name '*.java' \) | sed 's|^\./||' | sort | comm -23 - "$OUT/staged.txt" |
while read -r f; do mkdir -p "$DST/$(dirname "$f")"; ln -s "$SRC/$f" "$DST/$f"; done
echo "staged (not compiled): $(wc -l < "$OUT/staged.txt") files"
