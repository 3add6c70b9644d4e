#!/usr/bin/env bash
# Starts the program: the stand-in API server, then MainActivity under Robolectric (see RunMainActivity).
set -euo pipefail
cd "$(dirname "$0")"
if ! command -v aapt >/dev/null || [ ! -f /usr/share/android-framework-res/framework-res.apk ]; then
  apt-get update -qq && apt-get install -y -qq aapt android-framework-res >/dev/null
fi
mvn -B -ntp -q test -Dtest=RunMainActivity -Dsurefire.failIfNoSpecifiedTests=false
