package com.valvolio.webdroid.encoder;

import java.io.IOException;

/**
 * Checked exception for input whose format is wrong; being an IOException, stream-reading callers
 * can handle it with their other I/O failures.
 */
public class CEFormatException extends IOException {

	private static final long serialVersionUID = 3389794728213068280L;

	/**
	 * The object is not in a correct format.
	 * 
	 * @param message a message of the exception
	 */
    public CEFormatException(String message) {
        super(message);
    }
}
