package kd.bos.ext.mmc.operation.txtrace;

/**
 * MMC chain-query context keys and constants.
 */
public final class MmcTxLogConst {

    /** 表单报表初始化参数 key：所有需要联查的 xid 列表 */
    public static final String PARAM_KEY_XID_SET = "mmc_xid_set";

    /** ctx key：原始日志列表插件类名 */
    public static final String CTX_ORIGINAL_PLUGIN = "mmc_ctx_original_plugin";

    /** ctx key：所有需要查询的 xid set */
    public static final String CTX_XID_SET = "mmc_ctx_xid_set";

    /** ctx key：表单实体 ID */
    public static final String CTX_FORM_NUMBER = "mmc_ctx_form_number";

    /**
     * This class holds constants only and cannot be instantiated.
     */
    private MmcTxLogConst() {
    }

}
