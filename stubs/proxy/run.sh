#!/usr/bin/env bash
# Starts the stand-in for the BungeeCord proxy, its backend servers and the players' clients:
# builds the plug-in jar into target/plugins and runs the stand-in proxy on that folder, reading
# host events from standard input. A file given as $1 becomes the plug-in's config.yml.
set -e
config=${1:+$(realpath "$1")}
cd "$(dirname "$0")/../.."
mvn -B -q clean package >&2
if [ -n "$config" ]; then
	mkdir -p target/plugins/AdvancedSidebar
	cp "$config" target/plugins/AdvancedSidebar/config.yml
fi
exec java -cp "target/test-classes:$(cat target/classpath.txt)" standin.StandInProxy target/plugins
