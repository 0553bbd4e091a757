package br.com.midalix.jagenda;

/** Tabela de Recursos da Aplicação.
* Controla (Em tempo de compilação) todos os ids vinculados a layouts, views, strings etc.
*
*
* Deve ser utilizada para o "apanhamento" de dados dos layouts.
*/
public final class R {
    private R() {}
    public static final class anim {
        private anim() {}

        public static int slide_in_left = 2130772012;
        public static int slide_in_right = 2130772013;
        public static int slide_out_left = 2130772014;
        public static int slide_out_right = 2130772015;
    }

    public static final class color {
        private color() {}

        public static int FonteTextoNaoSelecionavel = 2131034112;
        public static int black = 2131034146;
        public static int corBotao = 2131034161;
        public static int fonteBotao = 2131034206;
        public static int padraoJanus = 2131035038;
        public static int verdeConfirmar = 2131035061;
        public static int white = 2131035062;
    }

    public static final class dimen {
        private dimen() {}

        public static int tamanhoFonteBotao = 2131100671;
    }

    public static final class drawable {
        private drawable() {}

        public static int ic_launcher_background = 2131165330;
        public static int ic_launcher_foreground = 2131165331;
        public static int setadireita = 2131165414;
    }

    public static final class id {
        private id() {}

        public static int AgendaButton = 2131230721;
        public static int ClienteButton = 2131230725;
        public static int ConfigButton = 2131230726;
        public static int FilialText = 2131230728;
        public static int SairButton = 2131230736;
        public static int ServerLocalText = 2131230737;
        public static int ServerRemotoText = 2131230738;
        public static int VendedorText = 2131230741;
        public static int agendaTable = 2131230801;
        public static int agregado1Text = 2131230802;
        public static int agregado2Text = 2131230803;
        public static int anotacoesText = 2131230811;
        public static int avancarButton = 2131230824;
        public static int bCliPesqCEP = 2131230826;
        public static int bGravarCli = 2131230827;
        public static int bIncCliente = 2131230828;
        public static int bLocCliente = 2131230829;
        public static int bLocFilial = 2131230830;
        public static int bLocVendedor = 2131230831;
        public static int bProFiltrar = 2131230832;
        public static int btnSelecionarAgregado1 = 2131230845;
        public static int btnSelecionarAgregado2 = 2131230846;
        public static int btnSelecionarCliente = 2131230847;
        public static int btnSelecionarInicio = 2131230848;
        public static int btnSelecionarPet = 2131230849;
        public static int btnSelecionarProduto = 2131230850;
        public static int clienteText = 2131230869;
        public static int dataAgendaText = 2131230891;
        public static int eCliBairro = 2131230921;
        public static int eCliCEP = 2131230922;
        public static int eCliCNPJ = 2131230923;
        public static int eCliCidade = 2131230924;
        public static int eCliCompl = 2131230925;
        public static int eCliEMail = 2131230926;
        public static int eCliEndereco = 2131230927;
        public static int eCliFantasia = 2131230928;
        public static int eCliFone1 = 2131230929;
        public static int eCliFone2 = 2131230930;
        public static int eCliIBGE = 2131230931;
        public static int eCliIE = 2131230932;
        public static int eCliNome = 2131230933;
        public static int eCliNumero = 2131230934;
        public static int eCliPreco = 2131230935;
        public static int eCliUF = 2131230936;
        public static int eFiltroCliente = 2131230937;
        public static int eFiltroFilial = 2131230938;
        public static int eFiltroVendedor = 2131230939;
        public static int eProFiltro = 2131230940;
        public static int eccliente = 2131230945;
        public static int eccnpj = 2131230946;
        public static int ecfantasia = 2131230947;
        public static int ecnome = 2131230948;
        public static int editarAgendamento = 2131230952;
        public static int epatacado = 2131230960;
        public static int epcodigo = 2131230961;
        public static int epdescricao = 2131230962;
        public static int epestoque = 2131230963;
        public static int epmarca = 2131230964;
        public static int epvarejo = 2131230965;
        public static int exportarDbButton = 2131230970;
        public static int funcionarioText = 2131230988;
        public static int gravarDados = 2131230994;
        public static int gravarDadosButton = 2131230995;
        public static int headerLayout = 2131230999;
        public static int imageView = 2131231015;
        public static int importarDbButton = 2131231017;
        public static int inicioText = 2131231021;
        public static int lClientes = 2131231028;
        public static int lFiliais = 2131231029;
        public static int lProLista = 2131231030;
        public static int lVendedores = 2131231031;
        public static int llBotoesSelecaoBA = 2131231042;
        public static int llBotoesSelecaoPA = 2131231043;
        public static int main = 2131231045;
        public static int novoRegistroButton = 2131231125;
        public static int observacoesText = 2131231126;
        public static int petText = 2131231161;
        public static int produtoText = 2131231166;
        public static int retrocederButton = 2131231174;
        public static int rootLayout = 2131231180;
        public static int scrollViewBA = 2131231192;
        public static int scrollViewPA = 2131231193;
        public static int selecionarDataButton = 2131231205;
        public static int selecionarFilialButton = 2131231206;
        public static int selecionarVendedorButton = 2131231207;
        public static int tIdCliente = 2131231250;
        public static int tItemCNPJFilial = 2131231251;
        public static int tItemIdFilial = 2131231252;
        public static int tItemIdVendedor = 2131231253;
        public static int tItemNomeVendedor = 2131231254;
        public static int tItemRazaoFilial = 2131231255;
        public static int tSelCVoltar = 2131231256;
        public static int tSelFilialVoltar = 2131231257;
        public static int tSelPVoltar = 2131231258;
        public static int tSelVendedorVoltar = 2131231259;
        public static int tVersao = 2131231260;
        public static int terminoText = 2131231275;
        public static int testarConexaoButton = 2131231276;
        public static int textView = 2131231284;
        public static int textView10 = 2131231285;
        public static int textView103 = 2131231286;
        public static int textView11 = 2131231287;
        public static int textView12 = 2131231288;
        public static int textView13 = 2131231289;
        public static int textView14 = 2131231290;
        public static int textView15 = 2131231291;
        public static int textView16 = 2131231292;
        public static int textView17 = 2131231293;
        public static int textView18 = 2131231294;
        public static int textView19 = 2131231295;
        public static int textView2 = 2131231296;
        public static int textView20 = 2131231297;
        public static int textView22 = 2131231298;
        public static int textView23 = 2131231299;
        public static int textView24 = 2131231300;
        public static int textView25 = 2131231301;
        public static int textView26 = 2131231302;
        public static int textView27 = 2131231303;
        public static int textView28 = 2131231304;
        public static int textView29 = 2131231305;
        public static int textView30 = 2131231306;
        public static int textView31 = 2131231307;
        public static int textView33 = 2131231308;
        public static int textView34 = 2131231309;
        public static int textView35 = 2131231310;
        public static int textView36 = 2131231311;
        public static int textView37 = 2131231312;
        public static int textView38 = 2131231313;
        public static int textView39 = 2131231314;
        public static int textView4 = 2131231315;
        public static int textView41 = 2131231316;
        public static int textView5 = 2131231317;
        public static int textView6 = 2131231318;
        public static int textView7 = 2131231319;
        public static int textView8 = 2131231320;
        public static int textView9 = 2131231321;
        public static int tipoText = 2131231332;
    }

    public static final class layout {
        private layout() {}

        public static int activity_main = 2131427356;
        public static int agenda_activity = 2131427357;
        public static int configuracao_inicial = 2131427358;
        public static int detalheba_activity = 2131427375;
        public static int detalhepa_activity = 2131427376;
        public static int detalhes_activity = 2131427377;
        public static int lclienterow = 2131427380;
        public static int linccliente = 2131427381;
        public static int lprodutorow = 2131427382;
        public static int lselcliente = 2131427383;
        public static int lselfilial = 2131427384;
        public static int lselfilial_item = 2131427385;
        public static int lselproduto = 2131427386;
        public static int lselvendedor = 2131427387;
        public static int lselvendedor_item = 2131427388;
    }

    public static final class mipmap {
        private mipmap() {}

        public static int ic_launcher = 2131558400;
        public static int ic_launcher_foreground = 2131558401;
        public static int ic_launcher_round = 2131558402;
    }

    public static final class string {
        private string() {}

        public static int app_name = 2131689500;
    }

    public static final class style {
        private style() {}

        public static int Base_Theme_JAgenda = 2131755096;
        public static int Theme_JAgenda = 2131755628;
    }

    public static final class xml {
        private xml() {}

        public static int backup_rules = 2131886080;
        public static int data_extraction_rules = 2131886081;
        public static int file_paths = 2131886082;
    }
}
