#!/usr/bin/env bash
# One command from a clean checkout: installs Debian's aapt + framework-res.apk when missing, then runs Maven
# (default goal: verify = AARs -> aapt -> kotlinc -> javac -> Robolectric tests). Extra args go to mvn.
set -euo pipefail
cd "$(dirname "$0")"
if ! command -v aapt >/dev/null 2>&1 || ! command -v unzip >/dev/null 2>&1 \
   || [ ! -f /usr/share/android-framework-res/framework-res.apk ]; then
  SUDO=""; [ "$(id -u)" = 0 ] || SUDO=sudo
  $SUDO apt-get update -q
  DEBIAN_FRONTEND=noninteractive $SUDO apt-get install -y -q --no-install-recommends aapt android-framework-res unzip
fi
# no goal among the arguments (e.g. ./build.sh -Pstart): run verify
goal=0; for a in "$@"; do case $a in -*) ;; *) goal=1;; esac; done
if [ $goal -eq 0 ]; then set -- "$@" verify; fi
exec mvn -B -ntp "$@"
