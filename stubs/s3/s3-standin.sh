#!/usr/bin/env bash
# Stand-in for AWS S3: runs the S3-compatible server s3proxy (org.gaul:s3proxy:3.0.0, fetched with
# Maven) over a local folder, HTTPS on 127.0.0.1:PORT. Each subfolder of DIR is a bucket, each
# plain file in it an object. Makes the keystore, the client trust store (the JDK's CA certificates
# plus this server's) and the SDK region override file in stubs/s3/work/ when absent, waits until
# the server answers, prints the JVM options and environment a client run needs, then runs until
# stopped (Ctrl-C or SIGTERM).
# Usage: stubs/s3/s3-standin.sh DIR PORT
set -e
[ $# -eq 2 ] || { echo "Usage: $0 DIR PORT" >&2; exit 2; }
here=$(cd "$(dirname "$0")" && pwd)
work=$here/work
port=$2
pass=s3standin
mkdir -p "$work" "$1"
dir=$(cd "$1" && pwd)
jar=$work/s3proxy-3.0.0-jar-with-dependencies.jar
ks=$work/keystore.p12
ts=$work/truststore.p12
regions=$work/regions-$port.xml
props=$work/s3proxy-$port.properties

exec 9>"$work/.lock"
flock 9
if [ ! -f "$jar" ]; then
	(cd "$work" && mvn -B -q dependency:copy -Dartifact=org.gaul:s3proxy:3.0.0:jar:jar-with-dependencies \
		-DoutputDirectory="$work") >&2
fi
if [ ! -f "$ks" ]; then
	keytool -genkeypair -alias s3proxy -keyalg RSA -keysize 2048 -validity 3650 -dname CN=127.0.0.1 \
		-ext SAN=ip:127.0.0.1 -storetype PKCS12 -keystore "$ks" -storepass $pass -keypass $pass >&2
	rm -f "$ts"
fi
if [ ! -f "$ts" ]; then
	cacerts=$(dirname "$(dirname "$(readlink -f "$(command -v keytool)")")")/lib/security/cacerts
	keytool -importkeystore -noprompt -srckeystore "$cacerts" -srcstorepass changeit -destkeystore "$ts.tmp" \
		-deststoretype PKCS12 -deststorepass $pass >/dev/null 2>&1
	keytool -exportcert -rfc -alias s3proxy -keystore "$ks" -storepass $pass -file "$work/s3proxy.pem" >&2
	keytool -importcert -noprompt -alias s3proxy-standin -file "$work/s3proxy.pem" -keystore "$ts.tmp" \
		-storetype PKCS12 -storepass $pass >&2
	mv "$ts.tmp" "$ts"
fi
if [ ! -f "$regions" ]; then
	echo "<XmlResponse><Regions><Region><Name>us-west-2</Name><Endpoint><ServiceName>s3</ServiceName><Http>true</Http><Https>true</Https><Hostname>127.0.0.1:$port</Hostname></Endpoint></Region></Regions></XmlResponse>" > "$regions"
fi
flock -u 9
cat > "$props" <<PROPS
s3proxy.secure-endpoint=https://127.0.0.1:$port
s3proxy.keystore-path=$ks
s3proxy.keystore-password=$pass
s3proxy.authorization=none
jclouds.provider=filesystem
jclouds.filesystem.basedir=$dir
PROPS

java -jar "$jar" --properties "$props" > "$work/s3proxy-$port.log" 2>&1 &
pid=$!
trap 'kill $pid 2>/dev/null' EXIT INT TERM
until (exec 3<>/dev/tcp/127.0.0.1/$port) 2>/dev/null; do
	kill -0 $pid 2>/dev/null || { echo "s3proxy did not start, see $work/s3proxy-$port.log" >&2; exit 1; }
	sleep 0.3
done
echo "# S3 stand-in ready: https://127.0.0.1:$port over $dir (server pid $pid); Ctrl-C stops it"
echo "JVM_OPTS=\"-Djavax.net.ssl.trustStore=$ts -Djavax.net.ssl.trustStorePassword=$pass -Dcom.amazonaws.regions.RegionUtils.fileOverride=$regions\""
echo "export AWS_ACCESS_KEY_ID=standin AWS_SECRET_ACCESS_KEY=standin AWS_JAVA_V1_DISABLE_DEPRECATION_ANNOUNCEMENT=true"
wait $pid
