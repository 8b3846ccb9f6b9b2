/*
 * Checked exception that carries a BillingResult. Every constructor ends in the result-and-cause
 * one, which uses the result's message as the exception message.
 */
package com.welledor.songreader.billing;

public class BillingResultException extends Exception {
	
	BillingResult result;

	public BillingResultException(BillingResult result) {
	
        this(result, null);
	}
	
	public BillingResultException(int response, String message) {
		
        // The response code and message are wrapped in a new BillingResult, so getResult is never
        // null on this path.
        this(new BillingResult(response, message));
	}
	
	public BillingResultException(BillingResult result, Exception cause) {
		
        // result must not be null, since its message is read before the field is set.
        super(result.getMessage(), cause);
        this.result = result;
	}
	
	public BillingResultException(int response, String message, Exception cause) {
		
        this(new BillingResult(response, message), cause);
	}

	public BillingResult getResult() { return result; }
}
