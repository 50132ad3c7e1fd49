#!/usr/bin/env bash
# Test server: Debian's Apache + mod_dav_svn serving DIR/import as http://127.0.0.1:PORT/svn,
# Basic auth as tester/secret.  Usage: svn-server.sh start DIR PORT | svn-server.sh stop DIR
set -e
d=$2
if [ "$1" = stop ]; then
  p=$(cat "$d/httpd.pid"); kill "$p"
  while kill -0 "$p" 2>/dev/null; do sleep 0.1; done
  rm -rf "$d"
  exit
fi
svnadmin create "$d/repo"
svn import -q -m init "$d/import" "file://$d/repo"
chmod -R a+rwX "$d"
htpasswd -cb "$d/users" tester secret 2>/dev/null
m=/usr/lib/apache2/modules
{
  echo "ServerRoot $d"
  echo "Listen 127.0.0.1:$3"
  echo "PidFile $d/httpd.pid"
  echo "ErrorLog $d/error.log"
  for x in mpm_event authz_core authn_core authn_file auth_basic authz_user dav dav_svn; do
    echo "LoadModule ${x}_module $m/mod_$x.so"
  done
  echo "<Location /svn>"
  echo "  DAV svn"
  echo "  SVNPath $d/repo"
  echo "  AuthType Basic"
  echo "  AuthName svn"
  echo "  AuthUserFile $d/users"
  echo "  Require valid-user"
  echo "</Location>"
} > "$d/httpd.conf"
/usr/sbin/apache2 -f "$d/httpd.conf" -k start
# The pid file is written once Apache listens.
for i in $(seq 100); do [ -s "$d/httpd.pid" ] && exit; sleep 0.1; done
exit 1
