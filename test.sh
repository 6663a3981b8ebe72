#!/usr/bin/env bash
# Builds the server and runs its tests. The tests need the real Pulsar broker and Pravega server:
# this starts both (stubs/pulsar, stubs/pravega), waits until they serve, runs the build, and
# stops them again, whatever the outcome.
set -u
cd "$(dirname "$0")"
mkdir -p target
pids=()
stop() {
    for pid in "${pids[@]}"; do
        kill -- "-$pid" 2>/dev/null
    done
    wait 2>/dev/null
}
trap stop EXIT

for server in pulsar pravega; do
    setsid mvn -B -q -f "stubs/$server/pom.xml" exec:exec > "target/$server.log" 2>&1 &
    pids+=($!)
done

mvn -B -q test-compile || exit 1

ready() {
    for _ in $(seq 1 900); do
        if eval "$1" > /dev/null 2>&1; then
            return 0
        fi
        sleep 1
    done
    echo "$2 did not start, see target/*.log" >&2
    exit 1
}
ready "curl -sf http://127.0.0.1:8081/admin/v2/namespaces/public | grep -q public/default" "Pulsar"
ready "echo > /dev/tcp/127.0.0.1/9090 && echo > /dev/tcp/127.0.0.1/6000" "Pravega"

mvn -B verify
