#!/usr/bin/env bash
# Starts the website stand-in (stubs/website.py) on localhost, runs the built program with it as the
# JVM's HTTP and HTTPS proxy, and stops the stand-in when the window closes.
set -eu
cd "$(dirname "$0")/.."
[ -f target/velneza.jar ] || mvn -B -q package -DskipTests
port_file=$(mktemp)
python3 stubs/website.py 0 > "$port_file" &
standin=$!
trap 'kill $standin; rm -f "$port_file"' EXIT
while [ ! -s "$port_file" ]; do kill -0 $standin; sleep 0.2; done
port=$(head -n 1 "$port_file")
java -Dhttp.proxyHost=127.0.0.1 -Dhttp.proxyPort="$port" -Dhttps.proxyHost=127.0.0.1 -Dhttps.proxyPort="$port" \
	-Djavax.net.ssl.trustStore=stubs/.certs/truststore.p12 -Djavax.net.ssl.trustStorePassword=standin \
	-jar target/velneza.jar
