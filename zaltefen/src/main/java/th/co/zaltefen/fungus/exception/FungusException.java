/*
 * A checked exception that carries a FungusCode, a string code, or neither, plus optional extra
 * information. The FungusCode constructors use the code's description as the message. The
 * string-code constructor sets only the string code.
 */
package th.co.zaltefen.fungus.exception;

import th.co.zaltefen.fungus.constance.FungusCode;

public class FungusException extends Exception
{
	private static final long serialVersionUID = -5705039101419780915L;
	private String code;
	private String moreInfo;
	private FungusCode fungusCode;

	public FungusException() {
    }

    public FungusException(String msg) {
        super(msg);
    }

    public FungusException(Throwable t) {
        super(t);
    }

    public FungusException(String msg, Throwable t) {
        super(msg, t);
    }
    
    public FungusException(FungusCode code) {
        // Calls getDescription on code, so code must not be null.
        super(code.getDescription());
        fungusCode = code;
    }
    
    public FungusException(FungusCode code, String moreInfo) {
        super(code.getDescription());
        fungusCode = code;
        this.moreInfo = moreInfo;
    }
    
    public FungusCode getFungusCode() {
    	// Instances built without a FungusCode, including those with a string code, report
    	// ERROR_CODE_90099.
    	if (fungusCode == null) {
    		return FungusCode.ERROR_CODE_90099;
    	}
    	return fungusCode;
    }

	public FungusException(String code, String msg) {
        super(msg);
        this.code = code;
    }
	
	/** 
     * Return the Error Code.
     * @return <code>String</code> Error Code.
     */
    public String getCode() {
        // Null unless the (String, String) constructor was used.
        return code;
    }
    
	/** 
     * Return the more information.
     * @return <code>String</code> more info.
     */
    public String getMoreInfo() {
        return moreInfo;
    }

}
