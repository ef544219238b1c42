#!/bin/sh
# Stand-in for the tool feed server: launcher of a made-up tool. It records how it was started in its install folder:
# one line of arguments per start in launches.log, and the absolute path of each argument that is a folder (a project)
# in recent-projects.txt, from which the app's ProjectsManager builds the recent-projects list.
dir="$(dirname "$0")/.."
echo "$*" >> "$dir/launches.log"
for arg in "$@"; do
  if [ -d "$arg" ]; then (cd "$arg" && pwd) >> "$dir/recent-projects.txt"; fi
done
