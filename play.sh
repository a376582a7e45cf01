#!/usr/bin/env bash
# Starts the game in MicroEmulator's phone window (240x320), under Xvfb where there is no
# display, with the stand-ins from stubs/: the licence server on 127.0.0.1:9999 and the SMS
# billing handler. game.jad points the game's licence-server setting at this machine.
set -eu
cd "$(dirname "$0")"
mvn -q -B -ntp compile dependency:build-classpath -Dmdep.outputFile=target/cp.txt
mkdir -p target/stubs && javac -nowarn -d target/stubs -cp "$(cat target/cp.txt)" $(find stubs -name '*.java' ! -name LicenceServer.java)
java stubs/LicenceServer.java & trap 'kill $!' EXIT
# The stand-in compiles itself first: wait until it listens, or the splash finds no server.
until (: </dev/tcp/127.0.0.1/9999) 2>/dev/null; do sleep 0.2; done
RUN=; [ -n "${DISPLAY:-}" ] || RUN="xvfb-run -a"
$RUN java -cp "target/stubs:target/classes:$(cat target/cp.txt)" org.microemu.app.Main --quit \
  --resizableDevice 240 320 engineModule.MainMIDlet --propertiesjad game.jad
