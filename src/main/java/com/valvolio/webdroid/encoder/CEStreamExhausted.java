/*
 * IOException thrown with no message when a stream has no more data.
 */
package com.valvolio.webdroid.encoder;

import java.io.IOException;

public class CEStreamExhausted extends IOException {

	private static final long serialVersionUID = -6203835721795542342L;

	/**
	 * No more data available.
	 */
    public CEStreamExhausted() {
        super();
    }
}
