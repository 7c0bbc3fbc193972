package pl.veltanex.mobile;

public final class R {
  private R() {}

  public static final class array {
    private array() {}

    public static final int delay_filtr_options = 0x7f030000;

    public static final int delay_filtr_options_values = 0x7f030001;

    public static final int plw_filtr_options = 0x7f030002;

    public static final int plw_filtr_options_values = 0x7f030003;

    public static final int stan_filtr_options = 0x7f030004;

    public static final int stan_filtr_options_values = 0x7f030005;
  }

  public static final class color {
    private color() {}

    public static final int bialy = 0x7f060021;

    public static final int black = 0x7f060022;

    public static final int cniebieski = 0x7f060031;

    public static final int czarny = 0x7f060032;

    public static final int czerwony = 0x7f060033;

    public static final int czielony = 0x7f060034;

    public static final int delikatny_czerwony = 0x7f06003e;

    public static final int niebieski = 0x7f0602fd;

    public static final int purple_200 = 0x7f060308;

    public static final int purple_500 = 0x7f060309;

    public static final int purple_700 = 0x7f06030a;

    public static final int szary = 0x7f060318;

    public static final int teal_200 = 0x7f060319;

    public static final int teal_700 = 0x7f06031a;

    public static final int tlo_jasne = 0x7f06031b;

    public static final int transparent = 0x7f06031e;

    public static final int white = 0x7f060329;

    public static final int zielony = 0x7f06032a;

    public static final int zolty = 0x7f06032b;
  }

  public static final class dimen {
    private dimen() {}

    public static final int zest_got_tr_margin = 0x7f070336;
  }

  public static final class drawable {
    private drawable() {}

    public static final int antenna2 = 0x7f080078;

    public static final int arrow_down = 0x7f080079;

    public static final int barcode = 0x7f08007c;

    public static final int baseline_expand_less_32 = 0x7f08007d;

    public static final int baseline_expand_more_32 = 0x7f08007e;

    public static final int btn_snap_normal = 0x7f080087;

    public static final int btn_snap_pressed = 0x7f080088;

    public static final int btn_snap_selected = 0x7f080089;

    public static final int bullet_green = 0x7f08008a;

    public static final int bullet_red = 0x7f08008b;

    public static final int bullet_yellow = 0x7f08008c;

    public static final int calculator = 0x7f08008d;

    public static final int calendar = 0x7f08008e;

    public static final int cancel = 0x7f08008f;

    public static final int checkbox_no = 0x7f080090;

    public static final int checkbox_yes = 0x7f080091;

    public static final int coin_euro = 0x7f080092;

    public static final int config = 0x7f080093;

    public static final int copy2 = 0x7f080094;

    public static final int custom_toast_border = 0x7f080095;

    public static final int customers = 0x7f080096;

    public static final int datamatrix32 = 0x7f080097;

    public static final int date = 0x7f080098;

    public static final int dedyk = 0x7f080099;

    public static final int docs = 0x7f08009f;

    public static final int empty = 0x7f0800a0;

    public static final int envelope = 0x7f0800a1;

    public static final int envelope2 = 0x7f0800a2;

    public static final int ewid = 0x7f0800a3;

    public static final int gift = 0x7f0800a4;

    public static final int gps_antena = 0x7f0800a5;

    public static final int ic_action_calendar_day = 0x7f0800a6;

    public static final int ic_action_car = 0x7f0800a7;

    public static final int ic_action_copy = 0x7f0800a8;

    public static final int ic_action_discard = 0x7f0800a9;

    public static final int ic_action_email = 0x7f0800aa;

    public static final int ic_action_empty = 0x7f0800ab;

    public static final int ic_action_new = 0x7f0800ac;

    public static final int ic_action_new_event = 0x7f0800ad;

    public static final int ic_action_paste = 0x7f0800ae;

    public static final int ic_action_phone_start = 0x7f0800af;

    public static final int ic_action_print = 0x7f0800b0;

    public static final int ic_action_save = 0x7f0800b1;

    public static final int ic_action_search = 0x7f0800b2;

    public static final int ic_action_sync = 0x7f0800b3;

    public static final int ic_launcher_background = 0x7f0800be;

    public static final int ic_launcher_foreground = 0x7f0800bf;

    public static final int ic_qr_code_scanner = 0x7f0800c7;

    public static final int icon = 0x7f0800c9;

    public static final int icont = 0x7f0800ca;

    public static final int id = 0x7f0800cb;

    public static final int list_divider = 0x7f0800cd;

    public static final int list_divider_full = 0x7f0800ce;

    public static final int lista = 0x7f0800cf;

    public static final int loc = 0x7f0800d0;

    public static final int map_src_dat = 0x7f0800dc;

    public static final int map_src_web = 0x7f0800dd;

    public static final int marker = 0x7f0800de;

    public static final int message = 0x7f0800e9;

    public static final int money_dollar = 0x7f0800ea;

    public static final int my_location = 0x7f080110;

    public static final int notepad = 0x7f080112;

    public static final int pencil = 0x7f080120;

    public static final int pencil_48 = 0x7f080121;

    public static final int print = 0x7f080122;

    public static final int red_ex = 0x7f080123;

    public static final int refresh = 0x7f080124;

    public static final int salesman = 0x7f080125;

    public static final int satellite = 0x7f080126;

    public static final int shopping_basket = 0x7f080127;

    public static final int snap_to_position = 0x7f080128;

    public static final int snowman = 0x7f080129;

    public static final int sun = 0x7f08012a;

    public static final int tab_divider = 0x7f08012b;

    public static final int tick = 0x7f08012d;

    public static final int trash_can = 0x7f080130;

    public static final int truck = 0x7f080131;

    public static final int truck_pencil = 0x7f080132;

    public static final int truck_zoom = 0x7f080133;

    public static final int update = 0x7f080134;

    public static final int upload = 0x7f080135;

    public static final int warn = 0x7f08013d;

    public static final int wrench = 0x7f08013e;

    public static final int zoom = 0x7f08013f;
  }

  public static final class id {
    private id() {}

    public static final int TabHost01 = 0x7f09000e;

    public static final int action_search = 0x7f090041;

    public static final int adcs_row_id_det_tab = 0x7f090045;

    public static final int adcs_row_id_estproc = 0x7f090046;

    public static final int adcs_row_id_estymacja = 0x7f090047;

    public static final int adcs_row_id_img_expand = 0x7f090048;

    public static final int adcs_row_id_mo = 0x7f090049;

    public static final int adcs_row_id_nazwa_adcs = 0x7f09004a;

    public static final int adcs_row_id_realizacja = 0x7f09004b;

    public static final int adcs_row_id_realproc = 0x7f09004c;

    public static final int adcs_row_id_scroll = 0x7f09004d;

    public static final int adcs_row_id_target = 0x7f09004e;

    public static final int akprod_id_button_odswiez = 0x7f090050;

    public static final int akprod_id_button_zamknij = 0x7f090051;

    public static final int akprod_id_tab = 0x7f090052;

    public static final int bottomLayout = 0x7f090068;

    public static final int btnNext = 0x7f09006a;

    public static final int btnPrev = 0x7f09006b;

    public static final int btnZamnij = 0x7f09006c;

    public static final int buttomEan = 0x7f09006d;

    public static final int buttomUid = 0x7f09006e;

    public static final int buttomUsun = 0x7f09006f;

    public static final int buttonCompetitorsPrices = 0x7f090070;

    public static final int buttonCustomers = 0x7f090071;

    public static final int buttonDocsHistory = 0x7f090072;

    public static final int buttonRoutes = 0x7f090074;

    public static final int buttonTaT = 0x7f090075;

    public static final int buttonTools = 0x7f090076;

    public static final int calc = 0x7f090077;

    public static final int checkbox = 0x7f090080;

    public static final int config_id_buttonBarcode = 0x7f09008a;

    public static final int config_id_buttonBluetooth = 0x7f09008b;

    public static final int config_id_buttonCancel = 0x7f09008c;

    public static final int config_id_buttonGPS = 0x7f09008d;

    public static final int config_id_buttonSave = 0x7f09008e;

    public static final int config_id_buttonZmianaKier = 0x7f09008f;

    public static final int config_id_checkBoxSsl = 0x7f090090;

    public static final int config_id_editTextLogin = 0x7f090091;

    public static final int config_id_editTextPassword = 0x7f090092;

    public static final int config_id_editTextServer = 0x7f090093;

    public static final int covidRadioGroup = 0x7f09009c;

    public static final int dane_usr_editText_imnaz = 0x7f0900a1;

    public static final int dane_usr_editText_mail = 0x7f0900a2;

    public static final int dane_usr_editText_nr_tel = 0x7f0900a3;

    public static final int detailsFragment = 0x7f0900af;

    public static final int dokument_naglowek_id_button_zmient = 0x7f0900b7;

    public static final int dokument_naglowek_id_editText_termin_platnosci = 0x7f0900b8;

    public static final int dokument_naglowek_id_linearLayout_edycja_terminu = 0x7f0900b9;

    public static final int dokument_naglowek_id_linearLayout_edycja_terminu_spinner = 0x7f0900ba;

    public static final int dokument_naglowek_id_spinner_dokument = 0x7f0900bb;

    public static final int dokument_naglowek_id_spinner_platnosc = 0x7f0900bc;

    public static final int dokument_naglowek_id_spinner_termin = 0x7f0900bd;

    public static final int dokument_naglowek_id_textView_klient = 0x7f0900be;

    public static final int dokument_naglowek_id_textView_klient_sap = 0x7f0900bf;

    public static final int dokument_naglowek_id_textView_miejsce = 0x7f0900c0;

    public static final int dokument_naglowek_id_textView_miejsce_sap = 0x7f0900c1;

    public static final int dokument_naglowek_id_textView_termin_platnosci = 0x7f0900c2;

    public static final int dokument_naglowek_id_textView_termin_platnosci_dni = 0x7f0900c3;

    public static final int dokument_negocjator_id_btnPrzelicz = 0x7f0900c4;

    public static final int dokument_negocjator_id_button_minus = 0x7f0900c5;

    public static final int dokument_negocjator_id_button_plus = 0x7f0900c6;

    public static final int dokument_negocjator_id_checkbox_platnosc_gotowka = 0x7f0900c7;

    public static final int dokument_negocjator_id_editText_dodatkowy_upust = 0x7f0900c8;

    public static final int dokument_negocjator_id_editText_wartosc_dodatkowe_impulsy = 0x7f0900c9;

    public static final int dokument_negocjator_id_editText_wartosc_impulsy = 0x7f0900ca;

    public static final int dokument_negocjator_id_editText_wartosc_papierosy = 0x7f0900cb;

    public static final int dokument_negocjator_id_textView_wartosc_dodatkowe_impulsy = 0x7f0900cc;

    public static final int dokument_podsumowanie_id_button_anuluj = 0x7f0900cd;

    public static final int dokument_podsumowanie_id_button_zapisz = 0x7f0900ce;

    public static final int dokument_podsumowanie_id_editText_liczba_pozycji = 0x7f0900cf;

    public static final int dokument_podsumowanie_id_editText_marza = 0x7f0900d0;

    public static final int dokument_podsumowanie_id_editText_upust = 0x7f0900d1;

    public static final int dokument_podsumowanie_id_editText_uwagi = 0x7f0900d2;

    public static final int dokument_podsumowanie_id_editText_wartosc_brutto = 0x7f0900d3;

    public static final int dokument_podsumowanie_id_editText_wartosc_netto = 0x7f0900d4;

    public static final int dokument_podsumowanie_id_linearlayout_marza = 0x7f0900d5;

    public static final int dokument_pozycja_row_id_ilosc = 0x7f0900d6;

    public static final int dokument_pozycja_row_id_kod = 0x7f0900d7;

    public static final int dokument_pozycja_row_id_marza = 0x7f0900d8;

    public static final int dokument_pozycja_row_id_nazwa_towaru = 0x7f0900d9;

    public static final int dokument_pozycja_row_id_wartosc = 0x7f0900da;

    public static final int dokument_pozycje_id_button_dodaj_pozycje = 0x7f0900db;

    public static final int dokument_pozycje_id_spinnerListingi = 0x7f0900dc;

    public static final int dokument_row_id_klient = 0x7f0900dd;

    public static final int dokument_row_id_kliento = 0x7f0900de;

    public static final int dokument_row_id_numer_data = 0x7f0900df;

    public static final int dokument_row_id_pozycji = 0x7f0900e0;

    public static final int dokument_row_id_wartosc = 0x7f0900e1;

    public static final int editTextKwota = 0x7f0900ed;

    public static final int editText_uwagi = 0x7f0900ee;

    public static final int empty = 0x7f0900f3;

    public static final int ewid = 0x7f0900f9;

    public static final int extorder_naglowek_id_textView_zrodlo = 0x7f0900fd;

    public static final int gps_lokalizacja_id_btnStartGPS = 0x7f090111;

    public static final int gps_lokalizacja_id_imageView = 0x7f090112;

    public static final int harm_chk_cz = 0x7f090117;

    public static final int harm_chk_nd = 0x7f090118;

    public static final int harm_chk_pn = 0x7f090119;

    public static final int harm_chk_pt = 0x7f09011a;

    public static final int harm_chk_so = 0x7f09011b;

    public static final int harm_chk_sr = 0x7f09011c;

    public static final int harm_chk_wt = 0x7f09011d;

    public static final int harm_head = 0x7f09011e;

    public static final int harm_head2 = 0x7f09011f;

    public static final int ico1 = 0x7f090126;

    public static final int ico2 = 0x7f090127;

    public static final int id_welcome_textView4 = 0x7f09012a;

    public static final int imageView1 = 0x7f09012f;

    public static final int kalk_cen_id_editText_cena = 0x7f090139;

    public static final int kalk_cen_id_editText_cenab = 0x7f09013a;

    public static final int kalk_cen_id_editText_last = 0x7f09013b;

    public static final int kalk_cen_id_editText_marza = 0x7f09013c;

    public static final int kalk_cen_id_editText_upust = 0x7f09013d;

    public static final int kli_imp_header_id_platnik = 0x7f09013e;

    public static final int kli_imp_header_id_wyb_mo = 0x7f09013f;

    public static final int klient_info_details_id_c_row1 = 0x7f090140;

    public static final int klient_info_details_id_c_row2 = 0x7f090141;

    public static final int klient_info_details_id_c_row3 = 0x7f090142;

    public static final int klient_info_details_id_c_row4 = 0x7f090143;

    public static final int klient_info_details_id_c_row5 = 0x7f090144;

    public static final int klient_info_details_id_cl_text1 = 0x7f090145;

    public static final int klient_info_details_id_cl_text2 = 0x7f090146;

    public static final int klient_info_details_id_cl_text3 = 0x7f090147;

    public static final int klient_info_details_id_cl_text4 = 0x7f090148;

    public static final int klient_info_details_id_cl_text5 = 0x7f090149;

    public static final int klient_info_details_id_cr_text1 = 0x7f09014a;

    public static final int klient_info_details_id_cr_text2 = 0x7f09014b;

    public static final int klient_info_details_id_cr_text3 = 0x7f09014c;

    public static final int klient_info_details_id_cr_text4 = 0x7f09014d;

    public static final int klient_info_details_id_cr_text5 = 0x7f09014e;

    public static final int klient_info_details_id_kodsap_klienta = 0x7f09014f;

    public static final int klient_info_details_id_kodsap_klienta_row = 0x7f090150;

    public static final int klient_info_details_id_kon_a_row1 = 0x7f090151;

    public static final int klient_info_details_id_kon_a_row2 = 0x7f090152;

    public static final int klient_info_details_id_kon_b_row1 = 0x7f090153;

    public static final int klient_info_details_id_kon_b_row2 = 0x7f090154;

    public static final int klient_info_details_id_kon_c_row1 = 0x7f090155;

    public static final int klient_info_details_id_kon_c_row2 = 0x7f090156;

    public static final int klient_info_details_id_konto = 0x7f090157;

    public static final int klient_info_details_id_konto_row = 0x7f090158;

    public static final int klient_info_details_id_limit = 0x7f090159;

    public static final int klient_info_details_id_limit_row = 0x7f09015a;

    public static final int klient_info_details_id_miejsce = 0x7f09015b;

    public static final int klient_info_details_id_miejsce_pna = 0x7f09015c;

    public static final int klient_info_details_id_miejsce_telefon = 0x7f09015d;

    public static final int klient_info_details_id_miejsce_ulica = 0x7f09015e;

    public static final int klient_info_details_id_mio_row1 = 0x7f09015f;

    public static final int klient_info_details_id_mio_row2 = 0x7f090160;

    public static final int klient_info_details_id_mio_row3 = 0x7f090161;

    public static final int klient_info_details_id_mio_row4 = 0x7f090162;

    public static final int klient_info_details_id_nazwa_klienta = 0x7f090163;

    public static final int klient_info_details_id_nip_klienta = 0x7f090164;

    public static final int klient_info_details_id_pn_row1 = 0x7f090165;

    public static final int klient_info_details_id_pn_row2 = 0x7f090166;

    public static final int klient_info_details_id_pn_row3 = 0x7f090167;

    public static final int klient_info_details_id_pn_row4 = 0x7f090168;

    public static final int klient_info_details_id_pn_row5 = 0x7f090169;

    public static final int klient_info_details_id_pn_row6 = 0x7f09016a;

    public static final int klient_info_details_id_pn_row7 = 0x7f09016b;

    public static final int klient_info_details_id_pna_miasto_klienta = 0x7f09016c;

    public static final int klient_info_details_id_saldo_od = 0x7f09016d;

    public static final int klient_info_details_id_saldo_row = 0x7f09016e;

    public static final int klient_info_details_id_telefon_klienta = 0x7f09016f;

    public static final int klient_info_details_id_textview_kon_a_nr = 0x7f090170;

    public static final int klient_info_details_id_textview_kon_a_teropl = 0x7f090171;

    public static final int klient_info_details_id_textview_kon_b_nr = 0x7f090172;

    public static final int klient_info_details_id_textview_kon_b_teropl = 0x7f090173;

    public static final int klient_info_details_id_textview_kon_c_nr = 0x7f090174;

    public static final int klient_info_details_id_textview_kon_c_teropl = 0x7f090175;

    public static final int klient_info_details_id_textview_pn_datado = 0x7f090176;

    public static final int klient_info_details_id_textview_pn_dataod = 0x7f090177;

    public static final int klient_info_details_id_textview_pn_procent = 0x7f090178;

    public static final int klient_info_details_id_textview_upu_data = 0x7f090179;

    public static final int klient_info_details_id_textview_upu_procent = 0x7f09017a;

    public static final int klient_info_details_id_ulica_klienta = 0x7f09017b;

    public static final int klient_nowy_id_buttonCancel = 0x7f09017c;

    public static final int klient_nowy_id_buttonGps = 0x7f09017d;

    public static final int klient_nowy_id_buttonSave = 0x7f09017e;

    public static final int klient_nowy_id_email = 0x7f09017f;

    public static final int klient_nowy_id_imageViewGps = 0x7f090180;

    public static final int klient_nowy_id_miasto = 0x7f090181;

    public static final int klient_nowy_id_nazwa_klienta = 0x7f090182;

    public static final int klient_nowy_id_nip = 0x7f090183;

    public static final int klient_nowy_id_pna = 0x7f090184;

    public static final int klient_nowy_id_telefon = 0x7f090185;

    public static final int klient_nowy_id_ulica = 0x7f090186;

    public static final int klient_nowy_id_uwagi = 0x7f090187;

    public static final int klient_online_search_id_buttonCancel = 0x7f090188;

    public static final int klient_online_search_id_buttonSave = 0x7f090189;

    public static final int klient_online_search_id_buttonSearch = 0x7f09018a;

    public static final int klient_online_search_id_miasto = 0x7f09018b;

    public static final int klient_online_search_id_nazwa_klienta = 0x7f09018c;

    public static final int klient_online_search_id_nip = 0x7f09018d;

    public static final int klient_online_search_id_pna = 0x7f09018e;

    public static final int klient_online_search_id_ulica = 0x7f09018f;

    public static final int klient_row_id_adres = 0x7f090190;

    public static final int klient_row_id_nazwa_klienta = 0x7f090191;

    public static final int klient_row_id_nip = 0x7f090192;

    public static final int klient_upu_id_btnTow = 0x7f090193;

    public static final int klient_upu_id_buttonCancel = 0x7f090194;

    public static final int klient_upu_id_buttonSave = 0x7f090195;

    public static final int klient_upu_id_cena = 0x7f090196;

    public static final int klient_upu_id_datePicker_do = 0x7f090197;

    public static final int klient_upu_id_datePicker_od = 0x7f090198;

    public static final int klient_upu_id_nazwa_klienta = 0x7f090199;

    public static final int klient_upu_id_nazwa_towaru = 0x7f09019a;

    public static final int klient_upu_row_id_cena = 0x7f09019b;

    public static final int klient_upu_row_id_daty = 0x7f09019c;

    public static final int klient_upu_row_id_nazwa_towaru = 0x7f09019d;

    public static final int kliento_row_id_adres = 0x7f09019e;

    public static final int kliento_row_id_harm_layout = 0x7f09019f;

    public static final int kliento_row_id_nazwa_klienta = 0x7f0901a0;

    public static final int kliento_row_id_telefon = 0x7f0901a1;

    public static final int kp_row_id_klient = 0x7f0901a2;

    public static final int kp_row_id_numer_data = 0x7f0901a3;

    public static final int kp_row_id_wartosc = 0x7f0901a4;

    public static final int list = 0x7f0901ad;

    public static final int lista_adcs_id_nazwa_mo = 0x7f0901b0;

    public static final int lista_adcs_id_underFilter = 0x7f0901b1;

    public static final int lista_msg_id_button_send = 0x7f0901b2;

    public static final int lista_msg_id_text = 0x7f0901b3;

    public static final int lista_planow_dzien_id_spinnerOkres = 0x7f0901b4;

    public static final int lista_planow_id_spinnerOkres = 0x7f0901b5;

    public static final int lista_zamowien_id_button_okres = 0x7f0901b6;

    public static final int lista_zamowien_id_button_refresh = 0x7f0901b7;

    public static final int lista_zamowien_id_textview_okres = 0x7f0901b8;

    public static final int lodowki_row_dataw = 0x7f0901b9;

    public static final int lodowki_row_nrser = 0x7f0901ba;

    public static final int lodowki_row_typ = 0x7f0901bb;

    public static final int lodowki_row_wlasciciel = 0x7f0901bc;

    public static final int magaz_row_id_id = 0x7f0901be;

    public static final int magaz_row_id_nazwa = 0x7f0901bf;

    public static final int mainView = 0x7f0901c0;

    public static final int mapView = 0x7f0901c1;

    public static final int mck_add_id_btnKli = 0x7f0901da;

    public static final int mck_add_id_btnTow = 0x7f0901db;

    public static final int mck_add_id_btnZal = 0x7f0901dc;

    public static final int mck_add_id_buttonCancel = 0x7f0901dd;

    public static final int mck_add_id_buttonSave = 0x7f0901de;

    public static final int mck_add_id_cena = 0x7f0901df;

    public static final int mck_add_id_editText_uwagi = 0x7f0901e0;

    public static final int mck_add_id_nazwa_konkurenta = 0x7f0901e1;

    public static final int mck_add_id_nazwa_pliku = 0x7f0901e2;

    public static final int mck_add_id_nazwa_towaru = 0x7f0901e3;

    public static final int mck_add_id_zrodlo = 0x7f0901e4;

    public static final int mck_row_id_cena = 0x7f0901e5;

    public static final int mck_row_id_nazwa_konkurenta = 0x7f0901e6;

    public static final int mck_row_id_nazwa_towaru = 0x7f0901e7;

    public static final int mck_row_id_zrodlo = 0x7f0901e8;

    public static final int menu_klienci_mapa = 0x7f0901e9;

    public static final int menu_klienci_nowy = 0x7f0901ea;

    public static final int menu_klient_upu_close = 0x7f0901eb;

    public static final int menu_klient_upu_copy = 0x7f0901ec;

    public static final int menu_klient_upu_dodaj = 0x7f0901ed;

    public static final int menu_klient_upu_paste = 0x7f0901ee;

    public static final int menu_klient_upu_save = 0x7f0901ef;

    public static final int menu_lista_nowych = 0x7f0901f0;

    public static final int menu_mck_dodaj = 0x7f0901f1;

    public static final int menu_naleznosci_kp = 0x7f0901f2;

    public static final int menu_naleznosci_kw = 0x7f0901f3;

    public static final int menu_naleznosci_odznacz_wszystkie = 0x7f0901f4;

    public static final int menu_naleznosci_podlicz_zaznaczone = 0x7f0901f5;

    public static final int menu_naleznosci_zaznacz_przeterminowane = 0x7f0901f6;

    public static final int menu_naleznosci_zaznacz_wszystkie = 0x7f0901f7;

    public static final int menu_raport_prnt = 0x7f0901f8;

    public static final int menu_scan_uid = 0x7f0901f9;

    public static final int menu_sync_historia_msg = 0x7f0901fa;

    public static final int menu_szczegoly_details = 0x7f0901fb;

    public static final int message_row_id_od = 0x7f0901fd;

    public static final int message_row_id_time = 0x7f0901fe;

    public static final int message_row_id_txt = 0x7f0901ff;

    public static final int naglowek = 0x7f090221;

    public static final int naleznosci_row_id_dokument = 0x7f090222;

    public static final int naleznosci_row_id_imageView_checked = 0x7f090223;

    public static final int naleznosci_row_id_mio = 0x7f090224;

    public static final int naleznosci_row_id_rozliczono = 0x7f090225;

    public static final int naleznosci_row_id_termin = 0x7f090226;

    public static final int pager = 0x7f090248;

    public static final int password_id_buttonCancel = 0x7f09024e;

    public static final int password_id_buttonOk = 0x7f09024f;

    public static final int password_id_editTextPassword = 0x7f090250;

    public static final int plan_dzienny_row_id_data = 0x7f090257;

    public static final int plan_dzienny_row_id_imageView = 0x7f090258;

    public static final int plan_dzienny_row_id_plan = 0x7f090259;

    public static final int plan_dzienny_row_id_realizacja = 0x7f09025a;

    public static final int plan_row_id_nazwa_planu = 0x7f09025b;

    public static final int plan_row_id_opis = 0x7f09025c;

    public static final int plan_row_id_wartosc = 0x7f09025d;

    public static final int radioNo = 0x7f090265;

    public static final int radioYes = 0x7f090266;

    public static final int search_box = 0x7f09027e;

    public static final int set_reminder = 0x7f09028a;

    public static final int snapToLocationView = 0x7f090296;

    public static final int spinnerFiltr = 0x7f090299;

    public static final int spinnerMagazyn = 0x7f09029a;

    public static final int spinner_jm_row_id_text = 0x7f09029b;

    public static final int spinner_row_id_text = 0x7f09029c;

    public static final int survey_question_id_LinearLayoutAnswers = 0x7f0902b0;

    public static final int survey_question_id_btnBack = 0x7f0902b1;

    public static final int survey_question_id_btnNext = 0x7f0902b2;

    public static final int survey_question_id_textViewQuestion = 0x7f0902b3;

    public static final int sync = 0x7f0902b4;

    public static final int sync_id_buttonSync = 0x7f0902b5;

    public static final int sync_id_buttonUpdate = 0x7f0902b6;

    public static final int sync_id_checkboxSendData = 0x7f0902b7;

    public static final int sync_id_radioSyncDelta = 0x7f0902b8;

    public static final int sync_id_radioSyncFull = 0x7f0902b9;

    public static final int sync_id_syncModeRadioGroup = 0x7f0902ba;

    public static final int sync_id_textView_update = 0x7f0902bb;

    public static final int tab_layout = 0x7f0902bd;

    public static final int tableLayout1 = 0x7f0902be;

    public static final int tableRow1 = 0x7f0902bf;

    public static final int tableRow2 = 0x7f0902c0;

    public static final int tableRow3 = 0x7f0902c1;

    public static final int tableRow4 = 0x7f0902c2;

    public static final int tableRow5 = 0x7f0902c3;

    public static final int textView1 = 0x7f0902d8;

    public static final int textView2 = 0x7f0902d9;

    public static final int textView3 = 0x7f0902da;

    public static final int textView5 = 0x7f0902db;

    public static final int textViewDzien = 0x7f0902dc;

    public static final int textView_cenaMax = 0x7f0902dd;

    public static final int textView_cenaMaxL = 0x7f0902de;

    public static final int textView_cenaMin = 0x7f0902df;

    public static final int textView_cenaZakw = 0x7f0902e0;

    public static final int textView_mum = 0x7f0902e1;

    public static final int textView_muzw = 0x7f0902e2;

    public static final int textView_mzl = 0x7f0902e3;

    public static final int toast_lokalizacja_id_text = 0x7f0902f1;

    public static final int toast_zakup_marza_id_cena = 0x7f0902f2;

    public static final int toast_zakup_marza_id_marza = 0x7f0902f3;

    public static final int towar_ewid_row_id_c1 = 0x7f0902f8;

    public static final int towar_ewid_row_id_c2 = 0x7f0902f9;

    public static final int towar_ewid_row_id_c3 = 0x7f0902fa;

    public static final int towar_ewid_row_id_cena = 0x7f0902fb;

    public static final int towar_ewid_row_id_stan = 0x7f0902fc;

    public static final int towar_header_id_brutto = 0x7f0902fd;

    public static final int towar_header_id_listing = 0x7f0902fe;

    public static final int towar_header_id_netto = 0x7f0902ff;

    public static final int towar_row_id_delist = 0x7f090300;

    public static final int towar_row_id_grupa = 0x7f090301;

    public static final int towar_row_id_kod = 0x7f090302;

    public static final int towar_row_id_nazwa_towaru = 0x7f090303;

    public static final int towar_row_id_stan = 0x7f090304;

    public static final int towar_row_id_status = 0x7f090305;

    public static final int towary_id_underFilter = 0x7f090306;

    public static final int trasa_czynnosc_licznik_id_editTextRej = 0x7f090312;

    public static final int trasa_czynnosc_licznik_id_editTextStan = 0x7f090313;

    public static final int trasa_czynnosc_notatka_id_editText = 0x7f090314;

    public static final int trasa_czynnosc_pliki_id_btn1 = 0x7f090315;

    public static final int trasa_czynnosc_pliki_id_btn2 = 0x7f090316;

    public static final int trasa_czynnosc_pliki_id_btn3 = 0x7f090317;

    public static final int trasa_czynnosc_pliki_id_editTextP1 = 0x7f090318;

    public static final int trasa_czynnosc_pliki_id_editTextP2 = 0x7f090319;

    public static final int trasa_czynnosc_pliki_id_editTextP3 = 0x7f09031a;

    public static final int view_cena_upust_id_cena = 0x7f090322;

    public static final int view_cena_upust_id_cena_po_upu = 0x7f090323;

    public static final int view_cena_upust_id_upust = 0x7f090324;

    public static final int webview = 0x7f09032c;

    public static final int welcome_id_buttonStart = 0x7f09032d;

    public static final int welcome_id_imageViewLogo = 0x7f09032e;

    public static final int welcome_id_textViewDataGodzina = 0x7f09032f;

    public static final int welcome_id_textViewDeviceId = 0x7f090330;

    public static final int welcome_id_textViewUserId = 0x7f090331;

    public static final int welcome_id_textViewUserName = 0x7f090332;

    public static final int wizyta_czynnosc_row_id_imageView = 0x7f090336;

    public static final int wizyta_czynnosc_row_id_opis = 0x7f090337;

    public static final int wizyta_czynnosc_row_id_tytul = 0x7f090338;

    public static final int wizyta_row_id_adres_miejsca = 0x7f090339;

    public static final int wizyta_row_id_adres_platnika = 0x7f09033a;

    public static final int wizyta_row_id_imageViewStatus = 0x7f09033b;

    public static final int wizyta_row_id_imageViewTyp = 0x7f09033c;

    public static final int wizyta_row_id_nazwa_klienta = 0x7f09033d;

    public static final int wizyta_row_id_nazwa_platnika = 0x7f09033e;

    public static final int wizyta_row_id_nip = 0x7f09033f;

    public static final int wizyta_row_id_wizyta_status = 0x7f090340;

    public static final int zakres_dat_id_button_anuluj = 0x7f090343;

    public static final int zakres_dat_id_button_zatwierdz = 0x7f090344;

    public static final int zakres_dat_id_datePicker_do = 0x7f090345;

    public static final int zakres_dat_id_datePicker_od = 0x7f090346;

    public static final int zakres_dat_id_spinner_zrodlo = 0x7f090347;

    public static final int zakres_dat_id_tylko_moje = 0x7f090348;

    public static final int zam_poz_top = 0x7f090349;

    public static final int zam_znacznik_ad = 0x7f09034a;

    public static final int zam_znacznik_cw = 0x7f09034b;

    public static final int zam_znacznik_view = 0x7f09034c;

    public static final int zamowienie_naglowek_id_button_zmien = 0x7f09034d;

    public static final int zamowienie_naglowek_id_editText_termin_platnosci = 0x7f09034e;

    public static final int zamowienie_naglowek_id_linearLayout_edycja_terminu = 0x7f09034f;

    public static final int zamowienie_naglowek_id_spinner_dokument = 0x7f090350;

    public static final int zamowienie_naglowek_id_spinner_platnosc = 0x7f090351;

    public static final int zamowienie_naglowek_id_textView_dataRealizacji = 0x7f090352;

    public static final int zamowienie_naglowek_id_textView_klient = 0x7f090353;

    public static final int zamowienie_naglowek_id_textView_klient_sap = 0x7f090354;

    public static final int zamowienie_naglowek_id_textView_miejsce = 0x7f090355;

    public static final int zamowienie_naglowek_id_textView_miejsce_sap = 0x7f090356;

    public static final int zamowienie_naglowek_id_textView_termin_platnosci = 0x7f090357;

    public static final int zamowienie_naglowek_id_textView_termin_platnosci_dni = 0x7f090358;

    public static final int zamowienie_naglowek_mm_id_view_zamowienieMM = 0x7f090359;

    public static final int zamowienie_negocjator_id_btnPrzelicz = 0x7f09035a;

    public static final int zamowienie_negocjator_id_button_minus = 0x7f09035b;

    public static final int zamowienie_negocjator_id_button_plus = 0x7f09035c;

    public static final int zamowienie_negocjator_id_checkbox_platnosc_gotowka = 0x7f09035d;

    public static final int zamowienie_negocjator_id_editText_dodatkowy_upust = 0x7f09035e;

    public static final int zamowienie_negocjator_id_editText_wartosc_dodatkowe_impulsy = 0x7f09035f;

    public static final int zamowienie_negocjator_id_editText_wartosc_impulsy = 0x7f090360;

    public static final int zamowienie_negocjator_id_editText_wartosc_papierosy = 0x7f090361;

    public static final int zamowienie_negocjator_id_textView_wartosc_dodatkowe_impulsy = 0x7f090362;

    public static final int zamowienie_podsumowanie_id_button_anuluj = 0x7f090363;

    public static final int zamowienie_podsumowanie_id_button_zapisz = 0x7f090364;

    public static final int zamowienie_podsumowanie_id_editText_kaucja = 0x7f090365;

    public static final int zamowienie_podsumowanie_id_editText_liczba_pozycji = 0x7f090366;

    public static final int zamowienie_podsumowanie_id_editText_marza = 0x7f090367;

    public static final int zamowienie_podsumowanie_id_editText_upust = 0x7f090368;

    public static final int zamowienie_podsumowanie_id_editText_uwagi = 0x7f090369;

    public static final int zamowienie_podsumowanie_id_editText_wartosc_brutto = 0x7f09036a;

    public static final int zamowienie_podsumowanie_id_editText_wartosc_netto = 0x7f09036b;

    public static final int zamowienie_podsumowanie_id_linearlayout_kaucja = 0x7f09036c;

    public static final int zamowienie_podsumowanie_id_linearlayout_marza = 0x7f09036d;

    public static final int zamowienie_pozycja_add_id_button_anuluj = 0x7f09036e;

    public static final int zamowienie_pozycja_add_id_button_ilosc_add = 0x7f09036f;

    public static final int zamowienie_pozycja_add_id_button_ilosc_sub = 0x7f090370;

    public static final int zamowienie_pozycja_add_id_button_zatwierdz = 0x7f090371;

    public static final int zamowienie_pozycja_add_id_editText_cena = 0x7f090372;

    public static final int zamowienie_pozycja_add_id_editText_ilosc = 0x7f090373;

    public static final int zamowienie_pozycja_add_id_editText_upust = 0x7f090374;

    public static final int zamowienie_pozycja_add_id_editText_uwaga_edit = 0x7f090375;

    public static final int zamowienie_pozycja_add_id_editText_uwaga_title = 0x7f090376;

    public static final int zamowienie_pozycja_add_id_editText_wartosc = 0x7f090377;

    public static final int zamowienie_pozycja_add_id_editText_wartosc_brutto = 0x7f090378;

    public static final int zamowienie_pozycja_add_id_imageView_cenn = 0x7f090379;

    public static final int zamowienie_pozycja_add_id_imageView_info = 0x7f09037a;

    public static final int zamowienie_pozycja_add_id_spinner_jm = 0x7f09037b;

    public static final int zamowienie_pozycja_add_id_textView_towar = 0x7f09037c;

    public static final int zamowienie_pozycja_add_id_tl_mobilnosc = 0x7f09037d;

    public static final int zamowienie_pozycja_row_id_ilosc = 0x7f09037e;

    public static final int zamowienie_pozycja_row_id_kod = 0x7f09037f;

    public static final int zamowienie_pozycja_row_id_marza = 0x7f090380;

    public static final int zamowienie_pozycja_row_id_nazwa_towaru = 0x7f090381;

    public static final int zamowienie_pozycja_row_id_wartosc = 0x7f090382;

    public static final int zamowienie_pozycje_id_button_dodaj_pozycje = 0x7f090383;

    public static final int zamowienie_pozycje_id_spinnerListingi = 0x7f090384;

    public static final int zamowienie_row_id_dats = 0x7f090385;

    public static final int zamowienie_row_id_klient = 0x7f090386;

    public static final int zamowienie_row_id_kliento = 0x7f090387;

    public static final int zamowienie_row_id_numer_data = 0x7f090388;

    public static final int zamowienie_row_id_pozycji = 0x7f090389;

    public static final int zamowienie_row_id_wartosc = 0x7f09038a;

    public static final int zamowienie_row_id_zrodlo = 0x7f09038b;

    public static final int zest_got_editText_100zl = 0x7f09038c;

    public static final int zest_got_editText_10gr = 0x7f09038d;

    public static final int zest_got_editText_10zl = 0x7f09038e;

    public static final int zest_got_editText_1gr = 0x7f09038f;

    public static final int zest_got_editText_1zl = 0x7f090390;

    public static final int zest_got_editText_200zl = 0x7f090391;

    public static final int zest_got_editText_20gr = 0x7f090392;

    public static final int zest_got_editText_20zl = 0x7f090393;

    public static final int zest_got_editText_2gr = 0x7f090394;

    public static final int zest_got_editText_2zl = 0x7f090395;

    public static final int zest_got_editText_500zl = 0x7f090396;

    public static final int zest_got_editText_50gr = 0x7f090397;

    public static final int zest_got_editText_50zl = 0x7f090398;

    public static final int zest_got_editText_5gr = 0x7f090399;

    public static final int zest_got_editText_5zl = 0x7f09039a;

    public static final int zest_got_kasa = 0x7f09039b;

    public static final int zest_got_suma = 0x7f09039c;
  }

  public static final class layout {
    private layout() {}

    public static final int adcs_mio_row = 0x7f0c001c;

    public static final int adcs_row = 0x7f0c001d;

    public static final int akprod = 0x7f0c001e;

    public static final int config = 0x7f0c001f;

    public static final int covid_odp = 0x7f0c0020;

    public static final int dane_usr = 0x7f0c0022;

    public static final int dokument = 0x7f0c0032;

    public static final int dokument_naglowek = 0x7f0c0033;

    public static final int dokument_negocjator = 0x7f0c0034;

    public static final int dokument_podsumowanie = 0x7f0c0035;

    public static final int dokument_pozycja_row = 0x7f0c0036;

    public static final int dokument_pozycje = 0x7f0c0037;

    public static final int dokument_row = 0x7f0c0038;

    public static final int extorder_filter = 0x7f0c0039;

    public static final int extorder_naglowek = 0x7f0c003a;

    public static final int extorder_row = 0x7f0c003b;

    public static final int gps_lokalizacja = 0x7f0c003c;

    public static final int help = 0x7f0c003d;

    public static final int historia_dokumentow = 0x7f0c003e;

    public static final int kalkulator_cen = 0x7f0c0041;

    public static final int kli_imp_header = 0x7f0c0042;

    public static final int klienci = 0x7f0c0043;

    public static final int klienci_mapa = 0x7f0c0044;

    public static final int kliencio = 0x7f0c0045;

    public static final int klient_info = 0x7f0c0046;

    public static final int klient_info_details = 0x7f0c0047;

    public static final int klient_mio_select_header = 0x7f0c0048;

    public static final int klient_nowy = 0x7f0c0049;

    public static final int klient_online_search = 0x7f0c004a;

    public static final int klient_row = 0x7f0c004b;

    public static final int klient_upu = 0x7f0c004c;

    public static final int klient_upu_row = 0x7f0c004d;

    public static final int kliento_row = 0x7f0c004e;

    public static final int kliento_row_harm = 0x7f0c004f;

    public static final int kp_row = 0x7f0c0050;

    public static final int kwota = 0x7f0c0051;

    public static final int lista_adcs = 0x7f0c0052;

    public static final int lista_adcs_mio = 0x7f0c0053;

    public static final int lista_extorder = 0x7f0c0054;

    public static final int lista_lodowek = 0x7f0c0055;

    public static final int lista_mck = 0x7f0c0056;

    public static final int lista_msg = 0x7f0c0057;

    public static final int lista_planow = 0x7f0c0058;

    public static final int lista_planow_dzien = 0x7f0c0059;

    public static final int lista_poz_marza = 0x7f0c005a;

    public static final int lista_poz_uid = 0x7f0c005b;

    public static final int lista_poz_uid_scan = 0x7f0c005c;

    public static final int lista_upu = 0x7f0c005d;

    public static final int lista_zamowien = 0x7f0c005e;

    public static final int lodowki_row = 0x7f0c005f;

    public static final int magaz_row = 0x7f0c0065;

    public static final int main = 0x7f0c0066;

    public static final int mck_add = 0x7f0c0075;

    public static final int mck_row = 0x7f0c0076;

    public static final int message_row = 0x7f0c0077;

    public static final int messages = 0x7f0c0078;

    public static final int naleznosci_info = 0x7f0c0099;

    public static final int naleznosci_row = 0x7f0c009a;

    public static final int password = 0x7f0c00a1;

    public static final int plan_dzienny_row = 0x7f0c00a2;

    public static final int plan_row = 0x7f0c00a3;

    public static final int podsumowanie_row = 0x7f0c00a4;

    public static final int promo_crm_list = 0x7f0c00a5;

    public static final int spinner_dd_jm_row = 0x7f0c00ad;

    public static final int spinner_row = 0x7f0c00ae;

    public static final int spinner_sl_row = 0x7f0c00af;

    public static final int survey_question = 0x7f0c00b1;

    public static final int sync = 0x7f0c00b2;

    public static final int tabhost = 0x7f0c00b3;

    public static final int toast_lokalizacja = 0x7f0c00b4;

    public static final int toast_zakup_marza = 0x7f0c00b5;

    public static final int towar_ewid_row = 0x7f0c00b6;

    public static final int towar_header = 0x7f0c00b7;

    public static final int towar_row = 0x7f0c00b8;

    public static final int towary = 0x7f0c00b9;

    public static final int trasa_czynnosc_licznik = 0x7f0c00ba;

    public static final int trasa_czynnosc_notatka = 0x7f0c00bb;

    public static final int trasa_czynnosc_pliki = 0x7f0c00bc;

    public static final int view_cena_upust = 0x7f0c00bd;

    public static final int view_separator = 0x7f0c00be;

    public static final int welcome = 0x7f0c00bf;

    public static final int wizyty = 0x7f0c00c0;

    public static final int wizyty_czynnosc = 0x7f0c00c1;

    public static final int wizyty_czynnosc_row = 0x7f0c00c2;

    public static final int wizyty_row = 0x7f0c00c3;

    public static final int wybor_filtra = 0x7f0c00c4;

    public static final int zakres_dat = 0x7f0c00c5;

    public static final int zam_znacznik = 0x7f0c00c6;

    public static final int zamowienie = 0x7f0c00c7;

    public static final int zamowienie_naglowek = 0x7f0c00c8;

    public static final int zamowienie_naglowek_mm = 0x7f0c00c9;

    public static final int zamowienie_negocjator = 0x7f0c00ca;

    public static final int zamowienie_podsumowanie = 0x7f0c00cb;

    public static final int zamowienie_pozycja_add = 0x7f0c00cc;

    public static final int zamowienie_pozycja_add_cb = 0x7f0c00cd;

    public static final int zamowienie_pozycja_row = 0x7f0c00ce;

    public static final int zamowienie_pozycje = 0x7f0c00cf;

    public static final int zamowienie_row = 0x7f0c00d0;

    public static final int zest_got = 0x7f0c00d1;
  }

  public static final class menu {
    private menu() {}

    public static final int czynnosci = 0x7f0e0000;

    public static final int klienci = 0x7f0e0001;

    public static final int klienci_lista_nowych = 0x7f0e0002;

    public static final int kliupu = 0x7f0e0003;

    public static final int kliupu_add = 0x7f0e0004;

    public static final int main = 0x7f0e0005;

    public static final int mck = 0x7f0e0006;

    public static final int naleznosci = 0x7f0e0007;

    public static final int naleznosci_van = 0x7f0e0008;

    public static final int raport = 0x7f0e0009;

    public static final int scan_uid = 0x7f0e000a;

    public static final int sync = 0x7f0e000b;

    public static final int szczegoly = 0x7f0e000c;
  }

  public static final class mipmap {
    private mipmap() {}

    public static final int ic_launcher = 0x7f0f0000;

    public static final int ic_launcher_round = 0x7f0f0001;
  }

  public static final class raw {
    private raw() {}

    public static final int error = 0x7f110000;
  }

  public static final class string {
    private string() {}

    public static final int anuluj = 0x7f12001c;

    public static final int app_name = 0x7f12001d;

    public static final int blad = 0x7f120020;

    public static final int config_activity_adres_serwera = 0x7f120032;

    public static final int config_activity_blad_walidacji = 0x7f120033;

    public static final int config_activity_blad_zapisu_ustawien = 0x7f120034;

    public static final int config_activity_haslo = 0x7f120035;

    public static final int config_activity_login = 0x7f120036;

    public static final int config_activity_niewyslane_dokumenty = 0x7f120037;

    public static final int config_activity_powodzenie_zapisu_ustawien = 0x7f120038;

    public static final int config_activity_ssl_chk = 0x7f120039;

    public static final int config_activity_zaczynamy = 0x7f12003a;

    public static final int config_activity_zmiana_usera = 0x7f12003b;

    public static final int kontynuuje = 0x7f120046;

    public static final int rezygnuje = 0x7f1200c3;

    public static final int uwaga = 0x7f1200cb;

    public static final int zamknij = 0x7f1200cc;

    public static final int zapisz = 0x7f1200cd;
  }

  public static final class style {
    private style() {}

    public static final int AppBaseTheme = 0x7f130016;

    public static final int AppTheme = 0x7f130017;

    public static final int Theme_JFoxMobile = 0x7f130235;
  }

  public static final class xml {
    private xml() {}

    public static final int backup_rules = 0x7f150000;

    public static final int data_extraction_rules = 0x7f150001;

    public static final int filepaths = 0x7f150002;

    public static final int preferencje = 0x7f150003;
  }
}
