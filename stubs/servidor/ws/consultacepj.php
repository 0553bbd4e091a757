<?php
/*
 * Stand-in for the outside CEP lookup service that Api.ConsultarCEP asks (its address is the
 * setting jagenda.cep.url): looks the CEP up in the table ceps of the stand-in's database.
 */
require __DIR__ . '/../conexao.php';

$cep = preg_replace('/\D/', '', $_GET['cep'] ?? '');
try {
    $db = conectar();
    $consulta = $db->prepare('SELECT Logr, Bairro, Cidade, UF, CodMun FROM ceps WHERE CEP = ?');
    $consulta->bind_param('s', $cep);
    $consulta->execute();
    $linha = $consulta->get_result()->fetch_assoc();
    responder($linha ?: ['erro' => 'CEP não encontrado']);
} catch (Throwable $e) {
    responder(['erro' => $e->getMessage()]);
}
