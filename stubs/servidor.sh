#!/usr/bin/env bash
# Starts the stand-in for the shop's ERP server: MariaDB with the database jagenda (schema from
# servidor/schema.sql, created when missing) and PHP's built-in server on
# 127.0.0.1:${JAGENDA_PORTA:-8765} serving servidor/ (api/mysql.php and ws/consultacepj.php).
set -euo pipefail
cd "$(dirname "$0")/servidor"
porta=${JAGENDA_PORTA:-8765}

mysqladmin ping >/dev/null 2>&1 || service mariadb start >/dev/null
for _ in $(seq 30); do mysqladmin ping >/dev/null 2>&1 && break; sleep 1; done

mysql -uroot <<'SQL'
CREATE DATABASE IF NOT EXISTS jagenda CHARACTER SET utf8mb4;
CREATE USER IF NOT EXISTS 'jagenda'@'localhost' IDENTIFIED BY 'jagenda';
GRANT ALL ON jagenda.* TO 'jagenda'@'localhost';
SQL
mysql -uroot jagenda < schema.sql

if ! (exec 3<>"/dev/tcp/127.0.0.1/$porta") 2>/dev/null; then
    nohup php -S "127.0.0.1:$porta" -t . > "${TMPDIR:-/tmp}/jagenda-servidor.log" 2>&1 &
    for _ in $(seq 30); do (exec 3<>"/dev/tcp/127.0.0.1/$porta") 2>/dev/null && break; sleep 0.5; done
fi
echo "Servidor substituto em http://127.0.0.1:$porta"
