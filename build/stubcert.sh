#!/usr/bin/env bash
# For the stand-in server stubs/stub/StubServer.java: target/stub/hosts points every host name that
# the code calls, and every host that stubs/stub/server-data.json names, at 127.0.0.1 (read through
# -Djdk.net.hosts.file), and a self-signed key (server.p12) with those names, trusted by trust.p12.
# Made again only when the list of names changes.
set -euo pipefail
cd "$(dirname "$0")/.."
out=target/stub
mkdir -p $out
names=$( (printf '%s\n' localhost ifapi.newsfeed.example api.feedsdk.example \
  open.snssdk.com cpu-openapi.baidu.com api.config.example ads.fenvezo.com.cn
  grep -o 'https\?://[^/:"]*' stubs/stub/server-data.json | sed 's,.*//,,') | sort -u | tr '\n' ' ')
line="127.0.0.1 $names"
[ "$(cat $out/hosts 2>/dev/null)" = "$line" ] && exit 0
rm -f $out/server.p12 $out/trust.p12
keytool -genkeypair -alias stub -keyalg RSA -validity 3650 -dname CN=stub \
  -ext "SAN=$(printf 'dns:%s,' $names | sed 's/,$//')" -keystore $out/server.p12 -storetype PKCS12 -storepass changeit
keytool -exportcert -alias stub -keystore $out/server.p12 -storepass changeit -file $out/stub.cer
keytool -importcert -noprompt -alias stub -file $out/stub.cer -keystore $out/trust.p12 -storetype PKCS12 -storepass changeit
echo "$line" > $out/hosts
