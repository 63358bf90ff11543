#!/usr/bin/env bash
# Starts the gateway stand-in and the MIDlet in MicroEmulator's window with the descriptor app.jad.
# Extra arguments go to MicroEmulator; JAVA_OPTS to its JVM (e.g. -Dlocation.position=52.37,4.89).
set -euo pipefail
cd "$(dirname "$0")"
mvn -q compile dependency:build-classpath -Dmdep.outputFile=target/classpath.txt
CP=target/classes:$(cat target/classpath.txt)
java -cp "$CP" gateway.Gateway --port 7070 --content stubs/content --data target/gateway-data &
trap 'kill $!' EXIT
java ${JAVA_OPTS:-} -cp "$CP" org.microemu.app.Main --usesystemclassloader --impl device.PhoneFiles --impl device.NearbyDevices --impl device.EventThreadPaints \
    --propertiesjad app.jad "$@" com.jallador.m2active.M2Active
