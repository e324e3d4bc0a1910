#!/usr/bin/env bash
# Builds the prirotor SDK stand-in (prirotor.c) into the three libraries the Java side loads,
# for this machine's architecture, into $1 (on surefire's java.library.path).
set -euo pipefail
out=$1
jdk=$(dirname "$(dirname "$(readlink -f "$(command -v javac)")")")
mkdir -p "$out"
for part in core music score; do
    gcc -shared -fPIC -O2 -D"${part^^}" -I"$jdk/include" -I"$jdk/include/linux" "$(dirname "$0")/prirotor.c" -o "$out/libprirotor-$part.so"
done
