#!/usr/bin/env bash
# The build grows file by file: kotlinc and javac compile a copy of src/main/java without the files named in
# excluded-sources.txt (one line a file: its path from the project root, then why it is still out).
# Usage: select-sources.sh BASEDIR BUILD_DIR
set -euo pipefail
basedir=$1; out=$2/included-sources/java
rm -rf "$out"; mkdir -p "$out"
cp -pR "$basedir/src/main/java/." "$out/"
{ grep -vE '^[[:space:]]*(#|$)' "$basedir/excluded-sources.txt" || true; } | awk '{print $1}' | while IFS= read -r f; do
  case "$f" in src/main/java/*) rm -f "$out/${f#src/main/java/}" ;; *) echo "excluded-sources.txt: not under src/main/java: $f" >&2; exit 1 ;; esac
done
echo "select-sources: $(find "$out" -type f | wc -l) files to compile"
