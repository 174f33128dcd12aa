#!/usr/bin/env python3
"""Mirrors src/main/java into target/included-sources, leaving out each path listed in build-exclude.txt
(first-commit files that do not compile yet). Goes away with build-exclude.txt once that list is empty.
   python3 buildexclude.py <basedir>"""
import os, shutil, sys
B = sys.argv[1]; SRC = f'{B}/src/main/java'; OUT = f'{B}/target/included-sources'
skip = set()
if os.path.exists(f'{B}/build-exclude.txt'):
    skip = {l.strip() for l in open(f'{B}/build-exclude.txt') if l.strip() and not l.startswith('#')}
shutil.rmtree(OUT, ignore_errors=True)
n = 0
for d, _, files in os.walk(SRC):
    for f in files:
        rel = os.path.relpath(f'{d}/{f}', B)
        if rel in skip: continue
        dst = f'{OUT}/{os.path.relpath(d, SRC)}/{f}'
        os.makedirs(os.path.dirname(dst), exist_ok=True); shutil.copy2(f'{d}/{f}', dst); n += 1
print(f'buildexclude: {n} source files in the build, {len(skip)} left out')
