#!/usr/bin/env bash
# The phone stand-in of the car link (stubs/standin/phone): ADB over TCP, as a phone with wireless
# debugging on. Options: --port N (default 5555), --refuse (refuse new keys), --keys FILE.
set -euo pipefail
cd "$(dirname "$0")/.."
mkdir -p target/standin
javac -nowarn -d target/standin stubs/standin/phone/*.java
exec java -cp target/standin standin.phone.PhoneStandIn "$@"
