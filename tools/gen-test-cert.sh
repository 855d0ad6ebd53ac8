#!/usr/bin/env bash
# Self-signed cert for the server stand-ins (stubs/server); SANs = the fixed hostnames.
set -euo pipefail
OUT="$1"; PASS=changeit
rm -rf "$OUT"; mkdir -p "$OUT"
keytool -genkeypair -alias stub -keyalg RSA -keysize 2048 -validity 3650 \
  -dname "CN=config.example" \
  -ext "SAN=dns:config.example,dns:sdk.sample.example,dns:web.game.example,dns:api.game.example,dns:localhost,ip:127.0.0.1" \
  -keystore "$OUT/server.p12" -storetype PKCS12 -storepass "$PASS" -keypass "$PASS" 2>/dev/null
keytool -exportcert -rfc -alias stub -keystore "$OUT/server.p12" -storepass "$PASS" -file "$OUT/server.crt" 2>/dev/null
keytool -importcert -noprompt -alias stub -file "$OUT/server.crt" \
  -keystore "$OUT/truststore.p12" -storetype PKCS12 -storepass "$PASS" 2>/dev/null
echo "test TLS material in $OUT"
