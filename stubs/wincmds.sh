#!/bin/sh
# STAND-IN launcher for the Windows command program WinCmds.exe (and invoker.exe), which this
# machine lacks. It runs the plain Java stand-in stubs/standin/WinCmds.java (see the top of that
# file for what it answers), compiling it once into a cache directory when needed.
# Point the program at it with -Dvalbeza.wincmds=/path/to/stubs/wincmds.sh or
# VALBEZA_WINCMDS=/path/to/stubs/wincmds.sh (and valbeza.invoker / VALBEZA_INVOKER for services).
# WINCMDS_REGISTRY names the registry file; WINCMDS_MENUS the menus directory.
here=$(cd "$(dirname "$0")" && pwd)
if [ -n "$JAVA_HOME" ]; then bin="$JAVA_HOME/bin/"; else bin=""; fi
classes="${TMPDIR:-/tmp}/wincmds-standin-classes-$(id -u)"
src="$here/standin/WinCmds.java"
if [ ! -f "$classes/standin/WinCmds.class" ] || [ "$src" -nt "$classes/standin/WinCmds.class" ]; then
    mkdir -p "$classes" && "${bin}javac" -nowarn -d "$classes" "$src" 2>/dev/null || exit 2
fi
exec "${bin}java" -cp "$classes" standin.WinCmds "$@"
