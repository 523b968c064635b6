#!/usr/bin/env bash
# The start command (README): builds, then opens the app under Robolectric
# (src/test/java/cn/elrotro/tie/Start.java). Optional argument: a tie:// link or an activity class.
set -euo pipefail
cd "$(dirname "$0")/.."
if ! ls src/main/java/cn/elrotro/tie/MainActivity.* >/dev/null 2>&1; then
  echo "MainActivity is not in the build yet: nothing to start."; exit 0
fi
build/tools.sh
mvn -q -B test -Dtest=Start -Dsurefire.failIfNoSpecifiedTests=false -Dtie.open="${1:-}"
