/*
 * Wraps the handshake reply in a BasicAuthenRule, which does all parsing of the text; this class
 * only keeps that rule and delegates its string form to it.
 */
package th.co.zaltefen.fungus.api.authentication.parameters;

import java.io.Serializable;

import org.json.JSONException;

import th.co.zaltefen.fungus.data.BasicAuthenRule;

public class PantryHandShakeResponse
        implements
        Serializable {

    //****************************************************
    // Class Members Fields
    //****************************************************
    private static final long serialVersionUID = -104678126706280560L;
    private BasicAuthenRule authenRule;

    //****************************************************

    //****************************************************
    // Constructor
    //****************************************************

    public PantryHandShakeResponse(String pantryHandShakeResponse)
            throws
            JSONException {
        // A JSONException raised while BasicAuthenRule reads the text leaves this constructor, so
        // authenRule is set on every object that gets built.
        this.authenRule = new BasicAuthenRule(pantryHandShakeResponse);
    }

    //****************************************************

    //****************************************************
    // Class Methods
    //****************************************************

    public BasicAuthenRule getBasicAuthenRule() {
        // Returns the stored instance itself, not a new one per call.
        return authenRule;
    }

    @Override
    public String toString() {
        return authenRule.toString();
    }
    //****************************************************
}
