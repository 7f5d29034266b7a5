#!/usr/bin/env bash
# Starts the app under Robolectric (its host here): builds when needed, starts the stand-in server
# (stubs/stub/StubServer.java; its requests print as STUB lines) with the device stand-ins' city and
# OAID (stub.amap.city, stub.msa.oaid), launches the manifest's launcher
# activity, lets it settle, prints the texts on the screen and writes target/screen.png.
set -euo pipefail
cd "$(dirname "$0")"
rm -f target/screen.png
mvn -B -q test -Dtest=RunApp -Dsurefire.failIfNoSpecifiedTests=false -DtrimStackTrace=false \
  -Drun.settle="${SETTLE_MS:-4000}" -Dstub.amap.city=杭州市 -Dstub.msa.oaid=run-oaid-0001 2>&1 | grep -E "^(STUB|LAUNCHED|TEXT|SCREENSHOT)|ERROR|FAIL|Exception" || true
test -f target/screen.png
