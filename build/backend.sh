#!/usr/bin/env bash
# The backend stand-in (stubs/standin/backend/BackendStandIn.java) on 127.0.0.1. Argument: [port]
# (8787, where the app looks by default; -Dtie.api.base points it elsewhere). It prints each SMS
# code; the input line "scan LOGIN_ID NAME" confirms a WeChat QR scan as WeChat user NAME.
set -euo pipefail
cd "$(dirname "$0")/.."
json=$(find ~/.m2/repository/org/robolectric/android-all -name 'android-all-*.jar' | head -1)  # org.json
mkdir -p target/standin
javac -nowarn -d target/standin -cp "$json" stubs/standin/backend/BackendStandIn.java
exec java -cp "target/standin:$json" standin.backend.BackendStandIn "$@"
