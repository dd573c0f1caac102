/*
 * Builds the plug-in list for a bill and operation through the subclass's create method, and turns
 * any failure into a KDException after writing an error record to the log. Failure handling opens
 * a new transaction handle, calls log inside logTry, and always closes that handle before
 * rethrowing. The error record carries the org, user, time, a title taken from the exception and
 * its stack trace. setInparam is a separate helper that copies a JSON object of string pairs into
 * a plug-in's option variables.
 */
package kd.bos.ext.mmc.atomop;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.TypeReference;

import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Date;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.db.tx.TX;
import kd.bos.db.tx.TXHandle;
import kd.bos.entity.plugin.IOperationServicePlugIn;
import kd.bos.exception.ErrorCode;
import kd.bos.exception.KDBizException;
import kd.bos.exception.KDException;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.orm.ORM;

public abstract class AtomServLightAbstractHandler implements IAtomServLightHandler {

    private static final String CLASS_NAME = "AtomServLightHandler";
    private static final Log logger = LogFactory.getLog(AtomServLightAbstractHandler.class);

    @Override
    public List<IOperationServicePlugIn> createWorker(String billid, String opnum) {
try
{
	// Subclasses do the real work; any exception they throw is logged and rethrown as a
	// KDException with this class's error code.
	return create(billid, opnum);
}
catch (Exception ex){
	// logTry closes the transaction
	TXHandle tx = TX.requiresNew("mpdm_atomserv");
	Throwable rootCause = logTry(ex, tx);
	 // rootCause is non-null only when logging itself threw. It is then ex with the logging error
	 // attached as suppressed, so both branches wrap ex. The message falls back to toString() when
	 // getMessage() is null.
	 if (rootCause != null)
		 throw new KDException(rootCause, new ErrorCode(CLASS_NAME,
               rootCause.getMessage() != null ? rootCause.getMessage() : rootCause.toString()));
	 else
		 throw new KDException(ex, new ErrorCode(CLASS_NAME, ex.getMessage() != null ? ex.getMessage() : ex.toString()));
}
    }

    /**
     * Returns null when log succeeds. On a logging failure it marks the transaction for rollback,
     * adds the logging error to ex as suppressed, and returns ex. The finally block closes the
     * handle in both cases. A close error is added to the returned exception when there is one;
     * otherwise it propagates out of this method.
     */
    private Throwable logTry(Exception ex, TXHandle tx) {
        Throwable failure = null;
        try {
            try
            {
	log(ex);
	return failure;
}
            catch (Exception logError)
            {
                tx.markRollback();
                ex.addSuppressed(logError);
    			failure = ex;
    			return failure;

            }
        } finally {
            if (failure != null) {
                try {
                    tx.close();
                } catch (Exception closeError) {
                    failure.addSuppressed(closeError);

                }
            } else {
                tx.close();
            }
        }

    }

    protected abstract List<IOperationServicePlugIn> create(String billId, String opNum);

    /**
     * The title is the cause's toString() when a cause exists, otherwise the message, or
     * toString() when the message is null. KDException supplies its own stack text; other
     * exceptions use toString() followed by their stack frames.
     */
    private void log(Exception ex) {
        String title = ex.getCause() == null ? ex.getMessage() != null ? ex.getMessage()
                : ex.toString() : ex.getCause().toString();
        if (ex instanceof KDException) {
            this.log(title,
                    ResManager.loadKDString("堆栈信息", "AtomServLightAbstractHandler_0", "bd-mpdm-opplugin", new Object[0]),
                    ((KDException) ex).getStackTraceMessage());
        }
        else {
            this.log(title,
                    ResManager.loadKDString("堆栈信息", "AtomServLightAbstractHandler_0", "bd-mpdm-opplugin", new Object[0]),
                    ex.toString() + "\n" + Arrays.toString(ex.getStackTrace()));
        }
    }

    /**
     * Writes one multi-line record at info level. It requires RequestContext.get() to return a
     * context for the current thread.
     */
    protected void log(String title,String detailHead,String detail)
    {
    	StringBuilder sf = new StringBuilder();
        sf.append("mmc_box_ext.AtomServLightAbstractHandler.log: ");
        sf.append("status=").append("error").append("\r\n");
        sf.append("org=").append(RequestContext.get().getOrgId()).append("\r\n");
        sf.append("user=").append(RequestContext.get().getCurrUserId()).append("\r\n");
        sf.append("occurtime=").append(new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date())).append("\r\n");
        // detailHead and title are cut to 250 characters each, so a 300-character title keeps its
        // first 250; detail is written in full under stacktrace_tag.
        sf.append("stacktrace=").append(detailHead.length()>250?detailHead.substring(0,250):detailHead).append("\r\n");
        sf.append("title=").append(title.length()>250?title.substring(0,250):title).append("\r\n");
        sf.append("stacktrace_tag=").append(detail).append("\r\n");
        logger.info(sf.toString());
    }
    /**
     * 处理若干对中间变量的设置，inparam 若为空字符串输入，则不处理，若不为空，则反解析为key-value的字符串数组，并赋值到 op中 实现参数初始化
     * 
     * @param inparam
     * @param plugin
     */
    protected void setInparam(String inparam, IOperationServicePlugIn plugin) {
        // A null or blank inparam leaves the plug-in untouched.
        if (!StringUtils.isBlank(inparam)) {
            try {
                // Expects a JSON object with string values. For example, {"a":"1"} results in
                // setVariableValue("a","1"); every entry is copied in map order.
                Map<String, String> params = JSON.parseObject(inparam, new TypeReference<Map<String, String>>() {});
                Iterator<Map.Entry<String, String>> it = params.entrySet().iterator();
    
                while (it.hasNext()) {
                    Map.Entry<String, String> entry = it.next();
                    String key = entry.getKey();
                    String val = entry.getValue();
                    plugin.getOption().setVariableValue(key, val);
                }
            } catch (Exception e) {
                String msg = String
                        .format(ResManager.loadKDString("参数：“%1$s”为无法解析为合法字符串。", "AtomServLightAbstractHandler_3", "bos-ext-mmc",
                                new Object[0]), inparam);
    
                // Both a parse error and an error while setting a variable end here, reported with
                // the raw input and the original message.
                throw new KDBizException(e, new ErrorCode(CLASS_NAME,
                        msg + " [ " + (e.getMessage() != null ? e.getMessage() : e.toString()) + " ]"));
            }
        }
}

    /**
     * Draws a new long id from the ORM for the entity mpdm_atmolog.
     */
    private long getLogNum() {
        ORM orm = ORM.create();
        return orm.genLongId("mpdm_atmolog");
    }

}
