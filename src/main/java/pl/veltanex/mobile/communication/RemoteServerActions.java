/*
 * Action names used to label requests to the remote sync server, kept together as string constants
 * so every caller refers to the same spelling. The string values, not the constant names, are what
 * callers pass. Names and values do not map one to one: ACTION_SEND_LOCATION holds
 * "send_locations" and ACTION_SEND_KLIENT_UPU holds "send_ku", so check the value when adding or
 * matching an action. Values are lower case with underscores, and most send actions share the
 * "send_" prefix.
 */
package pl.veltanex.mobile.communication;

public interface RemoteServerActions {
	
	public static final String ACTION_SEND_WR = "send_wr";
	public static final String ACTION_SEND_EV = "send_ev";
	public static final String ACTION_SEND_KP = "send_kp";
	public static final String ACTION_SEND_KP_BA = "send_kp_ba";
	public static final String ACTION_SEND_LOCATION = "send_locations";
	public static final String ACTION_SEND_NEW_KLI = "send_new_kli";
	public static final String ACTION_SEND_KW = "send_kw";
	public static final String ACTION_SEND_RK = "send_rk";
	public static final String ACTION_SEND_MSG_KLI = "send_msg_kli";
	public static final String ACTION_SEND_DOC = "send_doc";
	public static final String ACTION_SEND_SURVEY = "send_survey";
	/**
	 * Three synchronisation actions: delta, full, and a confirmation step.
	 */
	public static final String ACTION_SYNC_DELTA = "sync_delta";
	public static final String ACTION_SYNC_FULL = "sync_full";
	public static final String ACTION_SYNC_CONFIRM = "sync_confirm";

	public static final String ACTION_SEND_MCK_CENY = "send_mck_ceny";
	public static final String ACTION_SEND_GPS_POSITIONS = "send_gps_positions";
	public static final String ACTION_AUTH = "auth";

	public static final String ACTION_DEAUTH = "deauth";
	public static final String ACTION_SEND_ORDER = "send_order";

	public static final String ACTION_SEND_KLIENT_UPU = "send_ku";
	public static final String ACTION_USER_DATA_SND = "user_data_snd";
	public static final String ACTION_USER_DATA_ASK = "user_data_ask";
	public static final String ACTION_GET_EXTORDER = "get_extorder";
	
	public static final String ACTION_KLI_SEARCH = "kli_search";
	public static final String ACTION_KLI_NEW = "kli_new";
	public static final String ACTION_KLI_ADD = "kli_add";
	public static final String ACTION_AML_CHECK = "aml_check";
	public static final String ACTION_UNBOUND_DEV = "unbound_dev";
	public static final String ACTION_AD_RPT = "ad_rpt";
	public static final String ACTION_TRASA_REALIZACJA = "tr_real";
}
