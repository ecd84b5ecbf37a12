#!/bin/sh
# Runs Maven 3.9.9 (Tycho 4 needs Maven 3.9), fetched as an artifact with the machine's mvn.
set -e
here=$(cd "$(dirname "$0")" && pwd)
repo=${MAVEN_REPO:-$HOME/.m2/repository}
home=$repo/org/apache/maven/apache-maven/3.9.9/apache-maven-3.9.9
if [ ! -x "$home/bin/mvn" ]; then
	# outside the project: its .mvn/extensions.xml loads Tycho 4, which the machine's Maven cannot run
	(cd /tmp && mvn -q -B dependency:get -Dmaven.repo.local="$repo" -Dartifact=org.apache.maven:apache-maven:3.9.9:tar.gz:bin -Dtransitive=false)
	tar -xzf "$repo/org/apache/maven/apache-maven/3.9.9/apache-maven-3.9.9-bin.tar.gz" -C "$(dirname "$home")"
fi
cd "$here"
exec "$home/bin/mvn" "$@"
