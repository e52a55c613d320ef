package misavik.bean.iclouddrive;

/**
 * Holds the signature, wrapping key, reference signature, size and receipt that make up one data
 * block; Document and SynciCloudDriveReqData each carry one in their data field. Every setter
 * stores its argument unchanged.
 */
public class Data {
    /**
     * "data": {
     *       "signature": "<signature>",
     *       "wrapping_key": "<wrapping_key>",
     *       "reference_signature": "<reference_signature>",
     *       "size": 913,
     *       "receipt": "<receipt>"
     *     }
     */
    private String signature;
    private String wrapping_key;
    private String reference_signature;
    /**
     * A long, so sizes past the int limit of 2147483647 still fit; it reads 0 until set.
     */
    private long size;//913
    /**
     * Stays null until set, like the three signature and key strings.
     */
    private String receipt;

    public void setReceipt(String receipt) {
        this.receipt = receipt;
    }

    public String getReceipt() {
        return receipt;
    }

    public void setReference_signature(String reference_signature) {
        this.reference_signature = reference_signature;
    }

    public String getReference_signature() {
        return reference_signature;
    }

    public void setSignature(String signature) {
        this.signature = signature;
    }

    public String getSignature() {
        return signature;
    }

    public void setSize(long size) {
        this.size = size;
    }

    public long getSize() {
        return size;
    }

    public void setWrapping_key(String wrapping_key) {
        this.wrapping_key = wrapping_key;
    }

    public String getWrapping_key() {
        return wrapping_key;
    }

}
