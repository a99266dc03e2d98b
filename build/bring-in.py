#!/usr/bin/env python3
"""Brings into the build every source file that compiles: tries the build with every listed file in
(less the lines under '# kept out'), lists again each file the compilers reject, and repeats until
the build compiles. A file that was in the build at HEAD must stay in: if one fails, it stops and
says so. New files that don't compile yet wait on the list. Run from the project root; writes
excluded-sources.txt."""
import re, subprocess, sys

LIST = "excluded-sources.txt"
ROOTS = ("src/main/java/", "stubs/app/")

def sources(rev):
    if rev:
        out = subprocess.run(["git", "ls-tree", "-r", "--name-only", rev], capture_output=True, text=True).stdout
    else:
        out = subprocess.run(["git", "ls-files", "--cached", "--others", "--exclude-standard"], capture_output=True, text=True).stdout
    return {p for p in out.split() if p.startswith(ROOTS) and p.endswith((".java", ".kt"))}

def listed(text):
    return {l for l in text.splitlines() if l.strip() and not l.startswith("#")}

head_list = subprocess.run(["git", "show", "HEAD:" + LIST], capture_output=True, text=True).stdout
in_build = sources("HEAD") - listed(head_list)
lines = open(LIST).read().splitlines()
cut = next((i for i, l in enumerate(lines) if l.startswith("# kept out")), len(lines))
head = [l for l in lines[:cut] if l.startswith("#") or not l.strip()]
kept = lines[cut:]
every = sources(None)
excluded = set()
pat = re.compile(r"(?:generated-sources/app/|src/main/java/|stubs/app/)(\S+?\.(?:java|kt))")

def path(rel):
    return next((r + rel for r in ROOTS if r + rel in every), "src/main/java/" + rel)

while True:
    every = sources(None)
    with open(LIST, "w") as f:
        f.write("\n".join(head + sorted(excluded) + kept) + "\n")
    r = subprocess.run(["mvn", "-q", "-B", "compile"], capture_output=True, text=True)
    if r.returncode == 0:
        break
    bad = {path(m) for m in pat.findall(r.stdout + r.stderr)}
    if not bad - excluded:
        print(r.stdout[-4000:], r.stderr[-2000:])
        sys.exit(1)
    fell = bad & in_build
    if fell:
        print("files already in the build fail:", *sorted(fell), sep="\n  ")
        print("\n".join(l for l in r.stdout.splitlines() if "ERROR" in l and any(f.split("/", 3)[-1] in l for f in fell))[:8000])
        sys.exit(1)
    excluded |= bad
    print("left out %d more (%d in all)" % (len(bad), len(excluded)), flush=True)
print("in the build now, new since HEAD:", *sorted(every - excluded - in_build), sep="\n  ")
