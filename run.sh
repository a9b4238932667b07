#!/usr/bin/env bash
# Starts the MIDlet in MicroEmulator's window, with the stand-in server of stubs/ on 127.0.0.1:$PORT
# and the emulator's e:/ root under target/emu-home (sample songs copied to e:/Music/).
set -eu
cd "$(dirname "$0")"
PORT=${PORT:-8780}
EMU_HOME=${EMU_HOME:-$PWD/target/emu-home}
mvn -B -q package -DskipTests -Dgateway=127.0.0.1:$PORT
mvn -B -q dependency:build-classpath -Dmdep.outputFile=target/host.cp \
    -Dmdep.includeArtifactIds=microemulator,microemu-jsr-75
mkdir -p "$EMU_HOME/.microemulator/filesystem/e:/Music"
cp -n stubs/data/songs/* "$EMU_HOME/.microemulator/filesystem/e:/Music/" 2>/dev/null || true
java -cp target/KuGouPlayer-stubs.jar standin.ServiceServer "$PORT" stubs/data &
SERVER=$!
trap 'kill $SERVER' EXIT
RUN="java -Duser.home=$EMU_HOME -cp target/KuGouPlayer-stubs.jar:$(cat target/host.cp) org.microemu.app.Main
     --impl org.microemu.cldc.file.FileSystem --propertiesjad target/KuGouPlayer.jad
     --appclasspath target/KuGouPlayer.jar kg.KuGouPlayer"
if [ -z "${DISPLAY:-}" ]; then xvfb-run -a -s "-screen 0 800x600x24" $RUN; else $RUN; fi
