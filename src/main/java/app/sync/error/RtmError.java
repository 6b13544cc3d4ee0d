/*
 * Holds an error as a mutable code and domain pair. The code-only constructor sets a fixed domain.
 * clone builds a fresh instance with the no-argument constructor, then copies both fields into it.
 */
package app.sync.error;

public final class RtmError
    implements Cloneable
{
    public int code;			// Error code
    public String domain;		// Error domain
    
    public RtmError()
    {
    	code = 0;
    	domain = "";
    }
    
    public RtmError(int code)
    {
        domain = "com.zenderex.jsonsync";
        this.code = code;
    }
    
    // clone support
    @Override
    public final Object clone()
    {
    	RtmError copy = new RtmError();
    	copy.domain = new String(domain);
    	copy.code = code;
        return copy;
    }
    
    @Override
    public final String toString()
    {
    	return String.format("[RTMError with domain = %s code = %d]", domain, code);
    }
}
