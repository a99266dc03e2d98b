#!/usr/bin/env python3
"""Brings into the build every excluded file that now compiles: tries the build with all of
excluded-sources.txt in (less the lines under '# kept out'), drops again each file the compilers
reject, and repeats until the build compiles. Files in the build before the run must stay: if one of
them fails, it stops and says so. Run from the project root; writes excluded-sources.txt."""
import re, subprocess, sys

LIST = "excluded-sources.txt"
lines = open(LIST).read().splitlines()
head, kept, out = [], [], []
section = head
for l in lines:
    if l.startswith("# kept out"):
        section = kept
    if l.startswith("#") or not l.strip():
        (kept if section is kept else head).append(l)
    else:
        (kept if section is kept else out).append(l)
before = set(out)
excluded = set()
pat = re.compile(r"(?:generated-sources/app|src/main/java)/(\S+?\.(?:java|kt))")

def write():
    with open(LIST, "w") as f:
        f.write("\n".join(head + sorted(excluded) + kept) + "\n")

while True:
    write()
    r = subprocess.run(["mvn", "-q", "-B", "compile"], capture_output=True, text=True)
    if r.returncode == 0:
        break
    bad = {"src/main/java/" + m for m in pat.findall(r.stdout + r.stderr)}
    if not bad:
        print(r.stdout[-4000:], r.stderr[-2000:])
        sys.exit(1)
    fell = bad - before
    if fell:
        print("files already in the build fail:", *sorted(fell), sep="\n  ")
        print("\n".join(l for l in r.stdout.splitlines() if "ERROR" in l and any(f.split("src/main/java/")[1] in l for f in fell))[:6000])
        sys.exit(1)
    excluded |= bad
    print("left out %d more (%d in all)" % (len(bad), len(excluded)), flush=True)
print("in the build now:", *sorted(before - excluded), sep="\n  ")
