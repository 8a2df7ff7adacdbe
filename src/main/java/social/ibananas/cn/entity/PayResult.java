package social.ibananas.cn.entity;

/**
 * 支付宝支付结果. PayTask.pay returns a string like
 * resultStatus={9000};result={...};memo={...}; this splits it into its parts.
 * resultStatus 9000 means paid, 8000 still being processed, anything else failed.
 */
public class PayResult {
    private String resultStatus;
    private String result;

    public PayResult(String rawResult) {
        // A null string leaves both resultStatus and result null.
        if (rawResult == null) {
            return;
        }
        // Each part has the form key={value}. Parts with other keys, such as memo, are skipped. An
        // absent resultStatus stays null.
        for (String item : rawResult.split(";")) {
            if (item.startsWith("resultStatus=")) {
                resultStatus = getValue(item, "resultStatus");
            } else if (item.startsWith("result=")) {
                result = getValue(item, "result");
            }
        }
    }

    /** The text between "key={" and the last "}" of the item. */
    private String getValue(String item, String key) {
        // For example, the item resultStatus={9000} gives a prefix length of 14, and the method
        // returns "9000".
        String prefix = key + "={";
        return item.substring(prefix.length(), item.lastIndexOf("}"));
    }

    public String getResultStatus() {
        return resultStatus;
    }

    public String getResult() {
        return result;
    }
}
