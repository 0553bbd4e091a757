<?php
/*
 * Part of the stand-in for the shop's ERP server (stubs/servidor.sh): the connection to the
 * local MariaDB that api/mysql.php and ws/consultacepj.php share.
 */
mysqli_report(MYSQLI_REPORT_ERROR | MYSQLI_REPORT_STRICT);
header('Content-Type: application/json');

function responder($resposta)
{
    echo json_encode($resposta, JSON_INVALID_UTF8_SUBSTITUTE);
    exit;
}

function conectar()
{
    $db = new mysqli(getenv('JAGENDA_DB_HOST') ?: 'localhost', getenv('JAGENDA_DB_USUARIO') ?: 'jagenda',
        getenv('JAGENDA_DB_SENHA') ?: 'jagenda', getenv('JAGENDA_DB') ?: 'jagenda');
    $db->set_charset('utf8mb4');
    // O app manda '' para colunas numéricas; o servidor aceita como um MySQL sem modo estrito.
    $db->query("SET SESSION sql_mode = ''");
    return $db;
}
