<?php
/*
 * Stand-in for the shop's ERP server: the api/mysql.php that utils/Api posts its SQL to. It runs
 * that SQL on the local MariaDB that stubs/servidor.sh prepares and answers the way Api reads it:
 * {"funcao": "ler" | "executar" | "transacao", "comando": base64} in, {"status": 0, ...} or
 * {"status": 1, "erro": ...} out.
 */
require __DIR__ . '/../conexao.php';

$pedido = json_decode(file_get_contents('php://input'), true);
$comando = base64_decode($pedido['comando'] ?? '');

try {
    $db = conectar();
    switch ($pedido['funcao'] ?? '') {
        case 'ler':
            $resultado = $db->query($comando);
            if (!($resultado instanceof mysqli_result)) {
                responder(['status' => 1, 'erro' => 'O comando não devolveu linhas']);
            }
            $linhas = $resultado->fetch_all(MYSQLI_ASSOC);
            responder(['status' => 0, 'linhas' => count($linhas),
                'dados' => base64_encode(json_encode($linhas, JSON_INVALID_UTF8_SUBSTITUTE))]);
        case 'executar':
            $db->query($comando);
            responder(['status' => 0]);
        case 'transacao':
            $lista = json_decode($comando, true);
            if (!is_array($lista)) {
                responder(['status' => 1, 'erro' => 'Lista de comandos inválida']);
            }
            $db->begin_transaction();
            try {
                foreach ($lista as $item) {
                    $db->query($item['query']);
                }
                $db->commit();
            } catch (Throwable $e) {
                $db->rollback();
                throw $e;
            }
            responder(['status' => 0]);
        default:
            responder(['status' => 1, 'erro' => 'Função desconhecida']);
    }
} catch (Throwable $e) {
    responder(['status' => 1, 'erro' => $e->getMessage()]);
}
