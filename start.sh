#!/usr/bin/env bash
# Starts the app in Robolectric against the backend stand-in, like `am start`:
#   bash start.sh [-n .activity.MapActivity] [-e key value]... [-s seconds]
set -eu
cd "$(dirname "$0")"
activity="" extras="" seconds=4
while [ $# -gt 0 ]; do
    case "$1" in
        -n) activity=$2; shift 2;;
        -e) extras+="$2=$3"$'\n'; shift 3;;
        -s) seconds=$2; shift 2;;
        *) echo "unknown option: $1" >&2; exit 2;;
    esac
done
mvn -B -q test -Dtest=StartApp -Dsurefire.failIfNoSpecifiedTests=false \
    "-Dstart.activity=$activity" "-Dstart.extras=$extras" "-Dstart.seconds=$seconds"
