# Starts PostgreSQL (installing it if missing) and the app's Parse Server on localhost:1337, then
# loads the sample content. Run as root: bash server/start.sh. Sourced, it leaves in SERVER_PIDS
# the pids of what it started, the server first.
dir=$(cd "$(dirname "${BASH_SOURCE[0]}")" && pwd)
command -v pg_ctlcluster >/dev/null || { apt-get update -q && apt-get install -y -q postgresql; }
SERVER_PIDS=
read -r ver cluster _ status _ data _ < <(pg_lsclusters -h | head -1)
if [ "$status" != online ]; then
  pg_ctlcluster "$ver" "$cluster" start
  SERVER_PIDS=$(head -1 "$data/postmaster.pid")
fi
sql() { (cd /tmp && runuser -u postgres -- psql -tAc "$1"); }
[ "$(sql "select 1 from pg_roles where rolname='e_learning'")" = 1 ] || sql "create role e_learning login password 'e_learning'"
[ "$(sql "select 1 from pg_database where datname='e_learning'")" = 1 ] || sql "create database e_learning owner e_learning"
[ -d "$dir/node_modules" ] || (cd "$dir" && npm ci --no-audit --no-fund)
if ! curl -sf http://localhost:1337/parse/health >/dev/null; then
  (cd "$dir" && exec node index.js > server.log 2>&1) &
  SERVER_PIDS="$! $SERVER_PIDS"
  for i in $(seq 60); do curl -sf http://localhost:1337/parse/health >/dev/null && break; sleep 1; done
fi
curl -sf http://localhost:1337/parse/health && echo
node "$dir/load.js"
