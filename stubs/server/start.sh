#!/usr/bin/env bash
# Starts the local Parse server (PostgreSQL 15 + parse-server) on 127.0.0.1 and waits until it answers. Run as root.
set -euo pipefail

cd "$(dirname "$0")"
HEALTH_URL=http://127.0.0.1:1337/parse/health
DB=tallevio

answers() { curl -fsS -o /dev/null "$HEALTH_URL" 2>/dev/null; }

if answers; then
  echo "Parse server already answers at $HEALTH_URL"
  exit 0
fi

# PostgreSQL 15 with PostGIS, from Debian's packages.
if ! dpkg -s postgresql-15 postgresql-15-postgis-3 >/dev/null 2>&1; then
  apt-get install -y postgresql postgresql-15-postgis-3 \
    || { apt-get update && apt-get install -y postgresql postgresql-15-postgis-3; }
fi
if ! pg_lsclusters -h | grep -q '^15 *main'; then
  pg_createcluster 15 main
fi
if ! pg_isready -q -h 127.0.0.1 -p 5432; then
  pg_ctlcluster 15 main start
  for _ in $(seq 1 30); do pg_isready -q -h 127.0.0.1 -p 5432 && break; sleep 1; done
fi

# The role, the database and PostGIS, once.
psql_pg() { (cd / && PGOPTIONS=--client-min-messages=warning runuser -u postgres -- psql -v ON_ERROR_STOP=1 -qtA "$@"); }
if [ -z "$(psql_pg -c "SELECT 1 FROM pg_roles WHERE rolname = '$DB'")" ]; then
  psql_pg -c "CREATE ROLE $DB LOGIN PASSWORD '$DB'"
fi
if [ -z "$(psql_pg -c "SELECT 1 FROM pg_database WHERE datname = '$DB'")" ]; then
  psql_pg -c "CREATE DATABASE $DB OWNER $DB"
fi
psql_pg -d "$DB" -c "CREATE EXTENSION IF NOT EXISTS postgis"

if [ ! -d node_modules ]; then
  npm ci
fi

mkdir -p data
setsid nohup node index.js >>data/server.log 2>&1 </dev/null &
echo $! >data/server.pid

for _ in $(seq 1 60); do
  if answers; then
    echo "Parse server answers at $HEALTH_URL (pid $(cat data/server.pid), log stubs/server/data/server.log)"
    exit 0
  fi
  if ! kill -0 "$(cat data/server.pid)" 2>/dev/null; then break; fi
  sleep 1
done
echo "Parse server did not start; the end of data/server.log:" >&2
tail -n 30 data/server.log >&2
exit 1
