#!/usr/bin/env bash
# Runs the Mac stand-in for remote desktop (stubs/app/remote/standin/MacScreenServer.java) on
# 127.0.0.1. Arguments: [port (5900) [user (tie) [password (secret)]]].
set -euo pipefail
cd "$(dirname "$0")/.."
mkdir -p target/standin
javac -nowarn -d target/standin stubs/app/remote/standin/MacScreenServer.java
exec java -cp target/standin app.remote.standin.MacScreenServer "$@"
