#!/bin/sh
# Builds the example installer data beside jex.control (run after `mvn compile`):
# ExampleAppJex.tar.gz, the application files, and JExpressUninstaller.jar, the uninstaller.
cd "$(dirname "$0")" || exit 1
(cd files && tar --format=ustar -czf ../ExampleAppJex.tar.gz bin doc JEX-INF) &&
jar cf JExpressUninstaller.jar -C ../target/classes .
