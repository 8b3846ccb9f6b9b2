/*
 * Plain checked exception for billing errors, with an optional message.
 */
package com.welledor.songreader.billing;

public class BillingException extends Exception {

	public BillingException() {
		super();
	}
	
	public BillingException(final String message) {
		super(message);
	}
}
