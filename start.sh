#!/usr/bin/env bash
# Starts the app as its users do, under Robolectric: SplashScreen from the manifest's launcher with
# CoreApp as the Application, with FetchData pointed at the stand-in catalogue in stubs/. Writes a
# picture of the home screen under target/ and prints its path.
set -eu
cd "$(dirname "$0")"
port=8765
python3 -m http.server $port --bind 127.0.0.1 --directory stubs >/dev/null 2>&1 &
server=$!
trap 'kill $server' EXIT
mvn -B -q test -Dtest=AppStart -Dsurefire.failIfNoSpecifiedTests=false -Dsudoku.apps_url=http://127.0.0.1:$port/Apps.json
