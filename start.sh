#!/bin/bash
# The start: builds the app, then runs it in its Robolectric host (src/test/java/com/valvolio/webdroid/Start.java).
# Typed lines on standard input drive the device (README). JAVA_OPTS passes host settings, e.g.
# -Dwebdroid.camera=true. stubs/hosts resolves the maker's host names to the stand-in stubs/vendor/VendorServer.java.
set -e
cd "$(dirname "$0")"
mvn -q -B test-compile dependency:build-classpath -Dmdep.outputFile=target/classpath.txt -Dmdep.includeScope=test
exec java -Drobolectric.usePreinstrumentedJars=false --add-opens=java.base/java.io=ALL-UNNAMED -Djdk.net.hosts.file=stubs/hosts $JAVA_OPTS \
	-cp "target/test-classes:target/classes:$(cat target/classpath.txt)" org.junit.runner.JUnitCore com.valvolio.webdroid.Start
