package com.selvolin.kawisp;

public final class R {
    private R() {
    }

    public static final class drawable {
        public static int aceptar = 2131165304;
        public static int baseline_add_24 = 2131165307;
        public static int baseline_arrow_drop_down_24 = 2131165308;
        public static int baseline_article_24 = 2131165309;
        public static int baseline_attach_money_24 = 2131165310;
        public static int baseline_calendar_month_24 = 2131165311;
        public static int baseline_checklist_24 = 2131165312;
        public static int baseline_cloud_download_24 = 2131165313;
        public static int baseline_cloud_sync_24 = 2131165314;
        public static int baseline_cloud_upload_24 = 2131165315;
        public static int baseline_expand_more_24 = 2131165316;
        public static int baseline_home_work_24 = 2131165317;
        public static int baseline_lock_24 = 2131165318;
        public static int baseline_lock_clock_24 = 2131165319;
        public static int baseline_menu_24 = 2131165320;
        public static int baseline_monetization_on_24 = 2131165321;
        public static int baseline_money_off_24 = 2131165322;
        public static int baseline_password_24 = 2131165323;
        public static int baseline_payments_24 = 2131165324;
        public static int baseline_person_24 = 2131165325;
        public static int baseline_print_24 = 2131165326;
        public static int baseline_search_24 = 2131165327;
        public static int baseline_settings_24 = 2131165328;
        public static int baseline_wifi_off_24 = 2131165329;
        public static int bg_bottom_nav = 2131165330;
        public static int bg_header_principal = 2131165331;
        public static int bottom_nav_item_background = 2131165332;
        public static int cancelar = 2131165341;
        public static int cargak = 2131165342;
        public static int cobanet = 2131165343;
        public static int cursor_white = 2131165346;
        public static int ic_dashboard_black_24dp = 2131165365;
        public static int ic_home_black_24dp = 2131165366;
        public static int ic_launcher_background = 2131165368;
        public static int ic_launcher_foreground = 2131165369;
        public static int ic_notifications_black_24dp = 2131165377;
        public static int imp = 2131165380;
        public static int info = 2131165382;
        public static int k = 2131165383;
        public static int kaw = 2131165384;
        public static int nebalink = 2131165444;
        public static int outline_av_timer_24 = 2131165458;
        public static int outline_calendar_month_24 = 2131165459;
        public static int register_round_header = 2131165460;
        public static int tab_rounded_coco = 2131165461;
        public static int warning = 2131165465;

        private drawable() {
        }
    }

    public static final class id {
        public static int btaceptarmensaje = 2131230824;
        public static int btadelanto = 2131230825;
        public static int btagregargasto = 2131230826;
        public static int btagregarpro = 2131230827;
        public static int btagregars = 2131230828;
        public static int btcambiarp = 2131230829;
        public static int btcancelarmensaje = 2131230830;
        public static int btcargar = 2131230831;
        public static int btccargar = 2131230832;
        public static int btcerrar = 2131230833;
        public static int btcierre = 2131230834;
        public static int btconfi = 2131230835;
        public static int btfechasel = 2131230836;
        public static int btgastos = 2131230837;
        public static int bthorasel = 2131230838;
        public static int btiniciar = 2131230839;
        public static int btmaps = 2131230840;
        public static int btnAbrirMapa = 2131230841;
        public static int btnAnularCobro = 2131230842;
        public static int btnFinalizarTicket = 2131230843;
        public static int btnLlamarCliente = 2131230844;
        public static int btnProcesarCierre = 2131230845;
        public static int btnwhats = 2131230846;
        public static int btpagar = 2131230847;
        public static int btreimprimir = 2131230848;
        public static int btsincro = 2131230849;
        public static int btupdate = 2131230850;
        public static int cardFiltros = 2131230855;
        public static int cardPassword = 2131230856;
        public static int cardPrinter = 2131230857;
        public static int carda5 = 2131230858;
        public static int carda6 = 2131230859;
        public static int carda7 = 2131230860;
        public static int cardref = 2131230861;
        public static int ccliente = 2131230863;
        public static int cdia = 2131230864;
        public static int cdireccion = 2131230865;
        public static int chsel = 2131230877;
        public static int container = 2131230888;
        public static int contentFiltros = 2131230890;
        public static int contsector = 2131230894;
        public static int crecyclercobros = 2131230899;
        public static int creferencia = 2131230900;
        public static int csaldo = 2131230901;
        public static int cultimapago = 2131230902;
        public static int divider = 2131230927;
        public static int dtreferencia = 2131230937;
        public static int etMotivoSolucion = 2131230952;
        public static int etObservaciones = 2131230953;
        public static int fclientes = 2131230958;
        public static int fcobros = 2131230959;
        public static int fconfiguraciones = 2131230960;
        public static int fgastos = 2131230961;
        public static int fpagos = 2131230975;
        public static int fopciones = 2131230976;
        public static int ftickets = 2131230977;
        public static int header = 2131230987;
        public static int header2 = 2131230988;
        public static int headerFiltros = 2131230989;
        public static int imagemensaje = 2131231004;
        public static int ivArrow = 2131231013;
        public static int lbcantidad = 2131231018;
        public static int lbccliente = 2131231019;
        public static int lbcdireccion = 2131231020;
        public static int lbcliente = 2131231021;
        public static int lbcliente1 = 2131231022;
        public static int lbdireccion = 2131231023;
        public static int lbdireccion1 = 2131231024;
        public static int lbestado = 2131231025;
        public static int lbfechasel = 2131231026;
        public static int lbhorasel = 2131231027;
        public static int lbplanes = 2131231028;
        public static int lbsaldo = 2131231029;
        public static int lyequipo = 2131231040;
        public static int main = 2131231042;
        public static int nav_host_fragment_activity_inicio = 2131231103;
        public static int nav_view = 2131231105;
        public static int pcliente = 2131231153;
        public static int pdireccion = 2131231154;
        public static int pfecha = 2131231157;
        public static int pmonto = 2131231159;
        public static int pplan = 2131231162;
        public static int recyclerCentral = 2131231169;
        public static int recyclerOpciones = 2131231170;
        public static int recyclerTickets = 2131231171;
        public static int recyclerbusqueda = 2131231172;
        public static int recyclercobros = 2131231173;
        public static int recyclersalidas = 2131231174;
        public static int rvMotivos = 2131231184;
        public static int rvcplanes = 2131231185;
        public static int rvplanes = 2131231186;
        public static int scparea = 2131231191;
        public static int scpsector = 2131231192;
        public static int sdetalle = 2131231199;
        public static int secliente = 2131231210;
        public static int sedireccion = 2131231211;
        public static int sereferencia = 2131231215;
        public static int sesaldo = 2131231216;
        public static int sfecha = 2131231217;
        public static int smonto = 2131231230;
        public static int sparea = 2131231237;
        public static int spdias = 2131231238;
        public static int spestado = 2131231240;
        public static int spmetodp = 2131231244;
        public static int spsector = 2131231248;
        public static int swipeRefresh = 2131231265;
        public static int swipeRefreshClientes = 2131231266;
        public static int swipeRefreshCobrosPendientes = 2131231267;
        public static int switchcosto = 2131231268;
        public static int switchoffline = 2131231269;
        public static int tcosto = 2131231284;
        public static int ticosto = 2131231301;
        public static int tilBusqueda = 2131231302;
        public static int tilConfirm = 2131231303;
        public static int tilFechaVencimiento = 2131231304;
        public static int tilPass = 2131231305;
        public static int tilPrinter = 2131231306;
        public static int tilSector = 2131231307;
        public static int tvBadgeTipo = 2131231329;
        public static int tvCheque = 2131231330;
        public static int tvCliente = 2131231331;
        public static int tvCodigoServicio = 2131231332;
        public static int tvDetalleFalla = 2131231333;
        public static int tvDetalleProblema = 2131231334;
        public static int tvDireccion = 2131231335;
        public static int tvDireccionServicio = 2131231336;
        public static int tvEfectivo = 2131231337;
        public static int tvEstadoTicket = 2131231338;
        public static int tvFechaGeneracion = 2131231339;
        public static int tvFechaReporte = 2131231340;
        public static int tvFiltrosTitle = 2131231341;
        public static int tvHintPrinter = 2131231342;
        public static int tvIdTicket = 2131231343;
        public static int tvIdTicketDetalle = 2131231344;
        public static int tvNombreCliente = 2131231345;
        public static int tvNombreMotivo = 2131231346;
        public static int tvNombreOpcion = 2131231347;
        public static int tvPlanSector = 2131231348;
        public static int tvPrioridadTicket = 2131231349;
        public static int tvReferencia = 2131231350;
        public static int tvReferenciaServicio = 2131231351;
        public static int tvSaldoCaja = 2131231352;
        public static int tvSaldoServicio = 2131231353;
        public static int tvTelefonoCliente = 2131231354;
        public static int tvTitlePass = 2131231355;
        public static int tvTitlePrinter = 2131231356;
        public static int tvTotalIngresos = 2131231357;
        public static int tvTotalSalidas = 2131231358;
        public static int tvTransferencia = 2131231359;
        public static int tvadelanto = 2131231360;
        public static int tvtickets = 2131231361;
        public static int txtDispositivo = 2131231362;
        public static int txtImpresora = 2131231363;
        public static int txtadelanto = 2131231364;
        public static int txtbusqueda = 2131231365;
        public static int txtcliente = 2131231366;
        public static int txtcmonto = 2131231367;
        public static int txtdetalle = 2131231368;
        public static int txtdetallepr = 2131231369;
        public static int txtfecha = 2131231370;
        public static int txtmensajedialog = 2131231371;
        public static int txtmetodo = 2131231372;
        public static int txtmonto = 2131231373;
        public static int txtpassc = 2131231374;
        public static int txtpassc2 = 2131231375;
        public static int txtpassword = 2131231376;
        public static int txtrecuerdame = 2131231377;
        public static int txtreferencia = 2131231378;
        public static int txtres = 2131231379;
        public static int txtrest = 2131231380;
        public static int txtsalidas = 2131231381;
        public static int txttickets = 2131231382;
        public static int txttitus = 2131231383;
        public static int txttmonto = 2131231384;
        public static int txtusuario = 2131231385;
        public static int viewPrioridadStrip = 2131231393;

        private id() {
        }
    }

    public static final class layout {
        public static int activity_inicio = 2131427356;
        public static int activity_login = 2131427357;
        public static int activity_main = 2131427358;
        public static int activity_splah = 2131427359;
        public static int agregar_promesa = 2131427360;
        public static int bluetooth_list = 2131427361;
        public static int bottom_sheet_motivos = 2131427362;
        public static int bottomsheet_opciones = 2131427363;
        public static int detalle_cliente = 2131427380;
        public static int detalle_pago = 2131427381;
        public static int detalle_servicio = 2131427382;
        public static int dialog_carga = 2131427383;
        public static int dialog_mensaje = 2131427384;
        public static int dialog_salida = 2131427385;
        public static int fragment_b_t_pop_up = 2131427386;
        public static int fragment_cierre = 2131427387;
        public static int fragment_clientes = 2131427388;
        public static int fragment_cobros = 2131427389;
        public static int fragment_configuraciones = 2131427390;
        public static int fragment_gastos = 2131427391;
        public static int fragment_opciones = 2131427392;
        public static int fragment_pagos = 2131427393;
        public static int fragment_sincronizacion = 2131427394;
        public static int fragment_ticket = 2131427395;
        public static int fragment_tickets = 2131427396;
        public static int item_motivo_sheet = 2131427399;
        public static int item_opcion = 2131427400;
        public static int itemcobro = 2131427401;
        public static int itemequipo = 2131427402;
        public static int itempago = 2131427403;
        public static int itemplan = 2131427404;
        public static int itemsalida = 2131427405;
        public static int itemservicio = 2131427406;
        public static int itemticket = 2131427407;

        private layout() {
        }
    }

    public static final class menu {
        public static int bottom_nav_menu = 2131558400;

        private menu() {
        }
    }

    public static final class mipmap {
        public static int ic_launcher = 2131623936;
        public static int ic_launcher_foreground = 2131623937;
        public static int ic_launcher_round = 2131623938;

        private mipmap() {
        }
    }

    public static final class string {
        public static int app_name = 2131755036;
        public static int server = 2131755175;
        public static int server1 = 2131755176;
        public static int title_activity_inicio = 2131755180;
        public static int title_dashboard = 2131755181;
        public static int title_home = 2131755182;
        public static int title_notifications = 2131755183;

        private string() {
        }
    }

    public static final class xml {
        public static int backup_rules = 2131951616;
        public static int data_extraction_rules = 2131951617;

        private xml() {
        }
    }

    public static final class style {
        public static int Base_Theme_Kawisp = 2131820633;
        public static int BotonDatePickerDark = 2131820839;
        public static int BottomSheetDialogDarkTheme = 2131820840;
        public static int BottomSheetModalDarkStyle = 2131820841;
        public static int CustomDatePickerDark = 2131820845;
        public static int CustomTimePickerDark = 2131820846;
        public static int ShapeAppearanceBottomSheetRounded = 2131820941;
        public static int TextInputLayoutHint_White = 2131821081;
        public static int Theme_Kawisp = 2131821110;
        public static int Theme_MyApp_Splash = 2131821188;

        private style() {
        }
    }

    public static final class color {
        public static int aceptar = 2131034139;
        public static int bg_item = 2131034146;
        public static int bg_screen = 2131034147;
        public static int black = 2131034148;
        public static int borde_edittext = 2131034149;
        public static int cancelar = 2131034160;
        public static int chip_emitido_bg = 2131034165;
        public static int chip_emitido_text = 2131034166;
        public static int field_bg_dark = 2131034211;
        public static int fondo = 2131034212;
        public static int fondo_edittext = 2131034213;
        public static int fondobottom = 2131034214;
        public static int fondoitemnav = 2131034215;
        public static int fondoitemno = 2131034216;
        public static int fondoitemsel = 2131034217;
        public static int fondonav = 2131034218;
        public static int grey_40 = 2131034221;
        public static int grey_5 = 2131034222;
        public static int gris = 2131034223;
        public static int hint_white = 2131034226;
        public static int ic_launcher_background = 2131034227;
        public static int input_stroke = 2131034228;
        public static int input_surface = 2131034229;
        public static int naranja = 2131034884;
        public static int nav_item_color = 2131034885;
        public static int on_surface_dark = 2131034888;
        public static int on_surface_muted_dark = 2131034889;
        public static int outline_dark = 2131034890;
        public static int search_bg = 2131034901;
        public static int search_hint = 2131034902;
        public static int search_icon = 2131034903;
        public static int search_text = 2131034904;
        public static int selectcard = 2131034909;
        public static int surface_1_dark = 2131034910;
        public static int surface_2_dark = 2131034911;
        public static int text_hint = 2131034918;
        public static int text_primary = 2131034919;
        public static int text_secondary = 2131034920;
        public static int texto = 2131034921;
        public static int transparent = 2131034924;
        public static int verde = 2131034925;
        public static int white = 2131034926;

        private color() {
        }
    }

    public static final class dimen {
        public static int activity_horizontal_margin = 2131099729;
        public static int activity_vertical_margin = 2131099730;

        private dimen() {
        }
    }
}
