#!/usr/bin/env bash
# Starts the app the way the README tells: the festival API stand-in on 127.0.0.1:8089 with its data
# folder in the background, then the app under Robolectric (src/test/java/com/briterio/AppRunner.java),
# then stops the stand-in. An optional argument is a deep link to start with ('' for the launcher), and a
# second one the user's steps, separated by '|' (README), and a third the device's language (e.g. nl), e.g.
#   ./start-app.sh briterioexample://more 'tap:Info'
# Screenshots go to target/app-run/, the stand-in's log to target/api-standin.log.
set -e
cd "$(dirname "$0")"

mvn -q -B compile
mvn -q -B dependency:build-classpath -Dmdep.outputFile=target/cp.txt
java -cp "target/classes:$(cat target/cp.txt)" apistandin.FestivalApiStandIn 8089 stubs/data > target/api-standin.log 2>&1 &
STANDIN=$!
trap 'kill $STANDIN' EXIT
for i in $(seq 50); do (echo > /dev/tcp/127.0.0.1/8089) 2>/dev/null && break; sleep 0.2; done

mvn -q -B test -Dtest=AppRunner -Dsurefire.failIfNoSpecifiedTests=false ${1:+-Dapp.link=$1} ${2:+"-Dapp.steps=$2"} ${3:+-Dapp.locale=$3}
